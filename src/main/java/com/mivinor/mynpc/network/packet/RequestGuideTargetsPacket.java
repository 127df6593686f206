/*
 * Asks the server to resend the player's guide targets; the packet itself carries no data. The
 * server handler sends a ClearGuideTargetsPacket, then one GuideTargetPacket for each structure in
 * the player's known-structures record.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.structure.StructureLocator;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestGuideTargetsPacket {
    /**
     * No fields, so encode writes nothing and decode just builds a new instance.
     */
    public static void encode(RequestGuideTargetsPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestGuideTargetsPacket decode(FriendlyByteBuf buf) {
        return new RequestGuideTargetsPacket();
    }

    public static void handle(RequestGuideTargetsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Read before the work is queued; if there is no sending player, the queued work returns
        // without sending anything.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Sent before the loop, so the player gets it ahead of every target from this request.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ClearGuideTargetsPacket()
            );
            CompoundTag known = StructureLocator.getKnownStructures(player);
            // Each key of the known-structures tag is a structure id. Its tag holds x, y, z, note
            // and visited entries, which are copied into one GuideTargetPacket.
            for (String structureId : known.m_128431_()) {
                CompoundTag record = known.m_128469_(structureId);
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new GuideTargetPacket(
                                structureId,
                                record.m_128451_("x"),
                                record.m_128451_("y"),
                                record.m_128451_("z"),
                                record.m_128461_("note"),
                                record.m_128471_("visited")
                        )
                );
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
