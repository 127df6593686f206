/*
 * Tests NPCStructureSpawner: NPCs appearing in chunks that contain a structure, per-definition
 * chances and per-structure maximum counts, and the random known-structure list. Setup writes two
 * definitions, "never" (desert pyramid with chance 0) and "pair" (igloo with a per-structure max
 * of 2), then starts the host and ticks 30 times so the start-up chunks are processed first. Each
 * test places a structure with the host's structure command, loads its chunk, ticks, and counts
 * the NPCs in the chunk box returned by npcsInChunk.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.*;

import com.mivinor.mynpc.config.DefaultNPCValues;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.world.NPCStructureSpawner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpawnerTest extends HostTestBase {
    @BeforeAll
    static void startWithSpawnRules() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        Files.writeString(types.resolve("never.json"),
                "{\"id\":\"never\",\"spawnStructure\":\"\",\"spawnStructures\":[\"minecraft:desert_pyramid\"],\"spawnChance\":0.0}");
        Files.writeString(types.resolve("pair.json"),
                "{\"id\":\"pair\",\"spawnStructure\":\"\",\"spawnStructures\":[\"minecraft:igloo\"],\"spawnStructureMaxCounts\":{\"minecraft:igloo\":2}}");
        start();
        // The 25 chunks loaded at start are checked first, one a tick.
        exec("tick 30");
    }

    /** NPCs of any id standing in chunk (cx, cz). */
    private static List<CustomNPCEntity> npcsInChunk(int cx, int cz) {
        // The box covers the full height, y -64 to 320, over the 16 by 16 chunk. Chunk 10 spans
        // blocks 160 to 176.
        AABB box = new AABB(cx * 16, -64, cz * 16, cx * 16 + 16, 320, cz * 16 + 16);
        return host.level().m_6443_(CustomNPCEntity.class, box, npc -> true);
    }

    @Test
    void villageChunkGetsOneGuideWithHomeKnownStructuresAndGear() {
        // A structure at blocks 160, 160 lies in chunk 10, 10, since 160 / 16 = 10.
        exec("structure minecraft:village_plains 160 160", "chunk 10 10");
        // One tick at a time, so the guide is seen where it spawned, before it may stroll off.
        List<CustomNPCEntity> npcs = npcsInChunk(10, 10);
        // The loop runs at most 5 ticks and stops at the first tick that shows an NPC.
        for (int i = 0; i < 5 && npcs.isEmpty(); i++) {
            exec("tick");
            npcs = npcsInChunk(10, 10);
        }
        assertEquals(1, npcs.size());
        CustomNPCEntity npc = npcs.get(0);
        assertEquals("npc", npc.getNpcId());
        // 168.5 is the centre of block 168, which is the middle of chunk 10 (160 + 8).
        assertEquals(168.5, npc.m_20185_(), 1e-6);
        assertEquals(168.5, npc.m_20189_(), 1e-6);
        assertEquals(new BlockPos(168, host.level().m_5736_(), 168), npc.getHomePos());
        ListTag known = npc.m_20240_(new CompoundTag()).m_128437_("KnownStructures", 8);
        // The guide gets between 3 and 5 known structures, and every one must come from the
        // defaults.
        assertTrue(known.size() >= 3 && known.size() <= 5);
        for (int i = 0; i < known.size(); i++) {
            assertTrue(DefaultNPCValues.DEFAULT_KNOWN_STRUCTURES.contains(known.m_128778_(i)));
        }
        assertFalse(npc.m_6844_(EquipmentSlot.MAINHAND).m_41619_());

        // Loading the same chunk again must not add a second guide.
        exec("chunk 10 10", "tick 5");
        assertEquals(1, npcsInChunk(10, 10).size());
    }

    @Test
    void chanceZeroAndOtherStartsSpawnNothingWhilePerStructureMaxAllowsTwo() {
        // "never" lists the desert pyramid with chance 0; "npc" and "pair" list other structures.
        exec("structure minecraft:desert_pyramid -160 160", "chunk -10 10", "tick 5");
        // The desert pyramid chunk gets no NPC at all.
        assertEquals(List.of(), npcsInChunk(-10, 10));

        // "pair": global max 1, but 2 for the igloo; each load adds at most one.
        exec("structure minecraft:igloo 160 -160", "chunk 10 -10", "tick 5");
        assertEquals(1, npcsInChunk(10, -10).size());
        exec("chunk 10 -10", "tick 5");
        assertEquals(2, npcsInChunk(10, -10).size());
        exec("chunk 10 -10", "tick 5");
        // The count is filtered by id because other definitions may also add NPCs to this chunk.
        // After a third load "pair" is still held at 2.
        assertEquals(2, npcsInChunk(10, -10).stream().filter(npc -> npc.getNpcId().equals("pair")).count());
    }

    @Test
    void randomStructureListRespectsBoundsListAndOverworldFilter() {
        NPCDefinition all = new NPCDefinition();
        // The duplicate igloo collapses, which leaves three distinct ids. Asking for exactly 3
        // then picks each of them once, whatever the weights.
        all.knownStructures = new ArrayList<>(List.of("minecraft:igloo", "minecraft:mansion", "minecraft:igloo", "stronghold"));
        all.structureTradeWeights = Map.of("minecraft:mansion", 100);
        all.randomKnownStructureMin = 3;
        all.randomKnownStructureMax = 3;
        List<String> picked = NPCStructureSpawner.randomStructureList(host.level(), all);
        assertEquals(3, picked.size());
        assertEquals(Set.of("minecraft:igloo", "minecraft:mansion", "stronghold"), new HashSet<>(picked));

        NPCDefinition some = new NPCDefinition();
        some.knownStructures = new ArrayList<>(List.of("a:one", "a:two", "a:three", "a:four"));
        some.randomKnownStructureMin = 1;
        some.randomKnownStructureMax = 2;
        // 30 random draws must each have 1 or 2 entries, no repeats, and only ids from the list.
        for (int i = 0; i < 30; i++) {
            List<String> list = NPCStructureSpawner.randomStructureList(host.level(), some);
            assertTrue(list.size() >= 1 && list.size() <= 2 && new HashSet<>(list).size() == list.size()
                    && some.knownStructures.containsAll(list), list.toString());
        }

        // No list of its own: every registered overworld structure.
        NPCDefinition registry = new NPCDefinition();
        registry.knownStructures = new ArrayList<>();
        // Asking for 128 draws the whole registry list instead of a sample.
        registry.randomKnownStructureMin = 128;
        registry.randomKnownStructureMax = 128;
        Set<String> expected = new HashSet<>();
        host.level().m_9598_().m_175515_(Registries.f_256944_).m_6566_().forEach(id -> expected.add(id.toString()));
        // Ids matching nether, fortress, bastion or end_city are removed to give the expected
        // overworld set.
        expected.removeIf(id -> id.matches(".*(nether|fortress|bastion|end_city).*"));
        List<String> overworld = NPCStructureSpawner.randomStructureList(host.level(), registry);
        assertEquals(expected, new HashSet<>(overworld));
        // The size equal to the set size shows that the returned list has no duplicates.
        assertEquals(expected.size(), overworld.size());
    }
}
