// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int index;

    public Slot(Container container, int index) {
        f_40218_ = container;
        this.index = index;
    }

    public ItemStack m_7993_() {
        return f_40218_.m_8020_(index);
    }

    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(index, stack);
        m_6654_();
    }

    public void m_6654_() {
        f_40218_.m_6596_();
    }
}
