/*
 * Registers this module's blocks, items, block entities, entity types and network channel while
 * the mod is constructed, then registers the common config and subscribes the instance to the
 * Forge game bus. On server start it restores the enabled-module set from saved match data, sends
 * that set to all clients and seeds bundled map templates. The isEnabled overloads pass MOD_ID to
 * KeeperModuleManager, so callers can check whether this module is on for a server, a level or an
 * entity.
 */
package com.evteto.gamemode;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.network.KeeperCoreNetworking;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MapTemplateManager;
import com.evteto.gamemode.network.GameModeNetworking;
import com.evteto.gamemode.registry.GameModeBlockEntities;
import com.evteto.gamemode.registry.GameModeBlocks;
import com.evteto.gamemode.registry.GameModeEntityTypes;
import com.evteto.gamemode.registry.GameModeItems;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(EvteToGameMode.MOD_ID)
public class EvteToGameMode {
    /**
     * The same string is the module key that every isEnabled overload checks with
     * KeeperModuleManager.
     */
    public static final String MOD_ID = "evteto_game_mode";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static boolean isEnabled(MinecraftServer server) {
        return KeeperModuleManager.isEnabled(server, MOD_ID);
    }

    public static boolean isEnabled(LevelAccessor level) {
        return KeeperModuleManager.isEnabled(level, MOD_ID);
    }

    public static boolean isEnabled(Entity entity) {
        return KeeperModuleManager.isEnabled(entity, MOD_ID);
    }

    public EvteToGameMode(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);

        GameModeBlocks.register(modEventBus);
        GameModeItems.register(modEventBus);
        GameModeBlockEntities.register(modEventBus);
        GameModeEntityTypes.register(modEventBus);
        // Called directly rather than being handed the mod event bus, unlike the four registries
        // above.
        GameModeNetworking.register();

        context.registerConfig(ModConfig.Type.COMMON, GameModeConfig.SPEC, GameModeConfig.COMMON_CONFIG_FILE);
        // Registering the instance lets the @SubscribeEvent method onServerStarting receive
        // game-bus events; the two private listeners above are on the mod bus instead.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("EvteTo Game Mode common setup complete");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("EvteTo Game Mode server starting");
        GameModeSavedData data = GameModeSavedData.get(event.getServer());
        // The enabled set is restored before the sync on the next line, so clients receive the
        // saved set rather than whatever the manager held before.
        KeeperModuleManager.setEnabledModules(event.getServer(), data.enabledModuleIds());
        KeeperCoreNetworking.syncEnabledModulesToAll(event.getServer());
        MapTemplateManager.seedBundledTemplates();
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The Dungeon Heart item is added only to the functional blocks tab.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(GameModeItems.DUNGEON_HEART);
        }
    }
}
