// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WorldBorder {
    private static final double HALF = 29999984.0;

    public VoxelShape m_61946_() {
        return new VoxelShape(new AABB(-HALF, Double.NEGATIVE_INFINITY, -HALF, HALF, Double.POSITIVE_INFINITY, HALF));
    }
}
