/*
 * Opens the mod's single Forge SimpleChannel and registers each packet type on it with an index,
 * its encode and decode functions, its handler and an allowed direction. Callers send through
 * INSTANCE once register() has run. Ids come from the order of registration, so client and server
 * must run the same register() for an id to mean the same type at both ends. Packets the client
 * sends are listed first, then the server's replies, then one packet that may travel either way.
 */
package com.mivinor.mynpc.network;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.network.packet.ClearGuideTargetsPacket;
import com.mivinor.mynpc.network.packet.CloseNPCGuiPacket;
import com.mivinor.mynpc.network.packet.DeleteNPCDefinitionPacket;
import com.mivinor.mynpc.network.packet.GuideTargetPacket;
import com.mivinor.mynpc.network.packet.HintResultPacket;
import com.mivinor.mynpc.network.packet.LocateMessagePacket;
import com.mivinor.mynpc.network.packet.LocateResultPacket;
import com.mivinor.mynpc.network.packet.MarkGuideVisitedPacket;
import com.mivinor.mynpc.network.packet.NPCListPacket;
import com.mivinor.mynpc.network.packet.OpenNPCGuiPacket;
import com.mivinor.mynpc.network.packet.RequestGuideTargetsPacket;
import com.mivinor.mynpc.network.packet.RequestHintPacket;
import com.mivinor.mynpc.network.packet.RequestLocatePacket;
import com.mivinor.mynpc.network.packet.RequestNPCListPacket;
import com.mivinor.mynpc.network.packet.RequestStructureListPacket;
import com.mivinor.mynpc.network.packet.RequestTradePacket;
import com.mivinor.mynpc.network.packet.SaveGuideNotePacket;
import com.mivinor.mynpc.network.packet.SaveNPCDefinitionPacket;
import com.mivinor.mynpc.network.packet.StructureListPacket;
import com.mivinor.mynpc.network.packet.TradeResultPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named "<mod id>:main". Both acceptance checks compare the peer's reported
     * version string with "1" exactly, so a peer with any other value for this channel fails the
     * handshake. Raising PROTOCOL_VERSION is what keeps an incompatible packet layout from
     * connecting.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MyNPC.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Holds only static members and is never instantiated.
     */
    private NetworkHandler() { }

    /**
     * Ids follow the order below, so client and server must register the same list.
     * ClearGuideTargetsPacket has no direction: the server sends it and the guide screen sends it
     * too.
     */
    public static void register() {
        // Post-increment gives 0 to the first call and 19 to the last. The eleven client-to-server
        // packets take 0 to 10, the eight replies take 11 to 18, and ClearGuideTargetsPacket takes
        // 19. Inserting a packet in the middle shifts every later id.
        int id = 0;
        // With a direction present, Forge rejects a message that arrives the other way, so a
        // server-bound message reaching a client is dropped rather than handled.
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        INSTANCE.registerMessage(id++, RequestLocatePacket.class, RequestLocatePacket::encode, RequestLocatePacket::decode, RequestLocatePacket::handle, toServer);
        INSTANCE.registerMessage(id++, RequestHintPacket.class, RequestHintPacket::encode, RequestHintPacket::decode, RequestHintPacket::handle, toServer);
        INSTANCE.registerMessage(id++, RequestTradePacket.class, RequestTradePacket::encode, RequestTradePacket::decode, RequestTradePacket::handle, toServer);
        INSTANCE.registerMessage(id++, CloseNPCGuiPacket.class, CloseNPCGuiPacket::encode, CloseNPCGuiPacket::decode, CloseNPCGuiPacket::handle, toServer);
        INSTANCE.registerMessage(id++, RequestGuideTargetsPacket.class, RequestGuideTargetsPacket::encode, RequestGuideTargetsPacket::decode, RequestGuideTargetsPacket::handle, toServer);
        INSTANCE.registerMessage(id++, SaveGuideNotePacket.class, SaveGuideNotePacket::encode, SaveGuideNotePacket::decode, SaveGuideNotePacket::handle, toServer);
        INSTANCE.registerMessage(id++, MarkGuideVisitedPacket.class, MarkGuideVisitedPacket::encode, MarkGuideVisitedPacket::decode, MarkGuideVisitedPacket::handle, toServer);
        INSTANCE.registerMessage(id++, RequestNPCListPacket.class, RequestNPCListPacket::encode, RequestNPCListPacket::decode, RequestNPCListPacket::handle, toServer);
        INSTANCE.registerMessage(id++, SaveNPCDefinitionPacket.class, SaveNPCDefinitionPacket::encode, SaveNPCDefinitionPacket::decode, SaveNPCDefinitionPacket::handle, toServer);
        INSTANCE.registerMessage(id++, DeleteNPCDefinitionPacket.class, DeleteNPCDefinitionPacket::encode, DeleteNPCDefinitionPacket::decode, DeleteNPCDefinitionPacket::handle, toServer);
        INSTANCE.registerMessage(id++, RequestStructureListPacket.class, RequestStructureListPacket::encode, RequestStructureListPacket::decode, RequestStructureListPacket::handle, toServer);
        INSTANCE.registerMessage(id++, OpenNPCGuiPacket.class, OpenNPCGuiPacket::encode, OpenNPCGuiPacket::decode, OpenNPCGuiPacket::handle, toClient);
        INSTANCE.registerMessage(id++, LocateResultPacket.class, LocateResultPacket::encode, LocateResultPacket::decode, LocateResultPacket::handle, toClient);
        INSTANCE.registerMessage(id++, LocateMessagePacket.class, LocateMessagePacket::encode, LocateMessagePacket::decode, LocateMessagePacket::handle, toClient);
        INSTANCE.registerMessage(id++, HintResultPacket.class, HintResultPacket::encode, HintResultPacket::decode, HintResultPacket::handle, toClient);
        INSTANCE.registerMessage(id++, TradeResultPacket.class, TradeResultPacket::encode, TradeResultPacket::decode, TradeResultPacket::handle, toClient);
        INSTANCE.registerMessage(id++, GuideTargetPacket.class, GuideTargetPacket::encode, GuideTargetPacket::decode, GuideTargetPacket::handle, toClient);
        INSTANCE.registerMessage(id++, NPCListPacket.class, NPCListPacket::encode, NPCListPacket::decode, NPCListPacket::handle, toClient);
        INSTANCE.registerMessage(id++, StructureListPacket.class, StructureListPacket::encode, StructureListPacket::decode, StructureListPacket::handle, toClient);
        // Optional.empty skips the direction check, so this handler runs on whichever side
        // receives the packet and has to cope with both.
        INSTANCE.registerMessage(id++, ClearGuideTargetsPacket.class, ClearGuideTargetsPacket::encode, ClearGuideTargetsPacket::decode, ClearGuideTargetsPacket::handle, Optional.empty());
    }
}
