/*
 * Gives each hostile mob that joins a server level, while the game mode is enabled, an extra
 * targeting goal aimed at Dungeon Heart combat entities.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.entity.DungeonHeartCombatEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class DungeonHeartCombatEntityEvents {
    private DungeonHeartCombatEntityEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // All four conditions must hold: enabled, a server level, a Mob, and an Enemy. Passive
        // mobs and client-side joins get no goal.
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof Mob mob) || !(mob instanceof Enemy)) {
            return;
        }
        // Hostile mobs target Dungeon Heart combat entities while they are attackable.
        mob.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
            mob,
            DungeonHeartCombatEntity.class,
            10,
            true,
            false,
            target -> target instanceof DungeonHeartCombatEntity heart && heart.isAttackTargetActive()
        ));
    }
}
