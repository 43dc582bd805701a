/*
 * Registers the dungeon heart combat entity type, in the MISC mob category, under the
 * "evteto_game_mode" namespace. It uses a deferred register that register attaches to the mod
 * event bus. The builder runs only when the registry event fires, so DUNGEON_HEART_COMBAT.get()
 * can be used only after registration.
 */
package com.evteto.gamemode.registry;

import com.evteto.gamemode.entity.DungeonHeartCombatEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GameModeEntityTypes {

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "evteto_game_mode");

    public static final RegistryObject<EntityType<DungeonHeartCombatEntity>> DUNGEON_HEART_COMBAT =
            ENTITY_TYPES.register("dungeon_heart_combat", () -> EntityType.Builder.m_20704_(
                            DungeonHeartCombatEntity::new,
                            MobCategory.MISC
                    )
                    .m_20699_(1.2F, 2.35F)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("evteto_game_mode", "dungeon_heart_combat").toString()));

    private GameModeEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
