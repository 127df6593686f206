/*
 * Asks the server to delete one NPC definition by id. The id is passed through
 * NPCDefinitionSanitizer, the matching JSON file in the config directory's npc_types folder is
 * deleted, and the entry is removed from NPCRegistry. The remaining definitions are then sent back
 * to the same player in an NPCListPacket, sorted by id.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.NPCDefinitionSanitizer;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class DeleteNPCDefinitionPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String npcId;

    public DeleteNPCDefinitionPacket(String npcId) {
        this.npcId = npcId;
    }

    public static void encode(DeleteNPCDefinitionPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.npcId);
    }

    public static DeleteNPCDefinitionPacket decode(FriendlyByteBuf buf) {
        return new DeleteNPCDefinitionPacket(buf.m_130277_());
    }

    public static void handle(DeleteNPCDefinitionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // A null sender, or one for whom m_20310_(2) is false, changes nothing and gets no
            // reply.
            if (player != null && player.m_20310_(2)) {
                try {
                    // The sanitized id, not the raw one, builds both the file name and the
                    // registry key; an id that sanitizes to guard maps to npc_types/guard.json.
                    String safeId = NPCDefinitionSanitizer.sanitizeNpcId(packet.npcId);
                    Path file = FMLPaths.CONFIGDIR.get().resolve("npc_types").resolve(safeId + ".json");
                    // deleteIfExists treats a missing file as no error, so registry removal and
                    // the reply still happen.
                    Files.deleteIfExists(file);
                    NPCRegistry.remove(safeId);
                    ArrayList<NPCDefinition> definitions = new ArrayList<>(NPCRegistry.all());
                    definitions.sort(Comparator.comparing(definition -> definition.id));
                    NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new NPCListPacket(definitions));
                }
                catch (Exception exception) {
                    LOGGER.warn("Failed to delete NPC definition {}", packet.npcId, exception);
                }
                return;
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
