// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = file(name);
            try {
                data = file.isFile() ? load.apply(NbtIo.m_128937_(file).m_128469_("data")) : create.get();
            } catch (Exception e) {
                // A load failure throws here; the game logs it and falls back to fresh data from
                // create.
                throw new IllegalStateException("Could not load saved data " + file, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.dirty) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dir);
                NbtIo.m_128944_(root, file(name));
            } catch (Exception e) {
                // A write failure throws here and stops the loop; the game logs it and goes on.
                throw new IllegalStateException("Could not save saved data " + name, e);
            }
            data.dirty = false;
        });
    }

    private File file(String name) {
        return dir.resolve(name + ".dat").toFile();
    }
}
