// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    public int age;
    public int lifespan = 6000;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        m_6027_(x, y, z);
        this.stack = stack;
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public int m_32059_() {
        return age;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Unlike Minecraft, ticking only ages and discards the item: there is no motion, merging
        // or pickup.
        if (++age >= lifespan) m_146870_();
    }
}
