/*
 * Sends a list of structure ids to the client, which stores it in ClientStructureData. It then
 * refreshes the open screen if that screen is one of four structure-picking screens. The list is
 * written as an int count followed by each string, and decode reads the same layout back.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.client.guide.ClientStructureData;
import com.mivinor.mynpc.gui.KnownStructureTradeScreen;
import com.mivinor.mynpc.gui.SpawnStructureRuleScreen;
import com.mivinor.mynpc.gui.StructureScrollTradeScreen;
import com.mivinor.mynpc.gui.StructureSelectScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class StructureListPacket {
    private final List<String> structures;

    public StructureListPacket(List<String> structures) {
        this.structures = structures;
    }

    public static void encode(StructureListPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.structures.size());
        for (String structure : packet.structures) {
            buf.m_130070_(structure);
        }
    }

    public static StructureListPacket decode(FriendlyByteBuf buf) {
        // A count of zero or less gives an empty list, since the loop then never runs.
        int size = buf.readInt();
        ArrayList<String> structures = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            structures.add(buf.m_130277_());
        }
        return new StructureListPacket(structures);
    }

    public static void handle(StructureListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The data is stored first, whatever screen is open, so the refresh calls below come
            // only after the update.
            ClientStructureData.setStructures(packet.structures);
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            if (currentScreen instanceof StructureSelectScreen selectScreen) {
                selectScreen.refreshStructureList();
            } else if (currentScreen instanceof StructureScrollTradeScreen scrollTradeScreen) {
                scrollTradeScreen.refreshStructureList();
            } else if (currentScreen instanceof KnownStructureTradeScreen knownTradeScreen) {
                knownTradeScreen.refreshStructureList();
            } else if (currentScreen instanceof SpawnStructureRuleScreen ruleScreen) {
                ruleScreen.refreshStructureList();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
