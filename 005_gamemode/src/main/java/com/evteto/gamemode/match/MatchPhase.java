/*
 * Defines the phases a match moves through and converts them to and from stored ids and command
 * words.
 */
package com.evteto.gamemode.match;

import java.util.Locale;

public enum MatchPhase {
    EDITING,
    LOBBY,
    COUNTDOWN,
    ACTIVE,
    ENDING,
    ENDED;

    /**
     * Matches without regard to case. A null, blank or unknown id falls back to EDITING.
     */
    public static MatchPhase fromId(String id) {
        if (id == null || id.isBlank()) {
            return EDITING;
        }
        try {
            return valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return EDITING;
        }
    }

    public String id() {
        return name();
    }

    public String commandId() {
        return name().toLowerCase(Locale.ROOT);
    }
}
