package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The manager's editing side at the host's 427x240 window: every label and editor button reads whole. */
class ManagerLayoutTest extends HostTestBase {
    private static final String[] BUTTONS = {"Skin: ", "Sound: ", "Hurt sound: ", "Chat lines", "Custom trades", "Chat structures",
            "Selected structures", "Known structures", "Scroll trades", "Locate offers", "Spawn rules"};
    private static final String[] LABELS = {"Id", "Name", "Egg name", "Hint chance", "Trade cost item", "Trade cost count",
            "Random known min", "Random known max"};

    @BeforeAll
    static void boot() {
        start();
    }

    @Test
    void editorButtonsShowWholeAndFieldsScrollIntoViewWithWholeLabels() {
        exec("key H", "click 60 60");
        String screen = exec("screen");
        for (String button : BUTTONS) {
            // A visible button whose own words are whole; only a chosen value may be cut after them.
            assertTrue(Pattern.compile("Button \"" + button + "[^\"]*\" @\\d+,\\d+ \\d+x\\d+\\R").matcher(screen).find(), button + "\n" + screen);
        }
        assertTrue(screen.contains("\"Id\" @") && screen.contains("\"Name\" @"), screen);

        // The other fields scroll into view; the buttons scrolled out cannot be clicked.
        exec("scroll 300 150 -1", "scroll 300 150 -1", "scroll 300 150 -1");
        screen = exec("screen");
        for (String label : LABELS) {
            assertTrue(screen.contains("\n  \"" + label + "\" @"), label + "\n" + screen);
        }
        assertTrue(screen.contains("Button \"Scroll trades\" @146,47 126x18 [hidden]"), screen);
        assertTrue(exec("click 209 56").startsWith("click: not handled"));
    }
}
