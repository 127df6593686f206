/*
 * Tests the trade page using TalkTest's helpers, with only the village placed. The trader has one
 * paid structure trade, one disabled structure and two custom trades. Purchases go through confirm
 * clicks or raw RequestTradePacket sends, and each test checks the reply text, the exact inventory
 * slots and the guide targets. The last test reloads raised prices while a screen still shows the
 * old ones.
 */
package com.mivinor.mynpc;

import static com.mivinor.mynpc.TalkTest.clearInventory;
import static com.mivinor.mynpc.TalkTest.click;
import static com.mivinor.mynpc.TalkTest.confirm;
import static com.mivinor.mynpc.TalkTest.forget;
import static com.mivinor.mynpc.TalkTest.guideHas;
import static com.mivinor.mynpc.TalkTest.text;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.RequestTradePacket;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The NPC's trade page, and a custom trade for a teleport scroll. */
class TradeTest extends HostTestBase {
    static CustomNPCEntity trader;

    @BeforeAll
    static void startWithATrader() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        // The village trade costs 3 emeralds and has its own reply, bread costs 2 emeralds for 3
        // loaves, and the scroll trade names no structure.
        Files.writeString(types.resolve("trader.json"), """
                {"id": "trader", "name": "Tom", "knownStructures": ["minecraft:village_plains", "minecraft:desert_pyramid"],
                 "randomKnownStructureMin": 0, "randomKnownStructureMax": 0, "disabledTradeStructures": ["minecraft:desert_pyramid"],
                 "structureTradeCostCounts": {"minecraft:village_plains": 3},
                 "structureTradeAfterTexts": {"minecraft:village_plains": "Off to {structure}!"},
                 "customTrades": [
                   {"costItem": "minecraft:emerald", "costCount": 2, "resultItem": "minecraft:bread", "resultCount": 3, "afterText": "Enjoy."},
                   {"costItem": "minecraft:emerald", "costCount": 5, "resultItem": "mynpc:teleport_scroll"}]}""");
        // Also writes the language file, so the village shows as Village Plains.
        TalkTest.writeDefaultNpc(types, "");
        start();
        exec("structure minecraft:village_plains 600 0");
        trader = TalkTest.spawn("trader");
    }

    @Test
    void structureTradeGivesScrollAndGuideTargetCustomTradeGivesItsResult() {
        clearInventory();
        forget();
        // Starting with 6 emeralds, the village trade leaves 3 and bread leaves 1; the second
        // bread, needing 2, is refused and nothing is taken.
        exec("give emerald 6");
        confirm(trader, "Trade", "Village Plains");
        assertTrue(text().contains("Off to Village Plains!"), text());
        // The scroll in slot 1 must name the place and its position in its tooltip.
        String scroll = exec("inv", "tooltip 1");
        assertTrue(scroll.contains("slot 0: 3 x minecraft:emerald") && scroll.contains("slot 1: 1 x mynpc:teleport_scroll"), scroll);
        assertTrue(scroll.contains("Village Plains") && scroll.contains("600, 64, 0"), scroll);
        assertTrue(guideHas("minecraft:village_plains", 600, 0));

        confirm(trader, "Trade", "Bread");
        assertTrue(text().contains("Enjoy."), text());
        String inv = exec("inv");
        assertTrue(inv.contains("1 x minecraft:emerald") && inv.contains("3 x minecraft:bread"), inv);

        confirm(trader, "Trade", "Bread");
        assertTrue(text().contains("You do not have enough items."), text());
        inv = exec("inv");
        assertTrue(inv.contains("1 x minecraft:emerald") && inv.contains("3 x minecraft:bread"), inv);
        exec("close");
    }

    @Test
    void failedTradesTakeNothing() {
        clearInventory();
        forget();
        exec("give emerald 5");
        // A scroll trade with no structure is refused, and all 5 emeralds stay.
        confirm(trader, "Trade", "Teleport Scroll");
        assertTrue(text().contains("A teleport scroll needs a place to lead to."), text());
        assertTrue(exec("inv").contains("slot 0: 5 x minecraft:emerald"));

        // A raw request with no structure and a result item that does not exist.
        NetworkHandler.INSTANCE.sendToServer(new RequestTradePacket("", "minecraft:emerald", 1, "minecraft:no_such_item", 1, ""));
        assertTrue(text().contains("That trade uses an unknown item."), text());
        // The pyramid is disabled for trade and not placed in this game, and it is answered as
        // unknown nearby.
        NetworkHandler.INSTANCE.sendToServer(new RequestTradePacket("minecraft:desert_pyramid", "minecraft:emerald", 5, "mynpc:teleport_scroll", 1, ""));
        assertTrue(text().contains("I know of no such place nearby."), text());
        String inv = exec("inv");
        // No slot 1 means that neither request gave anything.
        assertTrue(inv.contains("slot 0: 5 x minecraft:emerald") && !inv.contains("slot 1"), inv);
        exec("close");
    }

    @Test
    void pricesRaisedWhileTheScreenShowsTheOldOnesAreNotUndercut() throws Exception {
        Path file = gameDir.resolve("config/npc_types/seller.json");
        // %1$d puts one number into both the locate cost and the bread cost.
        String seller = """
                {"id": "seller", "knownStructures": ["minecraft:village_plains"], "randomKnownStructureMin": 0, "randomKnownStructureMax": 0,
                 "structureLocateCostCounts": {"minecraft:village_plains": %1$d},
                 "customTrades": [{"costItem": "minecraft:emerald", "costCount": %1$d, "resultItem": "minecraft:bread"}]}""";
        Files.writeString(file, seller.formatted(2));
        exec("/reload");
        CustomNPCEntity npc = TalkTest.spawn("seller");
        clearInventory();
        forget();
        // The screen opens at price 2; then the file is raised to 4 and reloaded while the screen
        // stays open.
        exec("give emerald 4", "interact " + npc.m_19879_());
        Files.writeString(file, seller.formatted(4));
        exec("/reload");
        click("Trade");
        click("Bread");
        click("Bread");
        // The stale bread request at price 2 is rejected as unknown rather than sold at the old
        // price.
        assertTrue(text().contains("That trade uses an unknown item."), text());
        // Two Backs return to the page that offers Inquiry.
        click("Back");
        click("Back");
        click("Inquiry");
        click("Village Plains");
        click("Village Plains");
        // Although 4 emeralds would cover the new cost of 4, the inquiry chosen from the old
        // listing is refused.
        assertTrue(text().contains("You cannot pay for that."), text());
        assertFalse(guideHas("minecraft:village_plains", 600, 0));
        String inv = exec("inv");
        // All 4 emeralds stay, and no bread was given.
        assertTrue(inv.contains("slot 0: 4 x minecraft:emerald") && !inv.contains("bread"), inv);
        exec("close");
    }
}
