/*
 * Holds the list of structure ids known on the client; setStructures replaces it wholesale and
 * getStructures hands out a copy, so callers cannot alter the stored list.
 */
package com.mivinor.mynpc.client.guide;

import java.util.ArrayList;
import java.util.List;

public class ClientStructureData {
    private static final List<String> STRUCTURES = new ArrayList<>();

    private ClientStructureData() { }

    public static void setStructures(List<String> structures) {
        STRUCTURES.clear();
        STRUCTURES.addAll(structures);
    }

    public static List<String> getStructures() {
        return new ArrayList<>(STRUCTURES);
    }
}
