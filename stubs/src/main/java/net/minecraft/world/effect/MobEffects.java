// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final MobEffect f_19596_ = reg("speed");
    public static final MobEffect f_19600_ = reg("strength");
    public static final MobEffect f_19620_ = reg("levitation");

    private static MobEffect reg(String name) {
        MobEffect effect = new MobEffect();
        BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.withDefaultNamespace(name), effect);
        return effect;
    }
}
