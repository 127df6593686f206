// Stand-in for Minecraft: opens a resource on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@FunctionalInterface
public interface IoSupplier<T> {
    /** create: opens the file at that path. */
    static IoSupplier<InputStream> m_246697_(Path path) {
        return () -> Files.newInputStream(path);
    }

    T get() throws IOException;
}
