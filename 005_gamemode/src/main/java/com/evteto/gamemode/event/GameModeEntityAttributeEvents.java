/*
 * Registers the attribute set for the Dungeon Heart combat entity type, built from
 * DungeonHeartCombatEntity.createAttributes().
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.entity.DungeonHeartCombatEntity;
import com.evteto.gamemode.registry.GameModeEntityTypes;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the MOD bus, because EntityAttributeCreationEvent is posted there rather than on
 * the game event bus.
 */
@Mod.EventBusSubscriber(modid = "evteto_game_mode", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GameModeEntityAttributeEvents {
    private GameModeEntityAttributeEvents() {
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GameModeEntityTypes.DUNGEON_HEART_COMBAT.get(), DungeonHeartCombatEntity.createAttributes().m_22265_());
    }
}
