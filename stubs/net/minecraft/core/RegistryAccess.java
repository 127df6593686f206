// Stand-in for Minecraft: the set of registries a server holds, looked up by registry key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

    /** Plumbing: adds a registry under its key. */
    public <E> void add(ResourceKey<? extends Registry<E>> key, Registry<E> registry) {
        registries.put(key.m_135782_(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key.m_135782_());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.m_135782_());
        }
        return (Registry<E>) registry;
    }
}
