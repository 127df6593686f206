/*
 * Tests StructureLocator in one started game whose custom language file was edited beforehand and
 * which holds six placed structures. Searches run by full id, short name or tag from a player
 * moved to the origin. When a target moves, the per-player record of guide targets must keep its
 * note and visited flag. Directions come in eight points, and refreshing the language file adds
 * names, keeps edits and skips needless writes.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinor.mynpc.structure.StructureLocator;
import com.mivinor.mynpc.structure.StructureLocator.LocatedStructure;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StructureLocatorTest extends HostTestBase {
    /**
     * The custom language file is written before start and read back by the translation test.
     */
    static Path lang;

    @BeforeAll
    static void startWithEditedLangFile() throws Exception {
        lang = gameDir.resolve("config/mynpc_custom_assets/lang/en_us.json");
        Files.createDirectories(lang.getParent());
        // A user's own igloo name and an unrelated key, both of which start must keep.
        Files.writeString(lang, "{ \"structure.minecraft.igloo\": \"Snow Hut\", \"my.key\": \"Mine\" }");
        start();
        // Places two pyramids (300 and 500 blocks off), two igloos, a snowy village and a
        // stronghold; assertFound compares their positions at y 64.
        exec("structure desert_pyramid 300 0", "structure desert_pyramid -500 0",
                "structure igloo 100 0", "structure igloo 400 40",
                "structure village_snowy 0 -600", "structure stronghold -300 300");
    }

    /**
     * Every test starts from block (0, 0), so the distances below are measured from the origin.
     */
    static ServerPlayer atOrigin() {
        exec("tp 0.5 64 0.5");
        return host.player();
    }

    /**
     * LocatedStructure is compared by value: the concrete id that was found and its position.
     */
    static void assertFound(String id, int x, int z, LocatedStructure found) {
        assertEquals(new LocatedStructure(id, new BlockPos(x, 64, z)), found);
    }

    @Test
    void searchFindsNearestFarEnoughConcreteStructure() {
        ServerPlayer p = atOrigin();
        // The pyramid at x 300 wins over the one at x -500 because it is nearer.
        assertFound("minecraft:desert_pyramid", 300, 0, StructureLocator.findNearestResult(p, "minecraft:desert_pyramid"));
        // The igloo 100 blocks away is the one the player stands at: the one past 256 blocks wins.
        assertFound("minecraft:igloo", 400, 40, StructureLocator.findNearestResult(p, "igloo"));
        // Tags give the concrete id that was found.
        assertFound("minecraft:village_snowy", 0, -600, StructureLocator.findNearestResult(p, "village"));
        assertFound("minecraft:stronghold", -300, 300, StructureLocator.findNearestResult(p, "stronghold"));
        // No swamp hut was placed, the next id does not exist, and a blank query matches nothing,
        // so each of these gives null.
        assertNull(StructureLocator.findNearestResult(p, "swamp_hut"));
        assertNull(StructureLocator.findNearestResult(p, "minecraft:no_such_place"));
        assertNull(StructureLocator.findNearestResult(p, " "));
    }

    @Test
    void guideRecordKeepsNoteAndVisitedAcrossPositionUpdates() {
        ServerPlayer p = atOrigin();
        StructureLocator.sendGuideTarget(p, "minecraft:igloo", new BlockPos(400, 64, 40));
        StructureLocator.setStructureNote(p, "minecraft:igloo", "cold");
        StructureLocator.markStructureVisited(p, "minecraft:igloo");
        // A second target for the same id replaces its position, here with (900, -900), while the
        // note and visited flag set in between must stay.
        StructureLocator.sendGuideTarget(p, "minecraft:igloo", new BlockPos(900, 70, -900));
        CompoundTag rec = StructureLocator.getKnownStructures(p).m_128469_("minecraft:igloo");
        assertEquals(900, rec.m_128451_("x"));
        assertEquals(-900, rec.m_128451_("z"));
        assertEquals("cold", rec.m_128461_("note"));
        assertTrue(rec.m_128471_("visited"));

        // Unknown or blank ids change nothing.
        int before = StructureLocator.getKnownStructures(p).m_128440_();
        StructureLocator.setStructureNote(p, "minecraft:mansion", "x");
        StructureLocator.markStructureVisited(p, "minecraft:mansion");
        StructureLocator.markStructureVisited(p, "");
        StructureLocator.sendGuideTarget(p, " ", new BlockPos(1, 2, 3));
        // Comparing the entry count, not just the mansion key, shows that the blank ids added
        // nothing either.
        assertEquals(before, StructureLocator.getKnownStructures(p).m_128440_());
        assertFalse(StructureLocator.getKnownStructures(p).m_128441_("minecraft:mansion"));
    }

    @Test
    void directionKeyNamesEightPointsNorthIsMinusZ() {
        ServerPlayer p = atOrigin();
        // Minus z is north and plus x is east, so a point 100 west and 100 south is south_west.
        assertEquals("north", StructureLocator.getDirectionKey(p, new BlockPos(0, 64, -100)));
        assertEquals("east", StructureLocator.getDirectionKey(p, new BlockPos(100, 64, 0)));
        assertEquals("south_west", StructureLocator.getDirectionKey(p, new BlockPos(-100, 64, 100)));
    }

    @Test
    void translationFileGetsNamesKeepsEditsAndIsNotRewrittenWithoutChanges() throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(lang)).getAsJsonObject();
        // Start added names for the structures the file lacked, and it kept the edited igloo name
        // and the unrelated key.
        assertEquals("Village Plains", json.get("structure.minecraft.village_plains").getAsString());
        assertEquals("Desert Pyramid", json.get("structure.minecraft.desert_pyramid").getAsString());
        assertEquals("Snow Hut", json.get("structure.minecraft.igloo").getAsString());
        assertEquals("Mine", json.get("my.key").getAsString());

        // An old timestamp makes any rewrite by the refresh show up as a changed modification
        // time.
        FileTime old = FileTime.fromMillis(1_000_000_000_000L);
        Files.setLastModifiedTime(lang, old);
        String text = Files.readString(lang);
        StructureLocator.refreshStructureTranslationFiles(host.server());
        // Time and text are both unchanged, so the refresh writes nothing when no name would
        // change.
        assertEquals(old, Files.getLastModifiedTime(lang));
        assertEquals(text, Files.readString(lang));

        // A file that is not a JSON object is left alone.
        Files.writeString(lang, "[1]");
        StructureLocator.refreshStructureTranslationFiles(host.server());
        assertEquals("[1]", Files.readString(lang));
    }
}
