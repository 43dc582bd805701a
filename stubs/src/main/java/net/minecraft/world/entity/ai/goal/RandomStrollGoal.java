// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Unlike the game's random-position search with a vertical range, this stub aims at a random
 * offset of up to 10 blocks on x and z at the same height.
 */
public class RandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return !mob.m_20160_() && mob.m_217043_().m_188503_(m_186073_(120)) == 0;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        var r = mob.m_217043_();
        mob.m_21573_().m_26536_(mob.m_21573_().m_7864_(mob.m_20183_().m_7918_(r.m_188503_(21) - 10, 0, r.m_188503_(21) - 10), 0), speed);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
