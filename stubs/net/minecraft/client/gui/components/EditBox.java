// Stand-in for Minecraft: a one-line text field with a cursor, a length limit and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor, highlight;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        if (responder != null) responder.accept(value);
    }
    public void setValue(String text) { m_94144_(text); }
    public String m_94155_() { return value; }
    public String getValue() { return value; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) m_94144_(value.substring(0, max));
    }
    public void setMaxLength(int max) { m_94199_(max); }
    public int m_94207_() { return cursor; }
    public void m_94196_(int pos) { cursor = Math.max(0, Math.min(value.length(), pos)); }
    public void m_94208_(int pos) { highlight = Math.max(0, Math.min(value.length(), pos)); }

    private void edit(String text, int newCursor) {
        value = text;
        cursor = highlight = newCursor;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // '§' is accepted here, though Minecraft's allowed-character check rejects it.
        if (!f_93624_ || !m_93696_() || !isActive() || c < ' ' || c == 127) return false;
        // Inserts at the cursor and ignores any highlighted range, which Minecraft would replace.
        if (value.length() < maxLength) edit(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_() || !isActive()) return false;
        switch (key) {
            case 259 -> { if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case 263 -> m_94196_(cursor - 1);
            case 262 -> m_94196_(cursor + 1);
            case 268 -> m_94196_(0);
            case 269 -> m_94196_(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Clicks do not move the cursor or set focus here; Minecraft places the cursor under the
        // mouse.
        return f_93624_ && isActive() && inside(mx, my);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        // Always shows the text from its start with no cursor or highlight; Minecraft scrolls to
        // keep the cursor in view.
        if (!value.isEmpty()) g.m_280056_(font, font.m_92834_(value, width - 8), x + 4, y + (height - 8) / 2, isActive() ? 0xFFE0E0E0 : 0xFF707070, true);
    }

    @Override protected void m_168797_(NarrationElementOutput narration) {}
}
