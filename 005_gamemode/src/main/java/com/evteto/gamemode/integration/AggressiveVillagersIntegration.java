/*
 * Runs a reset of another mod's job map through the server's command system when that mod's id is
 * loaded, and logs each step to the debug log. The one-argument form only supplies a default
 * reason. The two-argument form checks for a server, then checks the mod list, then queues the
 * command on the server's executor, so the command runs later on that executor rather than inside
 * the caller.
 */
package com.evteto.gamemode.integration;

import com.evteto.core.debug.KeeperDebugLog;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public final class AggressiveVillagersIntegration {
    private static final String AGGRESSIVE_VILLAGERS_MOD_ID = "evteto";
    private static final String RESET_JOB_MAP_COMMAND = "keeper_portal reset_job_map";

    private AggressiveVillagersIntegration() {
    }

    public static void resetJobMapIfInstalled(MinecraftServer server) {
        resetJobMapIfInstalled(server, "unspecified cleanup");
    }

    public static void resetJobMapIfInstalled(MinecraftServer server, String reason) {
        // A null server is logged and the method returns, so callers may pass a server that is not
        // yet available.
        if (server == null) {
            KeeperDebugLog.append("GameMode", "Skipped Aggressive Villagers job-map reset for " + reason + ": MinecraftServer was null.");
            return;
        }

        boolean modLoaded = ModList.get().isLoaded(AGGRESSIVE_VILLAGERS_MOD_ID);
        KeeperDebugLog.append("GameMode", "Requested Aggressive Villagers job-map reset for " + reason + "; modLoaded=" + modLoaded + ".");
        if (!modLoaded) {
            return;
        }

        // Run the reset command on the server thread with full permissions and no chat output.
        server.execute(() -> {
            // Both command nodes are looked up only so the log shows whether they are registered;
            // the command is dispatched either way.
            boolean rootRegistered = server.m_129892_().m_82094_().getRoot().getChild("keeper_portal") != null;
            boolean resetRegistered = rootRegistered
                    && server.m_129892_().m_82094_().getRoot().getChild("keeper_portal").getChild("reset_job_map") != null;
            KeeperDebugLog.append("GameMode", "Executing '" + RESET_JOB_MAP_COMMAND + "' for " + reason
                    + "; rootRegistered=" + rootRegistered
                    + ", resetRegistered=" + resetRegistered + ".");
            try {
                // The source is the server's command source built with level 4, and the returned
                // int is logged as the command's result.
                int result = server.m_129892_().m_230957_(
                        server.m_129893_().m_81325_(4).m_81324_(),
                        RESET_JOB_MAP_COMMAND);
                KeeperDebugLog.append("GameMode", "Command completed for " + reason + "; result=" + result + ".");
            } catch (RuntimeException exception) {
                KeeperDebugLog.append("GameMode", "Command failed for " + reason + ": "
                        + exception.getClass().getSimpleName()
                        + ": "
                        + exception.getMessage());
                // The exception is logged and then rethrown, so it still reaches the server
                // executor.
                throw exception;
            }
        });
    }
}
