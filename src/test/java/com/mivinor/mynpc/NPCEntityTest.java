/*
 * Exercises the custom NPC entity on a running host: strolling inside its home radius, walking
 * back when displaced, picking a monster target, keeping its data through save and load, and
 * counting down its attack animation. Setup writes one named definition file into the game
 * directory's npc_types config before start() runs, so the id "mara" already exists when the save
 * test uses it. Each test places its NPC through the spawn helper at its own far-off spot and
 * moves the world forward with "tick" commands sent through exec.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.*;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.init.ModEntities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NPCEntityTest extends HostTestBase {
    @BeforeAll
    static void startWithNamedDefinition() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        // The file has to be on disk before start() is called, which is why this runs in a
        // BeforeAll step ahead of the start call.
        Files.writeString(types.resolve("mara.json"), "{\"id\":\"mara\",\"name\":\"Mara\",\"spawnStructure\":\"\"}");
        start();
    }

    /** An NPC at its home (x, 64, z); tests use spots far apart. */
    private static CustomNPCEntity spawn(String id, int x, int z, int radius) {
        // The id, position and home are all set before the entity is added to the level, so it
        // enters the world already tied to its home.
        CustomNPCEntity npc = ModEntities.CUSTOM_NPC.get().m_20615_(host.level());
        npc.setNpcId(id);
        // The NPC stands at the block centre (x + 0.5, z + 0.5), which matches the 0.5 offsets
        // that distanceFromHome subtracts.
        npc.m_7678_(x + 0.5, 64, z + 0.5, 0, 0);
        npc.setHomePos(new BlockPos(x, 64, z), radius);
        host.level().m_7967_(npc);
        return npc;
    }

    private static double distanceFromHome(CustomNPCEntity npc) {
        BlockPos home = npc.getHomePos();
        // Only the horizontal distance is measured, from the centre of the home block. For
        // example, home (2000, 64, 2000) with the NPC at x 2003.5, z 2004.5 gives hypot(3, 4) = 5.
        return Math.hypot(npc.m_20185_() - home.m_123341_() - 0.5, npc.m_20189_() - home.m_123343_() - 0.5);
    }

    private static Entity summon(String kind, double x, double z) {
        // Locale.ROOT keeps the decimal separator a dot. The entity number is read from the last
        // space-separated token of the command output and then looked up in the host level.
        String out = exec(String.format(Locale.ROOT, "summon %s %.1f 64 %.1f", kind, x, z));
        return host.level().m_6815_(Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).strip()));
    }

    @Test
    void strollsButStaysWithinHomeRadius() {
        CustomNPCEntity npc = spawn("npc", 2000, 2000, 8);
        double farthest = 0;
        // 120 rounds of 20 ticks make 2400 ticks, and the largest distance seen in any round is
        // kept.
        for (int i = 0; i < 120; i++) {
            exec("tick 20");
            farthest = Math.max(farthest, distanceFromHome(npc));
        }
        // A stroll starts with chance 1/120 a tick: over 2400 ticks it walks for all but ~1e-9 of runs.
        assertTrue(farthest > 0.5, "never strolled");
        // The limit of 8.5 is the radius of 8 plus half a block of slack.
        assertTrue(farthest <= 8.5, "left its home radius: " + farthest);
    }

    @Test
    void pushedFarFromHomeWalksBack() {
        CustomNPCEntity npc = spawn("npc", 3000, 3000, 16);
        // This moves the NPC 100 blocks east of the home centre, far outside its radius of 16.
        npc.m_6034_(3100.5, 64, 3000.5);
        // The return goal checks on the first tick and walks 0.25 a tick; strolling would start by chance.
        exec("tick 10");
        // The NPC starts 100 away, so a distance under 98 after 10 ticks means it has already
        // moved at least 2 blocks toward home.
        assertTrue(distanceFromHome(npc) < 98, "did not head home: " + distanceFromHome(npc));
        exec("tick 590");
        // This makes 600 ticks in all. At 0.25 a tick that allows up to 150 blocks, more than the
        // 100 - 16 = 84 needed to get back inside the radius.
        assertTrue(distanceFromHome(npc) <= 16.5, "not back home: " + distanceFromHome(npc));
    }

    @Test
    void targetsNearbyMonsterButNotCreeper() {
        CustomNPCEntity npc = spawn("npc", 4000, 4000, 16);
        // The creeper stands 5 blocks away, and 70 ticks later the NPC still has no target.
        summon("creeper", 4005.5, 4000.5);
        exec("tick 70");
        assertNull(npc.m_5448_());
        Entity zombie = summon("monster", npc.m_20185_(), npc.m_20189_() + 6);
        exec("tick 70");
        // assertSame requires the exact summoned entity to be the target, not just an equal one.
        assertSame(zombie, npc.m_5448_());
    }

    @Test
    void idHomeRadiusAndKnownStructuresSurviveSaveAndLoad() {
        CustomNPCEntity npc = spawn("mara", 5000, 5000, 40);
        // The list holds one namespaced id and one bare id. The check below reads index 1 to see
        // that the bare entry is still there as written.
        npc.setKnownStructures(List.of("minecraft:igloo", "stronghold"));
        CompoundTag saved = npc.m_20240_(new CompoundTag());

        // The fresh entity reads the saved tag and is then saved again, because the radius and the
        // known structures are checked in that tag rather than through getters.
        CustomNPCEntity fresh = ModEntities.CUSTOM_NPC.get().m_20615_(host.level());
        fresh.m_20258_(saved);
        assertEquals("mara", fresh.getNpcId());
        assertEquals(new BlockPos(5000, 64, 5000), fresh.getHomePos());
        CompoundTag again = fresh.m_20240_(new CompoundTag());
        assertEquals(40, again.m_128451_("HomeRadius"));
        // Type 8 is the NBT string tag type, so this reads the list as strings.
        assertEquals("stronghold", again.m_128437_("KnownStructures", 8).m_128778_(1));
    }

    @Test
    void attackStartsAnimationThatCountsDownOnTicks() {
        CustomNPCEntity npc = spawn("npc", 6000, 6000, 16);
        Entity zombie = summon("monster", 6030.5, 6000.5);
        // The monster is 30 blocks away, so the test makes the attack directly instead of waiting
        // for the NPC to close in.
        npc.m_7327_(zombie);
        assertEquals(CustomNPCEntity.ATTACK_ANIMATION_DURATION, npc.getAttackAnimationTicks());
        exec("tick 3");
        assertEquals(CustomNPCEntity.ATTACK_ANIMATION_DURATION - 3, npc.getAttackAnimationTicks());
        exec("tick 10");
        // After 13 ticks in all the counter is 0. This holds only while the animation duration is
        // at most 13 ticks.
        assertEquals(0, npc.getAttackAnimationTicks());
    }
}
