// Stand-in for Minecraft: a key binding that counts presses of its key.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final int key;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        this.name = name; this.key = key; this.category = category;
        ALL.add(this);
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public static void click(int key) {
        // Every mapping bound to the key gains a click; Minecraft counts it on one mapping only.
        for (KeyMapping k : ALL) if (k.key == key) k.clicks++;
    }
}
