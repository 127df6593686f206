/*
 * Mirrors the client's NPC definitions in a local list and in NPCRegistry, updating both on every
 * set, add and remove so lookups through either agree.
 */
package com.mivinor.mynpc.client.guide;

import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;

import java.util.ArrayList;
import java.util.List;

public class ClientNPCData {
    private static final List<NPCDefinition> NPCS = new ArrayList<>();

    private ClientNPCData() { }

    public static void setNPCs(List<NPCDefinition> npcs) {
        NPCS.clear();
        // npcs must be non-null; the registry is then rebuilt from the same list.
        NPCS.addAll(npcs);

        NPCRegistry.clear();
        for (NPCDefinition npc : npcs) {
            NPCRegistry.register(npc);
        }
    }

    public static List<NPCDefinition> getNPCs() {
        return new ArrayList<>(NPCS);
    }

    public static void addNPC(NPCDefinition npc) {
        if (npc == null) {
            return;
        }

        // Appends without checking for an existing id.
        NPCS.add(npc);
        NPCRegistry.register(npc);
    }

    public static void removeNPCs(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        NPCS.removeIf(npc -> npc != null && ids.contains(npc.id));

        // Each id is removed from the registry even if no listed NPC had it.
        for (String id : ids) {
            NPCRegistry.remove(id);
        }
    }

    public static boolean hasNPCs() {
        return !NPCS.isEmpty();
    }
}
