/*
 * Forge entry point for the PVE module: the constructor registers the common config and the
 * PveEvents listener, and the static isEnabled overloads let other classes ask KeeperModuleManager
 * whether this module's MOD_ID is switched on.
 */
package com.evteto.pve;

import com.evteto.core.module.KeeperModuleManager;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(EvteToPve.MOD_ID)
public final class EvteToPve {
    public static final String MOD_ID = "evteto_pve";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each of the three overloads passes the given server, level or entity straight to
     * KeeperModuleManager with this module's MOD_ID, so callers can check the module from whatever
     * context they hold.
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
     * The config spec is registered before the event handler, and one PveEvents instance receives
     * all Forge bus events for this module.
     */
    public EvteToPve(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, PveConfig.SPEC, PveConfig.COMMON_CONFIG_FILE);
        MinecraftForge.EVENT_BUS.register(new PveEvents());
        LOGGER.info("EvteTo PVE loaded");
    }

}
