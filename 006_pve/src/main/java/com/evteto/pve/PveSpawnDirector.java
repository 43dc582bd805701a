/*
 * Runs the PVE clock and monster spawning at the end of each server tick. Enabling the mode
 * records a start tick that elapsedPveTicks measures from, and that elapsed time drives the spawn
 * cooldown here and the caps and damage bonus in PvePopulation and PveRuntime. While enabled, it
 * refreshes goals every 200 ticks and, for each active dimension, tries one natural monster pack
 * near a random player, then waits a cooldown that shrinks with each elapsed minute. All state is
 * static and shared across the server.
 */
package com.evteto.pve;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;

public final class PveSpawnDirector {
    /**
     * Tick at which each dimension may next try a pack; a missing entry means try now.
     */
    private static final Map<ResourceLocation, Long> NEXT_ATTEMPT_TICKS = new HashMap<>();
    private static boolean wasActive;
    private static long enableStartTick;
    private static long nextRefreshTick;
    private static MinecraftServer activeServer;

    private PveSpawnDirector() {
    }

    /**
     * Returns 0 while inactive; the max guards against a tick count below the recorded start.
     */
    public static long elapsedPveTicks(MinecraftServer server) {
        if (!wasActive) {
            return 0;
        }
        return Math.max(0, server.m_129921_() - enableStartTick);
    }

    public static long elapsedPveMinutes(MinecraftServer server) {
        // 1,200 ticks is one minute at the standard 20 ticks per second.
        return elapsedPveTicks(server) / 1_200L;
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        boolean active = PveRuntime.isEnabled(server);
        if (!active) {
            // Attempts and progress are cleared only on the transition to disabled, not on every
            // idle tick.
            if (wasActive) {
                NEXT_ATTEMPT_TICKS.clear();
                PveRuntime.resetAllProgress();
            }
            wasActive = false;
            nextRefreshTick = 0L;
            return;
        }

        long currentTick = server.m_129921_();
        // On enabling, or on another server such as the next world of the same game session, the
        // start tick is recorded, goals are refreshed at once, and periodic refreshes follow every
        // 200 ticks.
        if (!wasActive || server != activeServer) {
            activeServer = server;
            enableStartTick = currentTick;
            NEXT_ATTEMPT_TICKS.clear();
            wasActive = true;
            nextRefreshTick = currentTick + 200L;
            PveRuntime.refreshAllActiveDimensions(server);
        }
        if (currentTick >= nextRefreshTick) {
            PveRuntime.refreshAllActiveDimensions(server);
            nextRefreshTick = currentTick + 200L;
        }

        for (ServerLevel level : server.m_129785_()) {
            ResourceLocation dimension = level.m_46472_().m_135782_();
            if (!PveRuntime.isActive(level)) {
                // Dropping the entry makes a level that becomes active again try a pack on its
                // first active tick.
                NEXT_ATTEMPT_TICKS.remove(dimension);
                continue;
            }
            long nextAttempt = NEXT_ATTEMPT_TICKS.getOrDefault(dimension, currentTick);
            if (currentTick < nextAttempt) {
                continue;
            }
            attemptMonsterPack(level);
            long elapsedMinutes = elapsedPveMinutes(server);
            NEXT_ATTEMPT_TICKS.put(dimension, currentTick + cooldownTicks(elapsedMinutes));
        }
    }

    /**
     * A base of 400 ticks with 5 percent decay after 10 minutes gives floor(400 × 0.95^10) = 239
     * ticks, raised to minimumSpawnCooldownTicks if lower.
     */
    private static long cooldownTicks(long elapsedMinutes) {
        double decayMultiplier = Math.pow(1.0D - PveConfig.spawnCooldownDecayPerMinute, elapsedMinutes);
        double uncappedCooldown = PveConfig.baseSpawnCooldownTicks * decayMultiplier;
        return Math.max(PveConfig.minimumSpawnCooldownTicks, (long) Math.floor(uncappedCooldown));
    }

    private static void attemptMonsterPack(ServerLevel level) {
        List<ServerPlayer> players = level.m_6907_().stream()
                .filter(player -> !player.m_213877_() && player.m_6084_() && !player.m_5833_())
                .toList();
        if (players.isEmpty()) {
            return;
        }

        // Where m_46461_ is true, a random draw at or above daySpawnAttemptMultiplier skips the
        // whole attempt.
        if (level.m_46461_() && level.m_213780_().m_188500_() >= PveConfig.daySpawnAttemptMultiplier) {
            return;
        }

        // Up to 12 anchors are drawn; the first that lands in a chunk returned by m_7131_ triggers
        // one spawn call and ends the attempt, whatever that call spawns.
        for (int attempt = 0; attempt < 12; attempt++) {
            ServerPlayer player = players.get(level.m_213780_().m_188503_(players.size()));
            int offsetX = level.m_213780_().m_188503_(257) - 128;
            int offsetZ = level.m_213780_().m_188503_(257) - 128;
            // Only accept anchors in a ring between 24 and 128 blocks from the player
            int distanceSqr = offsetX * offsetX + offsetZ * offsetZ;
            // Offsets come from a square, so its corners are rejected too: (20, 10) gives 500 and
            // (100, 90) gives 18,100, both outside the ring.
            if (distanceSqr < 576 || distanceSqr > 16_384) {
                continue;
            }
            BlockPos anchor = player.m_20183_().m_7918_(offsetX, 0, offsetZ);
            // Shifting by 4 turns block coordinates into chunk coordinates.
            LevelChunk chunk = level.m_7726_().m_7131_(anchor.m_123341_() >> 4, anchor.m_123343_() >> 4);
            if (chunk != null) {
                // Every entity type and position is accepted, and nothing is done after each
                // spawn.
                NaturalSpawner.m_47045_(
                        MobCategory.MONSTER,
                        level,
                        chunk,
                        (entityType, pos, chunkAccess) -> true,
                        (mob, chunkAccess) -> {
                        });
                return;
            }
        }
    }
}
