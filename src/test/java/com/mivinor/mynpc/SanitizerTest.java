/*
 * Unit checks of NPCDefinitionSanitizer on hand-built definitions: trimming ids, normalizing
 * structure lists, clamping chances and counts, pruning and repairing per-structure maps, and
 * repairing custom trades. Each test sets fields on a fresh NPCDefinition, calls sanitize, and
 * asserts what is left in place. sanitize also returns the definition, which the fallback check at
 * the end of the list test relies on.
 */
package com.mivinor.mynpc;

import static com.mivinor.mynpc.config.NPCDefinitionSanitizer.sanitize;
import static com.mivinor.mynpc.config.NPCDefinitionSanitizer.sanitizeNpcId;
import static org.junit.jupiter.api.Assertions.*;

import com.mivinor.mynpc.config.DefaultNPCValues;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.config.json.NPCTradeOffer;

import java.util.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** sanitize reads the locate cost from the config, so a host is started. */
class SanitizerTest extends HostTestBase {
    @BeforeAll
    static void startHost() {
        start();
    }

    @Test
    void idsAreCutAndNeverBlank() {
        // A blank id falls back to custom_npc.
        assertEquals("custom_npc", sanitizeNpcId("   "));
        // An id of 100 characters is cut to 64.
        assertEquals(64, sanitizeNpcId("x".repeat(100)).length());
    }

    @Test
    void structureListsAreNormalizedDedupedCappedWithFallbacks() {
        NPCDefinition d = new NPCDefinition();
        // The input mixes a capitalized name, its namespaced twin, namespaced and bare village
        // ids, an invalid id, a blank and a null. Only minecraft:desert_pyramid and village come
        // through, in that order.
        d.knownStructures = new ArrayList<>(Arrays.asList("Desert_Pyramid", "minecraft:desert_pyramid", "minecraft:village",
                "village", "bad id!", " ", null));
        // A chat list whose only entry is invalid ends up equal to the sanitized known list.
        d.chatStructures = new ArrayList<>(List.of("bad id!"));
        // The disabled list keeps village, the one entry that is also in the known list.
        d.disabledLocateStructures = new ArrayList<>(List.of("village", "minecraft:igloo"));
        d.chatLines = new ArrayList<>();
        d.tradeStructures = new ArrayList<>();
        // 200 trade structures are capped at 128.
        for (int i = 0; i < 200; i++) d.tradeStructures.add("s" + i);
        sanitize(d);
        assertEquals(List.of("minecraft:desert_pyramid", "village"), d.knownStructures);
        assertEquals(d.knownStructures, d.chatStructures);
        assertEquals(List.of("village"), d.disabledLocateStructures);
        assertEquals(DefaultNPCValues.DEFAULT_CHAT_LINES, d.chatLines);
        assertEquals(128, d.tradeStructures.size());

        NPCDefinition invalid = new NPCDefinition();
        // List.of is immutable, so sanitize has to replace this all-invalid list rather than edit
        // it. It becomes the default known structures.
        invalid.knownStructures = List.of("no way!");
        assertEquals(DefaultNPCValues.DEFAULT_KNOWN_STRUCTURES, sanitize(invalid).knownStructures);
    }

    @Test
    void chancesAndCountsAreClamped() {
        NPCDefinition d = new NPCDefinition();
        // The worked values are: NaN becomes 0.0, 3.0 becomes 1.0, min 40 with max 5 becomes min
        // 5, -1.0 becomes 0.0, and random min 10 with max 3 becomes min 3.
        d.structureHintChance = Double.NaN;
        d.spawnChance = 3.0;
        d.spawnMinCount = 40;
        d.spawnMaxCount = 5;
        d.spawnStructureChances = new HashMap<>(Map.of("village", -1.0));
        d.randomKnownStructureMin = 10;
        d.randomKnownStructureMax = 3;
        sanitize(d);
        assertEquals(0.0, d.structureHintChance);
        assertEquals(1.0, d.spawnChance);
        assertEquals(5, d.spawnMinCount);
        assertEquals(0.0, d.spawnStructureChances.get("village"));
        // The per-structure minimum for village was never set, yet it comes out as 5, the same as
        // the clamped global minimum.
        assertEquals(5, d.spawnStructureMinCounts.get("village"));
        assertEquals(3, d.randomKnownStructureMin);
    }

    @Test
    void structureMapsKeepKnownKeysOnlyAndFixValues() {
        NPCDefinition d = new NPCDefinition();
        d.knownStructures = new ArrayList<>(List.of("minecraft:igloo", "stronghold"));
        d.tradeCostItem = "minecraft:gold_ingot";
        // The text is trimmed, and minecraft:mansion is dropped because it is not a known
        // structure.
        d.structureLocateTexts = new HashMap<>(Map.of("minecraft:igloo", "  cold  ", "minecraft:mansion", "big"));
        // An invalid locate cost item falls back to minecraft:emerald. An invalid trade cost item
        // falls back to this definition's tradeCostItem, gold_ingot.
        d.structureLocateCostItems = new HashMap<>(Map.of("minecraft:igloo", "bad item!"));
        d.structureTradeCostItems = new HashMap<>(Map.of("stronghold", "bad item!"));
        // A locate count of 100 is capped at 64. Trade weights are clamped into the range 1 to
        // 100, so 0 becomes 1 and 500 becomes 100.
        d.structureLocateCostCounts = new HashMap<>(Map.of("stronghold", 100));
        d.structureTradeWeights = new HashMap<>(Map.of("minecraft:igloo", 0, "stronghold", 500));
        sanitize(d);
        assertEquals(Map.of("minecraft:igloo", "cold"), d.structureLocateTexts);
        assertEquals(Map.of("minecraft:igloo", "minecraft:emerald"), d.structureLocateCostItems);
        assertEquals(Map.of("stronghold", "minecraft:gold_ingot"), d.structureTradeCostItems);
        assertEquals(Map.of("stronghold", 64), d.structureLocateCostCounts);
        assertEquals(Map.of("minecraft:igloo", 1, "stronghold", 100), d.structureTradeWeights);
    }

    @Test
    void customTradesAreFixed() {
        NPCDefinition d = new NPCDefinition();
        d.customTrades = new ArrayList<>(Arrays.asList(null,
                new NPCTradeOffer("Bad Item!", 99, "Apple", 0, "  hi  ", "y".repeat(300))));
        sanitize(d);
        assertEquals(1, d.customTrades.size());
        NPCTradeOffer t = d.customTrades.get(0);
        assertEquals("minecraft:emerald", t.costItem);
        assertEquals(64, t.costCount);
        assertEquals("minecraft:apple", t.resultItem);
        assertEquals(1, t.resultCount);
        assertEquals("hi", t.beforeText);
        assertEquals(240, t.afterText.length());
    }
}
