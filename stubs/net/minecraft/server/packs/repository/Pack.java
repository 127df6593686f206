// Stand-in for Minecraft: an available resource pack (opened through its ResourcesSupplier).
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.flag.FeatureFlagSet;

public class Pack {
    public enum Position { TOP, BOTTOM }

    public record Info(Component description, int dataFormat, int resourceFormat, FeatureFlagSet requestedFeatures, boolean hidden) {}

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }

    private final String id;
    private final ResourcesSupplier resources;
    private final Position position;

    private Pack(String id, ResourcesSupplier resources, Position position) {
        this.id = id;
        this.resources = resources;
        this.position = position;
    }

    /** readMetaAndCreate (with the pack info given) */
    public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info,
            PackType type, Position position, boolean fixedPosition, PackSource source) {
        // Only the id, supplier and position are kept, and every other argument is dropped, unlike
        // Minecraft's Pack, which stores its title, required flag, info, type and source.
        return new Pack(id, resources, position);
    }

    public String getId() { return id; }

    public Position getPosition() { return position; }

    /** Plumbing: opens the pack's files. */
    public PackResources open() { return resources.m_247679_(id); }
}
