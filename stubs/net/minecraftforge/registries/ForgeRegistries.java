// Stand-in for Forge: the registries the mod uses.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    private static final Map<String, ForgeRegistry<?>> BY_KEY = new HashMap<>();

    /** The registry for a vanilla registry key, created on first use. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> forKey(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key.m_135782_().toString(), k -> new ForgeRegistry<>());
    }
}
