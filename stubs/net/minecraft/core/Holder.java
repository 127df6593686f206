// Stand-in for Minecraft: a reference to a registry value, with its key and tags.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203656_(TagKey<T> tag);
    Optional<ResourceKey<T>> m_203543_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        public T m_203334_() { return value; }
        /**
         * The tag set starts empty here, so this gives false where Minecraft throws for tags that
         * were never bound.
         */
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        public ResourceKey<T> m_205785_() { return key; }
        public String toString() { return "Reference{" + key.m_135782_() + "}"; }
    }
}
