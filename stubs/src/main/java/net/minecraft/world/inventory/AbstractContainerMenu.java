// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_;
    public final int f_38840_;

    protected AbstractContainerMenu(int containerId, Slot... slots) {
        f_38840_ = containerId;
        f_38839_ = NonNullList.m_122783_(null, slots);
    }

    public void m_38946_() {
    }

    public void m_6199_(Container container) {
    }
}
