// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public static final List<ModConfig> configs = new ArrayList<>();
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final IEventBus bus;
    private boolean loaded;

    public ModConfig(IConfigSpec<?> spec, String fileName, IEventBus bus) {
        this.spec = spec;
        this.fileName = fileName;
        this.bus = bus;
    }

    public IConfigSpec<?> getSpec() { return spec; }

    public void load() {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
        // Reloading follows only a repeat call to load; Forge posts it when the config file
        // changes.
        bus.post(loaded ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
        loaded = true;
    }

    public enum Type { COMMON }
}
