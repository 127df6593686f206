/*
 * Carries one guide target (structure id, x, y, z, note and visited flag) to the client. There,
 * handle adds it to ClientGuideData and refreshes the StructureGuideScreen in f_91080_ if one is
 * there.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.gui.StructureGuideScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GuideTargetPacket {
    private final String structureId;
    private final int x;
    private final int y;
    private final int z;
    private final String note;
    private final boolean visited;

    /**
     * Targets built with this constructor are sent as not visited.
     */
    public GuideTargetPacket(String structureId, int x, int y, int z, String note) {
        this(structureId, x, y, z, note, false);
    }

    public GuideTargetPacket(String structureId, int x, int y, int z, String note, boolean visited) {
        this.structureId = structureId;
        this.x = x;
        this.y = y;
        this.z = z;
        // A null note becomes an empty string, so encode always has a string to write.
        this.note = note == null ? "" : note;
        this.visited = visited;
    }

    /**
     * Field order here must match decode exactly: structure id, three ints, note, then the visited
     * boolean.
     */
    public static void encode(GuideTargetPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureId);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
        buf.writeInt(packet.z);
        buf.m_130070_(packet.note);
        buf.writeBoolean(packet.visited);
    }

    public static GuideTargetPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow the order encode wrote
        // them.
        return new GuideTargetPacket(buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readInt(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(GuideTargetPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientGuideData.addTarget(packet.structureId, packet.x, packet.y, packet.z, packet.note, packet.visited);
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof StructureGuideScreen) {
                StructureGuideScreen guide = (StructureGuideScreen)screen;
                guide.refresh();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
