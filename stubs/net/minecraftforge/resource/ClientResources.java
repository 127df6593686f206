// Stand-in for Forge: builds the client resource manager (mod resources from the classpath plus offered packs) and loads en_us.
package net.minecraftforge.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Builds a client resource manager from the mod's own classpath resources plus the packs offered
 * through AddPackFindersEvent, and fills Language from every en_us lang file. reload posts the
 * event, then stacks the classpath pack first, BOTTOM packs next and all other packs last. Lang
 * files are read in that stack order, so a key in a later pack overwrites the same key from an
 * earlier one, and values that are not JSON primitives are skipped. Lookups walk the stack from
 * the top down, so the last pack holding a location wins. ClasspathPackResources finds files
 * through the class loader and lists names by walking folders and jars.
 */
public class ClientResources {
    private static final PackType TYPE = PackType.CLIENT_RESOURCES;

    /** Collects the packs, returns a manager where later (TOP) packs win, and loads every en_us.json into Language. */
    public static ResourceManager reload(IEventBus modBus) {
        AddPackFindersEvent event = new AddPackFindersEvent(TYPE);
        modBus.post(event);
        List<Pack> offered = new ArrayList<>();
        event.getSources().forEach(source -> source.m_7686_(offered::add));
        List<PackResources> stack = new ArrayList<>();
        stack.add(new ClasspathPackResources());
        offered.stream().filter(p -> p.getPosition() == Pack.Position.BOTTOM).forEach(p -> stack.add(p.open()));
        offered.stream().filter(p -> p.getPosition() != Pack.Position.BOTTOM).forEach(p -> stack.add(p.open()));

        Map<String, String> table = new LinkedHashMap<>();
        for (PackResources pack : stack) {
            for (String namespace : pack.m_5698_(TYPE)) {
                IoSupplier<InputStream> lang = pack.m_214146_(TYPE, ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"));
                if (lang != null) readLang(pack, namespace, lang, table);
            }
        }
        Language.load(table);

        List<PackResources> topFirst = new ArrayList<>(stack);
        Collections.reverse(topFirst);
        return location -> {
            for (PackResources pack : topFirst) {
                IoSupplier<InputStream> supplier = pack.m_214146_(TYPE, location);
                if (supplier != null) return Optional.of(new Resource(pack, supplier));
            }
            return Optional.empty();
        };
    }

    private static void readLang(PackResources pack, String namespace, IoSupplier<InputStream> lang, Map<String, String> table) {
        try (InputStream in = lang.get()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) table.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[resources] skipped " + namespace + ":lang/en_us.json in " + pack.m_5542_() + ": " + e);
        }
    }

    /** The mod's own resources: assets/... found through the class loader. */
    static class ClasspathPackResources extends AbstractPackResources {
        private final ClassLoader loader = ClientResources.class.getClassLoader();

        ClasspathPackResources() { super("mod_resources", true); }

        @Override
        public IoSupplier<InputStream> m_8017_(String... paths) {
            return open(String.join("/", paths));
        }

        @Override
        public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
            return open(type.m_10305_() + "/" + location.m_135827_() + "/" + location.m_135815_());
        }

        private IoSupplier<InputStream> open(String name) {
            URL url = loader.getResource(name);
            return url == null || name.endsWith("/") ? null : url::openStream;
        }

        @Override
        public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
            String prefix = type.m_10305_() + "/" + namespace + "/";
            for (String name : entries(type)) {
                if (name.startsWith(prefix + path) && !name.endsWith("/")) {
                    String resourcePath = name.substring(prefix.length());
                    output.accept(ResourceLocation.fromNamespaceAndPath(namespace, resourcePath), open(name));
                }
            }
        }

        @Override
        public Set<String> m_5698_(PackType type) {
            Set<String> namespaces = new TreeSet<>();
            String prefix = type.m_10305_() + "/";
            for (String name : entries(type)) {
                int slash = name.indexOf('/', prefix.length());
                if (slash > prefix.length()) namespaces.add(name.substring(prefix.length(), slash));
            }
            return namespaces;
        }

        /** Every file name under the type's folder on the classpath (folders and jars). */
        private Set<String> entries(PackType type) {
            Set<String> names = new TreeSet<>();
            String root = type.m_10305_();
            try {
                Enumeration<URL> roots = loader.getResources(root);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        Path dir = Path.of(url.toURI());
                        try (Stream<Path> files = Files.walk(dir)) {
                            files.filter(Files::isRegularFile).forEach(f -> names.add(root + "/" + dir.relativize(f).toString().replace('\\', '/')));
                        }
                    } else if (url.openConnection() instanceof JarURLConnection jar) {
                        try (JarFile file = new JarFile(Path.of(jar.getJarFileURL().toURI()).toFile())) {
                            file.stream().map(e -> e.getName()).filter(n -> n.startsWith(root + "/") && !n.endsWith("/")).forEach(names::add);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return names;
        }

        @Override
        public void close() {
        }
    }
}
