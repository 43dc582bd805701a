// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.scores;

public abstract class Team {
    public enum CollisionRule {
        ALWAYS, NEVER
    }
}
