// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Config spec = Config.inMemoryUniversal();
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> spec.set(v.path, new ValueSpec(v)));
    }

    public UnmodifiableConfig getSpec() { return spec; }

    @Override
    public void load(Path file) {
        this.file = file;
        file.getParent().toFile().mkdirs();
        try (CommentedFileConfig c = CommentedFileConfig.of(file)) {
            c.load();
            for (ConfigValue<?> v : values) v.correct(c.get(v.path));
        }
        save();
    }

    private void save() {
        try (CommentedFileConfig c = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
            for (ConfigValue<?> v : values) {
                c.set(v.path, v.value);
                c.setComment(v.path, v.comment);
            }
            c.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, null, null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(), path, defaultValue, null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue, min, max);
        }

        private <V extends ConfigValue<T>, T> V add(V v, String path, T def, Comparable<T> min, Comparable<T> max) {
            v.path = List.of(path.split("\\."));
            v.def = v.value = def;
            v.min = min;
            v.max = max;
            v.comment = min == null ? comment : (comment == null ? "" : comment + "\n") + " Range: " + min + " ~ " + max;
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        List<String> path;
        T def;
        T value;
        String comment;
        Comparable<T> min;
        Comparable<T> max;
        ForgeConfigSpec spec;

        /**
         * Returns the default before load here; Forge throws IllegalStateException when a value is
         * read before its config loads.
         */
        public T get() { return value; }

        public void set(T value) { this.value = value; }

        public void save() { spec.save(); }

        public List<String> getPath() { return path; }

        @SuppressWarnings("unchecked")
        private void correct(Object raw) {
            if (def instanceof Double && raw instanceof Number n) raw = n.doubleValue();
            if (def instanceof Integer && raw instanceof Long l && l == l.intValue()) raw = l.intValue();
            // An out-of-range number falls back to the default here, where Forge clamps it to the
            // nearer bound: range 1 to 10, default 5, stored 20 gives 5.
            value = test(raw) ? (T) raw : def;
        }

        @SuppressWarnings("unchecked")
        private boolean test(Object raw) {
            return def.getClass().isInstance(raw) && (min == null || min.compareTo((T) raw) <= 0 && max.compareTo((T) raw) >= 0);
        }
    }

    public static class ValueSpec {
        private final ConfigValue<?> value;

        private ValueSpec(ConfigValue<?> value) { this.value = value; }

        public boolean test(Object raw) { return value.test(raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {}

    public static class IntValue extends ConfigValue<Integer> {}

    public static class DoubleValue extends ConfigValue<Double> {}
}
