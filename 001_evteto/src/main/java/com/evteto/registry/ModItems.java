/*
 * Deferred register of the three keeper items. After EvteTo attaches it to the mod event bus,
 * Forge builds each item from its supplier with default Item.Properties.
 */
package com.evteto.registry;

import com.evteto.EvteTo;
import com.evteto.item.BrokenFlagItem;
import com.evteto.item.KeeperGloveItem;
import com.evteto.item.RallyFlagItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 004_economy's conversions craft these by their ids. */
public final class ModItems {
    /**
     * Items land under the evteto namespace, so their full ids are evteto:keeper_glove,
     * evteto:broken_flag and evteto:rally_flag.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, EvteTo.MOD_ID);

    public static final RegistryObject<Item> KEEPER_GLOVE =
            ITEMS.register("keeper_glove", () -> new KeeperGloveItem(new Item.Properties()));
    public static final RegistryObject<Item> BROKEN_FLAG =
            ITEMS.register("broken_flag", () -> new BrokenFlagItem(new Item.Properties()));
    public static final RegistryObject<Item> RALLY_FLAG =
            ITEMS.register("rally_flag", () -> new RallyFlagItem(new Item.Properties()));

    private ModItems() {
    }

    /**
     * Must run during mod construction, before the registration events fire; EvteTo's constructor
     * calls it there.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
