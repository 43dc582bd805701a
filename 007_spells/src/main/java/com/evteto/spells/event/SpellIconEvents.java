/*
 * Keeps each player holding exactly one of every item from SpellItems.all(), and stops spell icons
 * from existing anywhere else, whenever EvteToSpells.isEnabled and SpellConfig.keepSpellIcons
 * allow it. Login, respawn and container close all call ensureSpellIcons, which adds a missing
 * icon and trims duplicates. Container close first clears icons left in slots that do not belong
 * to the player's inventory. Dropped icon entities are cancelled and removed both when tossed and
 * when joining a level. Login also sends the high-res setting to the player.
 */
package com.evteto.spells.event;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.SpellConfig;
import com.evteto.spells.network.SpellNetworking;
import com.evteto.spells.registry.SpellItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_spells")
public final class SpellIconEvents {
    private SpellIconEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureSpellIcons(player);
            // Only sent at login. Respawn does not resend it.
            SpellNetworking.sendHighRes(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureSpellIcons(player);
        }
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Reclaiming runs first, so an icon left in a chest is cleared and then given back to
            // the player by ensureSpellIcons.
            reclaimSpellIcons(player, event.getContainer());
            ensureSpellIcons(player);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Levels where m_5776_ is true are skipped, as is everything when the mod or
        // keepSpellIcons is off.
        if (!EvteToSpells.isEnabled(event.getLevel()) || !SpellConfig.keepSpellIcons || event.getLevel().m_5776_()) {
            return;
        }

        // Spell icons must never exist as dropped items
        if (event.getEntity() instanceof ItemEntity itemEntity && isSpellIcon(itemEntity.m_32055_())) {
            // Cancelling keeps the entity out of the level, and m_146870_ is also called on it.
            event.setCanceled(true);
            itemEntity.m_146870_();
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (!EvteToSpells.isEnabled(event.getPlayer()) || !SpellConfig.keepSpellIcons || !isSpellIcon(event.getEntity().m_32055_())) {
            return;
        }

        // The tossed entity is cancelled and m_146870_ is called on it. The next ensureSpellIcons
        // call gives back an icon the player no longer holds.
        event.setCanceled(true);
        event.getEntity().m_146870_();
    }

    public static void ensureSpellIcons(Player player) {
        if (!EvteToSpells.isEnabled(player) || !SpellConfig.keepSpellIcons) {
            return;
        }

        // For each item, one copy is added only if hasItem finds none. removeExtraCopies then runs
        // in every case, so the result is one stack of count 1.
        for (Item item : spellItems()) {
            if (!hasItem(player, item)) {
                player.m_150109_().m_36054_(new ItemStack(item));
            }
            removeExtraCopies(player, item);
        }
    }

    /**
     * Empty stacks are never icons. Only these four items are checked, independent of
     * SpellItems.all().
     */
    public static boolean isSpellIcon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        Item item = stack.m_41720_();
        return item == SpellItems.STRENGTH_SPELL.get()
                || item == SpellItems.SPEED_SPELL.get()
                || item == SpellItems.LIGHTNING_SPELL.get()
                || item == SpellItems.HEAL_SPELL.get();
    }

    private static void reclaimSpellIcons(ServerPlayer player, AbstractContainerMenu menu) {
        if (!EvteToSpells.isEnabled(player) || !SpellConfig.keepSpellIcons || menu == null) {
            return;
        }

        Inventory inventory = player.m_150109_();
        // Slots whose container is the player's own Inventory are skipped, so only the other side
        // of the menu is cleared.
        for (Slot slot : menu.f_38839_) {
            // Only clear icons left in slots outside the player's own inventory
            if (slot.f_40218_ == inventory) {
                continue;
            }

            if (isSpellIcon(slot.m_7993_())) {
                // The slot is emptied and then m_6654_ is called on it.
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_6654_();
            }
        }
    }

    private static boolean hasItem(Player player, Item item) {
        Inventory inventory = player.m_150109_();
        // Only the lists f_35974_ and f_35976_ are searched, in that order.
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        for (ItemStack stack : inventory.f_35976_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private static void removeExtraCopies(Player player, Item item) {
        Inventory inventory = player.m_150109_();
        // foundFirst carries over between both lists, so the first match in f_35974_ is kept and
        // any copy in f_35976_ is cleared. For example, stacks of 3 in index 2 and 1 in index 7
        // become 1 in index 2 and empty in index 7.
        boolean foundFirst = false;

        for (int index = 0; index < inventory.f_35974_.size(); index++) {
            ItemStack stack = inventory.f_35974_.get(index);
            if (stack.m_150930_(item)) {
                if (!foundFirst) {
                    stack.m_41764_(1);
                    foundFirst = true;
                } else {
                    inventory.f_35974_.set(index, ItemStack.f_41583_);
                }
            }
        }

        for (int index = 0; index < inventory.f_35976_.size(); index++) {
            ItemStack stack = inventory.f_35976_.get(index);
            if (stack.m_150930_(item)) {
                if (!foundFirst) {
                    stack.m_41764_(1);
                    foundFirst = true;
                } else {
                    inventory.f_35976_.set(index, ItemStack.f_41583_);
                }
            }
        }
    }

    private static List<Item> spellItems() {
        // Resolves the registry suppliers again on every call.
        return SpellItems.all().stream()
                .map(item -> item.get())
                .toList();
    }
}
