/*
 * Carries the outcome of a trade back to the client as a structure id and a result key, and shows
 * it through NPCScreen.showTradeResult when an NPCScreen is open; with any other screen, or none,
 * the result is dropped.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.gui.NPCScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TradeResultPacket {
    private final String structureId;
    private final String resultKey;

    public TradeResultPacket(String structureId, String resultKey) {
        // Empty for successful custom trades, the located structure's id for successful structure
        // trades, and the requested structure type on failures.
        this.structureId = structureId;
        this.resultKey = resultKey;
    }

    public static void encode(TradeResultPacket packet, FriendlyByteBuf buf) {
        // The two strings are written in the order decode reads them.
        buf.m_130070_(packet.structureId);
        buf.m_130070_(packet.resultKey);
    }

    public static TradeResultPacket decode(FriendlyByteBuf buf) {
        return new TradeResultPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(TradeResultPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Screen currentScreen = Minecraft.m_91087_().f_91080_;
            if (currentScreen instanceof NPCScreen npcScreen) {
                npcScreen.showTradeResult(packet.structureId, packet.resultKey);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
