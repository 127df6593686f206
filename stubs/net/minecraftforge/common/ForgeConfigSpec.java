// Stand-in for Forge: a config spec whose values are filled from a TOML file by ConfigTracker.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Plumbing for ConfigTracker: sets every missing or wrong-type entry of the file data to its
     * default and every out-of-range number to the nearest bound, sets the comments, fills the
     * values. Returns true when the data changed.
     */
    public boolean correctAndLoad(CommentedConfig config) {
        // Keys in the data that the spec does not define are left in place, whereas Forge's
        // correction removes unknown keys.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object loaded = value.correct(raw);
            if (!loaded.equals(raw)) {
                config.set(value.path, loaded);
                changed = true;
            }
            value.loaded = loaded;
            changed |= setComment(config, value.path, value.fullComment());
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (config.get(section.getKey()) instanceof CommentedConfig) changed |= setComment(config, section.getKey(), section.getValue());
        }
        return changed;
    }

    private static boolean setComment(CommentedConfig config, List<String> path, String comment) {
        if (comment == null || Objects.equals(config.getComment(path), comment)) return false;
        config.setComment(path, comment);
        return true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * Ignores the key, unlike Forge's builder, which stores it as the translation key of the
         * next value.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String section) {
            currentPath.add(section);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, comment));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("push() without pop(): " + currentPath);
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        Object loaded;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return (T) loaded;
        }

        /** The value to use for this file entry: the entry itself, or the default when it is missing or of the wrong type. */
        Object correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? raw : defaultValue;
        }

        String fullComment() { return comment; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        /** A whole number out of range is moved to the nearest bound. */
        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return defaultValue;
            return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }

        @Override
        String fullComment() {
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }
    }
}
