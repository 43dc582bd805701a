/*
 * Sets up the spells module: the constructor hooks common setup and creative-tab filling onto the
 * mod event bus, registers the spell items and registers the common config file. Common setup then
 * queues networking registration through enqueueWork, so it runs as deferred setup work rather
 * than directly inside the event handler. The two isEnabled helpers let other code ask the shared
 * KeeperModuleManager whether this module is active for a level or an entity, keyed by MOD_ID.
 */
package com.evteto.spells;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.spells.network.SpellNetworking;
import com.evteto.spells.registry.SpellItems;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(EvteToSpells.MOD_ID)
public class EvteToSpells {
    public static final String MOD_ID = "evteto_spells";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static boolean isEnabled(LevelAccessor level) {
        return KeeperModuleManager.isEnabled(level, MOD_ID);
    }

    public static boolean isEnabled(Entity entity) {
        return KeeperModuleManager.isEnabled(entity, MOD_ID);
    }

    /**
     * The mod event bus is taken from the loading context, and listeners, item registration and
     * config are all attached here during construction.
     */
    public EvteToSpells(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::addCreative);

        SpellItems.register(modBus);
        context.registerConfig(ModConfig.Type.COMMON, SpellConfig.SPEC, SpellConfig.COMMON_CONFIG_FILE);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Handing the registration to enqueueWork defers it as queued setup work instead of
        // running it inside the handler.
        event.enqueueWork(SpellNetworking::register);
        LOGGER.info("EvteTo Spells common setup complete");
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Spell items are added only to the Tools & Utilities tab. Every other tab gets nothing.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            SpellItems.all().forEach(event::accept);
        }
    }
}
