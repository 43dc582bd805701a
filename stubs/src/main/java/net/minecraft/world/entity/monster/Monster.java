// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Unlike Minecraft, every subclass gets this stroll goal from the base constructor.
        f_21345_.m_25352_(5, new RandomStrollGoal(this, 1.0));
    }

    @Override
    protected AttributeSupplier.Builder defaultAttributes() {
        return super.defaultAttributes().m_22268_(Attributes.f_22281_, 2);
    }
}
