/*
 * Drives the NPC manager, opened with key H, and its sub-editors through host commands. It reads
 * the open screen back from the host's screen dump and checks the JSON files under
 * config/npc_types and NPCRegistry. The tests run in @Order order on one shared game folder: order
 * 1 renames the village guide to Bob in npc.json and order 2 renames it to Bobby, which orders 4
 * to 11 select and edit further. Orders 20 to 41 work on New drafts that they never save. The
 * lookup helpers re-read the dump before each lookup, so indices and positions match the screen at
 * that moment.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinor.mynpc.config.NPCRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The NPC manager (key H) and its sub-editors, driven as a player would. Tests build on each other's files. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerScreenTest extends HostTestBase {
    private static final Pattern WIDGET = Pattern.compile("\\[(\\d+)] (\\w+) \"(.*)\" @(-?\\d+),(-?\\d+) (\\d+)x(\\d+)");
    private static Path types;

    @BeforeAll
    static void boot() {
        start();
        // Resolved once after start; read and the file-existence checks all look here.
        types = gameDir.resolve("config/npc_types");
    }

    @Test
    @Order(1)
    void editNameAndChatLineSavesFileAndTalkShowsNewName() throws Exception {
        openManager();
        // The bundled village guide's type is stored as npc.json, the file this test and the later
        // ones read.
        click("Village Guide");
        // Its name box starts with the translation key text, which is replaced by Bob.
        type("entity.mynpc.village_guide", "Bob");
        // The prefix Chat l tells the Chat lines button apart from Chat structures.
        assertTrue(click("Chat l").contains("screen: TextListEditScreen"));
        // The editor starts on the last line; its text is replaced.
        type("Traders pay well", "Hello there traveller");
        assertTrue(click("Done").contains("screen: NPCManagerScreen"));
        // The typed name survived the trip to the sub-editor (the boxes are rebuilt from the draft).
        find("EditBox", "Bob");
        click("Save");

        JsonObject json = read("npc.json");
        assertEquals("Bob", json.get("name").getAsString());
        assertTrue(json.get("chatLines").toString().contains("Hello there traveller"), json.toString());
        assertFalse(json.get("chatLines").toString().contains("Traders pay well"), json.toString());
        assertEquals("Bob", NPCRegistry.get("npc").name);
        String screen = exec("screen");
        assertTrue(screen.contains("\"Bob (npc)\"") && screen.contains("Editing npc"), screen);

        // Spawns the saved type from an egg, so the talk check below sees what a new NPC gets from
        // the updated registry.
        exec("close", "/mynpc egg npc", "use");
        int id = npcEntity("npc");
        // Interacting opens the NPC's screen, titled with the saved name.
        assertTrue(exec("interact " + id).contains("interact: CONSUME"));
        screen = exec("screen");
        assertTrue(screen.startsWith("screen: NPCScreen \"Bob\""), screen);
    }

    @Test
    @Order(2)
    void spawnRuleEditorDoneReturnsToManagerWithChangeInDraftAndBackDropsIt() throws Exception {
        openManager();
        click("Bob");
        type("Bob", "Bobby");
        // The trailing space keeps the prefix to the Spawn rules button.
        assertTrue(click("Spawn ").contains("screen: SpawnStructureRuleScreen"));
        // The first box in the Max column belongs to the first row, village, whose count is
        // checked below.
        exec("type " + boxUnder("Max") + " 4");
        assertTrue(click("Done").contains("screen: NPCManagerScreen"));
        find("EditBox", "Bobby");
        // A second visit left with Back must not reach the draft.
        click("Spawn ");
        exec("type " + boxUnder("Max") + " 9");
        assertTrue(click("Back").contains("screen: NPCManagerScreen"));
        click("Save");

        JsonObject json = read("npc.json");
        // 4, not 9: the visit left with Back did not reach the draft, yet the Bobby rename made
        // before it did.
        assertEquals(4, json.getAsJsonObject("spawnStructureMaxCounts").get("village").getAsInt(), json.toString());
        assertEquals("Bobby", json.get("name").getAsString());
    }

    @Test
    @Order(3)
    void newRenameAndDeleteWriteAndRemoveTheirFiles() throws Exception {
        openManager();
        // The list header prints the number of NPC types.
        int before = listCount();
        assertTrue(click("New").contains("NPCManagerScreen"));
        // A New draft's id box holds new_npc; with the id Alpha the saved file is alpha.json.
        type("new_npc", "Alpha");
        type("entity.mynpc.village_guide", "Alma");
        click("Save");
        assertEquals("Alma", read("alpha.json").get("name").getAsString());
        assertEquals(before + 1, listCount());
        assertTrue(exec("screen").contains("Editing alpha"));

        exec("/mynpc egg alpha", "use");
        int npc = npcEntity("alpha");
        // An id the sanitizer changes: the file, the registry, the loaded NPC and the draft follow the safe id.
        type("alpha", "Beta Guide");
        click("Save");
        // Beta Guide is saved as beta_guide: the old file goes, and the spawned NPC keeps its
        // entity number but now reports the new id.
        assertFalse(Files.exists(types.resolve("alpha.json")));
        assertEquals("Alma", read("beta_guide.json").get("name").getAsString());
        assertNull(NPCRegistry.get("alpha"));
        assertNotNull(NPCRegistry.get("beta_guide"));
        assertTrue(exec("entities").contains("#" + npc + " mynpc:custom_npc"));
        assertEquals(npc, npcEntity("beta_guide"));
        String screen = exec("screen");
        assertTrue(screen.contains("Editing beta_guide") && screen.contains("\"Alma (beta_guide)\""), screen);
        assertEquals(before + 1, listCount());

        // Delete removes the file and the registry entry, brings the count back and empties the
        // editor.
        click("Delete");
        assertFalse(Files.exists(types.resolve("beta_guide.json")));
        assertNull(NPCRegistry.get("beta_guide"));
        assertEquals(before, listCount());
        screen = exec("screen");
        assertTrue(screen.contains("Select an NPC or press New") && !screen.contains("Alma"), screen);
    }

    @Test
    @Order(4)
    void withoutPermissionSaveAndDeleteAreRefused() throws Exception {
        String file = Files.readString(types.resolve("npc.json"));
        // At level 0 neither Save nor Delete may change files or the registry; the finally
        // restores 4 so the later ordered tests can still save.
        host.player().permissionLevel = 0;
        try {
            openManager();
            click("Bobby");
            type("Bobby", "Nobody");
            click("Save");
            click("Delete");
            assertEquals(file, Files.readString(types.resolve("npc.json")));
            assertEquals("Bobby", NPCRegistry.get("npc").name);
            click("New");
            click("Save");
            // A New draft saved without permission leaves no new_npc.json.
            assertFalse(Files.exists(types.resolve("new_npc.json")));
        } finally {
            host.player().permissionLevel = 4;
        }
    }

    @Test
    @Order(5)
    void customTradeEditorSavesPickedResultItemAndText() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Custom").contains("screen: CustomTradeListScreen"));
        // Adds a custom trade row whose result starts as bread.
        click("+");
        // The new row's result icon shows its bread and opens the item picker.
        assertTrue(clickItem("minecraft:bread").contains("screen: ItemSelectScreen"));
        assertTrue(clickItem("minecraft:compass").contains("screen: CustomTradeListScreen"));
        // The row's first Text button edits the text said before the trade.
        assertTrue(click("Text").contains("screen: StructureTextEditScreen"));
        // An empty prefix matches the first EditBox, here the text editor's box.
        type("", "A compass, friend?");
        // The first Done leaves the text editor and the second leaves the trade list; Save then
        // writes the draft.
        click("Done");
        click("Done");
        click("Save");

        JsonObject trade = read("npc.json").getAsJsonArray("customTrades").get(0).getAsJsonObject();
        assertEquals("minecraft:compass", trade.get("resultItem").getAsString());
        assertEquals("A compass, friend?", trade.get("beforeText").getAsString());
    }

    @Test
    @Order(6)
    void skinAndHurtSoundArePickedFromTheCustomAssetFolders() throws Exception {
        Path assets = gameDir.resolve("config/mynpc_custom_assets");
        // One-byte files are enough for the pickers to list them by file name without the
        // extension; the hurt sound is saved with the mynpc namespace.
        Files.write(assets.resolve("textures/guide.png"), new byte[] {1});
        Files.write(assets.resolve("sounds/hello.ogg"), new byte[] {1});
        openManager();
        click("Bobby");
        assertTrue(click("Skin").contains("screen: AssetSelectScreen"));
        assertTrue(click("guide").contains("screen: NPCManagerScreen"));
        click("Hurt s");
        click("hello");
        click("Save");

        JsonObject json = read("npc.json");
        assertEquals("guide", json.get("skin").getAsString());
        assertEquals("mynpc:hello", json.get("hurtSound").getAsString());
    }

    @Test
    @Order(7)
    void knownStructureAddedFromTheServerListKeepsItsWeight() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Known").contains("screen: KnownStructureTradeScreen"));
        // The add button is the last "+": each row has its own before it.
        assertTrue(click(find("Button", "+", true)).contains("screen: StructureSelectScreen"));
        // The picker lists the server's structures (RequestStructureListPacket).
        assertTrue(click("end_city").contains("screen: KnownStructureTradeScreen"));
        // The new row is the last, below the visible ones; the search box (the last box) shows it alone.
        exec("type " + find("EditBox", "", true)[0] + " end_city");
        // After filtering, the only row shown is end_city, so the first Weight box belongs to it.
        exec("type " + boxUnder("Weight") + " 7");
        click("Done");
        click("Save");

        JsonObject json = read("npc.json");
        assertTrue(json.get("knownStructures").toString().contains("\"minecraft:end_city\""), json.toString());
        assertEquals(7, json.getAsJsonObject("structureTradeWeights").get("minecraft:end_city").getAsInt());
    }

    @Test
    @Order(20)
    void knownStructureRowRenamedThenEditedKeepsTheItemAndText() throws Exception {
        openManager();
        click("New");
        click("Known");
        // The first row gets a new id, and its item icon (the first empty button) is used before any rebuild.
        exec("type " + find("EditBox", "")[0] + " minecraft:igloo");
        // The icon is the first button with empty text; the click lands 2 px in from its top-left
        // corner.
        Matcher icon = Pattern.compile("Button \"\" @(\\d+),(\\d+)").matcher(exec("screen"));
        assertTrue(icon.find());
        assertTrue(exec("click " + (Integer.parseInt(icon.group(1)) + 2) + " " + (Integer.parseInt(icon.group(2)) + 2)).contains("screen: ItemSelectScreen"));
        type("", "compass");
        clickItem("minecraft:compass");
        // Equal centre y shows the picked compass went into the renamed igloo row, not into a row
        // under the old name.
        assertEquals(find("EditBox", "minecraft:igloo")[2], find("EditBox", "minecraft:compass")[2]);
        // The same for its before text.
        exec("type " + find("EditBox", "minecraft:igloo")[0] + " minecraft:swamp_hut");
        click("Text");
        type("", "Mind the witch");
        click("Done");
        // Reopening the text editor shows that the text was kept on the twice-renamed row.
        click("Text");
        find("EditBox", "Mind the witch");
        // The Backs leave without saving the draft.
        click("Back");
        click("Back");
    }

    @Test
    @Order(8)
    void scrollTradeCostCountIsSaved() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Scroll").contains("screen: StructureScrollTradeScreen"));
        // The first row is the first known structure.
        exec("type " + boxUnder("Qty") + " 12");
        click("Done");
        click("Save");

        assertEquals(12, read("npc.json").getAsJsonObject("structureTradeCostCounts").get("minecraft:village_desert").getAsInt());
    }

    @Test
    @Order(30)
    void scrollTradeRowRenamedByTypingKeepsPicksTextsAndUniqueNames() {
        openManager();
        click("New");
        assertTrue(click("Scroll").contains("screen: StructureScrollTradeScreen"));
        // Each row is renamed in its box, then its own button is used before any rebuild.
        type("minecraft:village_desert", "b20:one");
        // widgetOnRow finds the row's empty-text icon button by the centre y of the box that now
        // holds b20:one.
        assertTrue(click(widgetOnRow("b20:one", "Button", "")).contains("screen: ItemSelectScreen"));
        clickItem("minecraft:compass");
        type("minecraft:village_plains", "b20:two");
        click(widgetOnRow("b20:two", "Button", "Text"));
        type("I can sell", "Go north");
        click("Done");
        type("minecraft:village_savanna", "b20:three");
        click(widgetOnRow("b20:three", "Button", "+"));
        click("end_city");
        // A name another row has is no rename: the row keeps its name and its typed count.
        exec("type " + widgetOnRow("minecraft:village_snowy", "EditBox", "5")[0] + " 9");
        type("minecraft:village_snowy", "minecraft:village_taiga");
        click("Done");
        // Leaving with Done and reopening rebuilds the rows from the draft, so the checks below
        // read what was stored.
        click("Scroll");

        widgetOnRow("b20:one", "EditBox", "minecraft:compass");
        find("EditBox", "minecraft:end_city");
        String screen = exec("screen");
        // b20:three is gone because the row picker renamed that row to end_city.
        assertFalse(screen.contains("b20:three"), screen);
        // Splitting around the text gives two parts when it occurs exactly once; for example, aXb
        // split on X gives a and b.
        assertEquals(2, screen.split("EditBox \"minecraft:village_taiga\"").length, screen);
        widgetOnRow("minecraft:village_snowy", "EditBox", "9");
        click(widgetOnRow("b20:two", "Button", "Text"));
        find("EditBox", "Go north");
        click("Back");
        click("Back");
    }

    @Test
    @Order(31)
    void spawnRuleRowTakesNoNameAnotherRowHas() {
        openManager();
        click("New");
        click("Spawn ");
        // The last + is the add button; end_city and buried_treasure are added after the first
        // row, village.
        click(find("Button", "+", true));
        click("end_city");
        click(find("Button", "+", true));
        click("buried_treasure");
        // The first Max box is the village row's.
        exec("type " + boxUnder("Max") + " 4");
        // The row picker and the name box offer a name another row has.
        click(widgetOnRow("minecraft:buried_treasure", "Button", "+"));
        // The picker offers end_city, which another row has, so the pick is refused; the rename to
        // village below is refused in the same way.
        click("end_city");
        type("minecraft:end_city", "village");
        // A rename typed before the row picker is used is replaced by the pick.
        type("minecraft:buried_treasure", "b20:four");
        click(widgetOnRow("b20:four", "Button", "+"));
        click("desert_pyramid");

        String screen = exec("screen");
        // Exactly one box each holds village and end_city, and neither the typed b20:four nor
        // buried_treasure remains, since desert_pyramid replaced both.
        assertEquals(2, screen.split("EditBox \"village\"").length, screen);
        assertEquals(2, screen.split("EditBox \"minecraft:end_city\"").length, screen);
        assertFalse(screen.contains("b20:four") || screen.contains("buried_treasure"), screen);
        // The village row kept its count of 4 through the refused renames.
        widgetOnRow("village", "EditBox", "4");
        click("Back");
    }

    /** The visible widget of that kind and exact text on the row of the EditBox holding that value. */
    private static int[] widgetOnRow(String value, String kind, String label) {
        // A widget is on the row when its y plus half its height, in integer division, equals this
        // box's centre y.
        int y = find("EditBox", value)[2];
        String screen = exec("screen");
        for (String line : screen.split("\\R")) {
            Matcher m = WIDGET.matcher(line);
            if (m.find() && !line.contains("[hidden]") && m.group(2).equals(kind) && m.group(3).equals(label)
                    && Integer.parseInt(m.group(5)) + Integer.parseInt(m.group(7)) / 2 == y) {
                // Only index, centre x and y are returned, which is all click needs.
                return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(4)) + Integer.parseInt(m.group(6)) / 2, y};
            }
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail("no " + kind + " \"" + label + "\" on the row of " + value + " in\n" + screen);
    }

    @Test
    @Order(9)
    void locateOfferDisabledAndTextEditedAreSaved() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Locate").contains("screen: StructureLocateTradeScreen"));
        // The first row, village_desert, goes; village_plains becomes the first.
        click("Off");
        assertTrue(click("Edit text").contains("screen: StructureTextEditScreen"));
        type("", "Ask at the well");
        click("Done");
        click("Done");
        click("Save");

        JsonObject json = read("npc.json");
        assertEquals("[\"minecraft:village_desert\"]", json.get("disabledLocateStructures").toString());
        assertEquals("Ask at the well", json.getAsJsonObject("structureLocateTexts").get("minecraft:village_plains").getAsString());
    }

    @Test
    @Order(10)
    void chatStructureTextAndChanceAreSaved() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Chat s").contains("screen: ChatStructureListScreen"));
        // The rows follow chatStructures, which start as the known structures: village_desert first.
        assertTrue(click("Edit text").contains("screen: StructureTextEditScreen"));
        type("", "Sand, and more sand");
        click("Done");
        // The chance box, which shows 1, is set to 0.25.
        type("1", "0.25");
        click("Done");
        click("Save");

        JsonObject json = read("npc.json");
        assertEquals("Sand, and more sand", json.getAsJsonObject("structureChatLines").get("minecraft:village_desert").getAsString());
        assertEquals(0.25, json.getAsJsonObject("structureChatChances").get("minecraft:village_desert").getAsDouble());
    }

    @Test
    @Order(11)
    void selectedStructureMarkedAndDeletedLeavesChatStructures() throws Exception {
        openManager();
        click("Bobby");
        assertTrue(click("Select").contains("screen: SelectedStructureScreen"));
        // The mark box is drawn 6 px right of the row's button.
        int[] row = find("Button", "village_plains");
        // Right edge plus 13 lands 7 px into the mark box, which starts 6 px past the button.
        exec("click " + (row[3] + 13) + " " + row[2]);
        click("Delete");
        click("Done");
        click("Save");

        // Deleting the marked selected structure removes it from chatStructures too.
        String chat = read("npc.json").get("chatStructures").toString();
        assertFalse(chat.contains("village_plains"), chat);
        assertTrue(chat.contains("\"minecraft:village_desert\""), chat);
    }

    @Test
    @Order(40)
    void escapeInASubEditorReturnsToTheScreenThatOpenedIt() {
        openManager();
        click("New");
        type("entity.mynpc.village_guide", "Esc Draft");
        assertTrue(click("Locate").contains("screen: StructureLocateTradeScreen"));
        assertTrue(click("Edit text").contains("screen: StructureTextEditScreen"));
        // Each close goes back one level, to the screen that opened the editor.
        assertTrue(exec("close").contains("screen: StructureLocateTradeScreen"));
        // The row's item button, whose text begins with minecraft:, opens the item picker.
        assertTrue(click("minecraft:").contains("screen: ItemSelectScreen"));
        assertTrue(exec("close").contains("screen: StructureLocateTradeScreen"));
        assertTrue(exec("close").contains("screen: NPCManagerScreen"));
        click("Chat l");
        assertTrue(exec("close").contains("screen: NPCManagerScreen"));
        click("Skin");
        assertTrue(exec("close").contains("screen: NPCManagerScreen"));
        // The draft name typed at the start survived all the sub-editor visits.
        find("EditBox", "Esc Draft");
        click("Known");
        assertTrue(click(find("Button", "+", true)).contains("screen: StructureSelectScreen"));
        assertTrue(exec("close").contains("screen: KnownStructureTradeScreen"));
        assertTrue(exec("close").contains("screen: NPCManagerScreen"));
        // Each remaining editor closes straight back to the manager.
        for (String editor : new String[] {"Chat s", "Custom", "Select", "Spawn ", "Scroll"}) {
            click(editor);
            assertTrue(exec("close").contains("screen: NPCManagerScreen"), editor);
        }
        find("EditBox", "Esc Draft");
    }

    @Test
    @Order(41)
    void textLinesKeepTheUnappliedEditWhenScrolledOrDeleting() {
        openManager();
        click("New");
        assertTrue(click("Chat l").contains("screen: TextListEditScreen"));
        // The first empty-text button is the first line's; its centre is where the scroll is sent
        // and its right edge places the mark click.
        int[] first = find("Button", "");
        type("", "Typed then scrolled");
        // Scrolling must not drop the text typed into the last line.
        exec("scroll " + first[1] + " " + first[2] + " -1");
        find("EditBox", "Typed then scrolled");
        // The first line's mark box is 6 px right of its button; the edited line is the last.
        type("", "Typed then deleted");
        exec("click " + (first[3] + 13) + " " + first[2]);
        click("Delete");
        // After the first line is deleted, the last line still holds its unapplied text.
        find("EditBox", "Typed then deleted");
        click("Back");
    }

    // ---- driving the screen by the text it prints ----

    private static void openManager() {
        // Closes first so key H opens a fresh manager whatever the previous test left open.
        exec("close");
        assertTrue(exec("key H").contains("screen: NPCManagerScreen"));
    }

    /** The first visible widget of that kind whose printed text starts with the label: {index, centre x, centre y, right edge}. */
    private static int[] find(String kind, String label) {
        return find(kind, label, false);
    }

    /** As find(kind, label), or the last such widget. */
    private static int[] find(String kind, String label, boolean last) {
        String screen = exec("screen");
        int[] found = null;
        for (String line : screen.split("\\R")) {
            Matcher m = WIDGET.matcher(line);
            // Hidden widgets are skipped because they cannot be clicked.
            if (m.find() && !line.contains("[hidden]") && m.group(2).equals(kind) && m.group(3).startsWith(label)) {
                int x = Integer.parseInt(m.group(4)), y = Integer.parseInt(m.group(5)), w = Integer.parseInt(m.group(6));
                found = new int[] {Integer.parseInt(m.group(1)), x + w / 2, y + Integer.parseInt(m.group(7)) / 2, x + w};
                // With last set, each later match overwrites found, so the final one wins.
                if (!last) {
                    break;
                }
            }
        }
        return found != null ? found : fail("no widget \"" + label + "\" in\n" + screen);
    }

    private static String click(String label) {
        return click(find("Button", label));
    }

    private static String click(int[] widget) {
        return exec("click " + widget[1] + " " + widget[2]);
    }

    /** Clicks where the screen draws that item (2 px into its slot or icon button). */
    private static String clickItem(String id) {
        String screen = exec("screen");
        // Item lines print a count, the id and the draw position; the click goes 6 px right and 6
        // px down from that position.
        Matcher m = Pattern.compile("\\[item] \\d+ " + Pattern.quote(id) + " @(-?\\d+),(-?\\d+)").matcher(screen);
        assertTrue(m.find(), "no item " + id + " in\n" + screen);
        return exec("click " + (Integer.parseInt(m.group(1)) + 6) + " " + (Integer.parseInt(m.group(2)) + 6));
    }

    /** Types into the EditBox whose current value starts with the given text. */
    private static void type(String value, String text) {
        // The host echoes the box's new value, which must equal the typed text.
        assertTrue(exec("type " + find("EditBox", value)[0] + " " + text).contains("value: " + text));
    }

    /** The index of the first EditBox whose left edge is where the column header is drawn. */
    private static int boxUnder(String header) {
        String screen = exec("screen");
        // The header's x is taken from its label line; the result is the first EditBox drawn at
        // that same x.
        Matcher h = Pattern.compile("\"" + header + "\" @(\\d+),").matcher(screen);
        assertTrue(h.find(), screen);
        Matcher m = Pattern.compile("\\[(\\d+)] EditBox \".*\" @" + h.group(1) + ",").matcher(screen);
        assertTrue(m.find(), screen);
        return Integer.parseInt(m.group(1));
    }

    private static int listCount() {
        // Reads the count from the list header text; for example, "12 NPCs" gives 12.
        Matcher m = Pattern.compile("\"(\\d+) NPCs\"").matcher(exec("screen"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static int npcEntity(String npcId) {
        // The space after the quoted id stops npc from matching an NPC whose id only starts with
        // npc, such as npc2.
        Matcher m = Pattern.compile("#(\\d+) mynpc:custom_npc .* npc=" + Pattern.quote(npcId) + " ").matcher(exec("entities"));
        assertTrue(m.find(), "no NPC " + npcId);
        return Integer.parseInt(m.group(1));
    }

    private static JsonObject read(String name) throws Exception {
        // Each read parses the file afresh, so it sees the latest save.
        return JsonParser.parseString(Files.readString(types.resolve(name))).getAsJsonObject();
    }
}
