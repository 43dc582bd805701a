package com.evteto.economy.recipe;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// A recipe that takes more from the grid than the one item per slot a craft consumes;
// EconomyCraftingEvents takes the rest on ItemCraftedEvent.
public interface EconomyExtraInputRecipe {
    boolean shouldRemoveExtraInputs(Container grid, ItemStack crafted);

    void removeExtraInputs(Container grid, ItemStack crafted);
}
