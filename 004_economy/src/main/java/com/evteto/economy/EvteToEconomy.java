/*
 * Entry class for the economy module. The constructor puts a common-setup listener and the recipe
 * serializers on the mod bus, subscribes the instance to the Forge bus, and registers two COMMON
 * config files. Common setup queues networking registration. Server start applies the runtime
 * recipes, and the end of each server tick refreshes the PvE torch recipe restriction. The
 * isEnabled overloads let other code ask KeeperModuleManager whether this module is on for a
 * server, level or entity.
 */
package com.evteto.economy;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.economy.network.EconomyNetworking;
import com.evteto.economy.recipe.EconomyRuntimeRecipes;
import com.evteto.economy.registry.EconomyRecipeSerializers;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(EvteToEconomy.MOD_ID)
public class EvteToEconomy {
    public static final String MOD_ID = "evteto_economy";
    public static final String GAME_MODE_MOD_ID = "evteto_game_mode";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every overload passes MOD_ID, so the module switch is looked up under this mod's id.
     */
    public static boolean isEnabled(MinecraftServer server) {
        return KeeperModuleManager.isEnabled(server, MOD_ID);
    }

    public static boolean isEnabled(LevelAccessor level) {
        return KeeperModuleManager.isEnabled(level, MOD_ID);
    }

    public static boolean isEnabled(Entity entity) {
        return KeeperModuleManager.isEnabled(entity, MOD_ID);
    }

    /**
     * For callers with no server, level or entity at hand, such as villager trade registration; it
     * uses the server Forge reports as current.
     */
    public static boolean isEnabledCurrentServer() {
        return isEnabled(ServerLifecycleHooks.getCurrentServer());
    }

    public EvteToEconomy(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        EconomyRecipeSerializers.register(modEventBus);

        // Registering the instance rather than the class is what subscribes the two non-static
        // handlers below.
        MinecraftForge.EVENT_BUS.register(this);
        context.registerConfig(ModConfig.Type.COMMON, EconomyConfig.SPEC, "evteto-economy-common.toml");
        context.registerConfig(ModConfig.Type.COMMON, TradePriceConfig.SPEC, "evteto-trade-prices.toml");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup phase, not
        // on the setup worker.
        event.enqueueWork(EconomyNetworking::register);
        LOGGER.info("EvteTo Economy common setup complete");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        EconomyRuntimeRecipes.applyToServer(event.getServer());
    }

    // The refresh compares the economy module switch and the PvE match state with the last tick's,
    // so module set changes and PvE matches regate the recipes here.
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            EconomyRuntimeRecipes.refreshPveTorchRecipeRestriction(event.getServer());
        }
    }
}
