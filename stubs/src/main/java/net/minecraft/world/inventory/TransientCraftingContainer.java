// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final int width, height;
    private final ItemStack[] items;

    public TransientCraftingContainer(int width, int height) {
        this.width = width;
        this.height = height;
        items = new ItemStack[width * height];
        m_6211_();
    }

    public int m_39346_() {
        return height;
    }

    public int m_39347_() {
        return width;
    }

    public int m_6643_() {
        return items.length;
    }

    /**
     * Out-of-range slots throw here, while Minecraft returns the empty stack.
     */
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    /**
     * Unlike Minecraft, no menu is notified of the change.
     */
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void m_6211_() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public void m_6596_() {
    }
}
