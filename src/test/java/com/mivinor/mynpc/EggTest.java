/*
 * Runs the /mynpc egg command against three loaded NPC definitions: mara and zed written here,
 * plus npc. It checks the named egg that is given or dropped, spawning from that egg, refusal for
 * an unknown id or a permission level of 1, and tab suggestions. It also checks the creative tab's
 * item list, including after /reload. Each test starts from an emptied inventory.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.init.ModCreativeTabs;
import com.mivinor.mynpc.init.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EggTest extends HostTestBase {
    @BeforeAll
    static void startWithTwoMoreDefinitions() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        Files.writeString(types.resolve("mara.json"), "{ \"id\": \"mara\", \"name\": \"Mara\", \"spawnEggName\": \"Mara Egg\" }");
        // zed's name "Scout" differs from both its id and its egg name, and the suggestion test
        // relies on that.
        Files.writeString(types.resolve("zed.json"), "{ \"id\": \"zed\", \"name\": \"Scout\", \"spawnEggName\": \"Wanderer Egg\" }");
        start();
    }

    @BeforeEach
    void emptyInventory() {
        // Reset before each test, so the first egg given lands in slot 0, where the first test
        // reads it.
        inventory().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        inventory().f_35977_ = 0;
    }

    static Inventory inventory() {
        return host.player().m_150109_();
    }

    static List<String> suggestions(String typed) {
        // The host prints one suggestion per line, or "no suggestions".
        return List.of(exec("suggest /mynpc egg " + typed).strip().split("\n"));
    }

    @Test
    void eggCommandGivesNamedEggWhoseUseSpawnsThatNpc() {
        // The chat line uses the egg name rather than the NPC's name, and the command result is 1.
        assertTrue(exec("/mynpc egg mara").contains("[chat] Gave Mara Egg\nresult: 1"));
        ItemStack egg = inventory().m_8020_(0);
        assertEquals(ModItems.VILLAGE_GUIDE_SPAWN_EGG.get(), egg.m_41720_());
        assertEquals("Mara Egg", egg.m_41786_().getString());

        exec("use 0");
        List<String> spawned = host.level().getAllEntities().stream()
                .filter(e -> e instanceof CustomNPCEntity).map(e -> ((CustomNPCEntity) e).getNpcId()).toList();
        // Exactly one custom NPC may be in the level at this point: the one just spawned.
        assertEquals(List.of("mara"), spawned);

        // A spawnEggName with a dot is a translation key.
        assertTrue(exec("/mynpc egg npc").contains("[chat] Gave Village Guide Spawn Egg\nresult: 1"));
    }

    @Test
    void unknownIdOrMissingPermissionGivesNothing() {
        assertTrue(exec("/mynpc egg nosuch").contains("[chat] Unknown NPC id: nosuch\nresult: 0"));
        // A command source at permission level 1 fails on /mynpc egg, so the command needs a
        // higher level.
        CommandSourceStack notOp = new CommandSourceStack(host.player(), 1);
        assertThrows(CommandSyntaxException.class, () -> host.server().getCommands().execute("mynpc egg npc", notOp));
        assertTrue(inventory().f_35974_.stream().allMatch(ItemStack::m_41619_));
        assertTrue(host.player().dropped.isEmpty());
    }

    @Test
    void fullInventoryDropsTheEgg() {
        // Gives 64 cobblestone once per value of the loop bound, so the inventory has no room and
        // the egg must be dropped.
        for (int i = 0; i < inventory().m_6643_(); i++) exec("give minecraft:cobblestone 64");
        assertTrue(exec("/mynpc egg zed").contains("[chat] Gave Wanderer Egg"));
        // The last entry in the drop list is the one this command added.
        ItemStack dropped = host.player().dropped.get(host.player().dropped.size() - 1);
        assertEquals(ModItems.VILLAGE_GUIDE_SPAWN_EGG.get(), dropped.m_41720_());
        assertEquals("Wanderer Egg", dropped.m_41786_().getString());
        assertEquals(1, dropped.m_41613_());
    }

    @Test
    void suggestionsListIdsMatchingIdNameOrEggName() {
        // Empty input lists every id in id order, each with its egg name.
        assertEquals(List.of("mara - Spawn egg: Mara Egg", "npc - Spawn egg: Village Guide Spawn Egg",
                "zed - Spawn egg: Wanderer Egg"), suggestions(""));
        // Matching ignores case and checks the id ("ZE"), the display name ("scou" in Scout) and
        // the egg name ("wander").
        assertEquals(List.of("zed - Spawn egg: Wanderer Egg"), suggestions("ZE"));
        assertEquals(List.of("zed - Spawn egg: Wanderer Egg"), suggestions("scou"));
        assertEquals(List.of("zed - Spawn egg: Wanderer Egg"), suggestions("wander"));
        assertEquals(List.of("no suggestions"), suggestions("nosuch"));
    }

    /** The creative tab's items, as the tab's generator lists them: item id and name each. */
    static List<String> tab() {
        return ModCreativeTabs.MYNPC_TAB.get().getDisplayItems().stream()
                .map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()) + " " + s.m_41786_().getString()).toList();
    }

    @Test
    void creativeTabListsTheScrollThenOneEggPerLoadedDefinition() throws Exception {
        String egg = "mynpc:village_guide_spawn_egg ";
        List<String> items = tab();
        assertEquals("mynpc:teleport_scroll Teleport Scroll", items.get(0));
        // Only the scroll's position is fixed; the eggs are sorted here because their order is not
        // asserted.
        assertEquals(List.of(egg + "Mara Egg", egg + "Village Guide Spawn Egg", egg + "Wanderer Egg"),
                items.subList(1, items.size()).stream().sorted().toList());

        Path kit = gameDir.resolve("config/npc_types/kit.json");
        Files.writeString(kit, "{ \"id\": \"kit\", \"spawnEggName\": \"Kit Egg\" }");
        try {
            exec("/reload");
            // The scroll plus four eggs once /reload has loaded kit.json.
            assertEquals(5, tab().size());
            assertTrue(tab().contains(egg + "Kit Egg"), tab().toString());
        } finally {
            // Deleting the file and reloading again restores the three definitions for the other
            // tests.
            Files.delete(kit);
            exec("/reload");
        }
    }
}
