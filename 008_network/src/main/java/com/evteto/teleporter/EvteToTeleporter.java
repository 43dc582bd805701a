/*
 * Forge mod entry point for the teleporter module: constructing it registers the network messages,
 * and the two static isEnabled checks ask KeeperModuleManager whether this module is on for a
 * level or an entity.
 */
package com.evteto.teleporter;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.teleporter.network.TeleporterNetworking;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.common.Mod;

@Mod(EvteToTeleporter.MOD_ID)
public class EvteToTeleporter {
    public static final String MOD_ID = "evteto_teleporter";

    public static boolean isEnabled(LevelAccessor level) {
        return KeeperModuleManager.isEnabled(level, MOD_ID);
    }

    public static boolean isEnabled(Entity entity) {
        return KeeperModuleManager.isEnabled(entity, MOD_ID);
    }

    public EvteToTeleporter() {
        TeleporterNetworking.register();
    }
}
