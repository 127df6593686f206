// Stand-in for Minecraft: the plain registry implementation (id order, holders, tags).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Plumbing: adds a value under an id. */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // A repeated id is not checked: registering it again replaces its location entry and
        // appends a new numeric id, while the real registry rejects a duplicate key.
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        ids.put(value, byId.size());
        byId.add(ref);
        byLocation.put(id, ref);
        return ref;
    }

    /** Plumbing: binds a tag to the given ids (unknown ids are skipped). */
    public void bindTag(TagKey<T> tag, List<ResourceLocation> members) {
        List<Holder<T>> list = new ArrayList<>();
        for (ResourceLocation id : members) {
            Holder.Reference<T> ref = byLocation.get(id);
            if (ref != null) { ref.tags.add(tag); list.add(ref); }
        }
        tags.put(tag, new HolderSet.Named<>(tag, List.copyOf(list)));
    }

    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.m_203334_();
    }
    public ResourceLocation m_7981_(T value) {
        Integer id = ids.get(value);
        return id == null ? null : byId.get(id).m_205785_().m_135782_();
    }
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byLocation.keySet()); }
    public boolean m_7804_(ResourceLocation id) { return byLocation.containsKey(id); }
    public int m_7447_(T value) { return ids.getOrDefault(value, -1); }
    public Optional<Holder.Reference<T>> m_203300_(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(k == null ? null : byLocation.get(k.m_135782_()));
    }
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    public Stream<T> m_123024_() { return byId.stream().map(Holder::m_203334_); }
    public Iterator<T> iterator() { return m_123024_().iterator(); }
}
