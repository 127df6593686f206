// Stand-in for Forge: a registry of values by id, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public void register(ResourceLocation id, V value) {
        // A reused id replaces the earlier value; Forge's registry refuses a name registered twice
        // unless overrides are allowed.
        V old = byId.put(id, value);
        if (old != null) ids.remove(old);
        ids.put(value, id);
    }

    @Override public V getValue(ResourceLocation key) { return byId.get(key); }

    @Override public ResourceLocation getKey(V value) { return ids.get(value); }

    @Override public boolean containsKey(ResourceLocation key) { return byId.containsKey(key); }

    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }
}
