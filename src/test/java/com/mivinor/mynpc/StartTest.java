/*
 * Checks a first start in an empty game folder. Before start, the types folder gets one definition
 * cut off mid-object and one with an untidy id. The test then expects the default files to be
 * written and exactly two definitions to be loaded.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.config.NPCRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest extends HostTestBase {
    @BeforeAll
    static void startWithTwoExtraFiles() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        Files.writeString(types.resolve("broken.json"), "{ \"id\": \"broken\", ");
        // The id " My NPC!! " is expected to be registered as "my_npc_", as the assertion on Mara
        // below requires.
        Files.writeString(types.resolve("good.json"), "{ \"id\": \" My NPC!! \", \"name\": \"Mara\" }");
        start();
    }

    @Test
    void freshGameFolderGetsDefaultFilesAndLoadsGoodDefinitionsOnly() {
        assertTrue(Files.isRegularFile(gameDir.resolve("config/npc_types/npc.json")));
        assertTrue(Files.isRegularFile(gameDir.resolve("config/mynpc-common.toml")));
        assertNotNull(NPCRegistry.get("npc"));
        assertEquals("Mara", NPCRegistry.get("my_npc_").name);
        // Two entries, the default npc and the good file, show that the broken file was skipped
        // without stopping start.
        assertEquals(2, NPCRegistry.all().size());
    }
}
