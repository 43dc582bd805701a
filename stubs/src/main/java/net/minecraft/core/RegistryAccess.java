// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    default <T> HolderGetter<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        return new HolderGetter<>() {
        };
    }
}
