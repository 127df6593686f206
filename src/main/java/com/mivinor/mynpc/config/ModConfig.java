/*
 * Builds the mod's Forge config spec in one static block, defining typed value handles for locate
 * cost, structure search, the guide HUD, natural NPC spawning and asset pack creation. Each push
 * opens a named section and each pop closes it, so every define lands in the section opened just
 * before it. The handles are static finals assigned once here, and SPEC is built only after all of
 * them, so it covers every value.
 */
package com.mivinor.mynpc.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue LOCATE_COST_COUNT;
    public static final ForgeConfigSpec.ConfigValue<String> LOCATE_COST_ITEM;

    public static final ForgeConfigSpec.IntValue STRUCTURE_SEARCH_RADIUS;
    public static final ForgeConfigSpec.IntValue STRUCTURE_MIN_TARGET_DISTANCE;
    public static final ForgeConfigSpec.IntValue STRUCTURE_RETRY_ORIGIN_DISTANCE;

    public static final ForgeConfigSpec.IntValue GUIDE_ARROW_X_OFFSET;
    public static final ForgeConfigSpec.IntValue GUIDE_ARROW_X;
    public static final ForgeConfigSpec.IntValue GUIDE_ARROW_Y;
    public static final ForgeConfigSpec.IntValue GUIDE_ARRIVAL_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue GUIDE_SHOW_TRACKING_NAME;
    public static final ForgeConfigSpec.BooleanValue GUIDE_SHOW_DISTANCE;

    public static final ForgeConfigSpec.BooleanValue CREATE_CUSTOM_ASSET_PACKS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEFAULT_GUIDE_SPAWN;
    public static final ForgeConfigSpec.IntValue NPC_SPAWN_CHECK_RADIUS;
    public static final ForgeConfigSpec.IntValue GUIDE_RANDOM_STRUCTURE_MIN;
    public static final ForgeConfigSpec.IntValue GUIDE_RANDOM_STRUCTURE_MAX;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each translation key follows config.mynpc.<section>.<key>, matching the pushed section
        // and the defined name.
        builder
                .comment("Exact structure locate settings.")
                .push("locate");

        // A plain string define, so any text is accepted; the item id is not checked against a
        // range or registry here.
        LOCATE_COST_ITEM = builder
                .comment("Item paid when using the exact locate button.")
                .translation("config.mynpc.locate.costItem")
                .define("costItem", "minecraft:emerald");

        // Bounded to 0..64 inclusive; the default of 1 means locate costs a single item unless
        // changed.
        LOCATE_COST_COUNT = builder
                .comment("Item count paid when using the exact locate button. Set to 0 to make exact locate free.")
                .translation("config.mynpc.locate.costCount")
                .defineInRange("costCount", 1, 0, 64);

        // Closes locate; without this pop the next push would nest structureSearch inside it.
        builder.pop();

        builder
                .comment("Structure search settings used by hints, exact locate, and teleport scroll trades.")
                .push("structureSearch");

        // Measured in chunks, so the default 64 covers 64 × 16 = 1024 blocks out from where the
        // search starts.
        STRUCTURE_SEARCH_RADIUS = builder
                .comment("Chunk radius used by Minecraft's structure search. Larger values search farther but may cost more performance.")
                .translation("config.mynpc.structureSearch.searchRadius")
                .defineInRange("searchRadius", 64, 16, 128);

        STRUCTURE_MIN_TARGET_DISTANCE = builder
                .comment("Targets closer than this are treated as the current nearby structure, so the mod tries to find another one.")
                .translation("config.mynpc.structureSearch.minTargetDistance")
                .defineInRange("minTargetDistance", 256, 0, 4096);

        // Still defined so the key stays part of SPEC; its range is validated like any other
        // value.
        STRUCTURE_RETRY_ORIGIN_DISTANCE = builder
                .comment("Legacy setting kept for old config files. Nearby-structure skipping now uses fixed short retry steps for performance.")
                .translation("config.mynpc.structureSearch.retryOriginDistance")
                .defineInRange("retryOriginDistance", 512, 256, 2048);

        builder.pop();

        builder
                .comment("Client HUD guide settings.")
                .push("guideHud");

        // Takes effect only with the arrowX sentinel below; by the rule in these comments, arrowX
        // -1 and offset 20 on a 400-wide screen put the arrow at 200 + 20 = 220.
        GUIDE_ARROW_X_OFFSET = builder
                .comment("HUD arrow X offset from screen center. Used only when arrowX is -1.")
                .translation("config.mynpc.guideHud.arrowXOffset")
                .defineInRange("arrowXOffset", 0, -10000, 10000);

        // The lower bound -1 is the sentinel value itself, so no other negative X can be stored.
        GUIDE_ARROW_X = builder
                .comment("HUD arrow absolute X position from the left side of the screen. Set to -1 to use screen center plus arrowXOffset.")
                .translation("config.mynpc.guideHud.arrowX")
                .defineInRange("arrowX", -1, -1, 10000);

        // Starts at 0 with no sentinel, unlike arrowX; the default 28 is measured from the top.
        GUIDE_ARROW_Y = builder
                .comment("HUD arrow absolute Y position from the top of the screen.")
                .translation("config.mynpc.guideHud.arrowY")
                .defineInRange("arrowY", 28, 0, 10000);

        // Minimum 1, so the arrival radius can never be zero.
        GUIDE_ARRIVAL_DISTANCE = builder
                .comment("Distance in blocks where guidance is cleared.")
                .translation("config.mynpc.guideHud.arrivalDistance")
                .defineInRange("arrivalDistance", 32, 1, 512);

        GUIDE_SHOW_TRACKING_NAME = builder
                .comment("Show the tracked structure name under the arrow.")
                .translation("config.mynpc.guideHud.showTrackingName")
                .define("showTrackingName", true);

        GUIDE_SHOW_DISTANCE = builder
                .comment("Show remaining distance under the arrow.")
                .translation("config.mynpc.guideHud.showDistance")
                .define("showDistance", true);

        builder.pop();

        builder
                .comment("NPC natural spawn settings.")
                .push("npcSpawn");

        ENABLE_DEFAULT_GUIDE_SPAWN = builder
                .comment("Allow the default guide NPC to naturally spawn in villages.")
                .translation("config.mynpc.npcSpawn.enableDefaultGuideSpawn")
                .define("enableDefaultGuideSpawn", true);

        NPC_SPAWN_CHECK_RADIUS = builder
                .comment("Nearby radius used to count existing NPCs before natural spawning. Larger values help keep only one guide in a village.")
                .translation("config.mynpc.npcSpawn.checkRadius")
                .defineInRange("checkRadius", 256, 16, 1024);

        // Min and max are each validated on their own 0 to 64 range; this spec does not check that
        // min stays at or below max, and the defaults 3 and 5 match DefaultNPCValues.
        GUIDE_RANDOM_STRUCTURE_MIN = builder
                .comment("Minimum random structures known by each naturally spawned default guide.")
                .translation("config.mynpc.npcSpawn.guideRandomStructureMin")
                .defineInRange("guideRandomStructureMin", 3, 0, 64);

        GUIDE_RANDOM_STRUCTURE_MAX = builder
                .comment("Maximum random structures known by each naturally spawned default guide.")
                .translation("config.mynpc.npcSpawn.guideRandomStructureMax")
                .defineInRange("guideRandomStructureMax", 5, 0, 64);

        // Closes npcSpawn so the assets section below starts at the top level.
        builder.pop();

        builder
                .comment("Custom skin and sound asset pack settings.")
                .push("assets");

        // The only value in the assets section.
        CREATE_CUSTOM_ASSET_PACKS = builder
                .comment("Create MyNPC Custom Assets folders on startup.")
                .translation("config.mynpc.assets.createCustomAssetPacks")
                .define("createCustomAssetPacks", true);

        builder.pop();

        // Called once, after the last pop, so the finished spec includes every section above.
        SPEC = builder.build();
    }

    private ModConfig() { }
}
