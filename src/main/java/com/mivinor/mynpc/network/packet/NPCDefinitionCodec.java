/*
 * Serializes an NPCDefinition to a FriendlyByteBuf and back, field by field, in one fixed order
 * that write and read must share. Lists, string maps, double maps, int maps and the trade offer
 * list go through private helpers. Each helper writes an int count and then the entries. Writers
 * cap every count at 128. Readers reject a count below zero or above 256 with
 * IllegalArgumentException. Readers still read every counted entry so the buffer stays aligned,
 * but keep at most 128.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.config.json.NPCTradeOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

public class NPCDefinitionCodec {
    private static final int MAX_LIST_SIZE = 128;
    private static final int MAX_MAP_SIZE = 128;
    /**
     * The wire limit is twice the kept limit, 256. A count of 200 is accepted and all 200 entries
     * are read, but only the first 128 are kept.
     */
    private static final int MAX_WIRE_COLLECTION_SIZE = MAX_LIST_SIZE * 2;

    private NPCDefinitionCodec() {
    }

    /**
     * The list and map fields must be non-null, because their helpers call size() on them
     * directly. Only writeTradeOffers turns a null list into a zero count.
     */
    public static void write(FriendlyByteBuf buf, NPCDefinition definition) {
        buf.m_130070_(definition.id);
        buf.m_130070_(definition.name);
        buf.m_130070_(definition.spawnEggName);
        buf.m_130070_(definition.skin);
        buf.m_130070_(definition.sound);
        buf.m_130070_(definition.hurtSound);
        writeList(buf, definition.knownStructures);
        writeList(buf, definition.chatLines);
        buf.writeDouble(definition.structureHintChance);
        writeList(buf, definition.chatStructures);
        writeStringMap(buf, definition.structureChatLines);
        writeDoubleMap(buf, definition.structureChatChances);
        writeList(buf, definition.disabledLocateStructures);
        writeStringMap(buf, definition.structureLocateTexts);
        writeStringMap(buf, definition.structureLocateCostItems);
        writeIntMap(buf, definition.structureLocateCostCounts);
        buf.m_130070_(definition.tradeCostItem);
        buf.writeInt(definition.tradeCostCount);
        buf.m_130070_(definition.tradeResultItem);
        writeList(buf, definition.tradeStructures);
        writeList(buf, definition.disabledTradeStructures);
        writeStringMap(buf, definition.structureTradeCostItems);
        writeIntMap(buf, definition.structureTradeCostCounts);
        writeStringMap(buf, definition.structureTradeResultItems);
        writeStringMap(buf, definition.structureTradeBeforeTexts);
        writeStringMap(buf, definition.structureTradeAfterTexts);
        writeIntMap(buf, definition.structureTradeWeights);
        writeTradeOffers(buf, definition.customTrades);
        buf.m_130070_(definition.spawnStructure);
        writeList(buf, definition.spawnStructures);
        writeIntMap(buf, definition.spawnStructureMinCounts);
        writeIntMap(buf, definition.spawnStructureMaxCounts);
        writeDoubleMap(buf, definition.spawnStructureChances);
        buf.writeInt(definition.spawnMinCount);
        buf.writeInt(definition.spawnMaxCount);
        buf.writeDouble(definition.spawnChance);
        buf.writeInt(definition.randomKnownStructureMin);
        buf.writeInt(definition.randomKnownStructureMax);
    }

    /**
     * Reads each value in exactly the order write produced it. One mismatch shifts every later
     * read, so a new field must be added at the same position in both methods.
     */
    public static NPCDefinition read(FriendlyByteBuf buf) {
        NPCDefinition definition = new NPCDefinition();
        definition.id = buf.m_130277_();
        definition.name = buf.m_130277_();
        definition.spawnEggName = buf.m_130277_();
        definition.skin = buf.m_130277_();
        definition.sound = buf.m_130277_();
        definition.hurtSound = buf.m_130277_();
        definition.knownStructures = readList(buf);
        definition.chatLines = readList(buf);
        definition.structureHintChance = buf.readDouble();
        definition.chatStructures = readList(buf);
        definition.structureChatLines = readStringMap(buf);
        definition.structureChatChances = readDoubleMap(buf);
        definition.disabledLocateStructures = readList(buf);
        definition.structureLocateTexts = readStringMap(buf);
        definition.structureLocateCostItems = readStringMap(buf);
        definition.structureLocateCostCounts = readIntMap(buf);
        definition.tradeCostItem = buf.m_130277_();
        definition.tradeCostCount = buf.readInt();
        definition.tradeResultItem = buf.m_130277_();
        definition.tradeStructures = readList(buf);
        definition.disabledTradeStructures = readList(buf);
        definition.structureTradeCostItems = readStringMap(buf);
        definition.structureTradeCostCounts = readIntMap(buf);
        definition.structureTradeResultItems = readStringMap(buf);
        definition.structureTradeBeforeTexts = readStringMap(buf);
        definition.structureTradeAfterTexts = readStringMap(buf);
        definition.structureTradeWeights = readIntMap(buf);
        definition.customTrades = readTradeOffers(buf);
        definition.spawnStructure = buf.m_130277_();
        definition.spawnStructures = readList(buf);
        definition.spawnStructureMinCounts = readIntMap(buf);
        definition.spawnStructureMaxCounts = readIntMap(buf);
        definition.spawnStructureChances = readDoubleMap(buf);
        definition.spawnMinCount = buf.readInt();
        definition.spawnMaxCount = buf.readInt();
        definition.spawnChance = buf.readDouble();
        definition.randomKnownStructureMin = buf.readInt();
        definition.randomKnownStructureMax = buf.readInt();
        return definition;
    }

    private static void writeList(FriendlyByteBuf buf, List<String> values) {
        // Only the first 128 elements are sent, in list order; a 300-element list writes count 128
        // and elements 0 to 127.
        int size = Math.min(values.size(), MAX_LIST_SIZE);
        buf.writeInt(size);
        for (int i = 0; i < size; ++i) {
            buf.m_130070_(values.get(i));
        }
    }

    private static List<String> readList(FriendlyByteBuf buf) {
        // The count is checked before the loop, so a negative or oversized count fails before any
        // string is read.
        int size = readCollectionSize(buf);
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            String value = buf.m_130277_();
            // Every counted string is read even past the cap, so the next field starts at the
            // right position; the extras are dropped.
            if (values.size() < MAX_LIST_SIZE) {
                values.add(value);
            }
        }
        return values;
    }

    private static void writeStringMap(FriendlyByteBuf buf, Map<String, String> values) {
        int size = Math.min(values.size(), MAX_MAP_SIZE);
        buf.writeInt(size);
        int written = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The loop stops after size entries. For a map of more than 128 entries, which entries
            // are sent follows the map's iteration order.
            if (written >= size) {
                break;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            buf.m_130070_(key);
            buf.m_130070_(value);
            written++;
        }
    }

    private static Map<String, String> readStringMap(FriendlyByteBuf buf) {
        int size = readCollectionSize(buf);
        HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i < size; ++i) {
            String key = buf.m_130277_();
            String value = buf.m_130277_();
            // The cap is on distinct keys. A repeated key overwrites its earlier value without
            // growing the map, and pairs after 128 stored keys are still read but discarded.
            if (values.size() < MAX_MAP_SIZE) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static void writeDoubleMap(FriendlyByteBuf buf, Map<String, Double> values) {
        int size = Math.min(values.size(), MAX_MAP_SIZE);
        buf.writeInt(size);
        int written = 0;
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            if (written >= size) {
                break;
            }
            String key = entry.getKey();
            Double value = entry.getValue();
            buf.m_130070_(key);
            // writeDouble takes a primitive, so value is unboxed here and must not be null.
            buf.writeDouble(value);
            written++;
        }
    }

    private static Map<String, Double> readDoubleMap(FriendlyByteBuf buf) {
        int size = readCollectionSize(buf);
        HashMap<String, Double> values = new HashMap<>();
        for (int i = 0; i < size; ++i) {
            String key = buf.m_130277_();
            double value = buf.readDouble();
            // The same distinct-key cap as readStringMap applies.
            if (values.size() < MAX_MAP_SIZE) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static void writeIntMap(FriendlyByteBuf buf, Map<String, Integer> values) {
        int size = Math.min(values.size(), MAX_MAP_SIZE);
        buf.writeInt(size);
        int written = 0;
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            if (written >= size) {
                break;
            }
            buf.m_130070_(entry.getKey());
            // getValue is unboxed for writeInt, so entries must hold non-null Integers.
            buf.writeInt(entry.getValue());
            written++;
        }
    }

    private static Map<String, Integer> readIntMap(FriendlyByteBuf buf) {
        int size = readCollectionSize(buf);
        HashMap<String, Integer> values = new HashMap<>();
        for (int i = 0; i < size; ++i) {
            String key = buf.m_130277_();
            int value = buf.readInt();
            if (values.size() < MAX_MAP_SIZE) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static void writeTradeOffers(FriendlyByteBuf buf, List<NPCTradeOffer> values) {
        // A null list is written as count 0, which readTradeOffers returns as an empty list, not
        // null.
        if (values == null) {
            buf.writeInt(0);
            return;
        }
        int size = Math.min(values.size(), MAX_LIST_SIZE);
        buf.writeInt(size);
        for (int i = 0; i < size; ++i) {
            NPCTradeOffer offer = values.get(i);
            // Each offer is six fields: cost item, cost count, result item, result count, before
            // text, after text. readTradeOffers reads them back in that order.
            buf.m_130070_(offer.costItem);
            buf.writeInt(offer.costCount);
            buf.m_130070_(offer.resultItem);
            buf.writeInt(offer.resultCount);
            // Null texts are sent as empty strings, so decoded offers always have non-null texts.
            buf.m_130070_(offer.beforeText == null ? "" : offer.beforeText);
            buf.m_130070_(offer.afterText == null ? "" : offer.afterText);
        }
    }

    private static List<NPCTradeOffer> readTradeOffers(FriendlyByteBuf buf) {
        int size = readCollectionSize(buf);
        ArrayList<NPCTradeOffer> values = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            NPCTradeOffer offer = new NPCTradeOffer();
            offer.costItem = buf.m_130277_();
            offer.costCount = buf.readInt();
            offer.resultItem = buf.m_130277_();
            offer.resultCount = buf.readInt();
            offer.beforeText = buf.m_130277_();
            offer.afterText = buf.m_130277_();
            // All six fields of an offer are read before the cap check, which keeps the buffer
            // aligned when more than 128 offers arrive.
            if (values.size() < MAX_LIST_SIZE) {
                values.add(offer);
            }
        }
        return values;
    }

    /**
     * Every reader uses this to reject out-of-range counts before its loop runs. For example, -1
     * or 257 throws, while 0 to 256 pass.
     */
    private static int readCollectionSize(FriendlyByteBuf buf) {
        int size = buf.readInt();
        if (size < 0 || size > MAX_WIRE_COLLECTION_SIZE) {
            throw new IllegalArgumentException("Invalid NPC definition collection size: " + size);
        }
        return size;
    }
}
