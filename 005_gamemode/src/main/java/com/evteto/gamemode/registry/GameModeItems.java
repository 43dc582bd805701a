/*
 * Registers the block item for the dungeon heart in the "evteto_game_mode" namespace, using
 * default item properties.
 */
package com.evteto.gamemode.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GameModeItems {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "evteto_game_mode");

    /**
     * The supplier calls GameModeBlocks.DUNGEON_HEART.get(), so the block register must also be
     * attached to the bus. Blocks register before items, so the lookup resolves by the time this
     * supplier runs.
     */
    public static final RegistryObject<Item> DUNGEON_HEART =
            ITEMS.register("dungeon_heart", () -> new BlockItem(GameModeBlocks.DUNGEON_HEART.get(), new Item.Properties()));

    private GameModeItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
