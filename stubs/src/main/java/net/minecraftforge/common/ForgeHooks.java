// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.common;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class ForgeHooks {
    public static ItemStack getCraftingRemainingItem(ItemStack stack) { return ItemStack.f_41583_; }

    public static boolean hasNoElements(Ingredient ingredient) { return ingredient.m_43947_(); }
}
