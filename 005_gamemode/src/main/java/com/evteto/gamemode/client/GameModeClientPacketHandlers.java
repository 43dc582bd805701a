/*
 * Client-side entry points that pass each server payload to the class that owns its state: the
 * respawn delay, the dungeon heart burst and the game mode UI.
 */
package com.evteto.gamemode.client;

import com.evteto.gamemode.network.GameModeUiState;

import net.minecraft.core.BlockPos;

public final class GameModeClientPacketHandlers {
    private GameModeClientPacketHandlers() {
    }

    public static void updateRespawnDelay(long remainingTicks) {
        ClientRespawnDelayState.update(remainingTicks);
    }

    public static void spawnDungeonHeartDeathEffect(BlockPos pos) {
        DungeonHeartDeathEffectRenderer.spawn(pos);
    }

    public static void updateGameModeUi(GameModeUiState state, boolean openMenu, boolean openGameOver) {
        EvteToGameModeUiClient.update(state, openMenu, openGameOver);
    }
}
