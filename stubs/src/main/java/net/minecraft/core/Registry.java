// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation m_7981_(T value);

    T m_7745_(ResourceLocation id);

    void register(ResourceLocation id, T value);

    Collection<T> values();

    class Mapped<T> implements Registry<T> {
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> keys = new HashMap<>();
        private final ResourceLocation defaultId;

        public Mapped(ResourceLocation defaultId) {
            this.defaultId = defaultId;
        }

        /**
         * An unknown value gives null here, even when a default id is set. The game's defaulted
         * registry returns the default id.
         */
        public ResourceLocation m_7981_(T value) {
            return keys.get(value);
        }

        public T m_7745_(ResourceLocation id) {
            T value = byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        public void register(ResourceLocation id, T value) {
            byId.put(id, value);
            keys.put(value, id);
        }

        public Collection<T> values() {
            return byId.values();
        }
    }
}
