// Stand-in for Minecraft: one laid-out line of text (here: its plain string).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("");

    /** plumbing: the plain text of this line */
    String getText();

    /** forward: a line holding this text */
    static FormattedCharSequence forward(String text) { return () -> text; }
}
