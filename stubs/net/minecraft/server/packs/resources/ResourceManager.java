// Stand-in for Minecraft: looks resources up across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource: from the highest pack that has it. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
