/*
 * Holds one trade as public fields: a cost item and count, a result item and count, and texts for
 * before and after. Each constructor overwrites only the fields it takes and leaves the rest at
 * their defaults.
 */
package com.mivinor.mynpc.config.json;

public class NPCTradeOffer {
    public String costItem = "minecraft:emerald";
    public int costCount = 5;
    public String resultItem = "minecraft:bread";
    public int resultCount = 1;
    public String beforeText = "";
    public String afterText = "";

    /**
     * Keeps every field default: five emeralds for one bread, with empty texts.
     */
    public NPCTradeOffer() {
    }

    /**
     * Leaves resultCount at 1 and both texts empty.
     */
    public NPCTradeOffer(String costItem, int costCount, String resultItem) {
        this.costItem = costItem;
        this.costCount = costCount;
        this.resultItem = resultItem;
    }

    public NPCTradeOffer(String costItem, int costCount, String resultItem, int resultCount, String beforeText, String afterText) {
        this.costItem = costItem;
        this.costCount = costCount;
        this.resultItem = resultItem;
        this.resultCount = resultCount;
        this.beforeText = beforeText;
        this.afterText = afterText;
    }
}
