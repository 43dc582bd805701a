/*
 * Lists the UI actions a client can request. Because packets send the constant's name, renaming a
 * constant changes what the server accepts.
 */
package com.evteto.gamemode.network;

import java.util.Locale;

public enum GameModeUiActionType {
    REQUEST_MENU,
    REFRESH,
    CLIENT_READY,
    CLIENT_UNREADY,
    HOST_SET_PLAYER_TEAM,
    HOST_SET_PLAYER_READY,
    HOST_SET_FAKE_TEAM,
    HOST_SET_FAKE_READY,
    HOST_SET_ALLIANCE,
    HOST_SET_PVE_ON_START,
    HOST_LOAD_MAP,
    HOST_SET_SETTING,
    HOST_APPLY_MODULES,
    HOST_OPEN_LOBBY,
    HOST_START,
    HOST_STOP,
    HOST_RESET,
    SURRENDER,
    CLOSE_RESULTS;

    /**
     * Trims the text and upper-cases it, so " host_start " becomes HOST_START. A null, blank or
     * unrecognised value such as "foo" falls back to REFRESH.
     */
    public static GameModeUiActionType fromId(String id) {
        if (id == null || id.isBlank()) {
            return REFRESH;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ignored) {
            return REFRESH;
        }
    }
}
