/*
 * Holds a deferred register of team torches in four colours, each with a standing and a wall
 * block. The blocks are created by their suppliers only after EvteTo attaches the register to the
 * mod event bus and Forge fires block registration. Standing variants are TorchBlock and wall
 * variants are WallTorchBlock, all built from the same property recipe.
 */
package com.evteto.registry;

import com.evteto.EvteTo;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Team torches that replace vanilla torches placed by a team's player. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, EvteTo.MOD_ID);

    /**
     * These fields resolve to a block only after registration has run; reading them earlier fails.
     */
    public static final RegistryObject<Block> BLUE_TORCH = torch("blue_torch");
    public static final RegistryObject<Block> RED_TORCH = torch("red_torch");
    public static final RegistryObject<Block> YELLOW_TORCH = torch("yellow_torch");
    public static final RegistryObject<Block> GREEN_TORCH = torch("green_torch");
    public static final RegistryObject<Block> BLUE_WALL_TORCH = wallTorch("blue_wall_torch");
    public static final RegistryObject<Block> RED_WALL_TORCH = wallTorch("red_wall_torch");
    public static final RegistryObject<Block> YELLOW_WALL_TORCH = wallTorch("yellow_wall_torch");
    public static final RegistryObject<Block> GREEN_WALL_TORCH = wallTorch("green_wall_torch");

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }

    /**
     * The name becomes the registry path under MOD_ID, for example evteto:blue_torch.
     */
    private static RegistryObject<Block> torch(String name) {
        return BLOCKS.register(name, () -> new TorchBlock(torchProperties(), ParticleTypes.f_123744_));
    }

    // The wall variant carries a facing, which the torch conversion copies over.
    private static RegistryObject<Block> wallTorch(String name) {
        return BLOCKS.register(name, () -> new WallTorchBlock(torchProperties(), ParticleTypes.f_123744_));
    }

    /**
     * Builds a fresh Properties on each call, so no two blocks share a mutable builder. The lambda
     * gives 14 for every block state.
     */
    private static BlockBehaviour.Properties torchProperties() {
        return BlockBehaviour.Properties.m_284310_().m_60955_().m_60953_(state -> 14);
    }
}
