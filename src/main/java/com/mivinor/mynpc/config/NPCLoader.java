/*
 * Reads one JSON file into an NPCDefinition with Gson, sanitizes it, and registers it in
 * NPCRegistry under its sanitized id.
 */
package com.mivinor.mynpc.config;

import com.google.gson.Gson;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;

public class NPCLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Returns null and registers nothing when Gson yields null or when reading, parsing or
     * sanitizing throws; failures are logged with the file and exception.
     */
    public static NPCDefinition load(File file) {
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            NPCDefinition definition = gson.fromJson(reader, NPCDefinition.class);
            if (definition == null) {
                return null;
            }
            // Sanitizing first means the registry key is the cleaned id, which may be the
            // "custom_npc" fallback.
            definition = NPCDefinitionSanitizer.sanitize(definition);
            NPCRegistry.register(definition);
            LOGGER.info("Loaded NPC definition {}", definition.id);
            return definition;
        } catch (Exception e) {
            LOGGER.warn("Failed to load NPC definition from {}", file, e);
            return null;
        }
    }
}
