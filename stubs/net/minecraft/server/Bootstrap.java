// Stand-in for Minecraft: registers the vanilla items, sounds and entity types into the Forge registries.
package net.minecraft.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public class Bootstrap {
    private static boolean done;

    /**
     * This stub fills only items, sound events and entity types into the Forge registries.
     * Minecraft's bootstrap sets up blocks and every other built-in registry as well.
     */
    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        Items.VANILLA.forEach((path, item) -> register(ForgeRegistries.ITEMS, vanilla(path), item));
        try {
            for (Field field : Class.forName("net.minecraft.sounds.SoundEvents").getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof SoundEvent sound) {
                    register(ForgeRegistries.SOUND_EVENTS, sound.m_11660_(), sound);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read vanilla sounds", e);
        }
        EntityType.VANILLA.forEach((path, type) -> register(ForgeRegistries.ENTITY_TYPES, vanilla(path), type));
    }

    private static ResourceLocation vanilla(String path) { return ResourceLocation.m_135820_("minecraft:" + path); }

    private static <V> void register(IForgeRegistry<V> registry, ResourceLocation id, V value) {
        ((ForgeRegistry<V>) registry).register(id, value);
    }
}
