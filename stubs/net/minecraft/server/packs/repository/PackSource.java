// Stand-in for Minecraft: where a pack comes from.
package net.minecraft.server.packs.repository;

public interface PackSource {
    /** DEFAULT */
    PackSource f_10527_ = new PackSource() {};
}
