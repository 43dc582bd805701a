/*
 * Holds the shared PVE rules: whether the mode is on for a server (EvteToPve plus PveSavedData),
 * whether a level has a living dungeon heart, and which heart is nearest a point. It tracks each
 * monster's progress toward its heart in a map keyed by UUID: beginHeartwardAttempt records the
 * starting distance, and a later evaluateHeartwardAttempt measures the gain and decides whether
 * the mob keeps heading heartward, becomes an igniting siege creeper or is discarded. Target
 * changes, attacks and departures clear that state. It also raises monster attack damage as PVE
 * time passes and builds refresh reports that install goals through PveMobGoals.
 */
package com.evteto.pve;

import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.GameModeSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

public final class PveRuntime {
    /**
     * Persistent-data flag marking a creeper already primed for a siege, so priming happens once
     * per creeper.
     */
    public static final String SIEGE_CREEPER_TAG = "EvteToPveSiegeCreeper";
    /**
     * Persistent-data count of attack damage already added, letting later bonuses add only the
     * difference.
     */
    private static final String DAMAGE_BONUS_TAG = "EvteToPveDamageBonus";
    /**
     * Per-mob heartward progress keyed by UUID; entries are removed on target change, attack,
     * departure, discard, or when the mode turns off.
     */
    private static final Map<UUID, ProgressState> PROGRESS = new HashMap<>();

    private PveRuntime() {
    }

    public static boolean isEnabled(MinecraftServer server) {
        return EvteToPve.isEnabled(server) && PveSavedData.get(server).enabled();
    }

    /**
     * Active means enabled and at least one living heart counted in this very level.
     */
    public static boolean isActive(ServerLevel level) {
        return isEnabled(level.m_7654_()) && hasLivingHeart(level);
    }

    public static boolean isMonster(Mob mob) {
        return mob.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    /**
     * Considers only hearts recorded for this level's dimension whose position passes m_46805_,
     * that exist as a block entity, belong to a team and are not destroyed, the same filter
     * livingHeartCount applies. The smallest m_82557_ value wins and ties keep the earlier record;
     * an empty result means no such heart.
     */
    public static Optional<HeartTarget> nearestLivingHeart(ServerLevel level, Vec3 position) {
        GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
        ResourceLocation dimension = level.m_46472_().m_135782_();
        HeartTarget closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (GameModeSavedData.HeartRecord record : data.dungeonHearts()) {
            if (!record.dimension().equals(dimension) || !level.m_46805_(record.pos())) {
                continue;
            }
            Optional<DungeonHeartBlockEntity> optionalHeart = DungeonHeartManager.heartAt(level, record.pos());
            if (optionalHeart.isEmpty()) {
                continue;
            }
            DungeonHeartBlockEntity heart = optionalHeart.get();
            if (!heart.hasTeam() || heart.isDestroyed()) {
                continue;
            }
            Vec3 center = Vec3.m_82512_(record.pos());
            double distance = position.m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = new HeartTarget(record.key(), record.pos().m_7949_(), center);
            }
        }
        return Optional.ofNullable(closest);
    }

    public static void resetProgress(Mob mob) {
        PROGRESS.remove(mob.m_20148_());
    }

    public static void resetAllProgress() {
        PROGRESS.clear();
    }

    public static RefreshReport refreshAllActiveDimensions(MinecraftServer server) {
        return collectReport(server, true);
    }

    public static RefreshReport status(MinecraftServer server) {
        return collectReport(server, false);
    }

    /**
     * Walks every level, counting living hearts and loaded live monsters; only monsters in levels
     * that are enabled and hold a heart get the damage bonus and goal handling. With installGoals
     * each is installed and its InstallResult tallied; without it existing goals are only
     * classified, though the damage bonus is still applied.
     */
    private static RefreshReport collectReport(MinecraftServer server, boolean installGoals) {
        int activeDimensions = 0;
        int livingHearts = 0;
        int loadedMonsters = 0;
        int activeMonsters = 0;
        int installed = 0;
        int alreadyInstalled = 0;
        int eligibleNotInstalled = 0;
        int unsupported = 0;
        for (ServerLevel level : server.m_129785_()) {
            int levelHeartCount = livingHeartCount(level);
            livingHearts += levelHeartCount;
            boolean levelActive = isEnabled(server) && levelHeartCount > 0;
            if (levelActive) {
                activeDimensions++;
            }
            for (Entity entity : level.m_8583_()) {
                // Only Monster instances with m_6084_ true whose type is in the MONSTER category
                // are counted.
                if (!(entity instanceof Monster monster) || !monster.m_6084_() || !isMonster(monster)) {
                    continue;
                }
                loadedMonsters++;
                if (!levelActive) {
                    continue;
                }
                activeMonsters++;
                applyCurrentDamageBonus(monster);
                if (installGoals) {
                    PveMobGoals.InstallResult result = PveMobGoals.install(monster);
                    if (result == PveMobGoals.InstallResult.INSTALLED) {
                        installed++;
                    } else if (result == PveMobGoals.InstallResult.ALREADY_INSTALLED) {
                        alreadyInstalled++;
                    } else {
                        unsupported++;
                    }
                } else if (PveMobGoals.isInstalled(monster)) {
                    alreadyInstalled++;
                } else if (PveMobGoals.hasCompatibleGoal(monster)) {
                    eligibleNotInstalled++;
                } else {
                    unsupported++;
                }
            }
        }
        // The install tallies fill the newly, already and eligible-not wrapped fields of the
        // report in that order.
        RefreshReport report = new RefreshReport(
                isEnabled(server), activeDimensions, livingHearts, loadedMonsters, activeMonsters, installed,
                alreadyInstalled, eligibleNotInstalled, unsupported);
        debug("PVE refresh: {}", report.summary());
        return report;
    }

    /**
     * Raises attack damage to match elapsed damage intervals and never lowers it. With 5 intervals
     * elapsed and 3 stored, 2 is added to the current base value and 5 is stored; a mob whose
     * stored count is at or above the target is left unchanged, so calls may repeat on every
     * refresh.
     */
    public static void applyCurrentDamageBonus(Monster monster) {
        if (!(monster.m_9236_() instanceof ServerLevel level) || !isActive(level)) {
            return;
        }
        AttributeInstance attackDamage = monster.m_21051_(Attributes.f_22281_);
        if (attackDamage == null) {
            return;
        }
        long elapsedIntervals = elapsedDamageIntervals(level.m_7654_());
        // The long count is clamped before narrowing so very long sessions cannot wrap to a
        // negative int.
        int desiredBonus = (int) Math.min(Integer.MAX_VALUE, elapsedIntervals);
        int appliedBonus = monster.getPersistentData().m_128451_(DAMAGE_BONUS_TAG);
        if (desiredBonus <= appliedBonus) {
            return;
        }
        int increase = desiredBonus - appliedBonus;
        attackDamage.m_22100_(attackDamage.m_22115_() + increase);
        monster.getPersistentData().m_128405_(DAMAGE_BONUS_TAG, desiredBonus);
        debug("{} {} permanently gained {} attack damage; total PVE bonus is {}.",
                mobName(monster), monster.m_20148_(), increase, desiredBonus);
    }

    private static long elapsedDamageIntervals(MinecraftServer server) {
        // maxMobDmgIncrementInterval must be nonzero, since the division throws otherwise.
        return PveSpawnDirector.elapsedPveTicks(server) / PveConfig.maxMobDmgIncrementInterval;
    }

    /**
     * Arguments fill the {} placeholders of the logger format; nothing is logged unless
     * debugLogging is set.
     */
    public static void debug(String message, Object... arguments) {
        if (PveConfig.debugLogging) {
            EvteToPve.LOGGER.info("[PVE DEBUG] " + message, arguments);
        }
    }

    /**
     * Judges the attempt that beginHeartwardAttempt opened for this monster and must follow it to
     * measure anything. A new heart key resets the counters, and an absent pending attempt skips
     * measuring; both return HEARTWARD. Otherwise progress is the drop in distance: going from 40
     * to 37 blocks gives 3, which clears failures when stuckProgressBlocks is at most 3. A
     * shortfall counts one failure; creepers ignite at once, while other monsters are discarded
     * after nonCreeperFailedChecks failures unless a player is close.
     */
    public static WanderDecision evaluateHeartwardAttempt(Monster monster, HeartTarget target) {
        // The caller must pass a monster whose level is a ServerLevel, or this cast throws.
        ServerLevel level = (ServerLevel) monster.m_9236_();
        double currentDistance = monster.m_20182_().m_82554_(target.center());
        ProgressState state = PROGRESS.computeIfAbsent(monster.m_20148_(), ignored -> new ProgressState());
        // A fresh state has a null heartKey, so the first evaluation for a mob always lands here.
        if (!target.key().equals(state.heartKey)) {
            state.heartKey = target.key();
            state.failedChecks = 0;
            state.attemptPending = false;
            debug("{} {} established heart {} at distance {}.",
                    mobName(monster), monster.m_20148_(), target.key(), currentDistance);
            return WanderDecision.HEARTWARD;
        }

        if (!state.attemptPending) {
            return WanderDecision.HEARTWARD;
        }

        double progress = state.previousDistance - currentDistance;
        // The pending flag is cleared before judging so each attempt is measured only once.
        state.attemptPending = false;
        if (progress >= PveConfig.stuckProgressBlocks) {
            state.failedChecks = 0;
            debug("{} {} moved {} blocks closer to heart {}.",
                    mobName(monster), monster.m_20148_(), progress, target.key());
            return WanderDecision.HEARTWARD;
        }

        state.failedChecks++;
        // Every failed check of a creeper returns SIEGE_IGNITE; the priming itself runs once
        // because of the siege tag.
        if (monster instanceof Creeper creeper) {
            primeSiegeCreeper(creeper);
            debug("{} {} failed progress by {} blocks; siege ignition started at heart {}.",
                    mobName(monster), monster.m_20148_(), progress, target.key());
            return WanderDecision.SIEGE_IGNITE;
        }
        if (state.failedChecks >= PveConfig.nonCreeperFailedChecks) {
            // A nearby player postpones despawning by restarting the whole failure count.
            if (isWithinProtectedPlayerRange(level, monster)) {
                debug("{} {} is stuck but within {} blocks of a player; resetting its despawn failures.",
                        mobName(monster), monster.m_20148_(), PveConfig.stuckDespawnPlayerProtectionRange);
                state.failedChecks = 0;
                return WanderDecision.HEARTWARD;
            }
            debug("{} {} failed progress by {} blocks {} times; despawning.",
                    mobName(monster), monster.m_20148_(), progress, state.failedChecks);
            // The state is removed before m_146870_ so no entry remains for the discarded mob.
            PROGRESS.remove(monster.m_20148_());
            monster.m_146870_();
            return WanderDecision.DISCARD;
        }
        debug("{} {} failed progress by {} blocks (failure {}/{}).",
                mobName(monster), monster.m_20148_(), progress,
                state.failedChecks, PveConfig.nonCreeperFailedChecks);
        return WanderDecision.HEARTWARD;
    }

    /**
     * Opens an attempt by storing the current distance to the heart and marking it pending;
     * switching hearts restarts the failure count but, unlike evaluateHeartwardAttempt, still
     * records the distance.
     */
    public static void beginHeartwardAttempt(Monster monster, HeartTarget target) {
        ProgressState state = PROGRESS.computeIfAbsent(monster.m_20148_(), ignored -> new ProgressState());
        if (!target.key().equals(state.heartKey)) {
            state.heartKey = target.key();
            state.failedChecks = 0;
        }
        state.previousDistance = monster.m_20182_().m_82554_(target.center());
        state.attemptPending = true;
    }

    /**
     * Keeps the failure count and heart key and only drops the pending attempt, so the next
     * evaluation does not measure.
     */
    public static void cancelHeartwardAttempt(Mob mob) {
        ProgressState state = PROGRESS.get(mob.m_20148_());
        if (state != null) {
            state.attemptPending = false;
        }
    }

    public static boolean isSiegeCreeper(Creeper creeper) {
        return creeper.getPersistentData().m_128471_(SIEGE_CREEPER_TAG);
    }

    /**
     * The tag is written before anything else, so later failed checks do not prime the same
     * creeper again.
     */
    private static void primeSiegeCreeper(Creeper creeper) {
        if (isSiegeCreeper(creeper)) {
            return;
        }
        creeper.getPersistentData().m_128379_(SIEGE_CREEPER_TAG, true);
        creeper.m_32312_();
        // Rewrite the creeper's saved fuse length through a save/load round trip
        CompoundTag saveData = new CompoundTag();
        creeper.m_7380_(saveData);
        // The fuse is stored as a short, so creeperFuseTicks values above 32767 wrap.
        saveData.m_128376_("Fuse", (short) PveConfig.creeperFuseTicks);
        creeper.m_7378_(saveData);
    }

    private static boolean hasLivingHeart(ServerLevel level) {
        return livingHeartCount(level) > 0;
    }

    /**
     * Uses the same checks as nearestLivingHeart, so isActive and heart targeting agree on which
     * hearts are alive.
     */
    private static int livingHeartCount(ServerLevel level) {
        GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
        ResourceLocation dimension = level.m_46472_().m_135782_();
        int count = 0;
        for (GameModeSavedData.HeartRecord record : data.dungeonHearts()) {
            if (record.dimension().equals(dimension) && level.m_46805_(record.pos())) {
                Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, record.pos());
                if (heart.isPresent() && heart.get().hasTeam() && !heart.get().isDestroyed()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Squared distance is compared with the squared range, so no square root is taken.
     */
    private static boolean isWithinProtectedPlayerRange(ServerLevel level, Mob mob) {
        double range = PveConfig.stuckDespawnPlayerProtectionRange;
        double rangeSqr = range * range;
        // As in PvePopulation, the boundary is inclusive: a player exactly at range protects the
        // mob.
        return level.m_6907_().stream()
                .filter(player -> player.m_6084_() && !player.m_5833_())
                .anyMatch(player -> mob.m_20280_(player) <= rangeSqr);
    }

    /**
     * Builds the label used in this class's debug messages from the mob's type.
     */
    public static String mobName(Mob mob) {
        return mob.m_6095_().m_204041_().m_205785_().m_135782_().toString();
    }

    /**
     * Only MONSTER-category mobs are reset here and in onAttack, while onEntityLeave clears any
     * mob.
     */
    public static void onTargetChanged(Mob mob) {
        if (isMonster(mob)) {
            resetProgress(mob);
        }
    }

    public static void onAttack(Mob mob) {
        if (isMonster(mob)) {
            resetProgress(mob);
        }
    }

    public static void onEntityLeave(Mob mob) {
        resetProgress(mob);
    }

    public enum WanderDecision {
        VANILLA,
        HEARTWARD,
        SIEGE_IGNITE,
        DISCARD
    }

    /**
     * key identifies the heart for progress tracking; position is m_7949_ of the recorded position
     * and center is Vec3.m_82512_ of it.
     */
    public record HeartTarget(String key, BlockPos position, Vec3 center) {
    }

    /**
     * Counts gathered by collectReport; the wrapped fields hold the goal install tallies.
     */
    public record RefreshReport(
            boolean enabled,
            int activeDimensions,
            int livingHearts,
            int loadedMonsters,
            int activeMonsters,
            int newlyWrapped,
            int alreadyWrapped,
            int eligibleNotWrapped,
            int unsupported) {
        public String summary() {
            return "enabled=" + enabled
                    + ", active dimensions=" + activeDimensions
                    + ", living hearts=" + livingHearts
                    + ", loaded monsters=" + loadedMonsters
                    + ", active monsters=" + activeMonsters
                    + ", newly wrapped=" + newlyWrapped
                    + ", already wrapped=" + alreadyWrapped
                    + ", eligible but not wrapped=" + eligibleNotWrapped
                    + ", unsupported=" + unsupported
                    + ".";
        }
    }

    /**
     * Mutable per-mob record: heartKey is the heart being approached, previousDistance the
     * distance when the pending attempt began, and failedChecks the consecutive shortfalls.
     */
    private static final class ProgressState {
        private String heartKey;
        private double previousDistance;
        private int failedChecks;
        private boolean attemptPending;
    }
}
