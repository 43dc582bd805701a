package com.evteto.economy;

import com.evteto.economy.recipe.EconomyRuntimeRecipes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

// Registered on the mod bus by class, so the static onLoad receives this mod's ModConfigEvents.
@Mod.EventBusSubscriber(modid = EvteToEconomy.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EconomyConfig {
    // Static fields initialise in source order, so the builder stays above every define call.
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.BooleanValue CONVERSION_RECIPES_ENABLED = BUILDER
            .comment("Enable the currency conversion recipes.")
            .define("conversionRecipesEnabled", true);
    private static final ForgeConfigSpec.BooleanValue VANILLA_RECIPES_ENABLED = BUILDER
            .comment("Keep the vanilla recipes the economy replaces (torch, emerald block, tools, ...).")
            .define("vanillaRecipesEnabled", false);
    private static final Map<String, ForgeConfigSpec.IntValue> INTS = new HashMap<>();

    static {
        defineInt("goldNuggetsPerRawGold", "Gold nuggets that craft one raw gold.", 9);
        defineInt("rawGoldPerEmerald", "Raw gold per emerald, in both directions.", 9);
        defineInt("emeraldsPerEmeraldBlock", "Emeralds per emerald block, in both directions.", 9);
        defineInt("rawGoldToCarrotsCount", "Carrots crafted from raw gold.", 8);
        defineInt("rawGoldToPotatoesCount", "Potatoes crafted from raw gold.", 8);
        defineInt("rawGoldToWheatCount", "Wheat crafted from raw gold.", 8);
        defineInt("rawGoldToBeetrootsCount", "Beetroots crafted from raw gold.", 8);
        defineInt("rawGoldToPaperCount", "Paper crafted from raw gold.", 6);
        defineInt("rawGoldToCobbledDeepslateCount", "Cobbled deepslate crafted from raw gold.", 16);
        defineInt("rawGoldToStringCount", "String crafted from raw gold.", 4);
        defineInt("rawGoldToCoalCount", "Coal crafted from raw gold.", 4);
        defineInt("rawGoldToRallyFlagsCount", "Rally flags crafted from raw gold.", 1);
        defineInt("rawGoldToBrokenFlagsCount", "Broken flags crafted from raw gold.", 1);
        defineInt("rawGoldToKeeperGlovesCount", "Keeper gloves crafted from raw gold.", 1);
    }

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    // Java defaults (false) until the first config event copies the spec values in.
    public static boolean conversionRecipesEnabled;
    public static boolean vanillaRecipesEnabled;

    private EconomyConfig() {
    }

    // Reads the spec on every call, so a changed value applies without a reload.
    public static int runtimeInt(String key) {
        return INTS.get(key).get();
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        conversionRecipesEnabled = CONVERSION_RECIPES_ENABLED.get();
        vanillaRecipesEnabled = VANILLA_RECIPES_ENABLED.get();
        // A reload while a server runs regates its recipes on the server thread.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> EconomyRuntimeRecipes.applyToServer(server));
        }
    }

    private static void defineInt(String key, String comment, int defaultValue) {
        INTS.put(key, BUILDER.comment(comment).defineInRange(key, defaultValue, 1, 64));
    }
}
