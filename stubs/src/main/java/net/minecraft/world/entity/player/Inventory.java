// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.player;

import java.util.Objects;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int selected;

    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike Minecraft, the selected and offhand slots get no priority when merging.
        for (ItemStack s : f_35974_) {
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && Objects.equals(s.m_41783_(), stack.m_41783_())) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                if (n > 0) {
                    s.m_41764_(s.m_41613_() + n);
                    stack.m_41774_(n);
                }
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < 36; i++) {
            if (f_35974_.get(i).m_41619_()) {
                // Unlike Minecraft, the whole remainder goes into one slot, even beyond the stack
                // limit.
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot < 36 ? f_35974_.get(slot) : slot < 40 ? armor.get(slot - 36) : f_35976_.get(0);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else f_35976_.set(0, stack);
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < 41; i++) m_6836_(i, ItemStack.f_41583_);
    }

    /**
     * This is empty here, while Minecraft counts changes.
     */
    @Override
    public void m_6596_() {
    }
}
