/*
 * A crafting recipe whose matching, assembly and extra-input hooks all go through rawGoldSlot,
 * which scans the grid once per call. The module and PvE checks apply only when a level is
 * supplied. Serializer builds instances from JSON or from the network, and each instance carries a
 * single rawGold count.
 */
package com.evteto.economy.recipe;

import com.evteto.economy.EvteToEconomy;
import com.evteto.economy.registry.EconomyRecipeSerializers;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

// The vanilla torch pattern (coal or charcoal directly above a stick) plus one slot of raw gold
// holding at least rawGold items, nothing else. The craft consumes one item per slot; the other
// rawGold - 1 raw gold are the extra inputs taken on ItemCraftedEvent.
public class KeeperTorchRecipe implements CraftingRecipe, EconomyRecipeBookEntry, EconomyExtraInputRecipe {
    /**
     * Fixed result count; the tests get four torches from one craft.
     */
    private static final int TORCH_COUNT = 4;

    private final ResourceLocation id;
    /**
     * Minimum stack size in the raw gold slot, and the total raw gold one craft uses; at least 1
     * when read from JSON.
     */
    private final int rawGold;

    public KeeperTorchRecipe(ResourceLocation id, int rawGold) {
        this.id = id;
        this.rawGold = rawGold;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // Like the vanilla torch, the keeper torch is out while a PvE match restricts torches.
        if (level != null && (!EvteToEconomy.isEnabled(level) || EconomyRuntimeRecipes.isPveTorchRecipeRestricted(level))) {
            return false;
        }
        // With a null level both gates are skipped and only the grid layout decides, which the
        // assembly call below relies on.
        return rawGoldSlot(container) >= 0;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        // An unmatched grid assembles to the empty stack rather than to the result.
        return m_5818_(container, null) ? m_8043_(registryAccess) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return new ItemStack(Items.f_42000_, TORCH_COUNT);
    }

    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        // Every remainder is empty, so each slot is left with only what per-slot consumption and
        // removeExtraInputs leave.
        return NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width >= 2 && height >= 2;
    }

    @Override
    public int getRecipeWidth() {
        return 2;
    }

    @Override
    public int getRecipeHeight() {
        return 2;
    }

    @Override
    public boolean enabledInRecipeBook() {
        return true;
    }

    @Override
    public boolean shouldRemoveExtraInputs(Container grid, ItemStack crafted) {
        // The crafted stack must be the result item and the grid must still match, because
        // removeExtraInputs relies on both.
        return crafted.m_150930_(Items.f_42000_) && grid instanceof CraftingContainer container && rawGoldSlot(container) >= 0;
    }

    @Override
    public void removeExtraInputs(Container grid, ItemStack crafted) {
        // The cast holds only after shouldRemoveExtraInputs has confirmed a CraftingContainer.
        int slot = rawGoldSlot((CraftingContainer) grid);
        if (slot >= 0) {
            // Runs before the craft takes one item from each slot, so shrinking by rawGold - 1
            // leaves exactly one for it; in the tests a slot of three ends with one and a slot of
            // two ends empty.
            grid.m_8020_(slot).m_41774_(rawGold - 1);
        }
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return EconomyRecipeSerializers.KEEPER_TORCH.get();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    @Override
    public String m_6076_() {
        return "";
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // One ingredient per cell of the 2 by 2 size, the first one empty; matching uses
        // rawGoldSlot, not this list.
        return NonNullList.m_122783_(Ingredient.f_43901_,
                Ingredient.m_43929_(item("minecraft:coal"), item("minecraft:charcoal")),
                Ingredient.m_43929_(item("minecraft:stick")),
                Ingredient.m_43929_(Items.f_151053_));
    }

    @Override
    public boolean m_142505_() {
        return false;
    }

    // The raw gold slot of a matching grid, or -1.
    private int rawGoldSlot(CraftingContainer container) {
        int fuel = -1;
        int stick = -1;
        int gold = -1;
        int filled = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            filled++;
            switch (BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString()) {
                case "minecraft:coal", "minecraft:charcoal" -> fuel = slot;
                case "minecraft:stick" -> stick = slot;
                // A raw gold stack below rawGold resets gold to -1, so the grid fails even with
                // the right items in place.
                case "minecraft:raw_gold" -> gold = stack.m_41613_() >= rawGold ? slot : -1;
                default -> {
                    // Any other item rejects the grid at once.
                    return -1;
                }
            }
        }
        // Exactly three filled slots, with the stick one row below the fuel, as with coal at slot
        // 0 and stick at slot 2 in a 2 by 2 grid, or charcoal at 1 and stick at 4 in a 3 by 3
        // grid.
        return filled == 3 && fuel >= 0 && stick == fuel + container.m_39347_() ? gold : -1;
    }

    private static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(id));
    }

    public static final class Serializer implements RecipeSerializer<KeeperTorchRecipe> {
        @Override
        public KeeperTorchRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // A raw_gold value below 1 becomes 1, so removeExtraInputs never shrinks a stack by a
            // negative amount.
            return new KeeperTorchRecipe(recipeId, Math.max(1, json.get("raw_gold").getAsInt()));
        }

        @Override
        public KeeperTorchRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            return new KeeperTorchRecipe(recipeId, buffer.m_130242_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, KeeperTorchRecipe recipe) {
            buffer.m_130130_(recipe.rawGold);
        }
    }
}
