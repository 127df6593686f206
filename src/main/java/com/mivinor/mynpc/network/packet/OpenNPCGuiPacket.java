/*
 * Carries everything an NPC screen needs to the client: the NPC's entity and ids, chat lines and
 * hint chances, per-structure chat, locate and trade settings, and custom trade offers. The
 * shorter constructors fill the fields they lack with empty lists and maps. They route either
 * through a 21-argument constructor or straight into the 24-argument one that sets every field.
 * encode writes the fields in one fixed order, and decode must read them in exactly that order,
 * since nothing in the stream marks where one field ends. handle then opens an NPCScreen built
 * from the decoded fields on the client's main thread.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.json.NPCTradeOffer;
import com.mivinor.mynpc.gui.NPCScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenNPCGuiPacket {
    private final int entityId;
    private final String npcId;
    private final String npcNameKey;
    /**
     * knownStructures and chatLines are written with inline count-prefixed loops in encode rather
     * than writeList. They still use the same layout: an int count followed by each string.
     */
    private final List<String> knownStructures;
    private final List<String> chatLines;
    /**
     * Sent as a raw double, and this class applies no range check to it.
     */
    private final double structureHintChance;
    /**
     * Structure ids for the chat feature; the two shortest constructors pass knownStructures in
     * its place.
     */
    private final List<String> chatStructures;
    private final Map<String, String> structureChatLines;
    private final Map<String, Double> structureChatChances;
    /**
     * This list and the three locate maps below are empty in every constructor that lacks their
     * parameters.
     */
    private final List<String> disabledLocateStructures;
    private final Map<String, String> structureLocateTexts;
    private final Map<String, String> structureLocateCostItems;
    private final Map<String, Integer> structureLocateCostCounts;
    /**
     * Default trade cost item, count and result item, sent as plain fields alongside the
     * per-structure trade maps.
     */
    private final String tradeCostItem;
    private final int tradeCostCount;
    private final String tradeResultItem;
    /**
     * Trade structure ids; the shortest constructor passes knownStructures here as well.
     */
    private final List<String> tradeStructures;
    private final Map<String, String> structureTradeCostItems;
    private final Map<String, Integer> structureTradeCostCounts;
    private final Map<String, String> structureTradeResultItems;
    /**
     * The before texts, after texts and weights can only be non-empty through the full 24-argument
     * constructor, because every other constructor passes Map.of() for them.
     */
    private final Map<String, String> structureTradeBeforeTexts;
    private final Map<String, String> structureTradeAfterTexts;
    private final Map<String, Integer> structureTradeWeights;
    /**
     * A null list is accepted by writeTradeOffers and sent as an empty one, so the receiver always
     * gets a list.
     */
    private final List<NPCTradeOffer> customTrades;

    /**
     * Shortest form: reuses knownStructures as both the chat and the trade structure list. It
     * leaves locate settings, per-structure trade maps and custom trades empty.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            String tradeCostItem, int tradeCostCount, String tradeResultItem) {
        this(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                knownStructures,
                structureChatLines,
                structureChatChances,
                List.of(),
                Map.of(),
                Map.of(),
                Map.of(),
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                knownStructures,
                Map.of(),
                Map.of(),
                Map.of(),
                List.of()
        );
    }

    /**
     * Adds per-structure trade settings; chat structures still default to knownStructures, and
     * locate settings and custom trades stay empty.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            String tradeCostItem, int tradeCostCount, String tradeResultItem,
            List<String> tradeStructures, Map<String, String> structureTradeCostItems,
            Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems) {
        this(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                knownStructures,
                structureChatLines,
                structureChatChances,
                List.of(),
                Map.of(),
                Map.of(),
                Map.of(),
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                tradeStructures,
                structureTradeCostItems,
                structureTradeCostCounts,
                structureTradeResultItems,
                List.of()
        );
    }

    /**
     * Like the previous form, but with an explicit chatStructures list instead of reusing
     * knownStructures.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            List<String> chatStructures,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            String tradeCostItem, int tradeCostCount, String tradeResultItem,
            List<String> tradeStructures, Map<String, String> structureTradeCostItems,
            Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems) {
        this(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                chatStructures,
                structureChatLines,
                structureChatChances,
                List.of(),
                Map.of(),
                Map.of(),
                Map.of(),
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                tradeStructures,
                structureTradeCostItems,
                structureTradeCostCounts,
                structureTradeResultItems,
                List.of()
        );
    }

    /**
     * Adds custom trades and, unlike the three shorter forms, delegates straight to the full
     * constructor. It passes empty locate settings and empty before texts, after texts and
     * weights.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            List<String> chatStructures,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            String tradeCostItem, int tradeCostCount, String tradeResultItem,
            List<String> tradeStructures, Map<String, String> structureTradeCostItems,
            Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems,
            List<NPCTradeOffer> customTrades) {
        this(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                chatStructures,
                structureChatLines,
                structureChatChances,
                List.of(),
                Map.of(),
                Map.of(),
                Map.of(),
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                tradeStructures,
                structureTradeCostItems,
                structureTradeCostCounts,
                structureTradeResultItems,
                Map.of(),
                Map.of(),
                Map.of(),
                customTrades
        );
    }

    /**
     * Adds the locate settings and delegates to the full constructor with empty before texts,
     * after texts and trade weights. The three shortest constructors all route through this one.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            List<String> chatStructures,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            List<String> disabledLocateStructures,
            Map<String, String> structureLocateTexts, Map<String, String> structureLocateCostItems,
            Map<String, Integer> structureLocateCostCounts,
            String tradeCostItem, int tradeCostCount, String tradeResultItem,
            List<String> tradeStructures, Map<String, String> structureTradeCostItems,
            Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems,
            List<NPCTradeOffer> customTrades) {
        this(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                chatStructures,
                structureChatLines,
                structureChatChances,
                disabledLocateStructures,
                structureLocateTexts,
                structureLocateCostItems,
                structureLocateCostCounts,
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                tradeStructures,
                structureTradeCostItems,
                structureTradeCostCounts,
                structureTradeResultItems,
                Map.of(),
                Map.of(),
                Map.of(),
                customTrades
        );
    }

    /**
     * The only constructor that assigns fields. It stores the given collection references as they
     * are, so List.of() and Map.of() defaults from other constructors stay immutable inside the
     * packet.
     */
    public OpenNPCGuiPacket(int entityId, String npcId, String npcNameKey,
            List<String> knownStructures, List<String> chatLines, double structureHintChance,
            List<String> chatStructures,
            Map<String, String> structureChatLines, Map<String, Double> structureChatChances,
            List<String> disabledLocateStructures,
            Map<String, String> structureLocateTexts, Map<String, String> structureLocateCostItems,
            Map<String, Integer> structureLocateCostCounts,
            String tradeCostItem, int tradeCostCount, String tradeResultItem,
            List<String> tradeStructures, Map<String, String> structureTradeCostItems,
            Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems,
            Map<String, String> structureTradeBeforeTexts, Map<String, String> structureTradeAfterTexts,
            Map<String, Integer> structureTradeWeights, List<NPCTradeOffer> customTrades) {
        this.entityId = entityId;
        this.npcId = npcId;
        this.npcNameKey = npcNameKey;
        this.knownStructures = knownStructures;
        this.chatLines = chatLines;
        this.structureHintChance = structureHintChance;
        this.chatStructures = chatStructures;
        this.structureChatLines = structureChatLines;
        this.structureChatChances = structureChatChances;
        this.disabledLocateStructures = disabledLocateStructures;
        this.structureLocateTexts = structureLocateTexts;
        this.structureLocateCostItems = structureLocateCostItems;
        this.structureLocateCostCounts = structureLocateCostCounts;
        this.tradeCostItem = tradeCostItem;
        this.tradeCostCount = tradeCostCount;
        this.tradeResultItem = tradeResultItem;
        this.tradeStructures = tradeStructures;
        this.structureTradeCostItems = structureTradeCostItems;
        this.structureTradeCostCounts = structureTradeCostCounts;
        this.structureTradeResultItems = structureTradeResultItems;
        this.structureTradeBeforeTexts = structureTradeBeforeTexts;
        this.structureTradeAfterTexts = structureTradeAfterTexts;
        this.structureTradeWeights = structureTradeWeights;
        this.customTrades = customTrades;
    }

    /**
     * Writes the fields in the order decode reads them. Any field added, removed or reordered here
     * must change in decode at the same time, or every later value is read from the wrong bytes.
     */
    public static void encode(OpenNPCGuiPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130070_(packet.npcId);
        buf.m_130070_(packet.npcNameKey);
        // Each list is an int count followed by its strings; with two entries in knownStructures,
        // this is a count of 2 and then two strings.
        buf.writeInt(packet.knownStructures.size());
        for (String s : packet.knownStructures) {
            buf.m_130070_(s);
        }
        buf.writeInt(packet.chatLines.size());
        for (String line : packet.chatLines) {
            buf.m_130070_(line);
        }
        buf.writeDouble(packet.structureHintChance);
        writeList(buf, packet.chatStructures);
        // Map entries are written as key then value, in the map's own iteration order. decode puts
        // them into a HashMap, so entry order carries no meaning.
        buf.writeInt(packet.structureChatLines.size());
        packet.structureChatLines.forEach((key, value) -> {
            buf.m_130070_(key);
            buf.m_130070_(value);
        });
        // Chances travel as doubles, so a value like 0.25 arrives unchanged.
        buf.writeInt(packet.structureChatChances.size());
        packet.structureChatChances.forEach((key, value) -> {
            buf.m_130070_(key);
            buf.writeDouble(value);
        });
        writeList(buf, packet.disabledLocateStructures);
        writeStringMap(buf, packet.structureLocateTexts);
        writeStringMap(buf, packet.structureLocateCostItems);
        writeIntMap(buf, packet.structureLocateCostCounts);
        buf.m_130070_(packet.tradeCostItem);
        buf.writeInt(packet.tradeCostCount);
        buf.m_130070_(packet.tradeResultItem);
        writeList(buf, packet.tradeStructures);
        writeStringMap(buf, packet.structureTradeCostItems);
        writeIntMap(buf, packet.structureTradeCostCounts);
        writeStringMap(buf, packet.structureTradeResultItems);
        writeStringMap(buf, packet.structureTradeBeforeTexts);
        writeStringMap(buf, packet.structureTradeAfterTexts);
        writeIntMap(buf, packet.structureTradeWeights);
        // Custom trades go last, so any field added after them must also be read after
        // readTradeOffers.
        writeTradeOffers(buf, packet.customTrades);
    }

    /**
     * Rebuilds the packet by reading in encode's order and always calls the full constructor. The
     * receiver therefore gets every field even when the sender used a shorter constructor.
     */
    public static OpenNPCGuiPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String npcId = buf.m_130277_();
        String npcNameKey = buf.m_130277_();
        // knownStructures and chatLines are read with inline loops that follow the same layout as
        // readList.
        int size = buf.readInt();
        // Decoded lists and maps are new ArrayList and HashMap instances, so on the receiving side
        // they are mutable even where the sender used immutable defaults.
        List<String> knownStructures = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            knownStructures.add(buf.m_130277_());
        }
        int chatSize = buf.readInt();
        List<String> chatLines = new ArrayList<>();
        for (int i = 0; i < chatSize; i++) {
            chatLines.add(buf.m_130277_());
        }
        double structureHintChance = buf.readDouble();
        List<String> chatStructures = readList(buf);
        int textMapSize = buf.readInt();
        Map<String, String> structureChatLines = new HashMap<>();
        for (int i = 0; i < textMapSize; i++) {
            // Java evaluates arguments left to right, so the first read is the key and the second
            // is the value, matching encode's key-then-value order.
            structureChatLines.put(buf.m_130277_(), buf.m_130277_());
        }
        int chanceMapSize = buf.readInt();
        Map<String, Double> structureChatChances = new HashMap<>();
        for (int i = 0; i < chanceMapSize; i++) {
            structureChatChances.put(buf.m_130277_(), buf.readDouble());
        }
        List<String> disabledLocateStructures = readList(buf);
        Map<String, String> structureLocateTexts = readStringMap(buf);
        Map<String, String> structureLocateCostItems = readStringMap(buf);
        Map<String, Integer> structureLocateCostCounts = readIntMap(buf);
        String tradeCostItem = buf.m_130277_();
        int tradeCostCount = buf.readInt();
        String tradeResultItem = buf.m_130277_();
        List<String> tradeStructures = readList(buf);
        Map<String, String> structureTradeCostItems = readStringMap(buf);
        Map<String, Integer> structureTradeCostCounts = readIntMap(buf);
        Map<String, String> structureTradeResultItems = readStringMap(buf);
        Map<String, String> structureTradeBeforeTexts = readStringMap(buf);
        Map<String, String> structureTradeAfterTexts = readStringMap(buf);
        Map<String, Integer> structureTradeWeights = readIntMap(buf);
        List<NPCTradeOffer> customTrades = readTradeOffers(buf);
        return new OpenNPCGuiPacket(
                entityId,
                npcId,
                npcNameKey,
                knownStructures,
                chatLines,
                structureHintChance,
                chatStructures,
                structureChatLines,
                structureChatChances,
                disabledLocateStructures,
                structureLocateTexts,
                structureLocateCostItems,
                structureLocateCostCounts,
                tradeCostItem,
                tradeCostCount,
                tradeResultItem,
                tradeStructures,
                structureTradeCostItems,
                structureTradeCostCounts,
                structureTradeResultItems,
                structureTradeBeforeTexts,
                structureTradeAfterTexts,
                structureTradeWeights,
                customTrades
        );
    }

    /**
     * Defers opening the screen to the main thread with enqueueWork. Every field is passed to
     * NPCScreen in the same order as the full constructor's parameters.
     */
    public static void handle(OpenNPCGuiPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> Minecraft.m_91087_().m_91152_(new NPCScreen(
                packet.entityId,
                packet.npcId,
                packet.npcNameKey,
                packet.knownStructures,
                packet.chatLines,
                packet.structureHintChance,
                packet.chatStructures,
                packet.structureChatLines,
                packet.structureChatChances,
                packet.disabledLocateStructures,
                packet.structureLocateTexts,
                packet.structureLocateCostItems,
                packet.structureLocateCostCounts,
                packet.tradeCostItem,
                packet.tradeCostCount,
                packet.tradeResultItem,
                packet.tradeStructures,
                packet.structureTradeCostItems,
                packet.structureTradeCostCounts,
                packet.structureTradeResultItems,
                packet.structureTradeBeforeTexts,
                packet.structureTradeAfterTexts,
                packet.structureTradeWeights,
                packet.customTrades
        )));
        // Marks the packet handled right away; the screen opens later, when the queued work runs.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Shared list layout: an int count, then each string in list order; readList reverses it.
     */
    private static void writeList(FriendlyByteBuf buf, List<String> values) {
        buf.writeInt(values.size());
        for (String value : values) {
            buf.m_130070_(value);
        }
    }

    /**
     * Reads exactly the count written first; a count of 0 yields an empty ArrayList.
     */
    private static List<String> readList(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            values.add(buf.m_130277_());
        }
        return values;
    }

    /**
     * Writes the entry count, then each key followed by its value, in the map's iteration order.
     */
    private static void writeStringMap(FriendlyByteBuf buf, Map<String, String> values) {
        buf.writeInt(values.size());
        values.forEach((key, value) -> {
            buf.m_130070_(key);
            buf.m_130070_(value);
        });
    }

    /**
     * Reads the key and then the value for each entry. A repeated key would overwrite the earlier
     * entry, though a map sent by writeStringMap has no repeats.
     */
    private static Map<String, String> readStringMap(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < size; i++) {
            values.put(buf.m_130277_(), buf.m_130277_());
        }
        return values;
    }

    /**
     * Same layout as writeStringMap, but with an int value after each key.
     */
    private static void writeIntMap(FriendlyByteBuf buf, Map<String, Integer> values) {
        buf.writeInt(values.size());
        values.forEach((key, value) -> {
            buf.m_130070_(key);
            buf.writeInt(value);
        });
    }

    /**
     * Counterpart of writeIntMap: a count, then a key and an int for each entry, collected into a
     * new HashMap.
     */
    private static Map<String, Integer> readIntMap(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, Integer> values = new HashMap<>();
        for (int i = 0; i < size; i++) {
            values.put(buf.m_130277_(), buf.readInt());
        }
        return values;
    }

    /**
     * Each offer is six values in a fixed order: cost item, cost count, result item, result count,
     * before text, after text. A null list is written as a count of 0.
     */
    private static void writeTradeOffers(FriendlyByteBuf buf, List<NPCTradeOffer> values) {
        if (values == null) {
            buf.writeInt(0);
            return;
        }
        buf.writeInt(values.size());
        for (NPCTradeOffer offer : values) {
            buf.m_130070_(offer.costItem);
            buf.writeInt(offer.costCount);
            buf.m_130070_(offer.resultItem);
            buf.writeInt(offer.resultCount);
            // Null texts are sent as empty strings, so after a round trip a missing text arrives
            // as an empty string rather than null.
            buf.m_130070_(offer.beforeText == null ? "" : offer.beforeText);
            buf.m_130070_(offer.afterText == null ? "" : offer.afterText);
        }
    }

    /**
     * Builds a new NPCTradeOffer for each entry and sets its fields in the same six-value order
     * that writeTradeOffers uses.
     */
    private static List<NPCTradeOffer> readTradeOffers(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<NPCTradeOffer> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            NPCTradeOffer offer = new NPCTradeOffer();
            offer.costItem = buf.m_130277_();
            offer.costCount = buf.readInt();
            offer.resultItem = buf.m_130277_();
            offer.resultCount = buf.readInt();
            offer.beforeText = buf.m_130277_();
            offer.afterText = buf.m_130277_();
            values.add(offer);
        }
        return values;
    }
}
