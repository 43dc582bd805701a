// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    public final String name;
    public final Set<String> players = new LinkedHashSet<>();
    public CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public void m_83344_(CollisionRule rule) {
        collisionRule = rule;
    }
}
