/*
 * Removes or restores a fixed set of vanilla recipe ids in a server's recipe manager, depending on
 * whether the economy is enabled, two config flags and whether a PvE match restricts torches, then
 * resends recipes to online players. A controlled recipe is cached the first time it is seen, so a
 * later rebuild can put it back after it was removed. refreshPveTorchRecipeRestriction packs the
 * two runtime flags into a per-server state and rebuilds and syncs only when that state changes.
 * applyToServer syncs only when the set of recipe ids actually differs. Each rebuild asks
 * disabledRecipeIds which controlled ids to drop.
 */
package com.evteto.economy.recipe;

import com.evteto.economy.EconomyConfig;
import com.evteto.economy.EvteToEconomy;
import com.evteto.gamemode.api.EvteToGameModeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

public final class EconomyRuntimeRecipes {
    /**
     * The mod's own torch recipe, which syncRecipeBook keeps out of the enabled recipe book list
     * while the PvE torch restriction is active.
     */
    private static final ResourceLocation KEEPER_TORCH_RECIPE = ResourceLocation.fromNamespaceAndPath(
            "evteto_economy",
            "keeper_torch"
    );
    /**
     * Removed as a group when the economy is on and EconomyConfig.vanillaRecipesEnabled is false;
     * the torch entry is also removed on its own by the PvE restriction.
     */
    private static final List<ResourceLocation> VANILLA_BYPASS_RECIPES = minecraftRecipeIds(
            "torch",
            "emerald_block",
            "cookie",
            "cartography_table",
            "fletching_table",
            "barrel",
            "cauldron",
            "grindstone",
            "smithing_table",
            "lectern",
            "brewing_stand",
            "blast_furnace",
            "stonecutter",
            "bow",
            "crossbow",
            "arrow",
            "tipped_arrow",
            "diamond_axe",
            "map",
            "iron_helmet",
            "iron_chestplate",
            "iron_leggings",
            "iron_boots",
            "leather_helmet",
            "leather_boots",
            "iron_axe",
            "iron_sword",
            "clock",
            "compass",
            "golden_carrot",
            "campfire",
            "polished_granite",
            "quartz_pillar",
            "chiseled_stone_bricks",
            "bread",
            "suspicious_stew",
            "lantern"
    );
    /**
     * Removed whenever the economy is on and EconomyConfig.conversionRecipesEnabled is true.
     */
    private static final List<ResourceLocation> CONVERSION_CONFLICT_RECIPES = minecraftRecipeIds(
            "gold_ingot_from_nuggets",
            "emerald"
    );
    /**
     * Static, so every server in the JVM shares it, and nothing clears it; putIfAbsent keeps the
     * first recipe object seen for each id.
     */
    private static final Map<ResourceLocation, Recipe<?>> CACHED_VANILLA_RECIPES = new HashMap<>();
    /**
     * Weak keys let a stopped server's entry be collected; values use the bit encoding from
     * refreshPveTorchRecipeRestriction.
     */
    private static final Map<MinecraftServer, Integer> RUNTIME_STATES = new WeakHashMap<>();

    private EconomyRuntimeRecipes() {
    }

    /**
     * Pushes updates to players only when the recipe id set changed, and returns that result.
     */
    public static boolean applyToServer(MinecraftServer server) {
        boolean changed = applyToRecipeManager(
                server.m_129894_(),
                isPveTorchRecipeRestricted(server),
                EvteToEconomy.isEnabled(server)
        );
        if (changed) {
            syncPlayers(server);
        }
        return changed;
    }

    /**
     * Passes false for the torch restriction, so on this path only the economy and config flags
     * can remove recipes.
     */
    public static boolean applyToRecipeManager(RecipeManager recipeManager) {
        return applyToRecipeManager(
                recipeManager,
                false,
                EvteToEconomy.isEnabledCurrentServer()
        );
    }

    private static boolean applyToRecipeManager(
            RecipeManager recipeManager,
            boolean pveTorchRestricted,
            boolean economyEnabled
    ) {
        Map<ResourceLocation, Recipe<?>> currentRecipes = recipesById(recipeManager);
        Set<ResourceLocation> controlledIds = controlledRecipeIds();
        // Example: economy on, vanilla recipes allowed, torch restricted and conversion on gives
        // minecraft:torch, gold_ingot_from_nuggets and emerald.
        Set<ResourceLocation> disabledIds = disabledRecipeIds(pveTorchRestricted, economyEnabled);

        // Remember the original recipes so they can be restored once re-enabled
        for (ResourceLocation recipeId : controlledIds) {
            Recipe<?> currentRecipe = currentRecipes.get(recipeId);
            if (currentRecipe != null) {
                CACHED_VANILLA_RECIPES.putIfAbsent(recipeId, currentRecipe);
            }
        }

        // LinkedHashMap keeps the manager's order, so surviving recipes keep their order and
        // restored ones are appended after them.
        Map<ResourceLocation, Recipe<?>> desiredRecipes = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipeManager.m_44051_()) {
            if (!disabledIds.contains(recipe.m_6423_())) {
                desiredRecipes.put(recipe.m_6423_(), recipe);
            }
        }

        // A controlled recipe that is missing but allowed again comes back from the cache; an id
        // that was never cached stays missing.
        for (ResourceLocation recipeId : controlledIds) {
            if (!disabledIds.contains(recipeId) && !desiredRecipes.containsKey(recipeId) && CACHED_VANILLA_RECIPES.containsKey(recipeId)) {
                desiredRecipes.put(recipeId, CACHED_VANILLA_RECIPES.get(recipeId));
            }
        }

        // Only ids are compared, so a different recipe object under the same id does not count as
        // a change.
        if (currentRecipes.keySet().equals(desiredRecipes.keySet())) {
            return false;
        }

        recipeManager.m_44024_(new ArrayList<>(desiredRecipes.values()));
        return true;
    }

    public static void syncPlayers(MinecraftServer server) {
        // One packet built from the manager's final recipe list is reused for every online player.
        ClientboundUpdateRecipesPacket packet = new ClientboundUpdateRecipesPacket(server.m_129894_().m_44051_());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(packet);
            syncRecipeBook(player, server);
            player.m_8952_().m_12789_(player);
            player.f_36096_.m_6199_(player.m_150109_());
            player.f_36096_.m_38946_();
        }
    }

    public static void syncRecipeBook(ServerPlayer player, MinecraftServer server) {
        List<Recipe<?>> enabledRecipes = new ArrayList<>();
        List<Recipe<?>> disabledRecipes = new ArrayList<>();
        boolean pveTorchRestricted = isPveTorchRecipeRestricted(server);
        for (Recipe<?> recipe : server.m_129894_().m_44051_()) {
            // Only recipes in the evteto_economy namespace that implement EconomyRecipeBookEntry
            // are sorted; all others are skipped.
            if (!recipe.m_6423_().m_135827_().equals("evteto_economy")
                    || !(recipe instanceof EconomyRecipeBookEntry recipeBookEntry)) {
                continue;
            }
            // With the economy off, every such recipe goes to the disabled list.
            if (EvteToEconomy.isEnabled(server)
                    && recipeBookEntry.enabledInRecipeBook()
                    && (!pveTorchRestricted || !recipe.m_6423_().equals(KEEPER_TORCH_RECIPE))) {
                enabledRecipes.add(recipe);
            } else {
                disabledRecipes.add(recipe);
            }
        }
        // The disabled list is applied before the enabled one, and an empty list is skipped.
        if (!disabledRecipes.isEmpty()) {
            player.m_8952_().m_12806_(disabledRecipes, player);
        }
        if (!enabledRecipes.isEmpty()) {
            player.m_8952_().m_12791_(enabledRecipes, player);
        }
    }

    /**
     * Returns false without calling the game mode API when that mod is not loaded; the private
     * MinecraftServer overload below does the same for server callers.
     */
    public static boolean isPveTorchRecipeRestricted(Level level) {
        return ModList.get().isLoaded("evteto_game_mode") && EvteToGameModeApi.isPveMatchActive(level);
    }

    public static void refreshPveTorchRecipeRestriction(MinecraftServer server) {
        boolean economyEnabled = EvteToEconomy.isEnabled(server);
        boolean restricted = isPveTorchRecipeRestricted(server);
        // Bit 1: economy enabled, bit 2: PvE torch restriction active
        int state = (economyEnabled ? 1 : 0) | (restricted ? 2 : 0);
        Integer previousState = RUNTIME_STATES.put(server, state);
        // A null previous state marks the first call for this server, so it always applies and
        // syncs, and players are synced even when no id changed. Example: state 3 dropping to 1
        // when the match ends triggers a rebuild that returns minecraft:torch if vanilla recipes
        // are allowed.
        if (previousState == null || previousState != state) {
            applyToRecipeManager(server.m_129894_(), restricted, economyEnabled);
            syncPlayers(server);
        }
    }

    private static boolean isPveTorchRecipeRestricted(MinecraftServer server) {
        return ModList.get().isLoaded("evteto_game_mode")
                && EvteToGameModeApi.isPveMatchActive(server);
    }

    private static Map<ResourceLocation, Recipe<?>> recipesById(RecipeManager recipeManager) {
        Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipeManager.m_44051_()) {
            recipes.put(recipe.m_6423_(), recipe);
        }
        return recipes;
    }

    /**
     * A fresh set each call holding the union of both lists.
     */
    private static Set<ResourceLocation> controlledRecipeIds() {
        Set<ResourceLocation> ids = new HashSet<>();
        ids.addAll(VANILLA_BYPASS_RECIPES);
        ids.addAll(CONVERSION_CONFLICT_RECIPES);
        return ids;
    }

    private static Set<ResourceLocation> disabledRecipeIds(boolean pveTorchRestricted, boolean economyEnabled) {
        Set<ResourceLocation> ids = new HashSet<>();
        // Economy off disables nothing, so every cached controlled recipe can be restored.
        if (!economyEnabled) {
            return ids;
        }
        if (!EconomyConfig.vanillaRecipesEnabled) {
            ids.addAll(VANILLA_BYPASS_RECIPES);
        }
        if (pveTorchRestricted) {
            ids.add(ResourceLocation.fromNamespaceAndPath("minecraft", "torch"));
        }

        if (EconomyConfig.conversionRecipesEnabled) {
            ids.addAll(CONVERSION_CONFLICT_RECIPES);
        }
        return ids;
    }

    /**
     * Puts each path in the minecraft namespace; List.copyOf makes the returned list unmodifiable.
     */
    private static List<ResourceLocation> minecraftRecipeIds(String... ids) {
        List<ResourceLocation> recipeIds = new ArrayList<>();
        for (String id : ids) {
            recipeIds.add(ResourceLocation.fromNamespaceAndPath("minecraft", id));
        }
        return List.copyOf(recipeIds);
    }
}
