/*
 * Holds the client's view of the game mode UI and decides when the vanilla death screen gives way
 * to match results. update receives server state, mirrors enabled module ids into
 * KeeperModuleClientState, refreshes or opens EvteToMatchScreen, and can queue
 * EvteToGameOverScreen to open after 120 onClientTick calls. The static fields are shared across
 * these calls. showDelayedDeathScreen clears the pending and suppress state before showing a death
 * screen or closing the current screen.
 */
package com.evteto.gamemode.client;

import com.evteto.core.module.KeeperModuleClientState;
import com.evteto.gamemode.network.GameModeNetworking;
import com.evteto.gamemode.network.GameModeUiActionPacket;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.network.GameModeUiState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EvteToGameModeUiClient {
    private static GameModeUiState latestState;
    private static GameModeUiState pendingGameOverState;
    private static int pendingGameOverTicks;
    /**
     * Set by a surrender, the ENDING phase or a queued game-over; only showDelayedDeathScreen
     * clears it.
     */
    private static boolean suppressDeathScreenForResults;

    private EvteToGameModeUiClient() {
    }

    public static void requestMenu() {
        GameModeNetworking.sendGameModeUiAction(GameModeUiActionPacket.requestMenu());
    }

    public static void requestRefresh() {
        GameModeNetworking.sendGameModeUiAction(GameModeUiActionPacket.refresh());
    }

    public static void sendAction(GameModeUiActionType type, UUID targetPlayerId, String textValue, int intValue, boolean boolValue) {
        // The flag is set before sending, so a death caused by surrendering is already held back
        // when it arrives.
        if (type == GameModeUiActionType.SURRENDER) {
            suppressDeathScreenForResults = true;
        }
        GameModeNetworking.sendGameModeUiAction(new GameModeUiActionPacket(type, targetPlayerId, textValue, intValue, boolValue));
    }

    public static void update(GameModeUiState state, boolean openMenu, boolean openGameOver) {
        latestState = state;
        // Only enabled modules are passed on, so a disabled module reads as absent on the client.
        KeeperModuleClientState.replace(state.modules().stream()
                .filter(GameModeUiState.ModuleEntry::enabled)
                .map(GameModeUiState.ModuleEntry::id)
                .toList());
        Minecraft minecraft = Minecraft.m_91087_();
        Screen screen = minecraft.f_91080_;
        if (screen instanceof EvteToMatchScreen evteToScreen) {
            evteToScreen.applyState(state);
            // Returning here skips the ENDING handling and any openMenu or openGameOver request in
            // the same update.
            if ("COUNTDOWN".equalsIgnoreCase(state.phase())) {
                // Close the match screen once the countdown starts.
                minecraft.m_91152_(null);
                return;
            }
        }
        if ("ENDING".equalsIgnoreCase(state.phase())) {
            suppressDeathScreenForResults = true;
            if (screen instanceof DeathScreen) {
                minecraft.m_91152_(null);
            }
        }
        if (openMenu) {
            minecraft.m_91152_(new EvteToMatchScreen(state));
        }
        if (openGameOver) {
            // The results screen opens on the 120th onClientTick call after this, and the death
            // screen stays suppressed until then.
            pendingGameOverState = state;
            pendingGameOverTicks = 120;
            suppressDeathScreenForResults = true;
            if (minecraft.f_91080_ instanceof DeathScreen) {
                minecraft.m_91152_(null);
            }
        }
    }

    public static void onClientTick() {
        if (pendingGameOverTicks <= 0) {
            return;
        }
        pendingGameOverTicks--;
        // The null check means a cleared pending state opens nothing even when the counter reaches
        // zero.
        if (pendingGameOverTicks == 0 && pendingGameOverState != null) {
            Minecraft.m_91087_().m_91152_(new EvteToGameOverScreen(pendingGameOverState));
            pendingGameOverState = null;
        }
    }

    public static GameModeUiState latestState() {
        return latestState;
    }

    public static boolean shouldSuppressDeathScreenForResults() {
        // Any one of the four conditions holds the death screen back, from the moment a results
        // screen is queued until it is closed.
        return suppressDeathScreenForResults
                || pendingGameOverState != null
                || pendingGameOverTicks > 0
                || Minecraft.m_91087_().f_91080_ instanceof EvteToGameOverScreen;
    }

    public static void showDelayedDeathScreen() {
        // Clearing these first lets shouldSuppressDeathScreenForResults report false once the
        // game-over screen is closed below.
        suppressDeathScreenForResults = false;
        pendingGameOverState = null;
        pendingGameOverTicks = 0;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_21224_()) {
            // The results screen goes first, or the death screen would be held back for it.
            minecraft.m_91152_(null);
            minecraft.m_91152_(new DeathScreen(Component.m_237115_("deathScreen.title"), false));
        } else {
            minecraft.m_91152_(null);
        }
    }

}
