// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid fluid;

    public BucketItem(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public static ItemStack m_40699_(ItemStack stack, Player player) {
        return player.m_150110_().f_35937_ ? stack : new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.withDefaultNamespace("bucket")));
    }
}
