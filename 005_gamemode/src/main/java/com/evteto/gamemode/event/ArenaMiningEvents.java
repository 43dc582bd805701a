/*
 * Adjusts arena mining while the game mode is enabled. During block breaking it swaps in speeds
 * from ArenaMiningManager, with separate server and non-server paths. On a block break it lets the
 * manager handle configured ores, then records the break and cancels the vanilla break. On
 * explosions it strips protected blocks from the blast list.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.match.ArenaMiningManager;
import com.evteto.gamemode.match.MatchStatsManager;
import com.evteto.gamemode.registry.GameModeBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class ArenaMiningEvents {
    private ArenaMiningEvents() {
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!EvteToGameMode.isEnabled(event.getEntity())) {
            return;
        }
        // BreakSpeed can arrive without a position, and then neither manager has a block to judge,
        // so the original speed stands.
        Optional<BlockPos> pos = event.getPosition();
        if (pos.isEmpty()) {
            return;
        }
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.m_9236_() instanceof ServerLevel level) {
            ArenaMiningManager.customBreakSpeed(level, serverPlayer, pos.get(), event.getState(), event.getOriginalSpeed())
                .ifPresent(event::setNewSpeed);
        } else if (player.m_9236_().m_5776_()) {
            // Reached only when the entity and level are not a ServerPlayer and ServerLevel pair
            // and m_5776_ is true. An empty Optional from either manager leaves the original speed
            // unchanged.
            ArenaMiningManager.clientPredictedBreakSpeed(player, player.m_9236_(), pos.get(), event.getState(), event.getOriginalSpeed())
                .ifPresent(event::setNewSpeed);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // When the manager handles the ore, the break is counted here and then canceled, so
        // vanilla removal does not run. The lowest-priority stats listener in MatchPlayerEvents
        // skips canceled events, so the block is counted once, not twice.
        if (ArenaMiningManager.handleConfiguredOreBreak(level, player, event.getPos(), event.getState())) {
            MatchStatsManager.onBlockMined(player, event.getState());
            event.setCanceled(true);
        }
    }


    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Only server levels are filtered. Positions stay in the list unless they hold emerald ore
        // or a Dungeon Heart.
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Explosions never destroy emerald ore or Dungeon Hearts.
        event.getAffectedBlocks().removeIf(pos -> ArenaMiningManager.isEmeraldOre(level.m_8055_(pos))
            || level.m_8055_(pos).m_60713_(GameModeBlocks.DUNGEON_HEART.get()));
    }
}
