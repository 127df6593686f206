// Stand-in for Minecraft: the files of one resource pack.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack root, or null. */
    @Nullable IoSupplier<InputStream> m_8017_(String... paths);

    /** getResource, or null when this pack does not have it. */
    @Nullable IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** listResources: every resource of the namespace whose path starts with the given path. */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** getNamespaces */
    Set<String> m_5698_(PackType type);

    /** packId */
    String m_5542_();

    /** isBuiltin */
    boolean m_246538_();

    @Override
    void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
