/*
 * Decides whether a monster may join a level while the PVE mode is active, keeping the number of
 * other live monsters under a cap that grows with elapsed PVE time and active players. At the cap,
 * allowEntry makes room by removing the monster farthest from its nearest living heart, preferring
 * monsters beyond protection range of every player. It rejects the newcomer only when the newcomer
 * itself is that farthest monster. Heart distances come from PveRuntime.nearestLivingHeart and
 * elapsed time from PveSpawnDirector.
 */
package com.evteto.pve;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class PvePopulation {
    private PvePopulation() {
    }

    /**
     * Returns true to let incoming enter; non-monsters, and levels where PveRuntime.isActive is
     * false, pass unchecked.
     */
    public static boolean allowEntry(ServerLevel level, Mob incoming) {
        if (!PveRuntime.isActive(level) || !PveRuntime.isMonster(incoming)) {
            return true;
        }

        // Incoming is left out by UUID so it is not counted against its own cap.
        List<Mob> monsters = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Mob mob
                    && PveRuntime.isMonster(mob)
                    && !mob.m_213877_()
                    && !mob.m_20148_().equals(incoming.m_20148_())) {
                monsters.add(mob);
            }
        }

        int effectiveCap = effectiveCap(level);
        // Below the cap no monster is removed; with a cap of 0 this check never passes.
        if (monsters.size() < effectiveCap) {
            return true;
        }

        // From here the newcomer competes with the existing monsters for removal.
        monsters.add(incoming);
        List<ServerPlayer> players = level.m_6907_().stream()
                .filter(player -> !player.m_213877_() && player.m_6084_() && !player.m_5833_())
                .toList();
        double protectedRange = PveConfig.capPlayerProtectionRange;
        double protectedRangeSqr = protectedRange * protectedRange;

        List<Mob> offscreenCandidates = monsters.stream()
                .filter(monster -> players.isEmpty()
                        || players.stream().allMatch(player -> monster.m_20280_(player) > protectedRangeSqr))
                .toList();
        // If every monster is within range of some player, the whole pool is used; with no players
        // every monster counts as offscreen.
        List<Mob> candidates = offscreenCandidates.isEmpty() ? monsters : offscreenCandidates;
        // The list always holds incoming, so orElse is never reached; on equal distances max keeps
        // the earlier element, so an existing monster tied with incoming is removed instead of it.
        Mob furthest = candidates.stream()
                .max((first, second) -> Double.compare(
                        distanceToNearestHeart(level, first),
                        distanceToNearestHeart(level, second)))
                .orElse(incoming);
        // Removing an existing monster frees a slot, so incoming is admitted and the removed
        // monster's PveRuntime progress is cleared.
        if (!furthest.m_20148_().equals(incoming.m_20148_())) {
            furthest.m_146870_();
            PveRuntime.onEntityLeave(furthest);
            return true;
        }
        return false;
    }

    /**
     * The cap rises by one every scaledInterval ticks up to scaledHardCap: a base of 70, 10
     * percent and 2 players give a hard cap of ceil(70 × 1.2) = 84, and an interval of 200 gives
     * floor(200 × 0.9²) = 162 ticks, so after 3240 ticks the cap is 20.
     */
    private static int effectiveCap(ServerLevel level) {
        int playerCount = activePlayerCount(level);
        double playerScale = PveConfig.playerDificultyScalePercent / 100.0;
        long scaledHardCap = (long) Math.ceil(PveConfig.monsterCapPerDimension * (1.0 + playerCount * playerScale));
        // A scale of 100 percent or more drives the multiplier to zero; the max with 1 keeps the
        // divisor positive.
        long scaledInterval = Math.max(1L, (long) Math.floor(
                PveConfig.maxMobsIncrementInterval * Math.pow(Math.max(0.0, 1.0 - playerScale), playerCount)));
        long elapsedIntervals = PveSpawnDirector.elapsedPveTicks(level.m_7654_()) / scaledInterval;
        if (elapsedIntervals >= scaledHardCap) {
            return (int) Math.min(Integer.MAX_VALUE, scaledHardCap);
        }
        return (int) elapsedIntervals;
    }

    private static int activePlayerCount(ServerLevel level) {
        return (int) level.m_6907_().stream()
                .filter(player -> !player.m_213877_() && player.m_6084_() && !player.m_5833_())
                .count();
    }

    private static double distanceToNearestHeart(ServerLevel level, Mob mob) {
        // A mob with no living heart found reports Double.MAX_VALUE, so it ranks as farthest.
        return PveRuntime.nearestLivingHeart(level, mob.m_20182_())
                .map(target -> mob.m_20182_().m_82554_(target.center()))
                .orElse(Double.MAX_VALUE);
    }
}
