// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    public Path path;

    public Path m_7864_(BlockPos pos, int accuracy) {
        return new Path(List.of(pos), pos, true);
    }

    public boolean m_26536_(Path p, double speed) {
        path = p != null && p.m_77398_() > 0 ? p : null;
        return path != null;
    }

    public boolean m_26571_() {
        return path == null;
    }

    public void m_26573_() {
        path = null;
    }
}
