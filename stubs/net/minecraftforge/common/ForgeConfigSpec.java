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
     * Plumbing for ConfigTracker: sets every missing, wrong-type or out-of-range entry of the file
     * data to its default, sets the comments, fills the values. Returns true when the data changed.
     */
    public boolean correctAndLoad(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object loaded = value.accept(raw);
            if (loaded == null) {
                config.set(value.path, value.defaultValue);
                loaded = value.defaultValue;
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

        /** The value to use for this file entry, or null when it must be reset to the default. */
        Object accept(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? raw : null;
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

        @Override
        Object accept(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long value = ((Number) raw).longValue();
            return value >= min && value <= max ? (Object) (int) value : null;
        }

        @Override
        String fullComment() {
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }
    }
}
