// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * This stub declares only three registry keys, while Minecraft's Registries declares a key for
 * each of its registries.
 */
public class Registries {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    public static final ResourceKey<Registry<Level>> f_256858_ = new ResourceKey<>(ROOT, ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Registry<Block>> f_256747_ = new ResourceKey<>(ROOT, ResourceLocation.withDefaultNamespace("block"));
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = new ResourceKey<>(ROOT, ResourceLocation.withDefaultNamespace("entity_type"));
}
