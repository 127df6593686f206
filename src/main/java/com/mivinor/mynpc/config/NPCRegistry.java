/*
 * Holds loaded NPC definitions in one static map keyed by id, shared by all callers.
 */
package com.mivinor.mynpc.config;

import com.mivinor.mynpc.config.json.NPCDefinition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NPCRegistry {
    /**
     * Keeps insertion order for all(); re-registering an id replaces its value but keeps its
     * original position.
     */
    private static final Map<String, NPCDefinition> NPCS = new LinkedHashMap<>();

    public static void register(NPCDefinition def) {
        NPCS.put(def.id, def);
    }

    public static NPCDefinition get(String id) {
        return NPCS.get(id);
    }

    public static Collection<NPCDefinition> all() {
        // Returns the map's live view, which reflects later register, remove and clear calls.
        return NPCS.values();
    }

    public static void clear() {
        NPCS.clear();
    }

    public static void remove(String id) {
        NPCS.remove(id);
    }
}
