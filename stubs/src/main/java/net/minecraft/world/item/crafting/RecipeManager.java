// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    /**
     * Recipes sit in one flat map keyed only by id, in load order, while Minecraft's manager also
     * groups them by recipe type.
     */
    public final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public Collection<Recipe<?>> m_44051_() {
        return new ArrayList<>(recipes.values());
    }

    public void m_44024_(Iterable<Recipe<?>> list) {
        recipes.clear();
        list.forEach(r -> recipes.put(r.m_6423_(), r));
    }

    // loads every data/<modid>/recipes/**.json on the classpath through the serializer its "type" names
    public void loadFromClasspath() {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        load(fs.getPath("/data"));
                    }
                } else load(Path.of(uri));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load recipes", e);
        }
    }

    private void load(Path data) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(data)) {
            files = s.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        }
        for (Path p : files) {
            String rel = data.relativize(p).toString().replace('\\', '/');
            int i = rel.indexOf('/');
            if (i < 0 || !rel.startsWith("recipes/", i + 1)) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.substring(0, i), rel.substring(i + 9, rel.length() - 5));
            JsonObject json = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            String type = json.get("type").getAsString();
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.m_7745_(ResourceLocation.parse(type));
            // A type with no registered serializer is skipped with an info message in this stub,
            // whereas Minecraft logs it as a parsing error.
            if (serializer == null) LOGGER.info("Skipping recipe {}: unknown type {}", id, type);
            else recipes.put(id, serializer.m_6729_(id, json));
        }
    }
}
