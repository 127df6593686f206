/*
 * Fixed default values for the guide NPC and its spawning, trading, structure hints and chat, held
 * as public constants in a class that cannot be instantiated.
 */
package com.mivinor.mynpc.config;

import java.util.List;

public class DefaultNPCValues {
    public static final String GUIDE_ID = "npc";
    /**
     * The name, spawn egg, hint text and chat line constants are key strings in the mod's
     * namespace rather than readable text.
     */
    public static final String GUIDE_NAME_KEY = "entity.mynpc.village_guide";
    public static final String GUIDE_SPAWN_EGG_NAME = "item.mynpc.village_guide_spawn_egg";

    public static final String DEFAULT_SKIN = "steve";
    public static final String DEFAULT_SOUND = "minecraft:entity.villager.ambient";
    public static final String DEFAULT_HURT_SOUND = "minecraft:entity.villager.hurt";

    public static final String DEFAULT_TRADE_COST_ITEM = "minecraft:emerald";
    /**
     * Five of DEFAULT_TRADE_COST_ITEM; this is separate from ModConfig's locate cost, whose
     * default is one emerald.
     */
    public static final int DEFAULT_TRADE_COST_COUNT = 5;

    public static final String DEFAULT_TRADE_RESULT_ITEM = "mynpc:teleport_scroll";

    public static final String DEFAULT_SPAWN_STRUCTURE = "village";

    public static final int DEFAULT_SPAWN_MIN_COUNT = 1;
    public static final int DEFAULT_SPAWN_MAX_COUNT = 1;
    public static final double DEFAULT_SPAWN_CHANCE = 1.0D;

    /**
     * The same 3 and 5 as the defaults of guideRandomStructureMin and guideRandomStructureMax in
     * ModConfig.
     */
    public static final int DEFAULT_RANDOM_KNOWN_STRUCTURE_MIN = 3;
    public static final int DEFAULT_RANDOM_KNOWN_STRUCTURE_MAX = 5;
    public static final double DEFAULT_STRUCTURE_HINT_CHANCE = 0.35D;
    public static final String DEFAULT_STRUCTURE_HINT_TEXT = "gui.mynpc.default_structure_hint";

    /**
     * An immutable list that mixes namespaced ids with the bare name stronghold; entries are kept
     * exactly as written.
     */
    public static final List<String> DEFAULT_KNOWN_STRUCTURES = List.of(
            "minecraft:village_desert",
            "minecraft:village_plains",
            "minecraft:village_savanna",
            "minecraft:village_snowy",
            "minecraft:village_taiga",
            "stronghold"
    );

    public static final List<String> DEFAULT_CHAT_LINES = List.of(
            "gui.mynpc.default_chat.1",
            "gui.mynpc.default_chat.2",
            "gui.mynpc.default_chat.3",
            "gui.mynpc.default_chat.4",
            "gui.mynpc.default_chat.5"
    );

    private DefaultNPCValues() { }
}
