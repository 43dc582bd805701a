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

    // A trade by profession, level and index in its level's list, identified by its items (cost A, cost B, result); the
    // configured cost is the count of the controlled input. Every field is read from the file.
    public record TradeDefinition(ForgeConfigSpec.ConfigValue<String> profession, ForgeConfigSpec.IntValue level,
            ForgeConfigSpec.IntValue index, ForgeConfigSpec.ConfigValue<String> costA, ForgeConfigSpec.ConfigValue<String> costB,
            ForgeConfigSpec.ConfigValue<String> result, ForgeConfigSpec.ConfigValue<String> input, ForgeConfigSpec.IntValue cost) {
        public InputSlot controlledInput() {
            return "B".equals(input.get()) ? InputSlot.B : InputSlot.A;
        }

        // A null offer matches on the profession alone.
        boolean matches(VillagerProfession type, MerchantOffer offer) {
            return profession.get().equals(ForgeRegistries.VILLAGER_PROFESSIONS.getKey(type).toString()) && (offer == null
                    || costA.get().equals(itemId(offer.m_45352_())) && costB.get().equals(itemId(offer.m_45364_()))
                    && result.get().equals(itemId(offer.m_45368_())));
        }
    }

    // Profession, level and index decide, and a sample's items must match too.
    public static TradeDefinition findDefinition(VillagerProfession profession, int level, int index, MerchantOffer sample) {
        return DEFINITIONS.stream()
                .filter(definition -> definition.level().get() == level && definition.index().get() == index
                        && definition.matches(profession, sample))
                .findFirst().orElse(null);
    }

    public static TradeDefinition findDefinition(VillagerProfession profession, MerchantOffer offer) {
        return DEFINITIONS.stream().filter(definition -> definition.matches(profession, offer)).findFirst().orElse(null);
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

    // One table per trade; single-cost trades use cost B "minecraft:air".
    private static TradeDefinition define(String key, String profession, int level, int index, String costA, String costB,
            String result, InputSlot slot, int defaultCost) {
        String table = key + ".";
        return new TradeDefinition(BUILDER.comment("Villager profession id.").define(table + "profession", profession),
                BUILDER.defineInRange(table + "level", level, 1, 5),
                BUILDER.comment("Position in the level's trade list.").defineInRange(table + "index", index, 0, 63),
                BUILDER.define(table + "costA", costA), BUILDER.define(table + "costB", costB), BUILDER.define(table + "result", result),
                BUILDER.comment("The input whose count is set: A or B.").define(table + "controlledInput", slot.name()),
                BUILDER.defineInRange(table + "cost", defaultCost, 1, 64));
    }
}
