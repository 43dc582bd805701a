/*
 * Forwards the match-start PVE choice to the optional PVE mod by dispatching its command on the
 * server. It logs a warning and does nothing when the mod is absent or its command is not
 * registered. Choosing "off" without the mod gives no warning.
 */
package com.evteto.gamemode.match;

import com.evteto.gamemode.EvteToGameMode;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public final class OptionalPveCommands {
    private static final String PVE_MOD_ID = "evteto_pve";
    private static final String PVE_COMMAND = "keeper_enablepve";

    private OptionalPveCommands() {
    }

    public static void applyMatchStartSelection(MinecraftServer server, boolean enabled) {
        if (!ModList.get().isLoaded(PVE_MOD_ID)) {
            if (enabled) {
                EvteToGameMode.LOGGER.warn("EvteTo PVE was selected for this match, but the optional PVE mod is not installed.");
            }
            return;
        }
        // The command tree is checked first so that a missing command produces a clear warning.
        if (server.m_129892_().m_82094_().getRoot().getChild(PVE_COMMAND) == null) {
            EvteToGameMode.LOGGER.warn("EvteTo PVE is installed, but '{}' is not registered.", PVE_COMMAND);
            return;
        }
        // Runs as the server at permission level 4, with a command such as "keeper_enablepve
        // true".
        server.m_129892_().m_230957_(
                server.m_129893_().m_81325_(4).m_81324_(),
                PVE_COMMAND + " " + enabled
        );
    }
}
