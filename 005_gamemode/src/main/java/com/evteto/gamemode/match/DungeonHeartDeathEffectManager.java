/*
 * Plays a layered death effect at a heart position: five sounds at the block's centre, a network
 * message to clients, and a short-lived light block just above it. Placed lights are tracked in
 * one static in-memory list shared by all levels. The server tick dims each light over ten ticks
 * and drops its entry once the time is up, once its level is not loaded, or once the block there
 * is no longer the light block.
 */
package com.evteto.gamemode.match;

import com.evteto.gamemode.network.GameModeNetworking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class DungeonHeartDeathEffectManager {
    private static final int LIGHT_LIFETIME_TICKS = 10;
    /**
     * Holds at most one entry per dimension and position, because placeTemporaryLight removes any
     * match before adding.
     */
    private static final List<TemporaryLight> TEMPORARY_LIGHTS = new ArrayList<>();

    private DungeonHeartDeathEffectManager() {
    }

    public static void play(ServerLevel level, BlockPos heartPos) {
        double x = heartPos.m_123341_() + 0.5D;
        double y = heartPos.m_123342_() + 0.75D;
        double z = heartPos.m_123343_() + 0.5D;

        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.85F, 0.88F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.0F, 0.65F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144242_, SoundSource.BLOCKS, 0.80F, 0.70F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11930_, SoundSource.BLOCKS, 0.55F, 0.72F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11934_, SoundSource.BLOCKS, 0.42F, 0.80F);
        GameModeNetworking.sendDungeonHeartDeathEffect(level, heartPos);
        placeTemporaryLight(level, heartPos.m_7494_());
    }

    public static void onServerTick(MinecraftServer server) {
        Iterator<TemporaryLight> iterator = TEMPORARY_LIGHTS.iterator();
        while (iterator.hasNext()) {
            TemporaryLight light = iterator.next();
            ServerLevel level = server.m_129880_(light.dimension());
            if (level == null) {
                // An entry whose level is not loaded is dropped, not kept for later.
                iterator.remove();
                continue;
            }

            BlockState state = level.m_8055_(light.pos());
            if (!state.m_60713_(Blocks.f_152480_)) {
                iterator.remove();
                continue;
            }

            long remainingTicks = light.endTick() - level.m_46467_();
            if (remainingTicks <= 0L) {
                // An expired light goes through m_7471_ and leaves the list.
                level.m_7471_(light.pos(), false);
                iterator.remove();
                continue;
            }

            // Fade the light level linearly from 15 down to 1 over the lifetime.
            int lightLevel = Mth.m_14045_(Mth.m_14167_(remainingTicks * 15.0F / LIGHT_LIFETIME_TICKS), 1, 15);
            // Example: with 7 ticks left, 7 × 15 / 10 = 10.5 rounds up to 11. The block is
            // rewritten only when the level changes, so ticks with an unchanged level cause no
            // block update.
            if (state.m_61143_(LightBlock.f_153657_) != lightLevel) {
                level.m_7731_(light.pos(), Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, lightLevel), 3);
            }
        }
    }

    private static void placeTemporaryLight(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        boolean existingTemporaryLight = TEMPORARY_LIGHTS.stream()
                .anyMatch(light -> light.dimension().equals(level.m_46472_()) && light.pos().equals(pos));
        // Placement goes ahead into air, or over a light block this manager already tracks at the
        // same spot, which restarts that light's lifetime. Any other block, including a light
        // block not tracked here, is left alone.
        if (!state.m_60795_() && (!state.m_60713_(Blocks.f_152480_) || !existingTemporaryLight)) {
            return;
        }

        TEMPORARY_LIGHTS.removeIf(light -> light.dimension().equals(level.m_46472_()) && light.pos().equals(pos));
        level.m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
        // The end tick is the current game time plus the lifetime, so replaying the effect at the
        // same spot extends the one light instead of adding a second.
        TEMPORARY_LIGHTS.add(new TemporaryLight(level.m_46472_(), pos.m_7949_(), level.m_46467_() + LIGHT_LIFETIME_TICKS));
    }

    private record TemporaryLight(ResourceKey<Level> dimension, BlockPos pos, long endTick) {
    }
}
