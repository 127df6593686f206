// Stand-in for Minecraft: the current translation table (key -> text).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    /** plumbing: replaces the table (the lang files of the mod and of the packs, merged) */
    public static void load(Map<String, String> table) { instance = new Language(new HashMap<>(table)); }

    /** getInstance */
    public static Language m_128107_() { return instance; }

    /** has */
    public boolean m_6834_(String key) { return table.containsKey(key); }

    /** getOrDefault: the key itself when missing */
    public String m_118919_(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
}
