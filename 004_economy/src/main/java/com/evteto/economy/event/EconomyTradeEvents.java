/*
 * Rewrites villager trade costs from TradePriceConfig. When trades are built, each listing at
 * levels 1 to 5 is sampled without a trader and matched by profession type, level, index and
 * sample. On a match it is replaced by a wrapper whose offers carry the configured cost. Each
 * adjusted offer is recorded with its definition in a weak map. refreshLoadedVillagerOffers reads
 * that map first when it reapplies costs to loaded villagers and pushes the new list to an open
 * trade window.
 */
package com.evteto.economy.event;

import com.evteto.economy.EvteToEconomy;
import com.evteto.economy.TradePriceConfig;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = EvteToEconomy.MOD_ID)
public final class EconomyTradeEvents {
    // Tracks the definition attached to each configured offer.
    private static final Map<MerchantOffer, TradePriceConfig.TradeDefinition> OFFER_DEFINITIONS =
            new WeakHashMap<>();

    private EconomyTradeEvents() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // The event carries no server or level, so the switch is read from the current server.
        if (!EvteToEconomy.isEnabledCurrentServer()) {
            return;
        }

        for (int level = 1; level <= 5; level++) {
            List<VillagerTrades.ItemListing> listingsAtLevel = event.getTrades().get(level);
            if (listingsAtLevel == null) {
                continue;
            }
            for (int index = 0; index < listingsAtLevel.size(); index++) {
                VillagerTrades.ItemListing listing = listingsAtLevel.get(index);
                // The sample is null when the listing throws without a real trader, but matching
                // still gets the type, level and index.
                MerchantOffer sampleOffer = sampleOffer(listing);
                TradePriceConfig.TradeDefinition definition = TradePriceConfig.findDefinition(
                        event.getType(),
                        level,
                        index,
                        sampleOffer
                );
                if (definition != null) {
                    // Wrap the listing so every offer it generates gets the configured cost.
                    listingsAtLevel.set(index, wrapListing(listing, definition));
                }
            }
        }
    }

    /**
     * Counts villagers, not offers: a villager with three matching offers plus one with none gives
     * 1.
     */
    public static int refreshLoadedVillagerOffers(MinecraftServer server) {
        int refreshed = 0;
        for (ServerLevel level : server.m_129785_()) {
            // Reapply configured costs to villagers already loaded in this level.
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof Villager villager)) {
                    continue;
                }

                MerchantOffers offers = villager.m_6616_();
                boolean changed = false;
                for (int index = 0; index < offers.size(); index++) {
                    MerchantOffer offer = offers.get(index);
                    // A definition recorded when the offer was generated wins. Offers without one
                    // are matched again by the villager's m_7141_().m_35571_() value and the offer
                    // itself.
                    TradePriceConfig.TradeDefinition definition = OFFER_DEFINITIONS.get(offer);
                    if (definition == null) {
                        definition = TradePriceConfig.findDefinition(
                                villager.m_7141_().m_35571_(), offer
                        );
                    }
                    if (definition == null) {
                        continue;
                    }
                    // A new offer is built even when the cost already matches, so every villager
                    // with a matched offer counts as changed.
                    MerchantOffer adjusted = applyConfiguredCost(offer, definition);
                    // The new offer is recorded so the next refresh finds its definition directly
                    // instead of matching again.
                    OFFER_DEFINITIONS.put(adjusted, definition);
                    offers.set(index, adjusted);
                    changed = true;
                }

                if (changed) {
                    refreshed++;
                    syncOpenTradeWindow(villager, offers);
                }
            }
        }
        return refreshed;
    }

    private static VillagerTrades.ItemListing wrapListing(
            VillagerTrades.ItemListing original,
            TradePriceConfig.TradeDefinition definition
    ) {
        return (trader, random) -> {
            MerchantOffer offer = original.m_213663_(trader, random);
            if (offer == null) {
                return null;
            }
            MerchantOffer adjusted = applyConfiguredCost(offer, definition);
            OFFER_DEFINITIONS.put(adjusted, definition);
            return adjusted;
        };
    }

    private static MerchantOffer applyConfiguredCost(
            MerchantOffer offer, TradePriceConfig.TradeDefinition definition
    ) {
        // Only the slot named by controlledInput gets configuredCost via m_41764_, and the other
        // stack keeps what m_41777_ returned. With slot A and a cost of 12, only the first cost
        // stack gets 12.
        int configuredCost = TradePriceConfig.configuredCost(definition);
        ItemStack baseCostA = offer.m_45352_().m_41777_();
        ItemStack costB = offer.m_45364_().m_41777_();
        if (definition.controlledInput() == TradePriceConfig.InputSlot.A) {
            baseCostA.m_41764_(configuredCost);
        } else {
            costB.m_41764_(configuredCost);
        }

        // The remaining constructor values come straight from the original offer; only the result
        // goes through normalizePurchasedResult.
        MerchantOffer adjusted = new MerchantOffer(
                baseCostA,
                costB,
                normalizePurchasedResult(offer.m_45368_()),
                offer.m_45371_(),
                offer.m_45373_(),
                offer.m_45379_(),
                offer.m_45378_(),
                offer.m_45375_()
        );
        adjusted.m_45359_(offer.m_45377_());
        if (offer.m_45380_()) {
            adjusted.m_45381_();
        }
        return adjusted;
    }

    private static ItemStack normalizePurchasedResult(ItemStack result) {
        ItemStack normalized = result.m_41777_();
        // Stacks that are not one of the four items isLeatherArmor checks, or that fail m_41782_,
        // come back unchanged.
        if (!isLeatherArmor(normalized) || !normalized.m_41782_()) {
            return normalized;
        }
        CompoundTag tag = normalized.m_41783_();
        if (tag == null || !tag.m_128441_("display")) {
            return normalized;
        }

        CompoundTag display = tag.m_128469_("display");
        // Only the "color" entry inside "display" is targeted and other display entries stay;
        // "display" itself is dropped when m_128456_ then holds.
        display.m_128473_("color");
        if (display.m_128456_()) {
            tag.m_128473_("display");
        }

        return normalized;
    }

    private static boolean isLeatherArmor(ItemStack stack) {
        return stack.m_150930_(Items.f_42407_)
                || stack.m_150930_(Items.f_42408_)
                || stack.m_150930_(Items.f_42462_)
                || stack.m_150930_(Items.f_42463_);
    }

    private static MerchantOffer sampleOffer(VillagerTrades.ItemListing listing) {
        try {
            // The fixed seed 0 makes the sample repeatable, but offers that depend on the random
            // source may differ from the ones made later.
            return listing.m_213663_(null, RandomSource.m_216335_(0L));
        } catch (RuntimeException ignored) {
            // Listings that need a real trader cannot be sampled.
            return null;
        }
    }

    /**
     * The update is sent only to a server player trading with it; otherwise the changed offers
     * just stay on the villager.
     */
    private static void syncOpenTradeWindow(Villager villager, MerchantOffers offers) {
        // Nothing is sent unless m_7962_ returns a ServerPlayer.
        if (!(villager.m_7962_() instanceof ServerPlayer player)) {
            return;
        }

        // The full offer list goes out with the player's f_36096_.f_38840_ value and four values
        // read from the villager.
        player.m_7662_(
                player.f_36096_.f_38840_,
                offers,
                villager.m_7141_().m_35576_(),
                villager.m_7809_(),
                villager.m_7826_(),
                villager.m_7862_()
        );
    }
}
