/*
 * Spawns configured NPCs at structures as chunks load. The chunk-load handler queues one check per
 * dimension and chunk, and the server tick handler drains that queue at a fixed rate, skipping
 * chunks that are gone. For each definition, a chunk qualifies only if one of its listed
 * structures starts there; a chance roll and the count of matching NPCs near the chunk centre then
 * decide whether one more is placed on the surface. The queue and a companion set are the shared
 * state, the set keeping a waiting check from being queued twice. Spawned guides may get a
 * weighted random list of known structures.
 */
package com.mivinor.mynpc.world;

import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.init.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mynpc")
public class NPCStructureSpawner {
    /**
     * One check per tick spreads structure lookups over time: a burst of 100 loaded chunks takes
     * 100 ticks to drain.
     */
    private static final int MAX_SPAWN_CHECKS_PER_TICK = 1;
    /**
     * The queue is concurrent; the set is guarded by synchronizing on itself. A check enters the
     * set before the queue and leaves it when polled.
     */
    private static final Queue<SpawnCheck> PENDING_SPAWN_CHECKS = new ConcurrentLinkedQueue<>();
    private static final Set<SpawnCheck> QUEUED_SPAWN_CHECKS = new HashSet<>();
    /**
     * Result of the definition scan, reused until the expiry time so each chunk load does not
     * rescan every definition.
     */
    private static boolean cachedHasSpawnableDefinition;
    private static long spawnableCacheExpiresAt;

    private NPCStructureSpawner() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // When no definition can spawn, nothing is queued at all.
        if (!hasAnySpawnableDefinition()) {
            return;
        }
        ChunkPos chunkPos = chunk.m_7697_();
        // The record's equality over dimension and chunk coordinates is what lets the set detect
        // duplicates.
        SpawnCheck check = new SpawnCheck(level.m_46472_().m_135782_(), chunkPos.f_45578_, chunkPos.f_45579_);
        synchronized (QUEUED_SPAWN_CHECKS) {
            // A chunk loaded again while its check still waits is not queued a second time.
            if (!QUEUED_SPAWN_CHECKS.add(check)) {
                return;
            }
        }
        PENDING_SPAWN_CHECKS.add(check);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each server tick processes checks once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        for (int i = 0; i < MAX_SPAWN_CHECKS_PER_TICK; i++) {
            SpawnCheck check = PENDING_SPAWN_CHECKS.poll();
            if (check == null) {
                return;
            }
            synchronized (QUEUED_SPAWN_CHECKS) {
                // Removed before processing, so a later load of the same chunk can queue a fresh
                // check.
                QUEUED_SPAWN_CHECKS.remove(check);
            }
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, check.dimension()));
            // A missing dimension or a chunk that is no longer present is skipped rather than
            // fetched.
            if (level == null || !level.m_7232_(check.chunkX(), check.chunkZ())) {
                continue;
            }
            LevelChunk chunk = level.m_6325_(check.chunkX(), check.chunkZ());
            ChunkPos chunkPos = chunk.m_7697_();
            // Column centre at sea-level height; spawnNpc moves to the surface, while the
            // nearby-NPC box is centred on this point.
            BlockPos center = new BlockPos(chunkPos.m_151390_(), level.m_5736_(), chunkPos.m_151393_());
            processChunk(level, chunk, center);
        }
    }

    private static void processChunk(ServerLevel level, LevelChunk chunk, BlockPos center) {
        for (NPCDefinition definition : NPCRegistry.all()) {
            trySpawn(level, chunk, center, definition);
        }
    }

    /**
     * A scan that finds nothing still sets the expiry, so a negative result is also held for five
     * seconds.
     */
    private static boolean hasAnySpawnableDefinition() {
        long now = System.currentTimeMillis();
        if (now < spawnableCacheExpiresAt) {
            return cachedHasSpawnableDefinition;
        }
        cachedHasSpawnableDefinition = false;
        spawnableCacheExpiresAt = now + 5000L;
        for (NPCDefinition definition : NPCRegistry.all()) {
            if (definition != null && hasSpawnableStructureRule(definition)) {
                cachedHasSpawnableDefinition = true;
                return true;
            }
        }
        return false;
    }

    private static void trySpawn(ServerLevel level, LevelChunk chunk, BlockPos center, NPCDefinition definition) {
        List<String> spawnStructures = getSpawnStructures(definition);
        if (spawnStructures.isEmpty()) {
            return;
        }
        // The default guide ids spawn only while the config switch allows it.
        if (isDefaultGuideId(definition.id) && !ModConfig.ENABLE_DEFAULT_GUIDE_SPAWN.get()) {
            return;
        }
        String matchedStructure = findStructureStartChunk(level, chunk, spawnStructures);
        if (matchedStructure.isBlank()) {
            return;
        }
        double spawnChance = getSpawnChance(definition, matchedStructure);
        int spawnMin = getSpawnMinCount(definition, matchedStructure);
        int spawnMax = getSpawnMaxCount(definition, matchedStructure);
        // The roll is in [0, 1), so a chance of 0.25 aborts about three times in four.
        if (spawnChance <= 0.0 || spawnMax <= 0 || level.f_46441_.m_188500_() > Math.min(1.0, spawnChance)) {
            return;
        }
        // Counts NPCs with the same id inside a box grown by the configured radius in every
        // direction around the centre.
        int nearby = level.m_6443_(CustomNPCEntity.class,
                new AABB(center).m_82400_(ModConfig.NPC_SPAWN_CHECK_RADIUS.get()),
                npc -> definition.id.equals(npc.getNpcId())).size();
        // Each check adds at most one NPC. This branch matters when the minimum exceeds the
        // maximum: with min 5 and max 3, four nearby still spawn one more.
        if (nearby < Math.max(0, spawnMin)) {
            spawnNpc(level, center, definition);
            return;
        }
        if (nearby >= spawnMax) {
            return;
        }
        spawnNpc(level, center, definition);
    }

    private static void spawnNpc(ServerLevel level, BlockPos center, NPCDefinition definition) {
        // Spawns on the top surface of the centre column, ignoring leaves.
        BlockPos spawnPos = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center);
        CustomNPCEntity npc = ModEntities.CUSTOM_NPC.get().m_20615_(level);
        if (npc == null) {
            return;
        }
        npc.setNpcId(definition.id);
        // Known structures are assigned only when the definition sets a random range or the id is
        // a default guide.
        if (definition.randomKnownStructureMin > 0
                || definition.randomKnownStructureMax > 0
                || isDefaultGuideId(definition.id)) {
            npc.setKnownStructures(randomStructureList(level, definition));
        }
        // Home radius is at least 24 blocks, otherwise a quarter of the check radius: 160 gives
        // 40.
        npc.setHomePos(center, Math.max(24, ModConfig.NPC_SPAWN_CHECK_RADIUS.get() / 4));
        npc.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        npc.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.STRUCTURE, null, null);
        level.m_7967_(npc);
    }

    /**
     * Merges the list field and the single field, skipping null, blank and repeated entries, list
     * order first.
     */
    private static List<String> getSpawnStructures(NPCDefinition definition) {
        ArrayList<String> values = new ArrayList<>();
        if (definition.spawnStructures != null) {
            for (String structure : definition.spawnStructures) {
                if (structure != null && !structure.isBlank() && !values.contains(structure)) {
                    values.add(structure);
                }
            }
        }
        if (definition.spawnStructure != null && !definition.spawnStructure.isBlank() && !values.contains(definition.spawnStructure)) {
            values.add(definition.spawnStructure);
        }
        return values;
    }

    private static boolean hasSpawnableStructureRule(NPCDefinition definition) {
        for (String structure : getSpawnStructures(definition)) {
            if (getSpawnChance(definition, structure) > 0.0 && getSpawnMaxCount(definition, structure) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first listed structure starting in this chunk, or an empty string, which
     * trySpawn tests with isBlank.
     */
    private static String findStructureStartChunk(ServerLevel level, LevelChunk chunk, List<String> structures) {
        for (String structure : structures) {
            if (isStructureStartChunk(level, chunk, structure)) {
                return structure;
            }
        }
        return "";
    }

    /**
     * The per-structure override falls back to the definition value; the result is clamped to
     * 0..32.
     */
    private static int getSpawnMinCount(NPCDefinition definition, String structure) {
        return Math.max(0, Math.min(32, definition.spawnStructureMinCounts == null
                ? definition.spawnMinCount
                : definition.spawnStructureMinCounts.getOrDefault(structure, definition.spawnMinCount)));
    }

    /**
     * Clamped to 1..32, so a definition's chance, not its maximum, is what turns a structure off.
     */
    private static int getSpawnMaxCount(NPCDefinition definition, String structure) {
        return Math.max(1, Math.min(32, definition.spawnStructureMaxCounts == null
                ? definition.spawnMaxCount
                : definition.spawnStructureMaxCounts.getOrDefault(structure, definition.spawnMaxCount)));
    }

    /**
     * NaN or infinite chances become 0, which disables the structure; 1.5 becomes 1.0.
     */
    private static double getSpawnChance(NPCDefinition definition, String structure) {
        double chance = definition.spawnStructureChances == null
                ? definition.spawnChance
                : definition.spawnStructureChances.getOrDefault(structure, definition.spawnChance);
        if (Double.isNaN(chance) || Double.isInfinite(chance)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, chance));
    }

    // Matches either a structure tag (village, stronghold) or an exact registry id starting in this chunk.
    private static boolean isStructureStartChunk(ServerLevel level, LevelChunk chunk, String structureId) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        TagKey<Structure> tag = getStructureTag(structureId);
        // Each chunk maps structures to packed positions of starts it references; this chunk's own
        // position in that set means the structure starts here rather than merely reaching in.
        long chunkPos = chunk.m_7697_().m_45588_();
        if (tag != null) {
            return chunk.m_62769_().entrySet().stream()
                    .anyMatch(entry -> entry.getValue().contains(chunkPos)
                            && registry.m_203300_(registry.m_7447_(entry.getKey()))
                            .map(holder -> holder.m_203656_(tag))
                            .orElse(false));
        }
        // Exact ids not present in the structure registry never match.
        ResourceLocation id = parseStructureId(structureId);
        if (id == null || !registry.m_7804_(id)) {
            return false;
        }
        return chunk.m_62769_().entrySet().stream()
                .anyMatch(entry -> entry.getValue().contains(chunkPos)
                        && id.equals(registry.m_7981_(entry.getKey())));
    }

    private static ResourceLocation parseStructureId(String structureId) {
        if (structureId == null || structureId.isBlank()) {
            return null;
        }
        String value = structureId.contains(":") ? structureId : "minecraft:" + structureId;
        return ResourceLocation.m_135820_(value);
    }

    /**
     * Only the path matters, so "village" and "minecraft:village" both map to the village tag; any
     * other name returns null and is matched as an exact id.
     */
    public static TagKey<Structure> getStructureTag(String structureId) {
        String value = structureId == null ? "" : structureId.trim();
        if (value.contains(":")) {
            value = value.substring(value.indexOf(':') + 1);
        }
        return switch (value) {
            case "village" -> StructureTags.f_215889_;
            case "stronghold" -> StructureTags.f_215882_;
            default -> null;
        };
    }

    private static boolean isDefaultGuideId(String id) {
        return "npc".equals(id) || "village_guide".equals(id);
    }

    /**
     * With a random range set, candidates are the definition's known structures, or when none,
     * every registered structure passing the overworld name filter; without a range, the known
     * list alone. An empty candidate list falls back to every registered structure, unfiltered.
     */
    public static List<String> randomStructureList(ServerLevel level, NPCDefinition definition) {
        ArrayList<String> structures = new ArrayList<>();
        if (definition.randomKnownStructureMin > 0 || definition.randomKnownStructureMax > 0) {
            if (definition.knownStructures != null && !definition.knownStructures.isEmpty()) {
                for (String structure : definition.knownStructures) {
                    if (structure != null && !structure.isBlank() && !structures.contains(structure)) {
                        structures.add(structure);
                    }
                }
            } else {
                Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
                registry.m_6566_().stream()
                        .map(ResourceLocation::toString)
                        .filter(NPCStructureSpawner::isOverworldStructureId)
                        .forEach(name -> {
                            if (!structures.contains(name)) {
                                structures.add(name);
                            }
                        });
            }
        } else if (definition.knownStructures != null) {
            for (String structure : definition.knownStructures) {
                if (structure != null && !structure.isBlank() && !structures.contains(structure)) {
                    structures.add(structure);
                }
            }
        }
        if (structures.isEmpty()) {
            Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
            structures.addAll(registry.m_6566_().stream()
                    .map(ResourceLocation::toString)
                    .toList());
        }
        Collections.shuffle(structures);
        // Without a definition range the config bounds apply, and max is raised to at least min;
        // min 2 and max 5 give range 4 and a count of 2 to 5, capped by the candidates.
        int min = definition.randomKnownStructureMin <= 0 && definition.randomKnownStructureMax <= 0
                ? Math.max(0, ModConfig.GUIDE_RANDOM_STRUCTURE_MIN.get())
                : Math.max(0, definition.randomKnownStructureMin);
        int max = definition.randomKnownStructureMin <= 0 && definition.randomKnownStructureMax <= 0
                ? Math.max(min, ModConfig.GUIDE_RANDOM_STRUCTURE_MAX.get())
                : Math.max(min, definition.randomKnownStructureMax);
        int range = Math.max(1, max - min + 1);
        int count = Math.min(structures.size(), min + level.f_46441_.m_188503_(range));
        return pickWeightedStructures(level, definition, structures, count);
    }

    /**
     * Picks without replacement, each draw proportional to weight: weights 1, 3 and 1 total 5, so
     * roll 0 picks the first, 1 to 3 the second and 4 the third, which then leaves the pool.
     */
    private static List<String> pickWeightedStructures(ServerLevel level, NPCDefinition definition, List<String> structures, int count) {
        ArrayList<String> pool = new ArrayList<>(structures);
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            int totalWeight = 0;
            for (String structure : pool) {
                totalWeight += getStructureWeight(definition, structure);
            }
            int roll = totalWeight <= 0 ? level.f_46441_.m_188503_(pool.size()) : level.f_46441_.m_188503_(totalWeight);
            int cursor = 0;
            int index = 0;
            if (totalWeight > 0) {
                for (int j = 0; j < pool.size(); j++) {
                    cursor += getStructureWeight(definition, pool.get(j));
                    if (roll < cursor) {
                        index = j;
                        break;
                    }
                }
            } else {
                index = roll;
            }
            picked.add(pool.remove(index));
        }
        return picked;
    }

    private static int getStructureWeight(NPCDefinition definition, String structure) {
        if (definition.structureTradeWeights == null) {
            return 1;
        }
        // Missing entries weigh 1; others are clamped to 1..100.
        return Math.max(1, Math.min(100, definition.structureTradeWeights.getOrDefault(structure, 1)));
    }

    /**
     * Filters by path substring: "minecraft:bastion_remnant" and "minecraft:nether_fossil" are
     * excluded, while "minecraft:ruined_portal" is kept.
     */
    private static boolean isOverworldStructureId(String structureId) {
        if (structureId == null || structureId.isBlank()) {
            return false;
        }
        String path = structureId.contains(":") ? structureId.substring(structureId.indexOf(':') + 1) : structureId;
        return !path.contains("bastion")
                && !path.contains("fortress")
                && !path.contains("end_city")
                && !path.contains("nether");
    }

    private record SpawnCheck(ResourceLocation dimension, int chunkX, int chunkZ) {}
}
