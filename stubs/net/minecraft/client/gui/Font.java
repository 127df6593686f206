// Stand-in for Minecraft: a fixed-width font (6 px a char, 9 px a line) that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Every char counts 6 px, format codes included; Minecraft measures each glyph and skips §
     * codes.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / 6));
    }

    /**
     * Lines come back as plain text, so any style on the component is lost here.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(next) > width) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                    next = word;
                }
                while (m_92895_(next) > width && width >= 6) {
                    String head = m_92834_(next, width);
                    lines.add(FormattedCharSequence.forward(head));
                    next = next.substring(head.length());
                }
                line.setLength(0);
                line.append(next);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }

}
