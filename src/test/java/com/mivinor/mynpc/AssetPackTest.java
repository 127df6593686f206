/*
 * Builds a custom asset pack before the host starts: a sound, a stray text file, textures and a
 * lang file. The test then checks, through the host's resource lookup and translated components,
 * what the mod adds to the pack and serves from it.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The custom asset pack in config/mynpc_custom_assets, served as a client pack. */
class AssetPackTest extends HostTestBase {
    /**
     * Set once in the setup and read by the test.
     */
    static Path pack;

    @BeforeAll
    static void startWithCustomAssets() throws Exception {
        pack = gameDir.resolve("config/mynpc_custom_assets");
        Files.createDirectories(pack.resolve("sounds/voice"));
        Files.createDirectories(pack.resolve("textures/entity"));
        Files.createDirectories(pack.resolve("lang"));
        // Only this .ogg should become a sound event; readme.txt in the same tree must not.
        Files.write(pack.resolve("sounds/voice/hello.ogg"), new byte[] {'O', 'g', 'g', 'S', 1});
        Files.writeString(pack.resolve("sounds/readme.txt"), "not a sound");
        // Lies directly under textures/, yet the test asks for it as textures/entity/guard.png, so
        // that lookup has to fall back to this file.
        Files.writeString(pack.resolve("textures/guard.png"), "guard skin");
        // The exact entity path wins over the textures/ fallback of the same name.
        Files.writeString(pack.resolve("textures/knight.png"), "flat knight");
        Files.writeString(pack.resolve("textures/entity/knight.png"), "entity knight");
        // The second key also exists in the mod's own lang file, so its value shows which file
        // takes precedence.
        Files.writeString(pack.resolve("lang/en_us.json"),
                "{ \"mynpc.test.greeting\": \"Well met\", \"gui.mynpc.button.inquiry\": \"Ask Away\" }");
        // Started after the files exist, so the pack is read at startup.
        start();
    }

    @Test
    void packFolderIsCompletedAndServesSoundsTexturesAndLang() {
        for (String folder : new String[] {"textures", "sounds", "lang"}) {
            assertTrue(Files.isDirectory(pack.resolve(folder)), folder);
        }
        // pack.mcmeta is never written here, so the mod must create it.
        assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));

        JsonObject sounds = JsonParser.parseString(exec("resource mynpc:sounds.json")).getAsJsonObject();
        assertEquals(1, sounds.size(), "one event per .ogg file only: " + sounds);
        assertEquals("mynpc:voice/hello",
                sounds.getAsJsonObject("voice/hello").getAsJsonArray("sounds").get(0).getAsString());

        assertEquals("guard skin", exec("resource mynpc:textures/entity/guard.png").strip());
        assertEquals("entity knight", exec("resource mynpc:textures/entity/knight.png").strip());
        assertEquals("not found", exec("resource mynpc:textures/entity/nobody.png").strip());

        // The pack's lang file is read, and it sits above the mod's own lang file.
        assertEquals("Well met", Component.m_237115_("mynpc.test.greeting").getString());
        assertEquals("Ask Away", Component.m_237115_("gui.mynpc.button.inquiry").getString());
    }
}
