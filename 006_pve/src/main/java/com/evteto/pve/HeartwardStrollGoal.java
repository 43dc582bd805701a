/*
 * A mob AI goal that sends hostile mobs toward the nearest living heart tracked by PveRuntime and
 * falls back to a wrapped RandomStrollGoal otherwise. m_8036_ chooses a heart, records the attempt
 * with PveRuntime and computes a path; m_8056_ starts that stored path and m_8041_ stops it,
 * canceling the attempt if it was cut short. The three selection fields carry state between these
 * calls, and usingHeartwardPosition decides whether each method runs the heartward logic or
 * delegates to the vanilla goal. When the level is not a ServerLevel, PVE is inactive or the mob
 * is not a Monster, the goal behaves like the wrapped stroll goal.
 */
package com.evteto.pve;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.pathfinder.Path;

public final class HeartwardStrollGoal extends Goal {
    private final PathfinderMob mob;
    /**
     * Fallback stroll goal; every method delegates to it whenever no heartward run is selected.
     */
    private final RandomStrollGoal vanillaGoal;

    /**
     * Selection state: set in m_8036_, used by m_8056_, m_8045_ and m_8041_, and reset by
     * clearSelection.
     */
    private Path heartwardPath;
    private String heartKey;
    private boolean usingHeartwardPosition;

    public HeartwardStrollGoal(PathfinderMob mob, RandomStrollGoal vanillaGoal) {
        this.mob = mob;
        this.vanillaGoal = vanillaGoal;
        // Copies the wrapped goal's flags so this goal claims the same controls as the stroll it
        // replaces.
        this.m_7021_(EnumSet.copyOf(vanillaGoal.m_7684_()));
    }

    @Override
    public boolean m_8036_() {
        // Clearing first means a false return never leaves a stale path or heart key behind for
        // m_8056_ or m_8041_.
        clearSelection();

        LivingEntity target = mob.m_5448_();
        if (target != null && target.m_6084_()) {
            return false;
        }

        // Outside PVE conditions the mob's heart progress is reset and the vanilla goal decides on
        // its own.
        if (!(mob instanceof Monster) || !(mob.m_9236_() instanceof ServerLevel level) || !PveRuntime.isActive(level)) {
            PveRuntime.resetProgress(mob);
            return vanillaGoal.m_8036_();
        }
        Monster monster = (Monster) mob;
        // Siege creepers never wander here, neither toward a heart nor through the vanilla stroll.
        if (monster instanceof Creeper creeper && PveRuntime.isSiegeCreeper(creeper)) {
            return false;
        }

        // Math.max keeps the random bound at least 1 even if the config value is zero or negative;
        // an attempt goes on only when the draw returns 0, so a bound of 120 passes about once in
        // 120 checks.
        int wanderInterval = Math.max(1, m_186073_(PveConfig.heartwardWanderIntervalTicks));
        if (mob.m_20160_() || mob.m_217043_().m_188503_(wanderInterval) != 0) {
            return false;
        }

        Optional<PveRuntime.HeartTarget> targetHeart = PveRuntime.nearestLivingHeart(level, mob.m_20182_());
        if (targetHeart.isEmpty()) {
            // With no living heart in reach the mob's progress is reset so that old attempt counts
            // do not carry over.
            PveRuntime.resetProgress(mob);
            return false;
        }

        PveRuntime.HeartTarget selectedHeart = targetHeart.orElseThrow();
        PveRuntime.WanderDecision decision = PveRuntime.evaluateHeartwardAttempt(monster, selectedHeart);
        // Both of these decisions end the attempt here without starting any movement.
        if (decision == PveRuntime.WanderDecision.SIEGE_IGNITE || decision == PveRuntime.WanderDecision.DISCARD) {
            return false;
        }

        heartKey = selectedHeart.key();
        // The attempt is recorded before the path is computed, so a heart with no path still
        // counts and is judged on the next wander cycle.
        PveRuntime.beginHeartwardAttempt(monster, selectedHeart);
        heartwardPath = mob.m_21573_().m_7864_(selectedHeart.position(), 1);
        if (heartwardPath == null || heartwardPath.m_77398_() == 0) {
            PveRuntime.debug(
                    "{} {} found no path nodes toward heart {}; this attempt will be evaluated on the next wander cycle.",
                    PveRuntime.mobName(mob),
                    mob.m_20148_(),
                    heartKey
            );
            return false;
        }

        usingHeartwardPosition = true;
        // The last node index is count minus one; the zero-node check above keeps this in range.
        BlockPos endpoint = heartwardPath.m_77396_(heartwardPath.m_77398_() - 1);
        PveRuntime.debug(
                "{} {} requested heart {} directly; path nodes={}, endpoint={}, reachesHeart={}, remainingDistance={}.",
                PveRuntime.mobName(mob),
                mob.m_20148_(),
                heartKey,
                heartwardPath.m_77398_(),
                endpoint,
                heartwardPath.m_77403_(),
                heartwardPath.m_77407_()
        );
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (!usingHeartwardPosition) {
            // A vanilla stroll keeps running for as long as the wrapped goal says it should.
            return vanillaGoal.m_8045_();
        }
        if (!(mob.m_9236_() instanceof ServerLevel level) || !PveRuntime.isActive(level)) {
            return false;
        }
        LivingEntity target = mob.m_5448_();
        if (target != null && target.m_6084_()) {
            return false;
        }
        // A heartward run ends once PVE goes inactive, a live target appears, the mob carries a
        // passenger or the navigation is done.
        return !mob.m_20160_() && !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        // Starts the path stored by m_8036_ rather than computing a new one, so movement follows
        // the route that was logged.
        if (usingHeartwardPosition && heartwardPath != null) {
            boolean pathStarted = mob.m_21573_().m_26536_(heartwardPath, 1.0D);
            PveRuntime.debug("{} {} heartward navigation toward {} started={}", PveRuntime.mobName(mob), mob.m_20148_(), heartKey, pathStarted);
            return;
        }
        vanillaGoal.m_8056_();
    }

    @Override
    public void m_8041_() {
        // Vanilla runs are stopped through the wrapped goal, and the selection is still cleared
        // for the next check.
        if (!usingHeartwardPosition) {
            vanillaGoal.m_8041_();
            clearSelection();
            return;
        }

        // If navigation is not done when the run stops, the run was cut short, so its
        // progress check is canceled rather than left pending.
        if (!mob.m_21573_().m_26571_()) {
            PveRuntime.cancelHeartwardAttempt(mob);
            PveRuntime.debug(
                    "{} {} heartward path toward {} was interrupted; its progress check was canceled.",
                    PveRuntime.mobName(mob),
                    mob.m_20148_(),
                    heartKey
            );
        }
        // Navigation is stopped in both cases, so the mob does not keep walking toward the heart
        // after the goal ends.
        mob.m_21573_().m_26573_();
        clearSelection();
    }

    @Override
    public boolean m_183429_() {
        // The wrapped goal decides this value for heartward runs as well.
        return vanillaGoal.m_183429_();
    }

    @Override
    public void m_8037_() {
        // Heartward runs need no per-tick work; the navigation begun at the run's start moves the mob.
        if (!usingHeartwardPosition) {
            vanillaGoal.m_8037_();
        }
    }

    /**
     * Returns the goal to its unselected state, in which each method delegates to vanillaGoal.
     */
    private void clearSelection() {
        heartwardPath = null;
        heartKey = null;
        usingHeartwardPosition = false;
    }
}
