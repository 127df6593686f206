/*
 * A client screen that edits a list of text lines: the user picks a row to load into one shared
 * edit box, adds empty rows, marks rows for deletion with check boxes and scrolls the list. All
 * positions are recomputed from the current screen size by the getters at the bottom.
 * rebuildTextWidgets recreates every row button and the edit box from lines, so each action first
 * calls collectEditValue to copy the box's text back into the edited line before rebuilding. Done
 * hands a trimmed copy with blank lines dropped to onDone, while Back and closing return to the
 * parent without calling it.
 */
package com.mivinor.mynpc.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TextListEditScreen extends Screen {
    private final Screen parent;
    private final Consumer<List<String>> onDone;
    private final List<String> lines = new ArrayList<>();
    /**
     * Indices into lines that are marked for deletion; Add only appends, so existing marks keep
     * pointing at the same rows until a delete clears them all.
     */
    private final Set<Integer> selectedForDelete = new HashSet<>();
    private EditBox editBox;
    /**
     * Index of the line shown in the edit box, or -1 when there is none; every reader checks it
     * against the bounds of lines.
     */
    private int editingIndex = -1;
    /**
     * Pixel offset of the list, kept between 0 and getMaxScroll().
     */
    private int scroll;

    public TextListEditScreen(Screen parent, List<String> lines, Consumer<List<String>> onDone) {
        super(Component.m_237115_("manager.mynpc.text_lines.title"));
        this.parent = parent;
        this.onDone = onDone;
        if (lines != null) {
            for (String line : lines) {
                // Each incoming line is resolved to display text, so onDone later receives that
                // text rather than the original key.
                this.lines.add(resolveLine(line));
            }
            if (!lines.isEmpty()) {
                // Editing starts on the last line, e.g. three lines give index 2; with no lines it
                // stays -1 and the edit box starts empty.
                this.editingIndex = Math.max(0, lines.size() - 1);
            }
        }
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, so the text typed into the old edit box is read first.
        collectEditValue();
        rebuildTextWidgets();
    }

    private void rebuildTextWidgets() {
        m_169413_();
        // Clamp first, because a delete or a smaller window can lower the maximum below the
        // current offset.
        scroll = Math.min(scroll, getMaxScroll());
        for (int i = 0; i < lines.size(); i++) {
            int index = i;
            String text = lines.get(i);
            // The label is cut to fit beside the select box, or shows a placeholder for blank
            // text; clicking saves the box's text into the old line before switching editingIndex,
            // so nothing typed is lost.
            Button button = Button.m_253074_(Component.m_237113_(trimToWidth(text.isBlank() ? Component.m_237115_("manager.mynpc.empty_text").getString() : text, getButtonWidth() - 8)), b -> {
                collectEditValue();
                editingIndex = index;
                rebuildTextWidgets();
            }).m_252987_(getButtonX(), getRowY(i), getButtonWidth(), getRowHeight()).m_253136_();
            // Rows are placed at their scrolled Y positions. Rows not fully inside the list area
            // are hidden so they cannot be seen or clicked.
            button.f_93624_ = isRowVisible(i);
            m_142416_(button);
        }

        // A new box is built on each rebuild, so its starting text always comes from lines via
        // getEditingText.
        editBox = new EditBox(this.f_96547_, getEditX(), getEditY(), getEditWidth(), getFieldHeight(), Component.m_237115_("manager.mynpc.text"));
        editBox.m_94199_(160);
        editBox.m_94144_(getEditingText());
        m_142416_(editBox);

        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.add"), b -> {
            collectEditValue();
            // The new empty line becomes the edited one at once.
            lines.add("");
            editingIndex = lines.size() - 1;
            rebuildTextWidgets();
        }).m_252987_(getEditX(), getEditY() + getFieldHeight() + getPadding() / 2, getSmallButtonWidth(), getFieldHeight()).m_253136_());
        // Apply only stores the box text; the rebuild refreshes the row label so it shows the new
        // text.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.apply"), b -> {
            collectEditValue();
            rebuildTextWidgets();
        }).m_252987_(getEditX() + getSmallButtonWidth() + getPadding() / 2, getEditY() + getFieldHeight() + getPadding() / 2, getSmallButtonWidth(), getFieldHeight()).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), b -> {
            collectEditValue();
            deleteSelectedLines();
            rebuildTextWidgets();
        }).m_252987_(getPanelX() + getPadding(), getFooterY(), 72, getFieldHeight()).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), b -> {
            collectEditValue();
            // The parent receives the cleaned copy, never the working list with its blank rows.
            onDone.accept(cleanedLines());
            this.f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - 150, getFooterY(), 72, getFieldHeight()).m_253136_());
        // Back discards edits: it neither collects the box text nor calls onDone.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), b -> this.f_96541_.m_91152_(parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - 72, getFooterY(), 72, getFieldHeight()).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        // Background and panel go first so the widgets draw over them; select boxes, counts and
        // the scroll bar are drawn after, over the widgets.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (lines.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.text_lines.empty"), getListX() + getListWidth() / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        drawSelectBoxes(guiGraphics);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("manager.mynpc.marked_count", selectedForDelete.size()), getPanelX() + getPadding(), getPanelY() + getPanelHeight() - getPadding() - this.f_96547_.f_92710_, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.edit_text"), getEditX(), getEditY() - this.f_96547_.f_92710_ - 2, 0xFFDDDDDD, false);
        drawScrollBar(guiGraphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left clicks on a select box toggle the mark and are consumed before any widget sees
        // them.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            // Each wheel step moves one row stride, upward for positive delta; e.g. stride 26 and
            // scroll 10 going up gives max(0, -16) = 0.
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            // Widgets hold fixed positions, so scrolling must save the box text and rebuild them
            // at the new offsets.
            collectEditValue();
            rebuildTextWidgets();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent the same way as Back, without calling onDone.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void collectEditValue() {
        // Skips when nothing is being edited or the index fell outside lines, such as -1 after
        // every line is deleted.
        if (editBox != null && editingIndex >= 0 && editingIndex < lines.size()) {
            lines.set(editingIndex, editBox.m_94155_());
        }
    }

    private void deleteSelectedLines() {
        if (selectedForDelete.isEmpty()) {
            return;
        }
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (!selectedForDelete.contains(i)) {
                kept.add(lines.get(i));
            }
        }
        lines.clear();
        lines.addAll(kept);
        selectedForDelete.clear();
        // Clamps to the new last index, e.g. five lines editing index 4 with rows 3 and 4 deleted
        // leave index 2; deleting every line gives -1.
        editingIndex = Math.min(editingIndex, lines.size() - 1);
    }

    private List<String> cleanedLines() {
        List<String> cleaned = new ArrayList<>();
        for (String line : lines) {
            // Lines are trimmed and blank ones dropped, so the result may be shorter than lines
            // and may be empty.
            String trimmed = line == null ? "" : line.trim();
            if (!trimmed.isBlank()) {
                cleaned.add(trimmed);
            }
        }
        return cleaned;
    }

    private String getEditingText() {
        if (editingIndex >= 0 && editingIndex < lines.size()) {
            return lines.get(editingIndex);
        }
        return "";
    }

    // Lines may be translation keys; unknown keys fall back to the raw text.
    private String resolveLine(String line) {
        if (line == null || line.isBlank()) {
            return "";
        }
        return Component.m_264568_(line, line).getString();
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        int x = getListX() + getListWidth() - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, 0x44FFFFFF);
        // The thumb shrinks with the hidden amount but never below 22 pixels, e.g. h 100 and max
        // 50 give max(22, 10000 / 150) = 66, and scroll 25 then puts it 34 * 25 / 50 = 17 pixels
        // down.
        int thumbH = max <= 0 ? h : Math.max(22, h * h / (h + max));
        int thumbY = max <= 0 ? y : y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFFFFFFFF);
    }

    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        for (int i = 0; i < lines.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Centers the box in its row, e.g. row height 22 and size 16 give a 3-pixel offset.
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(i)) {
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, 0xFF9A9A9A);
            }
        }
    }

    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // The hit area repeats the geometry of drawSelectBoxes, so a click hits exactly the
            // drawn box; a change to one must be made to both.
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            if (isInside(x, y, size, size, mouseX, mouseY)) {
                if (selectedForDelete.contains(i)) {
                    selectedForDelete.remove(i);
                } else {
                    selectedForDelete.add(i);
                }
                return true;
            }
        }
        return false;
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, 0xFF9A9A9A);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, 0xFF9A9A9A);
        guiGraphics.m_280509_(x, y, x + 1, y + h, 0xFF9A9A9A);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, 0xFF9A9A9A);
    }

    private boolean isRowVisible(int index) {
        // Hidden partial rows also have no clickable select box, since both the drawing and click
        // loops skip them.
        int y = getRowY(index);
        // A row counts as visible only when it lies fully inside the list area.
        return y >= getListY() && y + getRowHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private String trimToWidth(String text, int width) {
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        // The ellipsis width is reserved before cutting, so the cut text plus "..." still fits the
        // width.
        return this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("..."))) + "...";
    }

    private int getPanelWidth() {
        // Clamped to 260 to 620, e.g. a 400-wide screen gives 376; below 284 the panel is wider
        // than the screen margin allows.
        return Math.max(260, Math.min(this.f_96543_ - 24, 620));
    }

    private int getPanelHeight() {
        return Math.max(180, Math.min(this.f_96544_ - 24, 360));
    }

    private int getPanelX() {
        return (this.f_96543_ - getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (this.f_96544_ - getPanelHeight()) / 2;
    }

    private int getPadding() {
        return Math.max(8, getPanelWidth() / 36);
    }

    private int getFieldHeight() {
        // About one thirteenth of the panel height, held between 18 and 24.
        return Math.max(18, Math.min(24, getPanelHeight() / 13));
    }

    private int getFooterY() {
        // The footer buttons sit in a row at the top of the panel; the list starts below them in
        // getListY.
        return getPanelY() + getPadding();
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getListY() {
        return getPanelY() + getPadding() + getFieldHeight() + 12;
    }

    private int getListWidth() {
        return Math.max(96, getPanelWidth() * 46 / 100);
    }

    private int getListHeight() {
        // The space left under the list for the marked count line; at least 48 even when the panel
        // is too short.
        return Math.max(48, getPanelY() + getPanelHeight() - getPadding() - getFieldHeight() - 16 - getListY());
    }

    private int getButtonX() {
        return getListX();
    }

    private int getButtonWidth() {
        // Buttons fill the row up to 6 pixels short of the select box, with 80 as the least width.
        return Math.max(80, getSelectBoxX() - getButtonX() - 6);
    }

    private int getSelectBoxX() {
        return getListX() + getListWidth() - getSelectBoxSize() - 8;
    }

    private int getSelectBoxSize() {
        return Math.max(10, Math.min(16, getRowHeight() - 4));
    }

    private int getRowHeight() {
        return Math.max(18, Math.min(22, getFieldHeight()));
    }

    private int getRowStride() {
        return getRowHeight() + 4;
    }

    private int getRowY(int index) {
        return getListY() + index * getRowStride() - scroll;
    }

    private int getEditX() {
        return getListX() + getListWidth() + getPadding();
    }

    private int getEditY() {
        return getListY() + this.f_96547_.f_92710_ + 6;
    }

    private int getEditWidth() {
        return Math.max(80, getPanelX() + getPanelWidth() - getPadding() - getEditX());
    }

    private int getSmallButtonWidth() {
        return Math.max(54, Math.min(80, (getEditWidth() - getPadding() / 2) / 2));
    }

    private int getMaxScroll() {
        // Total row height past the visible area, e.g. 10 lines of stride 26 in a 200-high list
        // give 60, and 0 when everything fits.
        return Math.max(0, lines.size() * getRowStride() - getListHeight());
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }
}
