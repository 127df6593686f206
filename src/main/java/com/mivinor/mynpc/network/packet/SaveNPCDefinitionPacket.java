/*
 * Lets a player who passes m_20310_(2) save an NPC definition on the server, possibly under a new
 * id. save sanitizes the definition and writes it as pretty-printed JSON into the config folder's
 * npc_types directory. On a rename it also drops the old id's registry entry and file, and then it
 * reads the new file through NPCLoader. Only after a successful save does the handler move loaded
 * entities from the old id to the new one, refresh the names of entities with the new id, and send
 * the updated list to every online player.
 */
package com.mivinor.mynpc.network.packet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivinor.mynpc.config.NPCDefinitionSanitizer;
import com.mivinor.mynpc.config.NPCLoader;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class SaveNPCDefinitionPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final NPCDefinition definition;
    /**
     * The id the definition had before editing; empty, or equal to the new id, means no rename.
     */
    private final String previousId;

    public SaveNPCDefinitionPacket(NPCDefinition definition) {
        // Without an explicit previous id the current id is used, so no rename happens.
        this(definition, definition == null ? "" : definition.id);
    }

    public SaveNPCDefinitionPacket(NPCDefinition definition, String previousId) {
        this.definition = definition;
        this.previousId = previousId == null ? "" : previousId;
    }

    public static void encode(SaveNPCDefinitionPacket packet, FriendlyByteBuf buf) {
        // The definition goes through NPCDefinitionCodec and previousId follows it; decode reads
        // them in the same order.
        NPCDefinitionCodec.write(buf, packet.definition);
        buf.m_130070_(packet.previousId);
    }

    public static SaveNPCDefinitionPacket decode(FriendlyByteBuf buf) {
        NPCDefinition definition = NPCDefinitionCodec.read(buf);
        return new SaveNPCDefinitionPacket(definition, buf.m_130277_());
    }

    public static void handle(SaveNPCDefinitionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) {
                return;
            }
            if (!save(packet.definition, packet.previousId)) {
                return;
            }
            // Renaming comes before refreshing, so entities just moved to the new id are refreshed
            // as well.
            if (!packet.previousId.isBlank() && !packet.previousId.equals(packet.definition.id)) {
                renameLoadedEntities(player.m_20194_(), packet.previousId, packet.definition.id);
            }
            refreshLoadedEntities(player.m_20194_(), packet.definition.id);
            sendListToAll(player.m_20194_());
        });
        ctx.get().setPacketHandled(true);
    }

    // The old file and entry go only once the new file is written; false when saving failed.
    private static boolean save(NPCDefinition definition, String previousId) {
        try {
            // Sanitizing comes first, so the file name below is built from the id as sanitize
            // leaves it.
            NPCDefinitionSanitizer.sanitize(definition);
            String safeId = definition.id;
            Path folder = FMLPaths.CONFIGDIR.get().resolve("npc_types");
            File dir = folder.toFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = folder.resolve(safeId + ".json").toFile();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(definition, writer);
            }
            // Runs only after the new file is written; the old file is deleted only if its
            // normalized path stays within npc_types, so an id such as ../x deletes nothing
            // outside it.
            if (previousId != null && !previousId.isBlank() && !previousId.equals(safeId)) {
                NPCRegistry.remove(previousId);
                // only delete files inside the npc_types folder
                Path previousFile = folder.resolve(previousId + ".json").normalize();
                if (previousFile.startsWith(folder.normalize())) {
                    Files.deleteIfExists(previousFile);
                }
            }
            // The new file is read through NPCLoader only after the old registry entry has been
            // removed.
            NPCLoader.load(file);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to save NPC definition {}", definition.id, e);
            return false;
        }
    }

    private static void sendList(ServerPlayer player) {
        ArrayList<NPCDefinition> definitions = new ArrayList<>(NPCRegistry.all());
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
            new NPCListPacket(definitions));
    }

    private static void sendListToAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // One copy of the registry, in the registry's own order, is built once and sent to each
        // player in m_11314_.
        ArrayList<NPCDefinition> definitions = new ArrayList<>(NPCRegistry.all());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new NPCListPacket(definitions));
        }
    }

    private static void refreshLoadedEntities(MinecraftServer server, String npcId) {
        if (server == null || npcId == null || npcId.isBlank()) {
            return;
        }
        // Walks every level's m_8583_ entities; only CustomNPCEntity instances whose id matches
        // are refreshed.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof CustomNPCEntity npc && npcId.equals(npc.getNpcId())) {
                    npc.refreshName();
                }
            }
        }
    }

    private static void renameLoadedEntities(MinecraftServer server, String previousId, String newId) {
        // A null or blank id on either side leaves every entity untouched.
        if (server == null || previousId == null || previousId.isBlank() || newId == null || newId.isBlank()) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof CustomNPCEntity npc && previousId.equals(npc.getNpcId())) {
                    npc.setNpcId(newId);
                }
            }
        }
    }
}
