/*
 * Asks the server for the nearest structure of a given type and replies with a HintResultPacket.
 * On a hit, the handler first sends the structure as a guide target through StructureLocator, then
 * reports its id, direction key and horizontal distance. On a miss, it reports the requested type
 * with no direction and zero distance. The optional custom text is echoed back unchanged in both
 * replies.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.structure.StructureLocator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestHintPacket {
    private final String structureType;
    private final String customText;

    /**
     * Defaults the custom text to an empty string, so encode always has a string to write.
     */
    public RequestHintPacket(String structureType) {
        this(structureType, "");
    }

    public RequestHintPacket(String structureType, String customText) {
        this.structureType = structureType;
        this.customText = customText;
    }

    public static void encode(RequestHintPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureType);
        buf.m_130070_(packet.customText);
    }

    public static RequestHintPacket decode(FriendlyByteBuf buf) {
        // Argument order fixes the read order: structure type first, then custom text, as encode
        // writes them.
        return new RequestHintPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(RequestHintPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            StructureLocator.LocatedStructure result = StructureLocator.findNearestResult(player, packet.structureType);
            // No structure found: the reply carries false, an empty direction key and a distance
            // of 0.
            if (result == null) {
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new HintResultPacket(packet.structureType, false, "", 0, packet.customText)
                );
                return;
            }
            StructureLocator.sendGuideTarget(player, result.structureId(), result.pos());
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new HintResultPacket(
                            result.structureId(),
                            true,
                            StructureLocator.getDirectionKey(player, result.pos()),
                            StructureLocator.getHorizontalDistance(player, result.pos()),
                            packet.customText
                    )
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
