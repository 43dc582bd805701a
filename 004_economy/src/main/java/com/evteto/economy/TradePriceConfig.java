package com.evteto.economy;

import com.evteto.economy.event.EconomyTradeEvents;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

// Registered on the mod bus by class, so the static onLoad receives this mod's ModConfigEvents.
@Mod.EventBusSubscriber(modid = EvteToEconomy.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TradePriceConfig {
    // Static fields initialise in source order, so the builder stays above the definitions.
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final List<TradeDefinition> DEFINITIONS = List.of(
            define("toolsmithCoal", "minecraft:toolsmith", 1, 0, "minecraft:coal", "minecraft:air", "minecraft:emerald", InputSlot.A, 15),
            define("librarianPaper", "minecraft:librarian", 1, 0, "minecraft:paper", "minecraft:air", "minecraft:emerald", InputSlot.A, 24),
            define("clericRottenFlesh", "minecraft:cleric", 1, 0, "minecraft:rotten_flesh", "minecraft:air", "minecraft:emerald", InputSlot.A, 32)
    );
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private TradePriceConfig() {
    }

    public enum InputSlot {
        A,
        B
    }

    // A trade by profession, level and index in its level's list, identified by its items (cost A,
    // cost B, result); the configured cost is the count of the controlled input.
    public record TradeDefinition(String profession, int level, int index, String costA, String costB, String result,
            InputSlot controlledInput, ForgeConfigSpec.IntValue cost) {
        boolean matches(MerchantOffer offer) {
            return costA.equals(itemId(offer.m_45352_())) && costB.equals(itemId(offer.m_45364_()))
                    && result.equals(itemId(offer.m_45368_()));
        }
    }

    // With a sample the items identify the trade; without one its index does.
    public static TradeDefinition findDefinition(VillagerProfession profession, int level, int index, MerchantOffer sample) {
        String professionId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession).toString();
        return DEFINITIONS.stream()
                .filter(definition -> definition.profession().equals(professionId) && definition.level() == level
                        && (sample == null ? definition.index() == index : definition.matches(sample)))
                .findFirst().orElse(null);
    }

    public static TradeDefinition findDefinition(VillagerProfession profession, MerchantOffer offer) {
        String professionId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession).toString();
        return DEFINITIONS.stream()
                .filter(definition -> definition.profession().equals(professionId) && definition.matches(offer))
                .findFirst().orElse(null);
    }

    public static int configuredCost(TradeDefinition definition) {
        return definition.cost().get();
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // A reload while a server runs re-prices the villagers already loaded, on the server thread.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (event.getConfig().getSpec() == SPEC && server != null) {
            server.execute(() -> EconomyTradeEvents.refreshLoadedVillagerOffers(server));
        }
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    // Trades with a single cost use cost B "minecraft:air".
    private static TradeDefinition define(String key, String profession, int level, int index, String costA, String costB,
            String result, InputSlot slot, int defaultCost) {
        ForgeConfigSpec.IntValue cost = BUILDER
                .comment(profession + " level " + level + " trade " + index + ": " + costA + " + " + costB + " -> " + result
                        + "; sets the count of input " + slot)
                .defineInRange(key, defaultCost, 1, 64);
        return new TradeDefinition(profession, level, index, costA, costB, result, slot, cost);
    }
}
