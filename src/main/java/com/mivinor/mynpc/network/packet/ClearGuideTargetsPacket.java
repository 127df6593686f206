/*
 * Carries no data. When received, it clears the guide targets stored in ClientGuideData. If the
 * Screen held in f_91080_ is a StructureGuideScreen, it also refreshes that screen so it shows the
 * emptied data.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.gui.StructureGuideScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ClearGuideTargetsPacket {
    /**
     * Writes nothing, so decode reads nothing and builds a fresh empty packet.
     */
    public static void encode(ClearGuideTargetsPacket packet, FriendlyByteBuf buf) {
    }

    public static ClearGuideTargetsPacket decode(FriendlyByteBuf buf) {
        return new ClearGuideTargetsPacket();
    }

    public static void handle(ClearGuideTargetsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientGuideData.clearTargets();
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen instanceof StructureGuideScreen) {
                StructureGuideScreen guide = (StructureGuideScreen)screen;
                guide.refresh();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
