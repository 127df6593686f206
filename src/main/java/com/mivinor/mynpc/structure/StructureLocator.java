package com.mivinor.mynpc.structure;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.GuideTargetPacket;
import com.mivinor.mynpc.network.packet.LocateResultPacket;
import com.mivinor.mynpc.util.StructureNameHelper;
import com.mivinor.mynpc.world.NPCStructureSpawner;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Server-side structure search for hints, exact locate and scroll trades, plus the per-player
 * guide records kept in the player's persistent data.
 */
public class StructureLocator {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Sub-compound of the player's persistent data: one compound per structure id with x, y, z,
     * note and visited.
     */
    private static final String GUIDE_TARGETS_KEY = "mynpc_guide_targets";
    /**
     * Extra blocks past the minimum target distance for the retry origins. With the default 256,
     * the retries start 320 blocks away from the player along each axis.
     */
    private static final int RETRY_STEP = 64;
    // Index 0 is north (-Z), then clockwise in 45 degree steps; each has a "direction.mynpc.<key>" lang entry.
    private static final String[] DIRECTION_KEYS = {
            "north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"
    };

    private StructureLocator() {}

    /**
     * A found structure: its concrete registry id (for example "minecraft:village_plains", never a
     * tag name) and the position the structure search reported.
     */
    public record LocatedStructure(String structureId, BlockPos pos) {}

    public static LocatedStructure findNearestResult(ServerPlayer player, String structureId) {
        return findStructure(player, structureId);
    }

    public static LocatedStructure findTradeResult(ServerPlayer player, String structureId) {
        return findStructure(player, structureId);
    }

    /**
     * Answers the player directly. The result packet carries the id the screen asked for (which may
     * be "village"), while the guide target uses the concrete id that was found.
     */
    public static void locate(ServerPlayer player, String structureId) {
        String requested = structureId == null ? "" : structureId;
        LocatedStructure result = findStructure(player, structureId);
        if (result == null) {
            send(player, new LocateResultPacket(requested, false, 0, 0, 0));
            return;
        }
        BlockPos pos = result.pos();
        sendGuideTarget(player, result.structureId(), pos);
        send(player, new LocateResultPacket(requested, true, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    /**
     * Searches from the player first; a result inside the minimum target distance is the structure
     * the player is standing in, so four retry origins just past that distance are searched too and
     * the nearest result (measured from the player) beyond the distance wins.
     */
    private static LocatedStructure findStructure(ServerPlayer player, String structureId) {
        if (structureId == null || structureId.isBlank()) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        HolderSet<Structure> targets = getTargets(registry, structureId);
        if (targets == null) {
            return null;
        }
        int radius = ModConfig.STRUCTURE_SEARCH_RADIUS.get();
        int minDistance = ModConfig.STRUCTURE_MIN_TARGET_DISTANCE.get();
        BlockPos origin = player.m_20183_();
        int step = minDistance + RETRY_STEP;
        int[][] offsets = {{0, 0}, {step, 0}, {-step, 0}, {0, step}, {0, -step}};
        LocatedStructure best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < offsets.length; i++) {
            BlockPos searchOrigin = new BlockPos(origin.m_123341_() + offsets[i][0], origin.m_123342_(), origin.m_123343_() + offsets[i][1]);
            Pair<BlockPos, Holder<Structure>> found = level.m_7726_().m_8481_().m_223037_(level, targets, searchOrigin, radius, false);
            if (found == null) {
                // Nothing within the radius of the player means the retries are not worth running.
                if (i == 0) {
                    break;
                }
                continue;
            }
            int distance = getHorizontalDistance(player, found.getFirst());
            if (distance < minDistance || distance >= bestDistance) {
                continue;
            }
            Holder<Structure> holder = found.getSecond();
            String id = holder.m_203543_()
                    .map(key -> key.m_135782_().toString())
                    .orElseGet(() -> String.valueOf(registry.m_7981_(holder.m_203334_())));
            best = new LocatedStructure(id, found.getFirst());
            bestDistance = distance;
            // The nearest result from the player's own position beyond the distance cannot be beaten.
            if (i == 0) {
                break;
            }
        }
        return best;
    }

    /**
     * "village" and "stronghold" select their tags; anything else ("ns:path", bare "path" or
     * "structure.ns.path") is normalized to one registry id. Unknown ids give null.
     */
    private static HolderSet<Structure> getTargets(Registry<Structure> registry, String structureId) {
        TagKey<Structure> tag = NPCStructureSpawner.getStructureTag(structureId);
        if (tag != null) {
            return registry.m_203431_(tag).<HolderSet<Structure>>map(set -> set).orElse(null);
        }
        ResourceLocation id = ResourceLocation.m_135820_(StructureNameHelper.normalizeId(structureId));
        if (id == null) {
            return null;
        }
        return registry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, id))
                .<HolderSet<Structure>>map(holder -> HolderSet.m_205809_(holder))
                .orElse(null);
    }

    /**
     * Stores or replaces the record for this id (an existing note and visited flag are kept) and
     * sends it to the player's guide list.
     */
    public static void sendGuideTarget(ServerPlayer player, String structureId, BlockPos pos) {
        if (structureId == null || structureId.isBlank() || pos == null) {
            return;
        }
        CompoundTag known = getKnownStructures(player);
        CompoundTag old = known.m_128441_(structureId) ? known.m_128469_(structureId) : new CompoundTag();
        String note = old.m_128461_("note");
        boolean visited = old.m_128471_("visited");
        CompoundTag record = new CompoundTag();
        record.m_128405_("x", pos.m_123341_());
        record.m_128405_("y", pos.m_123342_());
        record.m_128405_("z", pos.m_123343_());
        record.m_128359_("note", note);
        record.m_128379_("visited", visited);
        known.m_128365_(structureId, record);
        send(player, new GuideTargetPacket(structureId, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), note, visited));
    }

    /**
     * The live compound stored in the player's persistent data, inside the PlayerPersisted compound
     * that Forge copies to the respawned player; created on first use and saved with the player.
     */
    public static CompoundTag getKnownStructures(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag data = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!data.m_128441_(GUIDE_TARGETS_KEY)) {
            data.m_128365_(GUIDE_TARGETS_KEY, new CompoundTag());
        }
        return data.m_128469_(GUIDE_TARGETS_KEY);
    }

    public static void setStructureNote(ServerPlayer player, String structureId, String note) {
        CompoundTag record = getRecord(player, structureId);
        if (record != null) {
            record.m_128359_("note", note == null ? "" : note);
            getKnownStructures(player).m_128365_(structureId, record);
        }
    }

    public static void markStructureVisited(ServerPlayer player, String structureId) {
        CompoundTag record = getRecord(player, structureId);
        if (record != null) {
            record.m_128379_("visited", true);
            getKnownStructures(player).m_128365_(structureId, record);
        }
    }

    // Null for a blank id or one the player has no record for.
    private static CompoundTag getRecord(ServerPlayer player, String structureId) {
        if (structureId == null || structureId.isBlank()) {
            return null;
        }
        CompoundTag known = getKnownStructures(player);
        return known.m_128441_(structureId) ? known.m_128469_(structureId) : null;
    }

    /**
     * One of eight compass points from the player to the target block centre; north is -Z and east
     * is +X. A target straight above the player counts as north.
     */
    public static String getDirectionKey(ServerPlayer player, BlockPos pos) {
        double east = pos.m_123341_() + 0.5D - player.m_20185_();
        double north = player.m_20189_() - (pos.m_123343_() + 0.5D);
        // 0 degrees is north and 90 is east; rounding to the nearest 45 degree step picks the point.
        double angle = Math.toDegrees(Math.atan2(east, north));
        int index = Math.floorMod((int) Math.round(angle / 45.0D), 8);
        return DIRECTION_KEYS[index];
    }

    /**
     * Rounded distance on the X/Z plane to the target block centre, matching the client HUD.
     */
    public static int getHorizontalDistance(ServerPlayer player, BlockPos pos) {
        double dx = pos.m_123341_() + 0.5D - player.m_20185_();
        double dz = pos.m_123343_() + 0.5D - player.m_20189_();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * "village" and "stronghold" become the registered ids in their tags; other ids stay as they
     * are. Order is kept and duplicates are dropped, so ["village", "minecraft:village_plains"]
     * lists village_plains once.
     */
    public static List<String> expandStructureIdsForDisplay(ServerPlayer player, List<String> structureIds) {
        Set<String> result = new LinkedHashSet<>();
        if (structureIds == null) {
            return new ArrayList<>();
        }
        Registry<Structure> registry = player.m_284548_().m_9598_().m_175515_(Registries.f_256944_);
        for (String structureId : structureIds) {
            if (structureId == null || structureId.isBlank()) {
                continue;
            }
            TagKey<Structure> tag = NPCStructureSpawner.getStructureTag(structureId);
            HolderSet<Structure> members = tag == null ? null : getTargets(registry, structureId);
            if (members == null) {
                result.add(structureId);
                continue;
            }
            members.m_203614_().forEach(holder -> holder.m_203543_()
                    .ifPresent(key -> result.add(key.m_135782_().toString())));
        }
        return new ArrayList<>(result);
    }

    /**
     * Adds a readable name ("minecraft:village_plains" gives "Village Plains") for every registered
     * structure to the custom asset pack's lang/en_us.json. Entries already in the file win, and
     * the file is written only when something was added. Errors are logged, never thrown.
     */
    public static void refreshStructureTranslationFiles(MinecraftServer server) {
        if (server == null) {
            return;
        }
        Path file = FMLPaths.CONFIGDIR.get().resolve("mynpc_custom_assets").resolve("lang").resolve("en_us.json");
        try {
            Registry<Structure> registry = server.m_206579_().m_175515_(Registries.f_256944_);
            JsonObject lang = new JsonObject();
            if (Files.isRegularFile(file)) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                if (!text.isBlank()) {
                    JsonElement parsed = JsonParser.parseString(text);
                    if (!parsed.isJsonObject()) {
                        // A file that is not a JSON object is left alone rather than overwritten.
                        LOGGER.warn("Skipping structure names: {} is not a JSON object", file);
                        return;
                    }
                    lang = parsed.getAsJsonObject();
                }
            }
            int added = 0;
            for (String id : registry.m_6566_().stream().map(ResourceLocation::toString).sorted().toList()) {
                String key = StructureNameHelper.translationKey(id);
                if (!lang.has(key)) {
                    lang.addProperty(key, readableName(id));
                    added++;
                }
            }
            if (added == 0 && Files.exists(file)) {
                return;
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(lang), StandardCharsets.UTF_8);
            LOGGER.info("Wrote {} structure names to {}", added, file);
        } catch (Exception e) {
            LOGGER.warn("Failed to refresh structure translations in {}", file, e);
        }
    }

    // "village_plains" gives "Village Plains"; path separators were already turned into underscores.
    private static String readableName(String structureId) {
        StringBuilder name = new StringBuilder();
        for (String word : StructureNameHelper.fallbackName(structureId).split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static void send(ServerPlayer player, Object message) {
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
