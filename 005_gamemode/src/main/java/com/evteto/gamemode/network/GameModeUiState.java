/*
 * A snapshot of lobby, match and result information sent to one player to draw the game mode UI.
 * It covers phase, teams, players, maps, settings, alliances, notices, results and module choices.
 */
package com.evteto.gamemode.network;

import java.util.List;
import java.util.UUID;

public record GameModeUiState(
        String phase,
        String activeMap,
        boolean host,
        UUID selfId,
        List<String> allTeams,
        List<String> availableTeams,
        List<PlayerEntry> players,
        List<String> maps,
        int countdownSeconds,
        int respawnDelaySeconds,
        int startingRawGold,
        int startingTorches,
        List<String> dungeonHeartTeams,
        List<String> alliedTeamPairs,
        boolean pveOnMatchStart,
        boolean fakePlayer2,
        String fakePlayer2Team,
        String notice,
        List<String> winningPlayerNames,
        String resultText,
        String statsText,
        List<ModuleEntry> modules
) {
    /**
     * One player row in the UI, with the team name and ready flag.
     */
    public record PlayerEntry(UUID playerId, String name, String team, boolean ready) {
    }

    public record ModuleEntry(String id, String name, boolean enabled, List<String> requiredModuleIds) {
        /**
         * Copies the required ids so that later changes to the caller's list do not reach the UI
         * state; List.copyOf throws on a null list or null element.
         */
        public ModuleEntry {
            requiredModuleIds = List.copyOf(requiredModuleIds);
        }
    }
}
