/*
 * Sent with an entity id. On receipt, the handler looks that id up through the sending player's
 * m_9236_ and, if the result is a CustomNPCEntity, calls unfreezeFromInteraction on it.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.entity.CustomNPCEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class CloseNPCGuiPacket {
    private final int entityId;

    public CloseNPCGuiPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(CloseNPCGuiPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
    }

    public static CloseNPCGuiPacket decode(FriendlyByteBuf buf) {
        return new CloseNPCGuiPacket(buf.readInt());
    }

    public static void handle(CloseNPCGuiPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before enqueueWork. When it is null, the queued task does nothing.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            Entity entity = player.m_9236_().m_6815_(packet.entityId);
            // An id that matches nothing, or matches an entity that is not a CustomNPCEntity, is
            // ignored.
            if (entity instanceof CustomNPCEntity) {
                CustomNPCEntity npc = (CustomNPCEntity)entity;
                npc.unfreezeFromInteraction();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
