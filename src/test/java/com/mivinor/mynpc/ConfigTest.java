/*
 * Starts the host with a hand-written mynpc-common.toml that makes locating cost nothing, sets the
 * guide arrival distance to zero and turns off default guide spawning. It also adds two NPC types
 * that both know only minecraft:village_plains. One test walks a guide's inquiry screen to a
 * located position with an empty inventory. The other loads a village chunk and counts which type
 * took a home there.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** mynpc-common.toml is read through the ModConfig handles, with ranges enforced. */
class ConfigTest extends HostTestBase {
    @BeforeAll
    static void startWithOwnConfig() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        // One known structure each, so the guide's random known list is always that one.
        Files.writeString(types.resolve("npc.json"), "{ \"id\": \"npc\", \"knownStructures\": [\"minecraft:village_plains\"] }");
        // Same default village spawn rule as the guide, but not the default guide.
        Files.writeString(types.resolve("scout.json"), "{ \"id\": \"scout\", \"knownStructures\": [\"minecraft:village_plains\"] }");
        Path toml = gameDir.resolve("config/mynpc-common.toml");
        Files.writeString(toml, """
                [locate]
                costCount = 0
                [guideHud]
                arrivalDistance = 0
                [npcSpawn]
                enableDefaultGuideSpawn = false
                """);
        start();
    }

    @Test
    void freeLocateThroughTheInquiryPage() {
        exec("/mynpc egg npc", "use");
        int guide = npcIds(exec("entities"), "npc").get(0);
        exec("structure minecraft:village_plains 600 600");
        // The inventory is empty, so the locate below can only succeed because costCount is 0.
        assertTrue(exec("inv").contains("inventory empty"));
        exec("interact " + guide);
        String screen = exec("screen");
        // Labels are matched together with their screen position; the click at 260,125 falls
        // inside the Inquiry label drawn at 253,118.
        assertTrue(screen.contains("\"Inquiry\" @253,118"), screen);
        exec("click 260 125");
        screen = exec("screen");
        assertTrue(screen.contains("\"village_plains\" @253,118"), screen);
        // The village_plains entry now occupies the same spot, and two clicks there lead to a
        // screen showing the placed structure's coordinates.
        exec("click 260 123", "click 260 123");
        screen = exec("screen");
        assertTrue(screen.contains("(600, 64, 600)"), screen);
    }

    @Test
    void disabledDefaultGuideDoesNotSpawnInVillages() {
        // Chunk 100, 100 has its middle at 1608, 1608.
        exec("structure minecraft:village_plains 1608 1608", "chunk 100 100", "tick 60");
        String entities = exec("entities");
        assertEquals(1, homesAt1608(entities, "scout"), entities);
        assertEquals(0, homesAt1608(entities, "npc"), entities);
    }

    private static List<Integer> npcIds(String entities, String npcId) {
        List<Integer> ids = new ArrayList<>();
        // The trailing space after the id keeps "npc" from matching a longer id that starts the
        // same way.
        Matcher m = Pattern.compile("#(\\d+) mynpc:custom_npc .* npc=" + npcId + " ").matcher(entities);
        while (m.find()) ids.add(Integer.parseInt(m.group(1)));
        return ids;
    }

    private static long homesAt1608(String entities, String npcId) {
        // Counts lines whose home x coordinate is 1608, the chunk middle used by the test above.
        return entities.lines().filter(l -> l.contains(" npc=" + npcId + " home=1608,")).count();
    }
}
