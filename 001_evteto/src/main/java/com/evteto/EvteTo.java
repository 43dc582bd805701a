/*
 * Mod entry point: the constructor hands the mod event bus to the block and item registers,
 * registers the common config spec under its file name, then registers the channel's packet. Both
 * isEnabled overloads forward to KeeperModuleManager with this mod's id, answering per level or
 * per entity whether the module is on.
 */
package com.evteto;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.network.ModNetworking;
import com.evteto.registry.ModBlocks;
import com.evteto.registry.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(EvteTo.MOD_ID)
public class EvteTo {
    public static final String MOD_ID = "evteto";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static boolean isEnabled(LevelAccessor level) {
        return KeeperModuleManager.isEnabled(level, MOD_ID);
    }

    public static boolean isEnabled(Entity entity) {
        return KeeperModuleManager.isEnabled(entity, MOD_ID);
    }

    public EvteTo(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        context.registerConfig(ModConfig.Type.COMMON, EvteToConfig.SPEC, EvteToConfig.COMMON_CONFIG_FILE);
        ModNetworking.register();
    }
}
