// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public int m_77398_() {
        return nodes.size();
    }

    public BlockPos m_77396_(int index) {
        return nodes.get(index);
    }

    public boolean m_77403_() {
        return reached;
    }

    public float m_77407_() {
        return nodes.isEmpty() ? Float.MAX_VALUE : (float) Math.sqrt(nodes.get(nodes.size() - 1).m_123331_(target));
    }
}
