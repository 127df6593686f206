/*
 * Drives an NPC's screen end to end through host commands. Before any test, two definitions and a
 * language file are written, two structures are placed and one NPC of each kind is spawned from an
 * egg. Tests interact, click widgets by their label and read back the drawn texts, the inventory
 * and the guide targets. Guide targets live on both the client and the server player, so guideHas
 * needs both and forget clears both, which lets the tests run in any order; TradeTest reuses these
 * static helpers.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.gui.NPCScreen;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.RequestHintPacket;
import com.mivinor.mynpc.structure.StructureLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Talking to an NPC, its chat page and its inquiry page. */
class TalkTest extends HostTestBase {
    /**
     * Spawned once and shared by the tests; the hurt test spawns its own talker, so killing it
     * leaves these two alone.
     */
    static CustomNPCEntity talker, hinter;

    @BeforeAll
    static void startWithTwoNpcs() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        // Hint chance 0 keeps the talker to its chat line, and zero random picks leave it just its
        // two listed structures. Locating the village costs 3 items, while the pyramid falls back
        // to the config cost.
        Files.writeString(types.resolve("talker.json"), """
                {"id": "talker", "name": "Tess the Talker", "sound": "mynpc:talk", "hurtSound": "mynpc:ouch", "chatLines": ["Nice weather today."],
                 "knownStructures": ["minecraft:village_plains", "minecraft:desert_pyramid"], "structureHintChance": 0.0,
                 "randomKnownStructureMin": 0, "randomKnownStructureMax": 0,
                 "structureLocateCostCounts": {"minecraft:village_plains": 3}}""");
        // Hint chance 1 makes every chat with the default NPC a hint about the village, worded by
        // its template.
        writeDefaultNpc(types, """
                "name": "Hal the Hinter", "structureHintChance": 1.0, "chatStructures": ["minecraft:village_plains"],
                "structureChatLines": {"minecraft:village_plains": "Walk {direction} to reach {structure}."},""");
        start();
        // The village is 600 blocks east of the origin, and the pyramid is at (-40, 900), mostly
        // south.
        exec("structure minecraft:village_plains 600 0", "structure minecraft:desert_pyramid -40 900");
        talker = spawn("talker");
        hinter = spawn("npc");
    }

    /**
     * The "npc" definition knows the same two structures (both always picked), so an egg NPC knows
     * them even where its spawn rolls them from that definition. Their names come from the asset pack.
     */
    static void writeDefaultNpc(Path types, String more) throws Exception {
        Path lang = Files.createDirectories(gameDir.resolve("config/mynpc_custom_assets/lang"));
        Files.writeString(lang.resolve("en_us.json"), """
                {"structure.minecraft.village_plains": "Village Plains", "structure.minecraft.desert_pyramid": "Desert Pyramid"}""");
        Files.writeString(types.resolve("npc.json"), "{\"id\": \"npc\", " + more + """
                "knownStructures": ["minecraft:village_plains", "minecraft:desert_pyramid"],
                "randomKnownStructureMin": 2, "randomKnownStructureMax": 2}""");
    }

    static CustomNPCEntity spawn(String id) {
        // Makes an egg for the id and uses it, then returns the last NPC with that id in the
        // level's entity list, or null if there is none.
        exec("/mynpc egg " + id, "use");
        CustomNPCEntity last = null;
        for (Entity e : host.level().getAllEntities())
            if (e instanceof CustomNPCEntity npc && npc.getNpcId().equals(id)) last = npc;
        return last;
    }

    static void clearInventory() {
        // Refills the whole list in place, so later gives land in slot 0 as the inv checks expect.
        Collections.fill(host.player().m_150109_().f_35974_, ItemStack.f_41583_);
    }

    /** Clicks the centre of the open screen's widget with this text. */
    static String click(String label) {
        // Only the open screen's widgets are searched; a missing label fails with a dump of the
        // screen.
        for (Object o : host.minecraft().f_91080_.m_6702_())
            if (o instanceof AbstractWidget w && w.m_6035_().getString().equals(label)) {
                // The centre uses integer division: a widget at x 100 that is 51 wide is clicked
                // at x 125.
                String out = exec("click " + (w.m_252754_() + w.m_5711_() / 2) + " " + (w.m_252907_() + w.m_93694_() / 2));
                assertTrue(out.contains("click: handled"), label + ": " + out);
                return out;
            }
        throw new AssertionError("no widget " + label + "\n" + exec("screen"));
    }

    /** Opens a fresh screen of the NPC, goes to the page and picks the entry (two quick clicks confirm). */
    static void confirm(CustomNPCEntity npc, String page, String entry) {
        // Closing first makes each confirm begin on a fresh screen, whatever page an earlier step
        // left open.
        exec("close", "interact " + npc.m_19879_());
        click(page);
        click(entry);
        click(entry);
    }

    /** The texts the open screen draws, joined by spaces. */
    static String text() {
        StringBuilder b = new StringBuilder();
        for (String l : exec("screen").split("\n"))
            if (l.startsWith("  \"")) b.append(l, 3, l.lastIndexOf('"')).append(' ');
        return b.toString();
    }

    /** Forgets every guide target on both sides. */
    static void forget() {
        ClientGuideData.clearTargets();
        StructureLocator.getKnownStructures(host.player()).m_128431_().clear();
    }

    static boolean guideHas(String id, int x, int z) {
        // True only if the client holds a target with this id at this x and z (y is not checked)
        // and the server record also has the id.
        return ClientGuideData.getTargets().stream().anyMatch(t -> t.structureId().equals(id)
                && t.pos().m_123341_() == x && t.pos().m_123343_() == z)
                && StructureLocator.getKnownStructures(host.player()).m_128441_(id);
    }

    @Test
    void interactFacesFreezesAndOpensScreenCloseOrTimeoutReleases() {
        String out = exec("interact " + talker.m_19879_());
        assertTrue(out.contains("[sound] mynpc:talk"), out);
        // Interacting turns the talker to this yaw and holds it in place; closing the screen
        // releases it.
        assertEquals(-180f, talker.m_146908_(), 0.01f);
        assertTrue(talker.m_21525_());
        assertInstanceOf(NPCScreen.class, host.minecraft().f_91080_);
        String text = text();
        assertTrue(text.contains("Tess the Talker") && text.contains("Inquiry") && text.contains("Trade"), text);
        assertTrue(exec("close").contains("screen: none"));
        assertFalse(talker.m_21525_());

        // The hinter is still held after 1799 ticks and the next tick frees it, so an open screen
        // holds an NPC for 1800 ticks.
        exec("interact " + hinter.m_19879_(), "tick 1799");
        assertTrue(hinter.m_21525_());
        exec("tick 1");
        assertFalse(hinter.m_21525_());
        exec("close");
    }

    @Test
    void chatGivesLineOrHintThatStoresGuideTarget() {
        forget();
        exec("interact " + talker.m_19879_());
        click("Chat");
        click("Chat again");
        assertTrue(text().contains("Nice weather today."));
        exec("close", "interact " + hinter.m_19879_());
        click("Chat");
        click("Chat again");
        // The hinter fills its template with a direction word and the structure's name from the
        // language file, and the hint also stores a guide target.
        assertTrue(text().contains("Walk east to reach Village Plains."), text());
        assertTrue(guideHas("minecraft:village_plains", 600, 0));

        // Hint requests go straight to the server: a known structure gets a direction line, while
        // an unplaced one gets a refusal and no stored record.
        NetworkHandler.INSTANCE.sendToServer(new RequestHintPacket("minecraft:desert_pyramid"));
        assertTrue(text().contains("I heard of Desert Pyramid to the south."), text());
        NetworkHandler.INSTANCE.sendToServer(new RequestHintPacket("minecraft:igloo"));
        assertTrue(text().contains("I know of no such place nearby."), text());
        assertFalse(StructureLocator.getKnownStructures(host.player()).m_128441_("minecraft:igloo"));
        exec("close");
    }

    @Test
    void inquiryTakesStructureOrConfigCostRefusesWithoutPaymentAndIsFreeInCreative() {
        clearInventory();
        forget();
        exec("give emerald 4");
        // Of 4 emeralds, the village takes the definition's 3 and leaves 1 in slot 0; the pyramid
        // then takes that last one.
        confirm(talker, "Inquiry", "Village Plains");
        assertTrue(text().contains("Village Plains is. (600, 64, 0)"), text());
        assertTrue(exec("inv").contains("slot 0: 1 x minecraft:emerald"));
        assertTrue(guideHas("minecraft:village_plains", 600, 0));

        confirm(talker, "Inquiry", "Desert Pyramid");
        assertTrue(text().contains("(-40, 64, 900)"), text());
        assertFalse(exec("inv").contains("emerald"));
        // Clearing the targets lets the refused inquiry below show that no target was stored.
        forget();

        confirm(talker, "Inquiry", "Desert Pyramid");
        assertTrue(text().contains("You cannot pay for that."), text());
        assertFalse(guideHas("minecraft:desert_pyramid", -40, 900));

        // Sets the player ability flag that makes the inquiry free, and clears it in finally so a
        // failing assert does not carry it into other tests.
        host.player().m_150110_().f_35937_ = true;
        try {
            confirm(talker, "Inquiry", "Desert Pyramid");
            assertTrue(text().contains("(-40, 64, 900)"), text());
            assertTrue(guideHas("minecraft:desert_pyramid", -40, 900));
        } finally {
            host.player().m_150110_().f_35937_ = false;
            exec("close");
        }
    }

    @Test
    void hurtPlaysItsSoundTurnsItOnTheAttackerAndItsDeathClosesItsScreen() {
        CustomNPCEntity npc = spawn("talker");
        // A hurt at tick count 0 looks already answered to the retaliation goal, so it lives a tick first.
        exec("tick");
        assertTrue(exec("attack " + npc.m_19879_()).contains("[sound] mynpc:ouch"));
        exec("tick");
        // After one more tick, the NPC has turned on the player and made it its target.
        assertSame(host.player(), npc.m_5448_());

        exec("interact " + npc.m_19879_(), "tick");
        assertInstanceOf(NPCScreen.class, host.minecraft().f_91080_);
        // Attacks at most 20 times, stopping once the NPC is gone; the next tick must leave no
        // screen open.
        for (int i = 0; i < 20 && npc.m_6084_(); i++) exec("attack " + npc.m_19879_());
        exec("tick");
        assertNull(host.minecraft().f_91080_);
    }
}
