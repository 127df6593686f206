/*
 * Checks the mod's network layer on a started host. Every packet type has to reproduce its own
 * bytes through encode and decode, the definition codec has to carry every NPCDefinition field,
 * and two server answers have to land in the client-side caches. The definition helper gives each
 * field a distinct value, so a codec that drops or swaps a field changes the bytes or fails an
 * equality check. assertRoundTrip encodes, decodes, requires that every byte was read, and then
 * compares the re-encoded bytes. The reload and structure-list tests go through the real handler
 * and read ClientNPCData and ClientStructureData afterwards.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mivinor.mynpc.client.guide.ClientNPCData;
import com.mivinor.mynpc.client.guide.ClientStructureData;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.config.json.NPCTradeOffer;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.*;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkTest extends HostTestBase {
    @BeforeAll
    static void startGame() {
        start();
    }

    /** Every field differs from its default and from its neighbours of the same type. */
    static NPCDefinition definition(String id) {
        // Every map has a single entry, so the byte comparison of a re-encoded definition cannot
        // depend on map iteration order.
        NPCDefinition d = new NPCDefinition();
        d.id = id; d.name = "Name " + id; d.spawnEggName = "Egg " + id; d.skin = "skin_" + id;
        d.sound = "a:ambient"; d.hurtSound = "a:hurt";
        d.knownStructures = List.of("k1", "k2"); d.chatLines = List.of("hello"); d.structureHintChance = 0.25;
        d.chatStructures = List.of("c1"); d.structureChatLines = Map.of("c1", "chat text");
        d.structureChatChances = Map.of("c1", 0.5); d.disabledLocateStructures = List.of("dl");
        d.structureLocateTexts = Map.of("l", "locate text"); d.structureLocateCostItems = Map.of("l", "minecraft:gold_ingot");
        d.structureLocateCostCounts = Map.of("l", 3);
        d.tradeCostItem = "minecraft:diamond"; d.tradeCostCount = 7; d.tradeResultItem = "minecraft:map";
        d.tradeStructures = List.of("t1"); d.disabledTradeStructures = List.of("dt");
        d.structureTradeCostItems = Map.of("t1", "minecraft:iron_ingot"); d.structureTradeCostCounts = Map.of("t1", 9);
        d.structureTradeResultItems = Map.of("t1", "minecraft:compass"); d.structureTradeBeforeTexts = Map.of("t1", "before");
        d.structureTradeAfterTexts = Map.of("t1", "after"); d.structureTradeWeights = Map.of("t1", 4);
        d.customTrades = List.of(new NPCTradeOffer("minecraft:apple", 2, "minecraft:bread", 3, "b", "a"));
        d.spawnStructure = "minecraft:igloo"; d.spawnStructures = List.of("s1", "s2");
        d.spawnStructureMinCounts = Map.of("s1", 2); d.spawnStructureMaxCounts = Map.of("s1", 6);
        d.spawnStructureChances = Map.of("s1", 0.75);
        d.spawnMinCount = 11; d.spawnMaxCount = 12; d.spawnChance = 0.125;
        d.randomKnownStructureMin = 13; d.randomKnownStructureMax = 14;
        return d;
    }

    static <P> byte[] encoded(P packet, BiConsumer<P, FriendlyByteBuf> encode) {
        // The unpooled buffer grows as needed, and getBytes then copies the bytes that were
        // written.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(packet, buf);
        return ByteBufUtil.getBytes(buf.unwrap());
    }

    static <P> void assertRoundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode) {
        // The packet's class name labels any failure message.
        String name = packet.getClass().getSimpleName();
        byte[] first = encoded(packet, encode);
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(first));
        P back = decode.apply(in);
        // Decoding has to consume exactly what encoding wrote. Bytes left over mean something was
        // written that the decoder never read.
        assertEquals(0, in.readableBytes(), name + " left bytes unread");
        // Comparing the re-encoded bytes instead of the objects checks every encoded field without
        // relying on equals in the packet classes.
        assertArrayEquals(first, encoded(back, encode), name);
    }

    @Test
    void all20PacketsRoundTrip() {
        NPCDefinition d = definition("npc_a");
        assertRoundTrip(new RequestLocatePacket("minecraft:igloo", "minecraft:emerald", 4), RequestLocatePacket::encode, RequestLocatePacket::decode);
        assertRoundTrip(new RequestHintPacket("minecraft:igloo", "hint text"), RequestHintPacket::encode, RequestHintPacket::decode);
        assertRoundTrip(new RequestTradePacket("minecraft:igloo", "minecraft:emerald", 5, "mynpc:teleport_scroll", 2, "after"),
                RequestTradePacket::encode, RequestTradePacket::decode);
        assertRoundTrip(new CloseNPCGuiPacket(42), CloseNPCGuiPacket::encode, CloseNPCGuiPacket::decode);
        assertRoundTrip(new RequestGuideTargetsPacket(), RequestGuideTargetsPacket::encode, RequestGuideTargetsPacket::decode);
        assertRoundTrip(new SaveGuideNotePacket("minecraft:igloo", "note"), SaveGuideNotePacket::encode, SaveGuideNotePacket::decode);
        assertRoundTrip(new MarkGuideVisitedPacket("minecraft:igloo"), MarkGuideVisitedPacket::encode, MarkGuideVisitedPacket::decode);
        assertRoundTrip(new RequestNPCListPacket(), RequestNPCListPacket::encode, RequestNPCListPacket::decode);
        // This packet carries a whole definition plus a second id string, so the definition codec
        // runs inside a packet.
        assertRoundTrip(new SaveNPCDefinitionPacket(d, "old_id"), SaveNPCDefinitionPacket::encode, SaveNPCDefinitionPacket::decode);
        assertRoundTrip(new DeleteNPCDefinitionPacket("npc_a"), DeleteNPCDefinitionPacket::encode, DeleteNPCDefinitionPacket::decode);
        assertRoundTrip(new RequestStructureListPacket(), RequestStructureListPacket::encode, RequestStructureListPacket::decode);
        // The GUI-opening packet is built from the same definition's fields, in the order its
        // constructor takes them, and ends with the custom trades.
        assertRoundTrip(new OpenNPCGuiPacket(42, d.id, d.name, d.knownStructures, d.chatLines, d.structureHintChance,
                d.chatStructures, d.structureChatLines, d.structureChatChances, d.disabledLocateStructures,
                d.structureLocateTexts, d.structureLocateCostItems, d.structureLocateCostCounts, d.tradeCostItem,
                d.tradeCostCount, d.tradeResultItem, d.tradeStructures, d.structureTradeCostItems, d.structureTradeCostCounts,
                d.structureTradeResultItems, d.structureTradeBeforeTexts, d.structureTradeAfterTexts, d.structureTradeWeights,
                d.customTrades), OpenNPCGuiPacket::encode, OpenNPCGuiPacket::decode);
        // The negative z value checks that signed coordinates survive the trip.
        assertRoundTrip(new LocateResultPacket("minecraft:igloo", true, 10, 64, -20), LocateResultPacket::encode, LocateResultPacket::decode);
        assertRoundTrip(new LocateMessagePacket("minecraft:igloo", "gui.mynpc.locate.not_enough_payment"),
                LocateMessagePacket::encode, LocateMessagePacket::decode);
        assertRoundTrip(new HintResultPacket("minecraft:igloo", true, "gui.mynpc.direction.north", 300, "hint"),
                HintResultPacket::encode, HintResultPacket::decode);
        assertRoundTrip(new TradeResultPacket("minecraft:igloo", "gui.mynpc.trade.not_found"), TradeResultPacket::encode, TradeResultPacket::decode);
        assertRoundTrip(new GuideTargetPacket("minecraft:igloo", 10, 64, -20, "note", true), GuideTargetPacket::encode, GuideTargetPacket::decode);
        // Two definitions with different ids test the boundary between list elements.
        assertRoundTrip(new NPCListPacket(List.of(d, definition("npc_b"))), NPCListPacket::encode, NPCListPacket::decode);
        assertRoundTrip(new StructureListPacket(List.of("minecraft:igloo", "minecraft:mansion")), StructureListPacket::encode, StructureListPacket::decode);
        assertRoundTrip(new ClearGuideTargetsPacket(), ClearGuideTargetsPacket::encode, ClearGuideTargetsPacket::decode);
    }

    @Test
    void definitionCodecCarriesEveryFieldCapsListsAndRejectsCorruptCounts() throws Exception {
        NPCDefinition d = definition("npc_a");
        d.chatLines = new ArrayList<>();
        // 200 chat lines is more than the 128 the decoded list is expected to keep.
        for (int i = 0; i < 200; i++) d.chatLines.add("line " + i);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        NPCDefinitionCodec.write(buf, d);
        NPCDefinition back = NPCDefinitionCodec.read(buf);

        // Only the first 128 lines come back, in their original order.
        assertEquals(d.chatLines.subList(0, 128), back.chatLines);
        // The full list is copied back onto the decoded definition so the reflective loop below
        // can compare every other field for equality.
        back.chatLines = d.chatLines;
        // getFields returns the public fields. customTrades is skipped here and checked member by
        // member after the loop.
        for (Field f : NPCDefinition.class.getFields())
            if (!f.getName().equals("customTrades")) assertEquals(f.get(d), f.get(back), f.getName());
        assertEquals(1, back.customTrades.size());
        NPCTradeOffer o = back.customTrades.get(0);
        // Packing both sides into lists gives one assertion over all six trade members, in
        // constructor order.
        assertEquals(List.of("minecraft:apple", 2, "minecraft:bread", 3, "b", "a"),
                List.of(o.costItem, o.costCount, o.resultItem, o.resultCount, o.beforeText, o.afterText));

        FriendlyByteBuf corrupt = new FriendlyByteBuf(Unpooled.buffer());
        // Six strings come first, then the int 1000 sits where read expects a count. read must
        // reject that count with IllegalArgumentException instead of trying to read 1000 entries.
        for (int i = 0; i < 6; i++) corrupt.m_130070_("x");
        corrupt.writeInt(1000);
        assertThrows(IllegalArgumentException.class, () -> NPCDefinitionCodec.read(corrupt));
    }

    @Test
    void reloadSendsTheSortedDefinitionsToThePlayer() throws Exception {
        Path types = gameDir.resolve("config/npc_types");
        // The files are written out of alphabetical order, so the assertion shows the client list
        // is sorted rather than kept in file order.
        for (String id : List.of("zoe", "mia", "abe", "kai"))
            Files.writeString(types.resolve(id + ".json"), "{ \"id\": \"" + id + "\", \"name\": \"Name " + id + "\" }");
        exec("/reload");
        // "npc" appears alongside the four ids written here.
        assertEquals(List.of("abe", "kai", "mia", "npc", "zoe"), ClientNPCData.getNPCs().stream().map(n -> n.id).toList());

        // A file removed since the last load drops out.
        Files.delete(types.resolve("abe.json"));
        // Reloading again shows that the client list is rebuilt rather than added to.
        exec("/reload");
        assertEquals(List.of("kai", "mia", "npc", "zoe"), ClientNPCData.getNPCs().stream().map(n -> n.id).toList());
    }

    @Test
    void structureListRequestAnswersTheSortedRegistryIds() {
        // The request goes out through the real handler. The expected answer is read straight from
        // the server's structure registry, turned into strings and sorted.
        NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
        List<String> expected = host.server().m_206579_().m_175515_(Registries.f_256944_).m_6566_().stream()
                .map(ResourceLocation::toString).sorted().toList();
        assertEquals(expected, ClientStructureData.getStructures());
    }
}
