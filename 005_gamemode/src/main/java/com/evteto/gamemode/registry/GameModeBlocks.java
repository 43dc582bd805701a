/*
 * Defines the dungeon heart block in the "evteto_game_mode" namespace through a deferred register.
 * The item and block entity registries read its RegistryObject, so register must be attached to
 * the mod event bus before those lookups can resolve.
 */
package com.evteto.gamemode.registry;

import com.evteto.gamemode.block.DungeonHeartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GameModeBlocks {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "evteto_game_mode");

    /**
     * The properties chain is given a map colour, the values 50.0F and 1200.0F, a function
     * returning 10 for every block state, and a sound type. The block instance is created only
     * when the registry fires.
     */
    public static final RegistryObject<Block> DUNGEON_HEART =
            BLOCKS.register("dungeon_heart", () -> new DungeonHeartBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60913_(50.0F, 1200.0F)
                            .m_60953_(state -> 10)
                            .m_60918_(SoundType.f_154654_)
                            .m_60955_()
            ));

    private GameModeBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
