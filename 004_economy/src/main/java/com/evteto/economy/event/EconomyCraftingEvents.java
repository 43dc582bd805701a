/*
 * On each crafted item, while the module is enabled for the crafter, this finds the first
 * extra-input recipe that claims the craft. That recipe takes its extra inputs from the crafting
 * container, and the output stack is then normalized through CurrencyConversionRecipe.
 */
package com.evteto.economy.event;

import com.evteto.economy.EvteToEconomy;
import com.evteto.economy.recipe.CurrencyConversionRecipe;
import com.evteto.economy.recipe.EconomyExtraInputRecipe;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = EvteToEconomy.MOD_ID)
public final class EconomyCraftingEvents {
    private EconomyCraftingEvents() {
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!EvteToEconomy.isEnabled(event.getEntity())) {
            return;
        }

        ItemStack crafted = event.getCrafting();
        Container inventory = event.getInventory();
        // Scans every recipe the entity's m_9236_().m_7465_().m_44051_() chain returns, so each
        // craft costs a pass over that whole collection.
        for (Recipe<?> recipe : event.getEntity().m_9236_().m_7465_().m_44051_()) {
            // The first recipe that claims this craft removes its extra inputs.
            if (recipe instanceof EconomyExtraInputRecipe extraInputRecipe
                    && extraInputRecipe.shouldRemoveExtraInputs(inventory, crafted)) {
                extraInputRecipe.removeExtraInputs(inventory, crafted);
                CurrencyConversionRecipe.normalizeCraftedOutput(crafted);
                return;
            }
        }
        // When no recipe claimed the craft, the output is still normalized, so both paths end the
        // same way.
        CurrencyConversionRecipe.normalizeCraftedOutput(crafted);
    }
}
