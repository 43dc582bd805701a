/*
 * Registers the dungeon heart block entity type under the "evteto_game_mode" namespace through a
 * deferred register. That register must be attached to the mod event bus by calling register
 * during mod setup.
 */
package com.evteto.gamemode.registry;

import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GameModeBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "evteto_game_mode");

    /**
     * The type is built lazily inside the supplier because it reads
     * GameModeBlocks.DUNGEON_HEART.get(), which resolves only once blocks have been registered.
     */
    public static final RegistryObject<BlockEntityType<DungeonHeartBlockEntity>> DUNGEON_HEART =
            BLOCK_ENTITIES.register("dungeon_heart", () -> BlockEntityType.Builder.m_155273_(
                    DungeonHeartBlockEntity::new,
                    GameModeBlocks.DUNGEON_HEART.get()
            ).m_58966_(null));

    private GameModeBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
