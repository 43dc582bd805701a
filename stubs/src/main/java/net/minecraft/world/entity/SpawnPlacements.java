// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity;

public class SpawnPlacements {
    public enum Type { ON_GROUND }

    public static Type m_21752_(EntityType<?> type) {
        return Type.ON_GROUND;
    }
}
