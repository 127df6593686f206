/*
 * Sends a player's note for a structure to the server, which stores it with
 * StructureLocator.setStructureNote unless the player is missing or the structure id is blank. The
 * note is passed on as received, and both strings are encoded and decoded in the same order.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.structure.StructureLocator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SaveGuideNotePacket {
    private final String structureId;
    private final String note;

    public SaveGuideNotePacket(String structureId, String note) {
        this.structureId = structureId;
        this.note = note;
    }

    public static void encode(SaveGuideNotePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
        buf.m_130070_(packet.note);
    }

    public static SaveGuideNotePacket decode(FriendlyByteBuf buf) {
        return new SaveGuideNotePacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(SaveGuideNotePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // A blank id is dropped here, so setStructureNote never receives one from this packet.
            if (player == null || packet.structureId == null || packet.structureId.isBlank()) {
                return;
            }
            StructureLocator.setStructureNote(player, packet.structureId, packet.note);
        });
        ctx.get().setPacketHandled(true);
    }
}
