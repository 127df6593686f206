// Stand-in for Minecraft: a named tag of a registry.
package net.minecraft.tags;

import java.util.Objects;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Each call makes a new instance, unlike Minecraft, which interns tag keys so equal keys
        // share one object; compare with equals here.
        return new TagKey<>(registry, location);
    }

    public ResourceLocation m_203868_() { return location; }

    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && location.equals(t.location)
                && registry.m_135782_().equals(t.registry.m_135782_());
    }
    public int hashCode() { return Objects.hash(registry.m_135782_(), location); }
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
