/*
 * Sent to the server with a structure id. For a non-null sender, the handler calls
 * StructureLocator.markStructureVisited with that player and id.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.structure.StructureLocator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MarkGuideVisitedPacket {
    private final String structureId;

    public MarkGuideVisitedPacket(String structureId) {
        // A null id becomes an empty string so encode can write it. The empty id is still sent and
        // passed to markStructureVisited.
        this.structureId = structureId == null ? "" : structureId;
    }

    public static void encode(MarkGuideVisitedPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
    }

    public static MarkGuideVisitedPacket decode(FriendlyByteBuf buf) {
        return new MarkGuideVisitedPacket(buf.m_130277_());
    }

    public static void handle(MarkGuideVisitedPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                StructureLocator.markStructureVisited(player, packet.structureId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
