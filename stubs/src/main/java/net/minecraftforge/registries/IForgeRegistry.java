// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    Registry<V> registry();

    default V getValue(ResourceLocation id) { return registry().m_7745_(id); }

    default ResourceLocation getKey(V value) { return registry().m_7981_(value); }
}
