// Stand-in for Minecraft: the vanilla items MyNPC reads (each field is the real item of that name).
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Items {
    private static final Map<String, Item> VANILLA_MAP = new LinkedHashMap<>();
    /** Plumbing: path -> item, registered under "minecraft:" by Bootstrap. */
    public static final Map<String, Item> VANILLA = Collections.unmodifiableMap(VANILLA_MAP);

    public static final Item f_41852_ = block("air");
    public static final Item f_41842_ = block("dark_oak_log");
    public static final Item f_41856_ = block("chiseled_sandstone");
    public static final Item f_41964_ = block("rail");
    public static final Item f_41998_ = block("mossy_cobblestone");
    public static final Item f_41999_ = block("obsidian");
    public static final Item f_42594_ = block("cobblestone");
    public static final Item f_42127_ = block("barrier");
    public static final Item f_42192_ = block("prismarine");
    public static final Item f_42777_ = block("bell");
    /**
     * Tools and armour here have only a stack size of 1, with no durability, damage or armour
     * values.
     */
    public static final Item f_42383_ = single("iron_sword");
    public static final Item f_42386_ = single("iron_axe");
    public static final Item f_42412_ = item("arrow");
    public static final Item f_42420_ = single("wooden_sword");
    public static final Item f_42425_ = single("stone_sword");
    public static final Item f_42428_ = single("stone_axe");
    public static final Item f_42406_ = item("bread");
    public static final Item f_42407_ = single("leather_helmet");
    public static final Item f_42408_ = single("leather_chestplate");
    public static final Item f_42462_ = single("leather_leggings");
    public static final Item f_42463_ = single("leather_boots");
    public static final Item f_42464_ = single("chainmail_helmet");
    public static final Item f_42465_ = single("chainmail_chestplate");
    public static final Item f_42466_ = single("chainmail_leggings");
    public static final Item f_42467_ = single("chainmail_boots");
    public static final Item f_42468_ = single("iron_helmet");
    public static final Item f_42469_ = single("iron_chestplate");
    public static final Item f_42470_ = single("iron_leggings");
    public static final Item f_42471_ = single("iron_boots");
    public static final Item f_42453_ = single("oak_boat");
    public static final Item f_42522_ = item("compass");
    public static final Item f_42545_ = item("ender_eye");
    public static final Item f_42573_ = item("book");
    public static final Item f_42614_ = single("writable_book");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42717_ = single("crossbow");
    public static final Item f_220224_ = item("echo_shard");

    private static Item register(String path, Item item) {
        VANILLA_MAP.put(path, item);
        return item;
    }

    private static Item item(String path) { return register(path, new Item(new Item.Properties())); }

    private static Item single(String path) { return register(path, new Item(new Item.Properties().m_41487_(1))); }

    /** Block items are named "block.minecraft.<path>". */
    private static Item block(String path) {
        // This is a plain Item with only its name key changed, unlike the game's BlockItem, which
        // places its block when used on one.
        return register(path, new Item(new Item.Properties()) {
            @Override
            public String m_5524_() { return "block." + super.m_5524_().substring("item.".length()); }
        });
    }
}
