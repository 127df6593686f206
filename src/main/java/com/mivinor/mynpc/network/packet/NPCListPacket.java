/*
 * Carries the full list of NPC definitions to the client. encode writes a count and then each
 * definition through NPCDefinitionCodec, and decode reads the same count back. handle stores the
 * list in ClientNPCData on the main thread and refreshes an open NPCManagerScreen.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.client.guide.ClientNPCData;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.gui.NPCManagerScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NPCListPacket {
    private final List<NPCDefinition> definitions;

    public NPCListPacket(List<NPCDefinition> definitions) {
        this.definitions = definitions;
    }

    public static void encode(NPCListPacket packet, FriendlyByteBuf buf) {
        // The count prefix tells decode how many codec reads to make, so an empty list is sent as
        // just a zero.
        buf.writeInt(packet.definitions.size());
        for (NPCDefinition def : packet.definitions) {
            NPCDefinitionCodec.write(buf, def);
        }
    }

    public static NPCListPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<NPCDefinition> definitions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            definitions.add(NPCDefinitionCodec.read(buf));
        }
        return new NPCListPacket(definitions);
    }

    public static void handle(NPCListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The list is stored before the refresh below, so the screen refreshes only once the
            // new list is in place.
            ClientNPCData.setNPCs(packet.definitions);
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            if (currentScreen instanceof NPCManagerScreen screen) {
                screen.refreshNPCList();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
