/*
 * Carries a hint result (structure id, found flag, direction key, distance and custom text) to the
 * client. It is passed to showHintResult when the Screen in f_91080_ is an NPCScreen; otherwise
 * the packet is dropped.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.gui.NPCScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class HintResultPacket {
    private final String structureId;
    private final boolean found;
    private final String directionKey;
    private final int distance;
    private final String customText;

    public HintResultPacket(String structureId, boolean found, String directionKey, int distance, String customText) {
        this.structureId = structureId;
        this.found = found;
        this.directionKey = directionKey;
        this.distance = distance;
        this.customText = customText;
    }

    /**
     * The order written here (string, boolean, string, int, string) is the order decode reads
     * back. Changing one side without the other misreads every later field.
     */
    public static void encode(HintResultPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
        buf.writeBoolean(packet.found);
        buf.m_130070_(packet.directionKey);
        buf.writeInt(packet.distance);
        buf.m_130070_(packet.customText);
    }

    public static HintResultPacket decode(FriendlyByteBuf buf) {
        return new HintResultPacket(buf.m_130277_(), buf.readBoolean(), buf.m_130277_(), buf.readInt(), buf.m_130277_());
    }

    public static void handle(HintResultPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The screen is read inside the queued task, so the check sees whatever screen is set when
        // the task runs.
        ctx.get().enqueueWork(() -> {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof NPCScreen) {
                NPCScreen npc = (NPCScreen)screen;
                npc.showHintResult(packet.structureId, packet.found, packet.directionKey, packet.distance, packet.customText);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
