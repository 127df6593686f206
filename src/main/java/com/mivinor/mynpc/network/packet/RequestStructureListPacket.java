/*
 * A client request for the structure ids the server knows. Decoding builds an empty instance, and
 * the handler replies to the sender with a StructureListPacket.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.network.NetworkHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Carries no data; the server answers with every id in its structure registry, sorted.
 */
public class RequestStructureListPacket {
    public static void encode(RequestStructureListPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestStructureListPacket decode(FriendlyByteBuf buf) {
        return new RequestStructureListPacket();
    }

    public static void handle(RequestStructureListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read on the network thread and captured for the queued work, which runs
        // later on the server thread. A null sender ends the work without a reply.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            List<String> structures = player.m_284548_().m_9598_().m_175515_(Registries.f_256944_).m_6566_().stream()
                    .map(ResourceLocation::toString)
                    .sorted()
                    .toList();
            // The list goes to this player alone.
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new StructureListPacket(structures));
        });
        ctx.get().setPacketHandled(true);
    }
}
