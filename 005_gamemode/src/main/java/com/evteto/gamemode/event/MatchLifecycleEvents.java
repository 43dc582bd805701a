/*
 * Drives the per-tick work of the match managers. Once per server tick, in the END phase and only
 * while the game mode is enabled, it calls each manager's onServerTick with the server.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.match.ArenaMiningManager;
import com.evteto.gamemode.match.DungeonHeartDeathEffectManager;
import com.evteto.gamemode.match.MatchLifecycleManager;
import com.evteto.gamemode.match.MatchPlayerStateManager;
import com.evteto.gamemode.match.MatchStatsManager;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class MatchLifecycleEvents {
    private MatchLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !EvteToGameMode.isEnabled(event.getServer())) {
            return;
        }
        // The managers run one after another in this fixed order on each tick, so whatever an
        // earlier one changes is already in place for the later ones.
        MatchLifecycleManager.onServerTick(event.getServer());
        ArenaMiningManager.onServerTick(event.getServer());
        DungeonHeartDeathEffectManager.onServerTick(event.getServer());
        MatchPlayerStateManager.onServerTick(event.getServer());
        MatchStatsManager.onServerTick(event.getServer());
    }
}
