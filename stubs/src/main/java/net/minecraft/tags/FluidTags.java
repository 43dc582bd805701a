// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(ResourceLocation.withDefaultNamespace("water"));
    public static final TagKey<Fluid> f_13132_ = new TagKey<>(ResourceLocation.withDefaultNamespace("lava"));
}
