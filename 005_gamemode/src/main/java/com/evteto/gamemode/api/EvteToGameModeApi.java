/*
 * Read-only match-state queries: each one fetches the server's saved game-mode data and checks
 * that its phase is ACTIVE, and the Level overload forwards to the server overload.
 */
package com.evteto.gamemode.api;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class EvteToGameModeApi {
    private EvteToGameModeApi() {
    }

    public static boolean isMatchActive(MinecraftServer server) {
        return server != null
                && EvteToGameMode.isEnabled(server)
                && GameModeSavedData.get(server).phase() == MatchPhase.ACTIVE;
    }

    /**
     * Unlike isMatchActive, this skips the EvteToGameMode.isEnabled check and also requires the
     * saved PvE flag.
     */
    public static boolean isPveMatchActive(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        return data.phase() == MatchPhase.ACTIVE && data.pveMatchActive();
    }

    public static boolean isPveMatchActive(Level level) {
        // Any level that is not a ServerLevel, a client level for instance, gives false.
        return level instanceof ServerLevel serverLevel && isPveMatchActive(serverLevel.m_7654_());
    }
}
