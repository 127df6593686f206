/*
 * Checks that en_us.json has an entry for every translation key the main sources name. It walks
 * src/main/java and pulls out each double-quoted literal with a small scanner, keeping those that
 * start with a known prefix. It adds the eight direction keys read from StructureLocator by
 * reflection, then asserts that none is absent. The paths are relative, so the test runs from the
 * project root.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinor.mynpc.structure.StructureLocator;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every translation key the code names literally has an entry in en_us.json. */
class LangTest {
    /**
     * Two prefixes have no trailing dot, so they also match a key that is exactly that text.
     */
    static final List<String> PREFIXES = List.of("gui.mynpc.", "manager.mynpc.", "guide.mynpc.", "item.mynpc.",
            "command.mynpc.", "config.mynpc.", "key.mynpc.", "key.categories.mynpc", "editor.mynpc.", "pack.mynpc.",
            "entity.mynpc.", "itemGroup.mynpc");

    @Test
    void everyLiteralKeyAndDirectionHasAnEnglishEntry() throws Exception {
        JsonObject lang = JsonParser.parseString(
                Files.readString(Path.of("src/main/resources/assets/mynpc/lang/en_us.json"))).getAsJsonObject();
        Set<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                for (String literal : stringLiterals(Files.readString(file))) {
                    if (PREFIXES.stream().anyMatch(literal::startsWith)) keys.add(literal);
                }
            }
        }
        // The direction keys are joined at run time, so no literal holds them; the private array
        // is read instead and each entry gets the direction.mynpc. prefix.
        Field field = StructureLocator.class.getDeclaredField("DIRECTION_KEYS");
        field.setAccessible(true);
        String[] directions = (String[]) field.get(null);
        assertEquals(8, directions.length);
        for (String direction : directions) keys.add("direction.mynpc." + direction);

        // Guards against a scan that finds nothing, such as one on a wrong source path, which
        // would let the missing-key check pass.
        assertTrue(keys.size() > 100, "the scan found the keys: " + keys.size());
        Set<String> missing = new TreeSet<>(keys);
        // Only keys with no top-level member in the JSON object remain, and the equality assertion
        // prints them.
        missing.removeIf(lang::has);
        assertEquals(Set.of(), missing);
    }

    /** The contents of the "..." literals in Java source, skipping comments, chars and text blocks. */
    static List<String> stringLiterals(String src) {
        List<String> out = new java.util.ArrayList<>();
        int i = 0, n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            if (src.startsWith("//", i)) {
                // i stops on the newline, which the next pass steps over; a comment that ends the
                // file ends the scan.
                i = src.indexOf('\n', i);
                if (i < 0) break;
            } else if (src.startsWith("/*", i)) {
                i = src.indexOf("*/", i + 2) + 2;
            } else if (src.startsWith("\"\"\"", i)) {
                i = src.indexOf("\"\"\"", i + 3) + 3;
            } else if (c == '"' || c == '\'') {
                StringBuilder b = new StringBuilder();
                // A literal is consumed whole, so comment markers inside a string are never taken
                // for comments. A backslash copies itself and the next char, so an escaped quote
                // does not end the literal, and escapes stay raw in the result.
                for (i++; src.charAt(i) != c; i++) {
                    if (src.charAt(i) == '\\') b.append(src.charAt(i++));
                    b.append(src.charAt(i));
                }
                // Char literals are scanned the same way, so a quote char inside one does not open
                // a string, but only string contents are kept.
                if (c == '"') out.add(b.toString());
                i++;
            } else {
                i++;
            }
        }
        return out;
    }
}
