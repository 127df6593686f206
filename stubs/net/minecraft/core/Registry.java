// Stand-in for Minecraft: a registry of values by id, with holders and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    T m_7745_(ResourceLocation id);
    ResourceLocation m_7981_(T value);
    Set<ResourceLocation> m_6566_();
    boolean m_7804_(ResourceLocation id);
    int m_7447_(T value);
    Optional<Holder.Reference<T>> m_203300_(int id);
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
    Stream<T> m_123024_();

    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key " + key.m_135782_()));
    }
}
