/*
 * Carries a structure id and a message key to the client. Both are handed to showLocateMessage if
 * the Screen in f_91080_ is an NPCScreen; with any other screen the message is discarded.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.gui.NPCScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class LocateMessagePacket {
    private final String structureId;
    private final String messageKey;

    public LocateMessagePacket(String structureId, String messageKey) {
        this.structureId = structureId;
        this.messageKey = messageKey;
    }

    public static void encode(LocateMessagePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
        buf.m_130070_(packet.messageKey);
    }

    /**
     * The two strings are read in the order encode wrote them, structure id first, since
     * constructor arguments are evaluated left to right.
     */
    public static LocateMessagePacket decode(FriendlyByteBuf buf) {
        return new LocateMessagePacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(LocateMessagePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof NPCScreen) {
                NPCScreen npc = (NPCScreen)screen;
                npc.showLocateMessage(packet.structureId, packet.messageKey);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
