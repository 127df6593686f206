// Stand-in for Minecraft: the structure tags MyNPC names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Holds just two minecraft structure tag keys, where Minecraft's class defines many more.
 */
public class StructureTags {
    public static final TagKey<Structure> f_215882_ = create("eye_of_ender_located");
    public static final TagKey<Structure> f_215889_ = create("village");

    private static TagKey<Structure> create(String path) {
        return TagKey.m_203882_(Registries.f_256944_, ResourceLocation.m_135820_("minecraft:" + path));
    }
}
