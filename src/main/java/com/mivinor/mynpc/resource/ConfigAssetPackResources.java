/*
 * Serves a client resource pack for the "mynpc" namespace out of a folder tree under root, drawing
 * on its sounds, lang and textures folders plus a sounds.json that is built in memory each time it
 * is opened. Single lookups go through resolveClientPath, while listing walks the folders with
 * listFolder and listTextures and keeps only paths that start with the requested prefix. Any pack
 * type other than CLIENT_RESOURCES, and any other namespace, yields nothing. Textures stored at
 * the top of the textures folder are exposed under textures/entity/ as well.
 */
package com.mivinor.mynpc.resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class ConfigAssetPackResources extends AbstractPackResources {
    private final Path root;

    public ConfigAssetPackResources(String packId, Path root) {
        super(packId, true);
        this.root = root;
    }

    @Override
    public @Nullable IoSupplier<InputStream> m_8017_(String... paths) {
        // Each segment is resolved under root in turn; a missing file or a directory gives null
        // rather than a supplier.
        Path path = root;
        for (String name : paths) {
            path = path.resolve(name);
        }
        return Files.isRegularFile(path) ? IoSupplier.m_246697_(path) : null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        if (type != PackType.CLIENT_RESOURCES || !"mynpc".equals(location.m_135827_())) {
            return null;
        }
        // The method reference defers building the JSON until the supplier is opened, so it
        // reflects the .ogg files present at that moment.
        if ("sounds.json".equals(location.m_135815_())) {
            return this::openGeneratedSoundsJson;
        }
        // A null from resolveClientPath, for a prefix it does not handle, also ends in a null
        // supplier.
        Path path = resolveClientPath(location.m_135815_());
        return path != null && Files.isRegularFile(path) ? IoSupplier.m_246697_(path) : null;
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !"mynpc".equals(namespace)) {
            return;
        }
        // The generated file is listed when the requested path is empty or a prefix of
        // "sounds.json", such as "sounds" or "sou"; "sounds/" does not match, since "sounds.json"
        // does not start with it.
        if (path.isEmpty() || "sounds.json".startsWith(path)) {
            output.accept(ResourceLocation.fromNamespaceAndPath("mynpc", "sounds.json"),
                (IoSupplier<InputStream>) this::openGeneratedSoundsJson);
        }
        listFolder(root.resolve("sounds"), "sounds", path, output);
        listFolder(root.resolve("lang"), "lang", path, output);
        listTextures(path, output);
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? Set.of("mynpc") : Set.of();
    }

    @Override
    public void close() {
    }

    private @Nullable Path resolveClientPath(String resourcePath) {
        // Returning null keeps a sounds.json on disk from ever being served in place of the
        // generated one.
        if ("sounds.json".equals(resourcePath)) {
            return null;
        }
        if (resourcePath.startsWith("sounds/")) {
            return root.resolve(resourcePath);
        }
        if (resourcePath.startsWith("lang/")) {
            return root.resolve(resourcePath);
        }
        if (resourcePath.startsWith("textures/")) {
            // The direct path is tried first; for "textures/entity/npc/a.png" that is
            // root/textures/entity/npc/a.png, and only if it is missing does the fallback try
            // root/textures/npc/a.png.
            Path direct = root.resolve(resourcePath);
            if (Files.isRegularFile(direct)) {
                return direct;
            }
            // Entity textures may also be stored directly under the textures folder
            if (resourcePath.startsWith("textures/entity/")) {
                return root.resolve("textures").resolve(resourcePath.substring("textures/entity/".length()));
            }
        }
        return null;
    }

    private void listTextures(String requestedPath, ResourceOutput output) {
        Path textureRoot = root.resolve("textures");
        if (!Files.isDirectory(textureRoot)) {
            return;
        }
        try (Stream<Path> files = Files.find(textureRoot, Integer.MAX_VALUE, (file, attrs) -> attrs.isRegularFile())) {
            files.forEach(file -> {
                // Backslashes become forward slashes so Windows separators still form resource
                // paths.
                String relative = textureRoot.relativize(file).toString().replace('\\', '/');
                // This mirrors the lookup fallback: textures/npc/a.png is listed as
                // textures/entity/npc/a.png, while a file already under entity/ keeps its path.
                String resourcePath = relative.startsWith("entity/") ? "textures/" + relative : "textures/entity/" + relative;
                if (!resourcePath.startsWith(requestedPath)) {
                    return;
                }
                // When m_214293_ returns null for a path, that file is skipped instead of stopping
                // the listing.
                ResourceLocation id = ResourceLocation.m_214293_("mynpc", resourcePath);
                if (id != null) {
                    output.accept(id, IoSupplier.m_246697_(file));
                }
            });
        } catch (IOException | UncheckedIOException ignored) {
        }
    }

    private void listFolder(Path folder, String resourcePrefix, String requestedPath, ResourceOutput output) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        // A depth of Integer.MAX_VALUE walks every nested subfolder.
        try (Stream<Path> files = Files.find(folder, Integer.MAX_VALUE, (file, attrs) -> attrs.isRegularFile())) {
            files.forEach(file -> {
                String relative = folder.relativize(file).toString().replace('\\', '/');
                String resourcePath = resourcePrefix + "/" + relative;
                if (!resourcePath.startsWith(requestedPath)) {
                    return;
                }
                ResourceLocation id = ResourceLocation.m_214293_("mynpc", resourcePath);
                if (id != null) {
                    output.accept(id, IoSupplier.m_246697_(file));
                }
            });
        } catch (IOException | UncheckedIOException ignored) {
        }
    }

    // Builds a sounds.json with one event per .ogg file found under the sounds folder
    private InputStream openGeneratedSoundsJson() throws IOException {
        // A TreeSet keeps the event names sorted and free of duplicates, so the generated JSON is
        // the same for the same files.
        TreeSet<String> sounds = new TreeSet<>();
        Path soundRoot = root.resolve("sounds");
        if (Files.isDirectory(soundRoot)) {
            try (Stream<Path> files = Files.find(soundRoot, Integer.MAX_VALUE, (file, attrs) -> attrs.isRegularFile() && file.getFileName().toString().endsWith(".ogg"))) {
                files.forEach(file -> {
                    String relative = soundRoot.relativize(file).toString().replace('\\', '/');
                    // Stripping ".ogg" turns "npc/hello.ogg" into event "npc/hello", which points
                    // at sound "mynpc:npc/hello".
                    sounds.add(relative.substring(0, relative.length() - ".ogg".length()));
                });
            } catch (UncheckedIOException e) {
                // An unreadable subfolder fails the walk as the IOException this method declares.
                throw e.getCause();
            }
        }
        StringBuilder json = new StringBuilder("{\n");
        int index = 0;
        for (String sound : sounds) {
            // The comma goes before every entry but the first; with no sounds the result is
            // "{\n\n}\n".
            if (index++ > 0) {
                json.append(",\n");
            }
            json.append("  \"").append(escapeJson(sound)).append("\": { \"sounds\": [ \"")
                .append("mynpc").append(":").append(escapeJson(sound)).append("\" ] }");
        }
        json.append("\n}\n");
        return new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escapeJson(String value) {
        // Backslashes are escaped first so those added in front of quotes are not doubled.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
