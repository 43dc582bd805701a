// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    public final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }

    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.put(player, team);
        if (old != null) old.players.remove(player);
        return team.players.add(player);
    }

    /**
     * Does nothing here if the player is not on this team; the game throws IllegalStateException.
     */
    public void m_6519_(String player, PlayerTeam team) {
        if (teamsByPlayer.remove(player, team)) team.players.remove(player);
    }
}
