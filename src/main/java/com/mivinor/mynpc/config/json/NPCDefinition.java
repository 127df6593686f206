/*
 * Holds one NPC's settings as public mutable fields, each preset to a default, so an instance
 * built with no arguments is already complete. The list fields that start from DefaultNPCValues
 * take their own copy. All the map fields start empty.
 */
package com.mivinor.mynpc.config.json;

import com.mivinor.mynpc.config.DefaultNPCValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NPCDefinition {
    public String id = "npc";
    public String name = "entity.mynpc.village_guide";
    public String spawnEggName = "item.mynpc.village_guide_spawn_egg";
    public String skin = "steve";
    public String sound = "minecraft:entity.villager.ambient";
    public String hurtSound = "minecraft:entity.villager.hurt";
    /**
     * Copied into a new ArrayList, so adding to or removing from one definition's list leaves
     * DefaultNPCValues and every other instance untouched.
     */
    public List<String> knownStructures = new ArrayList<>(DefaultNPCValues.DEFAULT_KNOWN_STRUCTURES);
    public List<String> chatLines = new ArrayList<>(DefaultNPCValues.DEFAULT_CHAT_LINES);
    /**
     * A fraction where 0.35 means 35 percent.
     */
    public double structureHintChance = 0.35;
    public List<String> chatStructures = new ArrayList<>();
    public Map<String, String> structureChatLines = new HashMap<>();
    public Map<String, Double> structureChatChances = new HashMap<>();
    public List<String> disabledLocateStructures = new ArrayList<>();
    public Map<String, String> structureLocateTexts = new HashMap<>();
    public Map<String, String> structureLocateCostItems = new HashMap<>();
    public Map<String, Integer> structureLocateCostCounts = new HashMap<>();
    public String tradeCostItem = "minecraft:emerald";
    public int tradeCostCount = 5;
    public String tradeResultItem = "mynpc:teleport_scroll";
    public List<String> tradeStructures = new ArrayList<>();
    public List<String> disabledTradeStructures = new ArrayList<>();
    public Map<String, String> structureTradeCostItems = new HashMap<>();
    public Map<String, Integer> structureTradeCostCounts = new HashMap<>();
    public Map<String, String> structureTradeResultItems = new HashMap<>();
    public Map<String, String> structureTradeBeforeTexts = new HashMap<>();
    public Map<String, String> structureTradeAfterTexts = new HashMap<>();
    public Map<String, Integer> structureTradeWeights = new HashMap<>();
    public List<NPCTradeOffer> customTrades = new ArrayList<>();
    public String spawnStructure = "village";
    /**
     * Starts as a one-element mutable list holding the same "village" value as spawnStructure, so
     * both fields agree by default.
     */
    public List<String> spawnStructures = new ArrayList<>(List.of("village"));
    public Map<String, Integer> spawnStructureMinCounts = new HashMap<>();
    public Map<String, Integer> spawnStructureMaxCounts = new HashMap<>();
    public Map<String, Double> spawnStructureChances = new HashMap<>();
    /**
     * Min and max default to the same value, 1, and spawnChance defaults to 1.0, so a default
     * definition gives a fixed count of one with full chance.
     */
    public int spawnMinCount = 1;
    public int spawnMaxCount = 1;
    public double spawnChance = 1.0;
    /**
     * Defaults to a range of 3 to 5.
     */
    public int randomKnownStructureMin = 3;
    public int randomKnownStructureMax = 5;
}
