/*
 * A one-field editor for a line of structure text, opened over a parent screen and returning to
 * it. The starting text is resolved once in the constructor, and the box is rebuilt with whatever
 * it holds whenever m_7856_ runs. Done passes the box's current text to onDone before going back,
 * while Back and m_7379_ go back without calling it.
 */
package com.mivinor.mynpc.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StructureTextEditScreen extends Screen {
    private final Screen parent;
    private final String initialText;
    private final Consumer<String> onDone;
    private EditBox textBox;

    public StructureTextEditScreen(Screen parent, String initialText, Consumer<String> onDone) {
        super(Component.m_237115_("manager.mynpc.structure_text.title"));
        this.parent = parent;
        // Resolved here once, so later calls to m_7856_ never reapply it.
        this.initialText = resolveEditableText(initialText);
        this.onDone = onDone;
    }

    protected void m_7856_() {
        m_169413_();
        // A resize runs init again; the box then keeps what was typed rather than the initial text.
        String text = textBox == null ? initialText : textBox.m_94155_();
        textBox = new EditBox(this.f_96547_, getPanelX() + getPadding(), getTextY(), getPanelWidth() - getPadding() * 2, getFieldHeight(), Component.m_237115_("manager.mynpc.label.structure_text"));
        // Caps input at 160 characters, and this also cuts any longer starting text.
        textBox.m_94199_(160);
        textBox.m_94144_(text);
        m_142416_(textBox);

        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), b -> {
            // Reads the box at click time, so the value sent is what was typed, not initialText.
            onDone.accept(textBox.m_94155_());
            this.f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - 150, getFooterY(), 72, getFieldHeight()).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), b -> this.f_96541_.m_91152_(parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - 72, getFooterY(), 72, getFieldHeight()).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(g, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        // The title is centred on the panel's top padding, and the label sits one font line plus 3
        // pixels above the box.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, getPanelY() + getPadding(), 0xFFFFFFFF);
        g.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.label.structure_text"),
                getPanelX() + getPadding(), getTextY() - this.f_96547_.f_92710_ - 3, 0xFFDDDDDD, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, 0xFF9A9A9A);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF9A9A9A);
        g.m_280509_(x, y, x + 1, y + h, 0xFF9A9A9A);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF9A9A9A);
    }

    private String resolveEditableText(String value) {
        // Null or blank input becomes the hint key, and the result is passed through
        // Component.m_264568_ with itself as both arguments before its string is taken, so the
        // editor opens with that resolved text.
        String text = value == null || value.isBlank() ? "gui.mynpc.default_structure_hint" : value;
        return Component.m_264568_(text, text).getString();
    }

    private int getPanelWidth() {
        return Math.max(260, Math.min(this.f_96543_ - 24, 560));
    }

    private int getPanelHeight() {
        // The panel is between 120 and 180 pixels tall; f_96544_ of 300 gives 276, capped to 180.
        return Math.max(120, Math.min(this.f_96544_ - 24, 180));
    }

    private int getPanelX() {
        return (this.f_96543_ - getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (this.f_96544_ - getPanelHeight()) / 2;
    }

    private int getPadding() {
        return Math.max(8, getPanelWidth() / 34);
    }

    private int getFieldHeight() {
        // With a 180 panel, 180 / 7 = 25, capped to 24.
        return Math.max(18, Math.min(24, getPanelHeight() / 7));
    }

    private int getTextY() {
        // Centres the box vertically; with a 180 panel it starts 90 - 12 = 78 pixels below the
        // panel top.
        return getPanelY() + getPanelHeight() / 2 - getFieldHeight() / 2;
    }

    private int getFooterY() {
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    @Override
    public void m_7379_() {
        // Returns without calling onDone, so the edit is dropped.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
