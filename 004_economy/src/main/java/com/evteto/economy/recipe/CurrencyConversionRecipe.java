/*
 * Defines crafting recipes that turn one currency item into another. Each recipe is backed by a
 * fixed Conversion constant, whose input cost or output count is read from config on each call.
 * Shapeless conversions accept any number of slots holding the same item and produce as many whole
 * batches as fit in one output stack; they remove the exact inputs themselves when leftovers are
 * computed. Patterned conversions match a fixed 3x3 layout anchored at the grid's top-left. A
 * surface rule limits a conversion to the 2x2 inventory grid or to grids of at least 3x3. The
 * Serializer stores only the conversion id and rebuilds the recipe from it, as the shaped subclass
 * when the conversion is patterned.
 */
package com.evteto.economy.recipe;

import com.google.gson.JsonObject;
import com.evteto.economy.EconomyConfig;
import com.evteto.economy.EvteToEconomy;
import com.evteto.economy.registry.EconomyRecipeSerializers;

import java.util.Arrays;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Matching, output and ingredients all defer to the Conversion. The recipe itself holds only its
 * id and book category, so costs and counts are looked up on each call rather than stored here.
 */
public class CurrencyConversionRecipe implements CraftingRecipe, EconomyRecipeBookEntry {
    /**
     * Side length of a crafting table grid and of every pattern. Any grid at least this wide and
     * tall counts as a table.
     */
    private static final int SHAPED_SIZE = 3;

    private final ResourceLocation id;
    private final CraftingBookCategory category;
    private final Conversion conversion;

    public CurrencyConversionRecipe(ResourceLocation id, CraftingBookCategory category, Conversion conversion) {
        this.id = id;
        this.category = category;
        this.conversion = conversion;
    }

    /**
     * Checks run in this order: the world and global switches, a resolvable output, the surface
     * rule, then either the layout or the shapeless total. A null level skips only the per-world
     * check, which is how the assembly step reuses this method.
     */
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // By operator precedence this reads as (level present and economy off) or conversions
        // disabled or no output item.
        if (level != null && !EvteToEconomy.isEnabled(level) || !conversion.enabled() || conversion.outputStack().m_41619_()) {
            return false;
        }

        if (conversion.inventoryOnly() && isCraftingTable(container)) {
            return false;
        }
        if (conversion.tableOnly() && !isCraftingTable(container)) {
            return false;
        }

        if (conversion.usesPattern()) {
            return shapedMatches(container);
        }

        // totalInputCount returns -1 when any slot holds a different item, so mixed grids fail
        // here. Example: a cost of 9 with two slots of 5 gives a total of 10, which matches.
        return totalInputCount(container, conversion.inputItem()) >= conversion.inputCost();
    }

    /**
     * Re-runs the match with no level, so the world switch is not consulted here, and returns the
     * empty stack if the grid no longer matches.
     */
    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        if (!m_5818_(container, null)) {
            return ItemStack.f_41583_;
        }

        return conversion.assembledOutput(container);
    }

    /**
     * One batch of output, used where no grid is available; the shapeless assembly may return a
     * multiple of it.
     */
    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return conversion.outputStack();
    }

    /**
     * For shapeless conversions this method changes the grid: it removes exactly the inputs the
     * assembled output costs before building the leftover list.
     */
    @Override
    public NonNullList<ItemStack> m_7457_(CraftingContainer container) {
        if (!conversion.usesPattern()) {
            // The output is recomputed from the grid before anything is removed, so the amount
            // taken matches what assembly produced for the same grid.
            ItemStack crafted = conversion.assembledOutput(container);
            removeInputItems(container, conversion.inputItem(), requiredInputCount(crafted));
        }

        // One entry per slot; slots with nothing to give back stay empty.
        NonNullList<ItemStack> remainingItems = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            // A slot still holding the input after removal gets a single input item as its
            // leftover entry; every other item gets its normal crafting remainder.
            if (!conversion.usesPattern() && stack.m_150930_(conversion.inputItem())) {
                remainingItems.set(slot, new ItemStack(conversion.inputItem()));
                continue;
            }

            ItemStack craftingRemainder = ForgeHooks.getCraftingRemainingItem(stack);
            if (!craftingRemainder.m_41619_()) {
                remainingItems.set(slot, craftingRemainder);
            }
        }
        return remainingItems;
    }

    /**
     * Inventory-only needs a grid of at most 2x2 with at least one cell. Table-only needs at least
     * 3x3. Anything else just needs room for the recipe: 1x1 when shapeless, 3x3 when patterned.
     */
    @Override
    public boolean m_8004_(int width, int height) {
        if (conversion.inventoryOnly()) {
            return width <= SHAPED_SIZE - 1 && height <= SHAPED_SIZE - 1 && width * height >= 1;
        }
        if (conversion.tableOnly()) {
            return width >= SHAPED_SIZE && height >= SHAPED_SIZE;
        }
        return width >= conversion.recipeWidth() && height >= conversion.recipeHeight();
    }

    /**
     * Width and height are 3 for patterned conversions and 1 otherwise; the shaped subclass
     * exposes them through IShapedRecipe.
     */
    @Override
    public int getRecipeWidth() {
        return conversion.recipeWidth();
    }

    @Override
    public int getRecipeHeight() {
        return conversion.recipeHeight();
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return EconomyRecipeSerializers.CURRENCY_CONVERSION.get();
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
        return category;
    }

    /**
     * Rebuilt from the Conversion on each call, so the item behind the ingredient comes from a
     * fresh registry lookup.
     */
    @Override
    public NonNullList<Ingredient> m_7527_() {
        return conversion.bookIngredients();
    }

    /**
     * Uses the same global switch that matching checks.
     */
    @Override
    public boolean enabledInRecipeBook() {
        return conversion.enabled();
    }

    public static void normalizeCraftedOutput(ItemStack crafted) {
        // Intentionally a no-op.
    }

    /**
     * The recipe counts as incomplete when it has no ingredients, or when any non-empty ingredient
     * has no items behind it.
     */
    @Override
    public boolean m_142505_() {
        NonNullList<Ingredient> ingredients = m_7527_();
        return ingredients.isEmpty() || ingredients.stream()
                .filter(ingredient -> !ingredient.m_43947_())
                .anyMatch(ForgeHooks::hasNoElements);
    }

    public Conversion conversion() {
        return conversion;
    }

    /**
     * The pattern is anchored at the top-left. Cells inside the 3x3 recipe area must pass their
     * ingredient, and every cell outside it must pass the empty ingredient. Example: for the
     * layout "GG ", "G  ", slots 0, 1 and 3 of a 3x3 grid must hold the input and the other six
     * must pass the empty ingredient, so the same shape shifted one column right does not match.
     * Only the item is tested, not the stack size.
     */
    private boolean shapedMatches(CraftingContainer container) {
        if (container.m_39347_() < conversion.recipeWidth() || container.m_39346_() < conversion.recipeHeight()) {
            return false;
        }

        NonNullList<Ingredient> ingredients = conversion.bookIngredients();
        for (int row = 0; row < container.m_39346_(); row++) {
            for (int column = 0; column < container.m_39347_(); column++) {
                Ingredient expected = Ingredient.f_43901_;
                if (column < conversion.recipeWidth() && row < conversion.recipeHeight()) {
                    // Ingredients are stored row by row with the recipe width as stride, while
                    // grid slots use the container width as stride.
                    expected = ingredients.get(column + row * conversion.recipeWidth());
                }

                ItemStack stack = container.m_8020_(column + row * container.m_39347_());
                if (!expected.test(stack)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Decided by grid size alone, so any container of at least 3x3 counts as a table.
     */
    private static boolean isCraftingTable(CraftingContainer container) {
        return container.m_39347_() >= SHAPED_SIZE && container.m_39346_() >= SHAPED_SIZE;
    }

    /**
     * Turns the assembled count back into a number of batches and multiplies by the cost. Example:
     * 52 crafted at 4 per batch is 13 batches, which at a cost of 3 is 39 inputs. An output count
     * of zero or less is treated as 1 to keep the division valid, and a negative product is
     * clamped to 0.
     */
    private int requiredInputCount(ItemStack crafted) {
        int outputCount = Math.max(1, conversion.outputCount());
        int crafts = crafted.m_41613_() / outputCount;
        return Math.max(0, conversion.inputCost() * crafts);
    }

    /**
     * Sums all non-empty slots but returns -1 at the first slot holding another item; an empty
     * grid gives 0.
     */
    private static int totalInputCount(CraftingContainer container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            if (!stack.m_150930_(item)) {
                return -1;
            }
            total += stack.m_41613_();
        }
        return total;
    }

    /**
     * Takes items from slots in slot order until the amount is met, putting the empty stack into
     * any slot it drains. If the grid holds less than requested, it stops after the last slot.
     */
    private static void removeInputItems(Container inventory, Item item, int remaining) {
        for (int slot = 0; slot < inventory.m_6643_() && remaining > 0; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_150930_(item)) {
                continue;
            }

            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            if (stack.m_41619_()) {
                inventory.m_6836_(slot, ItemStack.f_41583_);
            }
            remaining -= removed;
        }
    }

    /**
     * Each constant names its input and output items and at most one config key, either for input
     * cost or for output count, with the other value fixed at 1. It also sets a surface rule and
     * may give three pattern rows, where 'G' marks a cell for the input item and any other
     * character marks an empty cell.
     */
    public enum Conversion {
        GOLD_NUGGETS_TO_RAW_GOLD(
                "gold_nuggets_to_raw_gold",
                "minecraft:gold_nugget",
                "minecraft:raw_gold",
                "goldNuggetsPerRawGold",
                null,
                RecipeSurface.TABLE_ONLY,
                "GGG",
                "GGG",
                "GGG"
        ),
        RAW_GOLD_TO_EMERALD(
                "raw_gold_to_emerald",
                "minecraft:raw_gold",
                "minecraft:emerald",
                "rawGoldPerEmerald",
                null,
                RecipeSurface.INVENTORY_ONLY
        ),
        /**
         * The reverse of the line above. It reuses the same key, as an output count here where it
         * was an input cost there, so one config value sets the rate both ways.
         */
        EMERALD_TO_RAW_GOLD(
                "emerald_to_raw_gold",
                "minecraft:emerald",
                "minecraft:raw_gold",
                null,
                "rawGoldPerEmerald",
                RecipeSurface.INVENTORY_ONLY
        ),
        EMERALDS_TO_EMERALD_BLOCK(
                "emeralds_to_emerald_block",
                "minecraft:emerald",
                "minecraft:emerald_block",
                "emeraldsPerEmeraldBlock",
                null,
                RecipeSurface.TABLE_ONLY
        ),
        /**
         * Allowed on any grid, unlike the reverse conversion, which needs a table.
         */
        EMERALD_BLOCK_TO_EMERALDS(
                "emerald_block_to_emeralds",
                "minecraft:emerald_block",
                "minecraft:emerald",
                null,
                "emeraldsPerEmeraldBlock",
                RecipeSurface.ANY
        ),

        /**
         * Patterned conversions from here on have no input-cost key and take their output count
         * from config. Matching checks only the layout, and every layout differs from the others,
         * so the shape alone decides which output a grid of raw gold gives.
         */
        KEEPER_CARROTS(
                "keeper_carrots",
                "minecraft:raw_gold",
                "minecraft:carrot",
                null,
                "rawGoldToCarrotsCount",
                RecipeSurface.TABLE_ONLY,
                "GG ",
                "G  ",
                "   "
        ),

        RAW_GOLD_TO_POTATOES(
                "raw_gold_to_potatoes",
                "minecraft:raw_gold",
                "minecraft:potato",
                null,
                "rawGoldToPotatoesCount",
                RecipeSurface.TABLE_ONLY,
                "GG ",
                " G ",
                "   "
        ),

        KEEPER_WHEAT(
                "keeper_wheat",
                "minecraft:raw_gold",
                "minecraft:wheat",
                null,
                "rawGoldToWheatCount",
                RecipeSurface.TABLE_ONLY,
                " GG",
                "  G",
                "   "
        ),

        RAW_GOLD_TO_BEETROOTS(
                "raw_gold_to_beetroots",
                "minecraft:raw_gold",
                "minecraft:beetroot",
                null,
                "rawGoldToBeetrootsCount",
                RecipeSurface.TABLE_ONLY,
                "G  ",
                "GG ",
                "   "
        ),

        RAW_GOLD_TO_PAPER(
                "raw_gold_to_paper",
                "minecraft:raw_gold",
                "minecraft:paper",
                null,
                "rawGoldToPaperCount",
                RecipeSurface.TABLE_ONLY,
                " G ",
                "GG ",
                "   "
        ),

        RAW_GOLD_TO_COBBLED_DEEPSLATE(
                "raw_gold_to_cobbled_deepslate",
                "minecraft:raw_gold",
                "minecraft:cobbled_deepslate",
                null,
                "rawGoldToCobbledDeepslateCount",
                RecipeSurface.TABLE_ONLY,
                " G ",
                "G G",
                "   "
        ),

        RAW_GOLD_TO_STRING(
                "raw_gold_to_string",
                "minecraft:raw_gold",
                "minecraft:string",
                null,
                "rawGoldToStringCount",
                RecipeSurface.TABLE_ONLY,
                "  G",
                " GG",
                "   "
        ),

        RAW_GOLD_TO_COAL(
                "raw_gold_to_coal",
                "minecraft:raw_gold",
                "minecraft:coal",
                null,
                "rawGoldToCoalCount",
                RecipeSurface.TABLE_ONLY,
                "   ",
                "GG ",
                "G  "
        ),

        RAW_GOLD_TO_RALLY_FLAGS(
                "raw_gold_to_rally_flags",
                "minecraft:raw_gold",
                "evteto:rally_flag",
                null,
                "rawGoldToRallyFlagsCount",
                RecipeSurface.TABLE_ONLY,
                "   ",
                "GG ",
                " G "
        ),

        RAW_GOLD_TO_BROKEN_FLAGS(
                "raw_gold_to_broken_flags",
                "minecraft:raw_gold",
                "evteto:broken_flag",
                null,
                "rawGoldToBrokenFlagsCount",
                RecipeSurface.TABLE_ONLY,
                "   ",
                " GG",
                "  G"
        ),

        RAW_GOLD_TO_KEEPER_GLOVES(
                "raw_gold_to_keeper_gloves",
                "minecraft:raw_gold",
                "evteto:keeper_glove",
                null,
                "rawGoldToKeeperGlovesCount",
                RecipeSurface.TABLE_ONLY,
                "G G",
                " G ",
                "   "
        );

        private final String id;
        private final ResourceLocation inputItemId;
        private final ResourceLocation outputItemId;
        private final String inputCostConfigKey;
        private final String outputCountConfigKey;
        private final RecipeSurface surface;
        private final String[] pattern;

        /**
         * A constant given no rows gets an empty array and is shapeless. One given rows must give
         * exactly three, which is checked here, while row width is checked only when
         * bookIngredients runs.
         */
        Conversion(String id, String inputItemId, String outputItemId, String inputCostConfigKey, String outputCountConfigKey, RecipeSurface surface, String... pattern) {
            this.id = id;
            this.inputItemId = ResourceLocation.parse(inputItemId);
            this.outputItemId = ResourceLocation.parse(outputItemId);
            this.inputCostConfigKey = inputCostConfigKey;
            this.outputCountConfigKey = outputCountConfigKey;
            this.surface = surface;
            this.pattern = pattern == null ? new String[0] : pattern;
            if (usesPattern() && this.pattern.length != SHAPED_SIZE) {
                throw new IllegalArgumentException("Currency conversion shapes must have exactly three rows: " + id);
            }
        }

        public String id() {
            return id;
        }

        public Item inputItem() {
            Item item = ForgeRegistries.ITEMS.getValue(inputItemId);
            // Ids missing from the registry fall back to air. outputStack treats that
            // fallback as "no output".
            return item == null ? Items.f_41852_ : item;
        }

        public Item outputItem() {
            Item item = ForgeRegistries.ITEMS.getValue(outputItemId);
            return item == null ? Items.f_41852_ : item;
        }

        /**
         * A null key means a fixed cost of 1; otherwise the value is read from config on each
         * call.
         */
        public int inputCost() {
            return inputCostConfigKey == null ? 1 : EconomyConfig.runtimeInt(inputCostConfigKey);
        }

        public int outputCount() {
            return outputCountConfigKey == null ? 1 : EconomyConfig.runtimeInt(outputCountConfigKey);
        }

        /**
         * All constants share this one global flag.
         */
        public boolean enabled() {
            return EconomyConfig.conversionRecipesEnabled;
        }

        public ItemStack outputStack() {
            Item outputItem = outputItem();
            if (outputItem == Items.f_41852_) {
                return ItemStack.f_41583_;
            }
            return new ItemStack(outputItem, outputCount());
        }

        /**
         * Patterned conversions always yield a single batch. Shapeless ones yield as many whole
         * batches as the grid pays for, capped at what fits in one stack. A grid holding another
         * item totals -1, which gives no positive batch count and so an empty result.
         */
        ItemStack assembledOutput(CraftingContainer container) {
            ItemStack singleOutput = outputStack();
            if (singleOutput.m_41619_() || usesPattern()) {
                return singleOutput;
            }

            // The cost is raised to at least 1 so the division below never divides by zero.
            int cost = Math.max(1, inputCost());
            int availableBatches = CurrencyConversionRecipe.totalInputCount(container, inputItem()) / cost;
            // Worked example: with a cost of 3, 40 input items and 4 outputs per batch, there are
            // 13 available batches. If a stack holds 64, batchesPerStack is 16, so 13 batches
            // make 52 items.
            int batchesPerStack = Math.max(1, singleOutput.m_41741_() / singleOutput.m_41613_());
            int batches = Math.min(availableBatches, batchesPerStack);
            int output = batches * singleOutput.m_41613_();
            return output <= 0 ? ItemStack.f_41583_ : new ItemStack(singleOutput.m_41720_(), output);
        }

        boolean usesPattern() {
            return pattern.length > 0;
        }

        boolean inventoryOnly() {
            return surface == RecipeSurface.INVENTORY_ONLY;
        }

        boolean tableOnly() {
            return surface == RecipeSurface.TABLE_ONLY;
        }

        int recipeWidth() {
            return usesPattern() ? SHAPED_SIZE : 1;
        }

        int recipeHeight() {
            return usesPattern() ? SHAPED_SIZE : 1;
        }

        /**
         * Shapeless conversions expose a single ingredient. Patterned ones expose a 3x3 list, row
         * by row, with the input at each 'G' and the empty ingredient everywhere else.
         */
        NonNullList<Ingredient> bookIngredients() {
            if (!usesPattern()) {
                return NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43929_(new ItemLike[]{inputItem()}));
            }

            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(SHAPED_SIZE * SHAPED_SIZE, Ingredient.f_43901_);
            Ingredient input = Ingredient.m_43929_(new ItemLike[]{inputItem()});
            for (int row = 0; row < SHAPED_SIZE; row++) {
                String line = pattern[row];
                if (line.length() != SHAPED_SIZE) {
                    throw new IllegalArgumentException("Currency conversion shape rows must be exactly three characters wide: " + id);
                }
                for (int column = 0; column < SHAPED_SIZE; column++) {
                    if (line.charAt(column) == 'G') {
                        ingredients.set(column + row * SHAPED_SIZE, input);
                    }
                }
            }
            return ingredients;
        }

        /**
         * A linear search over the constants. An unknown id throws, which is how a bad recipe file
         * or packet shows up.
         */
        public static Conversion byId(String id) {
            return Arrays.stream(values())
                    .filter(conversion -> conversion.id.equals(id))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown currency conversion: " + id));
        }
    }

    /**
     * Where a conversion may be crafted; read through inventoryOnly and tableOnly.
     */
    private enum RecipeSurface {
        ANY,
        INVENTORY_ONLY,
        TABLE_ONLY
    }

    /**
     * Patterned conversions are built as this subclass so they also carry IShapedRecipe. The
     * private constructor leaves Serializer.create as the only place that makes one.
     */
    public static final class ShapedCurrencyConversionRecipe extends CurrencyConversionRecipe implements IShapedRecipe<CraftingContainer> {
        private ShapedCurrencyConversionRecipe(ResourceLocation id, CraftingBookCategory category, Conversion conversion) {
            super(id, category, conversion);
        }
    }

    /**
     * Recipe files and packets carry only the conversion id. The category is always MISC, and
     * create picks the recipe class.
     */
    public static final class Serializer implements RecipeSerializer<CurrencyConversionRecipe> {
        @Override
        public CurrencyConversionRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            String conversionId = GsonHelper.m_13906_(json, "conversion");
            return create(recipeId, CraftingBookCategory.MISC, Conversion.byId(conversionId));
        }

        @Override
        public CurrencyConversionRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            return create(recipeId, CraftingBookCategory.MISC, Conversion.byId(buffer.m_130277_()));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, CurrencyConversionRecipe recipe) {
            // Writes only the id, which is what the packet read above expects back.
            buffer.m_130070_(recipe.conversion.id());
        }

        private static CurrencyConversionRecipe create(ResourceLocation recipeId, CraftingBookCategory category, Conversion conversion) {
            if (conversion.usesPattern()) {
                return new ShapedCurrencyConversionRecipe(recipeId, category, conversion);
            }
            return new CurrencyConversionRecipe(recipeId, category, conversion);
        }
    }
}
