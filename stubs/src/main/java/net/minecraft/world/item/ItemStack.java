// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private int count;
    public CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = Item.asItem(item);
        this.count = count;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    public int m_41741_() {
        return item.maxStackSize;
    }

    public void m_41764_(int n) {
        count = n;
    }

    public void m_41774_(int n) {
        count -= n;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = copy(tag);
        return copy;
    }

    private static CompoundTag copy(CompoundTag tag) {
        CompoundTag copy = new CompoundTag();
        // Only nested compound tags are duplicated and any other value is shared between the
        // copies, unlike Minecraft, where list tags are copied too.
        tag.tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag c ? copy(c) : v));
        return copy;
    }

    public boolean m_41782_() {
        return tag != null;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }
}
