/*
 * Normalizes an NPCDefinition in place: texts are trimmed and length-capped, ids and item, sound
 * and structure names are lowercased and checked with ResourceLocation.m_135820_, numbers are
 * clamped to fixed ranges, and blank or invalid values fall back to defaults. sanitize drives the
 * pass and calls the private helpers field by field. Later steps read fields that earlier steps
 * already cleaned, so the order of assignments matters: knownStructures bounds most per-structure
 * maps and filters the disabled lists. Lists drop duplicates and stop at 128 entries, and
 * per-structure maps keep only keys found in their governing structure list.
 */
package com.mivinor.mynpc.config;

import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.config.json.NPCTradeOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class NPCDefinitionSanitizer {
    /**
     * Cap for NPC ids, applied after character replacement and underscore collapsing.
     */
    private static final int MAX_ID_LENGTH = 64;
    /**
     * Cap for names, chat lines, per-structure texts and raw resource strings before they are
     * parsed; custom trade texts use their own 240 cap.
     */
    private static final int MAX_TEXT_LENGTH = 160;
    /**
     * Upper bound on entries kept in each list, also reused as the ceiling of the random
     * known-structure range.
     */
    private static final int MAX_LIST_SIZE = 128;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private NPCDefinitionSanitizer() {
    }

    /**
     * Returns the object it was given, or a new one for null, after overwriting each field; list
     * and map fields are replaced by newly built collections rather than edited.
     */
    public static NPCDefinition sanitize(NPCDefinition input) {
        NPCDefinition definition = input == null ? new NPCDefinition() : input;

        // Example: " My  NPC! " becomes "my__npc_" after replacement and then "my_npc_" after
        // collapsing.
        definition.id = sanitizeNpcId(definition.id);
        // trimToLength turns null into "", so fallback only has to catch blank results here.
        definition.name = fallback(trimToLength(definition.name, MAX_TEXT_LENGTH), "entity.mynpc.village_guide");
        definition.spawnEggName = fallback(trimToLength(definition.spawnEggName, MAX_TEXT_LENGTH), "item.mynpc.village_guide_spawn_egg");
        definition.skin = fallback(trimToLength(definition.skin, MAX_TEXT_LENGTH), "steve");
        // Sounds use their own normalizer because bare names go to the mynpc namespace instead of
        // minecraft.
        definition.sound = sanitizeSoundId(definition.sound, "minecraft:entity.villager.ambient");
        definition.hurtSound = sanitizeSoundId(definition.hurtSound, "minecraft:entity.villager.hurt");

	        // Cleaned first because the chat, locate and trade settings below are filtered against
	        // this list or fall back to it.
	        definition.knownStructures = sanitizeResourceList(definition.knownStructures, DefaultNPCValues.DEFAULT_KNOWN_STRUCTURES);
	        definition.chatLines = sanitizeTextList(definition.chatLines, DefaultNPCValues.DEFAULT_CHAT_LINES);
	        definition.structureHintChance = clamp01(definition.structureHintChance);
	        // An empty or all-invalid chatStructures inherits a copy of the already cleaned
	        // knownStructures.
	        definition.chatStructures = sanitizeResourceList(definition.chatStructures, definition.knownStructures);
	        // Map keys themselves are not normalized; lookups use the normalized list entries, so
	        // a key only survives if it is already written in normalized form, such as
	        // "minecraft:mineshaft" rather than "Mineshaft".
	        definition.structureChatLines = sanitizeStructureTextMap(definition.structureChatLines, definition.chatStructures);
	        definition.structureChatChances = sanitizeStructureChanceMap(definition.structureChatChances, definition.chatStructures);
	        // May end up empty; the next line then drops any entry not in knownStructures, so a
	        // disabled entry always names a known structure.
	        definition.disabledLocateStructures = sanitizeResourceListOrEmpty(definition.disabledLocateStructures);
	        definition.disabledLocateStructures.removeIf(structure -> !definition.knownStructures.contains(structure));
	        definition.structureLocateTexts = sanitizeStructureTextMap(definition.structureLocateTexts, definition.knownStructures);
	        // A present item that fails parsing is replaced by the configured
	        // ModConfig.LOCATE_COST_ITEM value; missing or blank entries are left out of the map.
	        definition.structureLocateCostItems = sanitizeStructureItemMap(definition.structureLocateCostItems, definition.knownStructures, ModConfig.LOCATE_COST_ITEM.get());
	        // Present counts are clamped to 0..64, so 100 becomes 64 and -3 becomes 0.
	        definition.structureLocateCostCounts = sanitizeStructureIntMap(definition.structureLocateCostCounts, definition.knownStructures, ModConfig.LOCATE_COST_COUNT.get());
	        // The default trade cost and result are resolved before the per-structure trade maps
	        // because those maps use them as replacements for invalid item ids.
	        definition.tradeCostItem = sanitizeResourceId(definition.tradeCostItem, "minecraft:emerald");
	        // Zero is allowed, so a trade can cost nothing.
	        definition.tradeCostCount = clamp(definition.tradeCostCount, 0, 64);
	        definition.tradeResultItem = sanitizeResourceId(definition.tradeResultItem, "mynpc:teleport_scroll");
	        // Empty or all-invalid input inherits a copy of knownStructures, as chatStructures
	        // does.
	        definition.tradeStructures = sanitizeResourceList(definition.tradeStructures, definition.knownStructures);
	        definition.disabledTradeStructures = sanitizeResourceListOrEmpty(definition.disabledTradeStructures);
	        definition.disabledTradeStructures.removeIf(structure -> !definition.knownStructures.contains(structure));
	        definition.structureTradeCostItems = sanitizeStructureItemMap(definition.structureTradeCostItems, definition.knownStructures, definition.tradeCostItem);
	        definition.structureTradeCostCounts = sanitizeStructureIntMap(definition.structureTradeCostCounts, definition.knownStructures, definition.tradeCostCount);
	        definition.structureTradeResultItems = sanitizeStructureItemMap(definition.structureTradeResultItems, definition.knownStructures, definition.tradeResultItem);
	        definition.structureTradeBeforeTexts = sanitizeStructureTextMap(definition.structureTradeBeforeTexts, definition.knownStructures);
	        definition.structureTradeAfterTexts = sanitizeStructureTextMap(definition.structureTradeAfterTexts, definition.knownStructures);
	        // Weights are clamped to 1..100, so a listed structure never ends up with weight 0.
	        definition.structureTradeWeights = sanitizeStructureWeightMap(definition.structureTradeWeights, definition.knownStructures);
	        definition.customTrades = sanitizeCustomTrades(definition.customTrades);
        // Normalized on its own first so it can be merged into spawnStructures below.
        definition.spawnStructure = sanitizeOptionalStructure(definition.spawnStructure);
        // The fallback is an empty list, so an NPC may have no spawn structures at all.
        definition.spawnStructures = sanitizeResourceList(definition.spawnStructures, List.of());
        // Example: spawnStructure "Village" and spawnStructures ["minecraft:desert_pyramid"] give
        // ["village", "minecraft:desert_pyramid"].
        if (!definition.spawnStructure.isBlank() && !definition.spawnStructures.contains(definition.spawnStructure)) {
            definition.spawnStructures.add(0, definition.spawnStructure);
        }
        // Rewritten to the first list entry so the single field and the list always agree; a blank
        // spawnStructure thereby picks up the first listed structure.
        definition.spawnStructure = definition.spawnStructures.isEmpty() ? "" : definition.spawnStructures.get(0);
        definition.spawnMinCount = clamp(definition.spawnMinCount, 0, 32);
        // The max is clamped to at least 1 and the min is then lowered to it; min 40 and max 0
        // become 32 and 1, then min 1.
        definition.spawnMaxCount = clamp(definition.spawnMaxCount, 1, 32);
        definition.spawnMinCount = Math.min(definition.spawnMinCount, definition.spawnMaxCount);
        definition.spawnChance = clamp01(definition.spawnChance);
        // Unlike the other per-structure maps, the spawn maps hold an entry for every spawn
        // structure, filling gaps with the global value; with spawnMinCount 2 and no entry, a
        // structure gets 2.
        definition.spawnStructureMinCounts = sanitizeSpawnIntMap(definition.spawnStructureMinCounts, definition.spawnStructures, definition.spawnMinCount, 0, 32);
        definition.spawnStructureMaxCounts = sanitizeSpawnIntMap(definition.spawnStructureMaxCounts, definition.spawnStructures, definition.spawnMaxCount, 1, 32);
        definition.spawnStructureChances = sanitizeSpawnChanceMap(definition.spawnStructureChances, definition.spawnStructures, definition.spawnChance);
        // Keep each structure's minimum count no larger than its maximum.
        for (String structure : definition.spawnStructures) {
            int max = definition.spawnStructureMaxCounts.getOrDefault(structure, definition.spawnMaxCount);
            // Example: a per-structure min of 5 with a max of 3 is stored as 3.
            int min = Math.min(definition.spawnStructureMinCounts.getOrDefault(structure, definition.spawnMinCount), max);
            definition.spawnStructureMinCounts.put(structure, min);
        }
        // The random range shares the 0..128 cap with list sizes.
        definition.randomKnownStructureMin = clamp(definition.randomKnownStructureMin, 0, MAX_LIST_SIZE);
        definition.randomKnownStructureMax = clamp(definition.randomKnownStructureMax, 0, MAX_LIST_SIZE);
        // When the bounds cross, min is lowered to max, so min 10 and max 4 become 4 and 4.
        definition.randomKnownStructureMin = Math.min(definition.randomKnownStructureMin, definition.randomKnownStructureMax);

        return definition;
    }

	    /**
	     * Lowercases, replaces every character outside a-z, 0-9, underscore and hyphen with an
	     * underscore, collapses underscore runs, cuts to 64 characters, and falls back to
	     * "custom_npc" when the result is empty.
	     */
	    public static String sanitizeNpcId(String id) {
	        String safe = id == null ? "" : id.trim().toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");
	        // A single replace pass is not enough: "a___b" becomes "a__b" after one pass and "a_b"
	        // after the second.
	        while (safe.contains("__")) {
	            safe = safe.replace("__", "_");
	        }
	        // Cutting happens after collapsing, so the limit counts final characters.
	        safe = trimToLength(safe, MAX_ID_LENGTH);
	        return safe.isBlank() ? "custom_npc" : safe;
	    }

	    /**
	     * Normalizes each entry as a structure id and skips blanks and repeats. Repeats are judged
	     * after normalization, so "Village" and "minecraft:village" count once. Stops after 128
	     * kept entries.
	     */
	    private static List<String> sanitizeResourceList(List<String> values, List<String> fallback) {
        List<String> sanitized = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        if (values != null) {
            for (String value : values) {
                String id = sanitizeOptionalStructure(value);
                if (!id.isBlank() && seen.add(id)) {
                    sanitized.add(id);
                }
                if (sanitized.size() >= MAX_LIST_SIZE) {
                    break;
                }
            }
        }
        // The fallback is copied into a mutable list because sanitize later inserts into
        // spawnStructures, whose fallback is the immutable List.of().
        return sanitized.isEmpty() ? new ArrayList<>(fallback) : sanitized;
	    }

	    /**
	     * Same filtering as sanitizeResourceList but without a fallback; the result is a mutable
	     * list, possibly empty, so sanitize can call removeIf on it.
	     */
	    private static List<String> sanitizeResourceListOrEmpty(List<String> values) {
	        List<String> sanitized = new ArrayList<>();
	        Set<String> seen = new LinkedHashSet<>();
	        if (values != null) {
	            for (String value : values) {
	                String id = sanitizeOptionalStructure(value);
	                if (!id.isBlank() && seen.add(id)) {
	                    sanitized.add(id);
	                }
	                if (sanitized.size() >= MAX_LIST_SIZE) {
	                    break;
	                }
	            }
	        }
	        return sanitized;
	    }

	    /**
	     * Repeats are checked on the trimmed text, so " Hi" and "Hi" count once.
	     */
	    private static List<String> sanitizeTextList(List<String> values, List<String> fallback) {
        List<String> sanitized = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                String text = trimToLength(value, MAX_TEXT_LENGTH);
                if (!text.isBlank() && !sanitized.contains(text)) {
                    sanitized.add(text);
                }
                if (sanitized.size() >= MAX_LIST_SIZE) {
                    break;
                }
            }
        }
        return sanitized.isEmpty() ? new ArrayList<>(fallback) : sanitized;
	    }

	    /**
	     * Looks up each structure of the governing list in the raw map, trims and caps the text,
	     * and keeps only non-blank results; keys outside the list are discarded and a null map
	     * yields an empty map.
	     */
	    private static Map<String, String> sanitizeStructureTextMap(Map<String, String> values, List<String> knownStructures) {
	        Map<String, String> sanitized = new HashMap<>();
	        if (values == null) {
	            return sanitized;
	        }
	        for (String structure : knownStructures) {
	            String text = values.get(structure);
	            if (text == null) {
	                continue;
	            }
	            text = trimToLength(text, MAX_TEXT_LENGTH);
	            if (!text.isBlank()) {
	                sanitized.put(structure, text);
	            }
	        }
	        return sanitized;
	    }

	    /**
	     * Same lookup pattern as the text map; each present chance is clamped to 0..1.
	     */
	    private static Map<String, Double> sanitizeStructureChanceMap(Map<String, Double> values, List<String> knownStructures) {
	        Map<String, Double> sanitized = new HashMap<>();
	        if (values == null) {
	            return sanitized;
	        }
	        for (String structure : knownStructures) {
	            Double chance = values.get(structure);
	            if (chance == null) {
	                continue;
	            }
	            sanitized.put(structure, clamp01(chance));
	        }
	        return sanitized;
	    }

	    /**
	     * Missing or blank items are left out, while an item that fails parsing is replaced by
	     * fallback rather than dropped. "Diamond" is normalized to "minecraft:diamond" before the
	     * check.
	     */
	    private static Map<String, String> sanitizeStructureItemMap(Map<String, String> values, List<String> structures,
	                                                                String fallback) {
	        Map<String, String> sanitized = new HashMap<>();
	        if (values == null) {
	            return sanitized;
	        }
	        for (String structure : structures) {
	            String item = values.get(structure);
	            if (item == null || item.isBlank()) {
	                continue;
	            }
	            sanitized.put(structure, sanitizeResourceId(item, fallback));
	        }
	        return sanitized;
	    }

	    /**
	     * Present counts are clamped to 0..64; absent keys are left out.
	     */
	    private static Map<String, Integer> sanitizeStructureIntMap(Map<String, Integer> values, List<String> structures,
	                                                                int fallback) {
	        Map<String, Integer> sanitized = new HashMap<>();
	        if (values == null) {
	            return sanitized;
	        }
	        for (String structure : structures) {
	            Integer count = values.get(structure);
	            if (count == null) {
	                continue;
	            }
	            sanitized.put(structure, clamp(count, 0, 64));
	        }
	        return sanitized;
	    }

	    /**
	     * Present weights are clamped to 1..100; absent keys are left out.
	     */
	    private static Map<String, Integer> sanitizeStructureWeightMap(Map<String, Integer> values, List<String> structures) {
	        Map<String, Integer> sanitized = new HashMap<>();
	        if (values == null) {
	            return sanitized;
	        }
	        for (String structure : structures) {
	            Integer weight = values.get(structure);
	            if (weight == null) {
	                continue;
	            }
	            sanitized.put(structure, clamp(weight, 1, 100));
	        }
	        return sanitized;
	    }

	    /**
	     * Yields exactly one entry per structure, clamped to min..max, with gaps filled by
	     * fallback; a null map is treated as having no entries.
	     */
	    private static Map<String, Integer> sanitizeSpawnIntMap(Map<String, Integer> values, List<String> structures,
	                                                            int fallback, int min, int max) {
	        Map<String, Integer> sanitized = new HashMap<>();
	        for (String structure : structures) {
	            Integer value = values == null ? null : values.get(structure);
	            sanitized.put(structure, clamp(value == null ? fallback : value, min, max));
	        }
	        return sanitized;
	    }

	    /**
	     * Counterpart of sanitizeSpawnIntMap for chances, clamped to 0..1.
	     */
	    private static Map<String, Double> sanitizeSpawnChanceMap(Map<String, Double> values, List<String> structures,
	                                                              double fallback) {
	        Map<String, Double> sanitized = new HashMap<>();
	        for (String structure : structures) {
	            Double value = values == null ? null : values.get(structure);
	            sanitized.put(structure, clamp01(value == null ? fallback : value));
	        }
	        return sanitized;
	    }

	    /**
	     * Builds a new offer for each non-null input and copies only the six fields below. Cost
	     * defaults to emerald and result to bread; cost count may be 0 but result count is at
	     * least 1. Texts are cut to 240 characters. Nulls are skipped without counting toward the
	     * 128-offer cap.
	     */
	    private static List<NPCTradeOffer> sanitizeCustomTrades(List<NPCTradeOffer> values) {
        List<NPCTradeOffer> sanitized = new ArrayList<>();
        if (values == null) {
            return sanitized;
        }
        for (NPCTradeOffer offer : values) {
            if (offer == null) {
                continue;
            }
            NPCTradeOffer safe = new NPCTradeOffer();
            safe.costItem = sanitizeResourceId(offer.costItem, "minecraft:emerald");
            safe.costCount = clamp(offer.costCount, 0, 64);
            safe.resultItem = sanitizeResourceId(offer.resultItem, "minecraft:bread");
            safe.resultCount = clamp(offer.resultCount, 1, 64);
            safe.beforeText = trimToLength(offer.beforeText, 240);
            safe.afterText = trimToLength(offer.afterText, 240);
            sanitized.add(safe);
            if (sanitized.size() >= MAX_LIST_SIZE) {
                break;
            }
        }
        return sanitized;
	    }

	    /**
	     * Normalizes the value, adding the minecraft namespace when none is given, and returns
	     * fallback when ResourceLocation.m_135820_ returns null for it.
	     */
	    private static String sanitizeResourceId(String value, String fallback) {
	        String trimmed = normalizeResourceId(value);
	        return ResourceLocation.m_135820_(trimmed) == null ? fallback : trimmed;
	    }

	    private static String sanitizeSoundId(String value, String fallback) {
	        // Backslashes become slashes so paths written with them keep their folders.
	        String trimmed = trimToLength(value, MAX_TEXT_LENGTH).toLowerCase().replace('\\', '/');
	        if (trimmed.isBlank()) {
	            return fallback;
	        }
	        // Unqualified sounds and vanilla-namespaced paths with folders are moved into the mod's namespace.
	        if (!trimmed.contains(":")) {
	            // Example: "greet" becomes "mynpc:greet".
	            trimmed = "mynpc:" + trimmed;
	        } else if (trimmed.startsWith("minecraft:")) {
	            String soundName = trimmed.substring("minecraft:".length());
	            if (soundName.contains("/")) {
	                trimmed = "mynpc:" + soundName;
	            }
	        }
	        return ResourceLocation.m_135820_(trimmed) == null ? fallback : trimmed;
	    }

	    /**
	     * Maps "minecraft:village" and "minecraft:stronghold" to their bare names and keeps the
	     * bare names without a parse check. Any other id that fails ResourceLocation.m_135820_
	     * becomes "", which the list helpers treat as absent.
	     */
	    private static String sanitizeOptionalStructure(String value) {
        String trimmed = normalizeResourceId(value);
        if (trimmed.isBlank()) {
            return "";
        }
        if ("minecraft:village".equals(trimmed)) {
            return "village";
        }
	        if ("minecraft:stronghold".equals(trimmed)) {
	            return "stronghold";
	        }
        if ("village".equals(trimmed) || "stronghold".equals(trimmed)) {
            return trimmed;
        }
        return ResourceLocation.m_135820_(trimmed) == null ? "" : trimmed;
	    }

	    /**
	     * Trims to 160 characters, lowercases, turns backslashes into slashes, and prefixes
	     * "minecraft:" when no namespace is present. Blanks and the bare names village and
	     * stronghold stay unprefixed. Example: "Desert_Pyramid" gives "minecraft:desert_pyramid".
	     */
	    private static String normalizeResourceId(String value) {
	        String trimmed = trimToLength(value, MAX_TEXT_LENGTH).toLowerCase().replace('\\', '/');
	        if (trimmed.isBlank() || trimmed.contains(":")
	                || "village".equals(trimmed)
	                || "stronghold".equals(trimmed)) {
	            return trimmed;
	        }
	        return "minecraft:" + trimmed;
	    }

    /**
     * Treats null and whitespace-only values alike.
     */
    private static String fallback(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * NaN and both infinities map to 0, so positive infinity gives 0 rather than 1; finite values
     * are clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double clamp01(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Null becomes "", so callers can chain String methods on the result; trimming runs before the
     * cut, so leading spaces do not use up the limit.
     */
    private static String trimToLength(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        return trimmed.length() <= maxLength ? trimmed : trimmed.substring(0, maxLength);
    }
}
