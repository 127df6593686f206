/*
 * Runs the structure guide end to end on one host. The class setup places an igloo and a desert
 * pyramid and stands the player at the origin. One test opens the guide screen with key G and
 * checks that its list follows the server's records, and that selecting, noting and cancelling
 * work. The other test checks the HUD's arrow and distance, then arrival. The helpers find a
 * non-EditBox widget by its exact text and click its centre through the host; client state comes
 * from ClientGuideData and server state from the player's records, so each step is checked on both
 * sides.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.client.guide.GuideTarget;
import com.mivinor.mynpc.gui.StructureGuideScreen;
import com.mivinor.mynpc.structure.StructureLocator;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GuideTest extends HostTestBase {
    @BeforeAll
    static void startWithPlacedStructures() {
        start();
        // The pyramid at z -200 lies straight north of the start at z 0.5, and the second test
        // reaches it by teleporting along that line.
        exec("structure igloo 400 40", "structure desert_pyramid 0 -200", "tp 0.5 64 0.5");
    }

    static int index(String label) {
        List<?> ws = Minecraft.m_91087_().f_91080_.m_6702_();
        for (int i = 0; i < ws.size(); i++)
            if (ws.get(i) instanceof AbstractWidget w && !(w instanceof EditBox) && w.m_6035_().getString().equals(label)) return i;
        throw new AssertionError("no widget " + label + " in\n" + exec("screen"));
    }

    /** Clicks the middle of the button with this label through the host. */
    static String click(String label) {
        return click(index(label));
    }

    static String click(int index) {
        AbstractWidget w = (AbstractWidget) Minecraft.m_91087_().f_91080_.m_6702_().get(index);
        // The point sent is m_252754_ plus half of m_5711_, and m_252907_ plus half of m_93694_,
        // read from the widget before the click.
        return exec("click " + (w.m_252754_() + w.m_5711_() / 2) + " " + (w.m_252907_() + w.m_93694_() / 2));
    }

    static CompoundTag serverRecord(String id) {
        // Read straight from the server player's records, not from the client copy, under the full
        // id such as minecraft:igloo.
        return StructureLocator.getKnownStructures(host.player()).m_128469_(id);
    }

    @Test
    void guideScreenListsServerTargetsSelectsSavesNoteAndCancels() {
        StructureLocator.locate(host.player(), "igloo");
        // The client list is rebuilt from the server's records when the screen opens.
        ClientGuideData.clearTargets();
        // A target the server does not hold, so its absence after opening shows the list was
        // replaced rather than merged.
        ClientGuideData.addTarget("minecraft:mansion", 1, 2, 3, "stale");
        assertTrue(exec("key G").contains("StructureGuideScreen"));
        List<String> ids = ClientGuideData.getTargets().stream().map(GuideTarget::structureId).toList();
        assertTrue(ids.contains("minecraft:igloo") && !ids.contains("minecraft:mansion"), ids.toString());
        String screen = exec("screen");
        assertTrue(screen.contains("Button \"igloo\""), screen);
        assertFalse(screen.contains("mansion"), screen);

        // Choosing a row makes it the active target and closes the screen, so the host reports no
        // screen.
        assertTrue(click("igloo").contains("screen: none"));
        assertEquals("minecraft:igloo", ClientGuideData.getActiveTarget().structureId());

        exec("key G");
        click(index("igloo") + 1); // the row's Note button
        assertTrue(exec("screen").contains("Note for igloo"));
        List<?> ws = Minecraft.m_91087_().f_91080_.m_6702_();
        // The host's type command takes a widget index, so the first EditBox is located by its
        // position in the list.
        int box = ws.indexOf(ws.stream().filter(EditBox.class::isInstance).findFirst().orElseThrow());
        // The typed text carries a space before and after it; the saved note lacks them.
        exec("type " + box + "  snowy hill ");
        click("Save");
        assertEquals("snowy hill", serverRecord("minecraft:igloo").m_128461_("note"));
        // The row's label now carries the note, so a lookup by the bare igloo label would no
        // longer match it.
        assertTrue(exec("screen").contains("Button \"igloo - snowy hill\""));

        click("Cancel guidance");
        assertNull(ClientGuideData.getActiveTarget());
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof StructureGuideScreen);
        // Cancelling keeps the guide screen open and leaves its Cancel guidance button with
        // f_93623_ false.
        assertFalse(((AbstractWidget) Minecraft.m_91087_().f_91080_.m_6702_().get(index("Cancel guidance"))).f_93623_);
        exec("close");
    }

    @Test
    void hudShowsActiveTargetAndArrivalMarksVisitedOnBothSides() {
        exec("tp 0.5 64 0.5");
        // Hands the client the pyramid as a guide target without a locate call, which is enough
        // for the guide to list it.
        StructureLocator.sendGuideTarget(host.player(), "minecraft:desert_pyramid", new net.minecraft.core.BlockPos(0, 64, -200));
        exec("key G");
        click("desert_pyramid");
        String hud = exec("hud");
        // Facing south (yaw 0) with the target due north, the arrow points back.
        assertTrue(hud.contains("\"^\"") && hud.contains("rot -180.0"), hud);
        assertTrue(hud.contains("\"Tracking desert_pyramid\""), hud);
        // The player at z 0.5 is 200.5 blocks along z from the target at -200, shown as 200
        // blocks.
        assertTrue(hud.contains("\"200 blocks\""), hud);

        // At z -166.5 the player is one block farther out than the arrival step below, so the
        // target stays active.
        exec("tp 0.5 64 -166.5", "tick");
        assertEquals("minecraft:desert_pyramid", ClientGuideData.getActiveTarget().structureId());
        // Exactly arrivalDistance (32) away counts as arrived.
        String out = exec("tp 0.5 64 -167.5", "tick");
        assertTrue(out.contains("You have arrived."), out);
        assertNull(ClientGuideData.getActiveTarget());
        assertTrue(ClientGuideData.getTargets().stream()
                .filter(t -> t.structureId().equals("minecraft:desert_pyramid")).findFirst().orElseThrow().visited());
        // The visited flag reaches the server record as well as the client list.
        assertTrue(serverRecord("minecraft:desert_pyramid").m_128471_("visited"));
        // With no active target the HUD prints nothing.
        assertEquals("", exec("hud"));
    }
}
