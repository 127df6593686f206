// Stand-in for Forge: game folder paths.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of(".");

    public static void setGameDir(Path dir) { gameDir = dir; }

    /** The folder, created when missing. */
    public Path get() {
        // Resolved and created on every call, where Forge does both once at startup.
        Path path = gameDir.resolve("config");
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
