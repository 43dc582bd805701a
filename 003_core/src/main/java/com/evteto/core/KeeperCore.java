/*
 * Sets the mod up as it loads: the constructor adds commonSetup as a mod-bus listener, registers
 * the networking, and puts this instance on the Forge event bus so onServerStarting gets called.
 * Both handlers only write a log line.
 */
package com.evteto.core;

import com.evteto.core.network.KeeperCoreNetworking;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(KeeperCore.MOD_ID)
public class KeeperCore {

    public static final String MOD_ID = "keepercore";
    public static final Logger LOGGER = LogUtils.getLogger();

    public KeeperCore(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        KeeperCoreNetworking.register();
        // Registering the instance, not the class, is what lets the non-static onServerStarting
        // receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("KeeperCore common setup complete");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("KeeperCore server starting");
    }
}
