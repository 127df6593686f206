/*
 * Carries the result of a structure lookup (id, found flag and x, y, z) to the client. It is
 * passed to showResult when an NPCScreen is in f_91080_ and is ignored otherwise.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.gui.NPCScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class LocateResultPacket {
    private final String structureId;
    private final boolean found;
    private final int x;
    private final int y;
    private final int z;

    /**
     * Coordinates are encoded even when found is false, so every packet has the same fixed layout.
     */
    public LocateResultPacket(String structureId, boolean found, int x, int y, int z) {
        this.structureId = structureId;
        this.found = found;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The layout is a string, a boolean, then three ints in x, y, z order, and decode matches it
     * field for field.
     */
    public static void encode(LocateResultPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
        buf.writeBoolean(packet.found);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
        buf.writeInt(packet.z);
    }

    public static LocateResultPacket decode(FriendlyByteBuf buf) {
        return new LocateResultPacket(buf.m_130277_(), buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(LocateResultPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof NPCScreen) {
                NPCScreen npc = (NPCScreen)screen;
                npc.showResult(packet.structureId, packet.found, packet.x, packet.y, packet.z);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
