/*
 * Makes Dungeon Heart blocks unbreakable for non-creative players and turns a left click on one
 * into an attack during an active match. attackDungeonHeart checks the heart, the attacker's team,
 * ghost state, friendliness and tracking, in that order. Only then does it consume the hit
 * cooldown and apply the configured damage, and its message is shown to the attacker. Creative
 * players bypass both handlers, and their break clears the heart through DungeonHeartManager.
 */
package com.evteto.gamemode.event;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.match.MatchPlayerStateManager;
import com.evteto.gamemode.match.MatchStatsManager;
import com.evteto.gamemode.registry.GameModeBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class DungeonHeartEvents {
    private DungeonHeartEvents() {
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START of a left click on a Dungeon Heart block in an enabled server level is
        // handled. Other actions, blocks and levels pass untouched.
        if (!EvteToGameMode.isEnabled(event.getLevel())
            || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START
            || !(event.getLevel() instanceof ServerLevel level)
            || !level.m_8055_(event.getPos()).m_60713_(GameModeBlocks.DUNGEON_HEART.get())) {
            return;
        }
        // Creative players return before the cancel, so their click goes on to a normal break,
        // which onBlockBreak then handles.
        if (event.getEntity() instanceof ServerPlayer player && player.f_8941_.m_9290_() == GameType.CREATIVE) {
            return;
        }
        // Canceled for everyone else, even outside an ACTIVE match, so the heart never takes
        // vanilla mining progress.
        event.setCanceled(true);
        if (GameModeSavedData.get(level.m_7654_()).phase() == MatchPhase.ACTIVE && event.getEntity() instanceof ServerPlayer player) {
            // The Result message is shown to the player whether the attack succeeded or was
            // refused.
            player.m_5661_(Component.m_237113_(attackDungeonHeart(level, event.getPos(), player).message()), true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel level) || !event.getState().m_60713_(GameModeBlocks.DUNGEON_HEART.get())) {
            return;
        }
        if (event.getPlayer() instanceof ServerPlayer player && player.f_8941_.m_9290_() == GameType.CREATIVE) {
            // The creative break is not canceled: clearHeart runs first, and then the block break
            // goes ahead.
            DungeonHeartManager.clearHeart(level, event.getPos());
            return;
        }
        // Every other break of a heart is canceled, including ones with no ServerPlayer behind
        // them.
        event.setCanceled(true);
    }

    private static DungeonHeartManager.Result attackDungeonHeart(ServerLevel level, BlockPos pos, ServerPlayer player) {
        Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, pos);
        if (heart.isEmpty() || !heart.get().hasTeam()) {
            return DungeonHeartManager.Result.fail("Target block is not an active Dungeon Heart.");
        }
        Optional<String> playerTeam = KeeperTeams.getTeam(player);
        if (playerTeam.isEmpty()) {
            return DungeonHeartManager.Result.fail("Select a EvteTo team before attacking a Dungeon Heart.");
        }
        if (MatchPlayerStateManager.isGhost(player)) {
            return DungeonHeartManager.Result.fail("Ghosts cannot damage Dungeon Hearts.");
        }
        Optional<String> heartTeam = heart.get().team();
        if (heartTeam.isEmpty()) {
            return DungeonHeartManager.Result.fail("Dungeon Heart has no EvteTo team.");
        }
        if (KeeperTeams.areFriendlyTeams(level, playerTeam.get(), heartTeam.get())) {
            return DungeonHeartManager.Result.fail("You cannot damage a friendly Dungeon Heart.");
        }
        if (GameModeSavedData.get(level.m_7654_()).dungeonHeartAt(level.m_46472_().m_135782_(), pos).isEmpty()) {
            return DungeonHeartManager.Result.fail("Dungeon Heart is not tracked. Use /keepergm heart set or /keepergm heart scan.");
        }
        // The cooldown is consumed only after every eligibility check has passed, so a refused hit
        // never starts it. A failed cooldown result is returned as it is.
        DungeonHeartManager.Result cooldownResult = DungeonHeartManager.consumePlayerHitCooldown(level, player);
        if (!cooldownResult.ok()) {
            return cooldownResult;
        }
        float healthBefore = heart.get().health();
        DungeonHeartManager.Result result = DungeonHeartManager.damageTrackedHeart(level, pos, GameModeConfig.dungeonHeartHitDamage);
        if (result.ok()) {
            // The damage stat is the health drop across the call; for example, 20 before and 15
            // after records 5. Math.max keeps the recorded amount from going below zero.
            MatchStatsManager.onDungeonHeartDamage(player, Math.max(0.0F, healthBefore - heart.get().health()));
        }
        return result;
    }
}
