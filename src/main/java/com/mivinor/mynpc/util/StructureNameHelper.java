/*
 * Converts structure identifiers given in several spellings, such as translation keys or dotted
 * ids, into one namespace:path form. Each derived form (translation key, fallback name, bare path)
 * is computed from that normalized value, so callers may pass any accepted spelling.
 */
package com.mivinor.mynpc.util;

public class StructureNameHelper {
    private StructureNameHelper() {}

    public static String normalizeId(String structureId) {
        String value = structureId == null ? "" : structureId.trim();
        if (value.startsWith("structure.")) {
            value = value.substring("structure.".length());
            int firstDot = value.indexOf('.');
            int colon = value.indexOf(':');
            // A dot before the colon means a leading segment to drop:
            // "structure.mymod.mymod:tower" becomes "mymod:tower".
            if (colon >= 0 && firstDot >= 0 && firstDot < colon) {
                value = value.substring(firstDot + 1);
            } else if (firstDot >= 0) {
                value = value.substring(0, firstDot) + ":" + value.substring(firstDot + 1);
            }
        }
        value = value.replace('.', ':');
        int firstColon = value.indexOf(':');
        int lastColon = value.lastIndexOf(':');
        // Only the first and last segments survive: "foo.bar/baz.qux" becomes "foo:bar/baz:qux"
        // and then "foo:qux". A bare "village" gets the minecraft namespace.
        if (firstColon >= 0 && lastColon > firstColon) {
            value = value.substring(0, firstColon) + ":" + value.substring(lastColon + 1);
        }
        return value.contains(":") ? value : "minecraft:" + value;
    }

    public static String translationKey(String structureId) {
        String value = normalizeId(structureId);
        String[] parts = value.split(":", 2);
        // normalizeId always yields a colon, so parts has two entries; "minecraft:village/plains"
        // gives "structure.minecraft.village.plains".
        return "structure." + parts[0] + "." + parts[1].replace('/', '.');
    }

    public static String fallbackName(String structureId) {
        String value = normalizeId(structureId);
        String[] parts = value.split(":", 2);
        return parts.length > 1 ? parts[1].replace('/', '_') : value;
    }

    public static String path(String structureId) {
        String value = normalizeId(structureId);
        String[] parts = value.split(":", 2);
        return parts.length > 1 ? parts[1] : value;
    }
}
