// Stand-in for Minecraft: records the texts and items drawn (no pixels), with pose and scissor applied.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Plumbing: one drawn text (item null) or item (text null) at screen position, with rotation. */
    public record Drawn(String text, ItemStack item, int x, int y, int color, float rotation) {
        @Override public String toString() {
            return (text != null ? "\"" + text + "\"" : "[item] " + item) + " @" + x + "," + y
                    + (text != null ? String.format(" #%08X", color) : "") + (rotation != 0 ? " rot " + rotation : "");
        }
    }

    private final List<Drawn> records = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<Drawn> getRecords() { return records; }
    public void clear() { records.clear(); }
    public PoseStack m_280168_() { return pose; }

    private void add(String text, ItemStack item, int x, int y, int color) {
        PoseStack.Pose p = pose.last();
        int px = Math.round(p.tx + x * p.sx), py = Math.round(p.ty + y * p.sy);
        int[] s = scissors.peek();
        // A text or item is dropped whole when its origin lies outside the scissor; Minecraft
        // clips pixels, so a partly covered draw still shows in part.
        if (s != null && (px < s[0] || py < s[1] || px >= s[2] || py >= s[3])) return;
        records.add(new Drawn(text, item, px, py, color, p.zDegrees));
    }

    /**
     * Fills draw and record nothing here, unlike Minecraft, which paints the rectangle.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        add(text, null, x, y, color);
        return x + font.m_92895_(text);
    }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getText(), x, y, color, shadow);
    }
    public int drawString(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, centerX - font.m_92895_(s) / 2, y, color, true);
    }
    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        m_280653_(font, text, centerX, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) { add(null, stack, x, y, 0); }
    /**
     * Adds no count or damage bar here, unlike Minecraft, which overlays them on the item.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek(), n = {x1, y1, x2, y2};
        if (s != null) n = new int[]{Math.max(x1, s[0]), Math.max(y1, s[1]), Math.min(x2, s[2]), Math.min(y2, s[3])};
        scissors.push(n);
    }
    public void m_280618_() { scissors.poll(); }
}
