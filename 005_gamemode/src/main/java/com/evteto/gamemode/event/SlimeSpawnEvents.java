package com.evteto.gamemode.event;

import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class SlimeSpawnEvents {
    private SlimeSpawnEvents() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!EvteToGameMode.isEnabled(event.getEntity())) {
            return;
        }
        // Only NATURAL spawns are blocked, so other spawn types still produce slimes. The
        // instanceof check also matches Slime subclasses such as magma cubes. The spawn is
        // cancelled together with the event, or the mob would still spawn.
        if (!GameModeConfig.slimesEnabled
                && event.getEntity() instanceof Slime
                && event.getSpawnType() == MobSpawnType.NATURAL) {
            event.setSpawnCancelled(true);
            event.setCanceled(true);
        }
    }
}
