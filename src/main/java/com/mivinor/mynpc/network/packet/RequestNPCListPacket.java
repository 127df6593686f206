/*
 * Lets a client ask for the NPC definitions: the packet has no payload, and the server answers the
 * sender alone with an NPCListPacket holding every registered definition sorted by id.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.network.NetworkHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestNPCListPacket {
    /**
     * Nothing to write, so decode reads nothing and builds a fresh packet.
     */
    public static void encode(RequestNPCListPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestNPCListPacket decode(FriendlyByteBuf buf) {
        return new RequestNPCListPacket();
    }

    public static void handle(RequestNPCListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Sorts a copy, so the order of NPCRegistry.all() itself is left as it is.
            ArrayList<NPCDefinition> definitions = new ArrayList<>(NPCRegistry.all());
            definitions.sort(Comparator.comparing(definition -> definition.id));
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new NPCListPacket(definitions));
        });
        ctx.get().setPacketHandled(true);
    }
}
