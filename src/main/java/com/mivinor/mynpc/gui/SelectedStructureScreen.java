/*
 * Edits a list of structure ids: each row is a button with the structure's display name plus a
 * checkbox on the right that marks the id for deletion. The list is copied from the constructor
 * argument, so the caller's list stays untouched until Done passes a fresh copy to onDone; Back
 * and closing leave without calling it. When onPick is given, clicking a row name passes that id
 * to it and returns to the parent; with a null onPick the row buttons do nothing. Row buttons get
 * their positions when built, so scrolling, toggling a checkbox and deleting all rebuild every
 * widget.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 已选结构列表界面。 */
public class SelectedStructureScreen extends Screen {
    private final Screen parent;
    private final Consumer<List<String>> onDone;
    private final Consumer<String> onPick;
    /**
     * Working copy of the ids; may hold duplicates if the input does.
     */
    private final List<String> structures = new ArrayList<>();
    /**
     * Marks are stored by id, not by row, so with duplicate ids one checkbox marks every copy and
     * Delete removes them all.
     */
    private final Set<String> selectedForDelete = new HashSet<>();
    /**
     * Pixel offset of the list, clamped to 0..getMaxScroll() on each rebuild.
     */
    private int scroll;

    public SelectedStructureScreen(Screen parent, List<String> structures, Consumer<List<String>> onDone) {
        // Without a pick callback the row buttons are inert.
        this(parent, structures, onDone, null);
    }

    public SelectedStructureScreen(Screen parent, List<String> structures, Consumer<List<String>> onDone, Consumer<String> onPick) {
        super(Component.m_237115_("manager.mynpc.structure.selected"));
        this.parent = parent;
        this.onDone = onDone;
        this.onPick = onPick;
        // A null list is treated as empty.
        if (structures != null) {
            this.structures.addAll(structures);
        }
    }

    @Override
    protected void m_7856_() {
        rebuildSelectedWidgets();
    }

    private void rebuildSelectedWidgets() {
        this.m_169413_();
        // Clamping here covers a Delete that shrinks the list below the current offset.
        this.scroll = Math.min(this.scroll, getMaxScroll());

        for (int i = 0; i < structures.size(); i++) {
            String id = structures.get(i);
            // The label is trimmed to 8 pixels less than the button width so the text does not run
            // into the edges.
            Button button = Button.m_253074_(Component.m_237113_(trimToWidth(getStructureDisplayName(id), getButtonWidth() - 8)), clicked -> {
                if (this.onPick != null) {
                    this.onPick.accept(id);
                    this.f_96541_.m_91152_(this.parent);
                }
            }).m_252987_(getButtonX(), getRowY(i), getButtonWidth(), getRowHeight()).m_253136_();
            // Off-screen rows still get a button, but its visibility flag comes from isRowVisible,
            // so only rows fully inside the list area show.
            button.f_93624_ = isRowVisible(i);
            this.m_142416_(button);
        }

        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), pressed -> {
            // Only marked ids are removed; the marks are then cleared so no id stays marked after
            // it is gone.
            structures.removeIf(selectedForDelete::contains);
            selectedForDelete.clear();
            rebuildSelectedWidgets();
        }).m_252987_(getPanelX() + getPadding(), getFooterY(), 72, getFieldHeight()).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), pressed -> {
            // A new list is passed so later edits here do not reach the caller's copy.
            this.onDone.accept(new ArrayList<>(structures));
            this.f_96541_.m_91152_(this.parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - 150, getFooterY(), 72, getFieldHeight()).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), pressed -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - 72, getFooterY(), 72, getFieldHeight()).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The empty hint is centred on the screen horizontally and on the list area vertically.
        if (structures.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.selected_empty"), this.f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        drawSelectBoxes(guiGraphics);
        // The count of marked ids is drawn 12 pixels above the footer buttons, in the gap left
        // under the list.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("manager.mynpc.marked_count", selectedForDelete.size()), getPanelX() + getPadding(), getFooterY() - 12, 0xFFAAAAAA, false);
        drawScrollBar(guiGraphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Checkbox hits are handled first; a click anywhere else goes to the widgets, including
        // the row buttons.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            int direction = delta > 0 ? -1 : 1;
            this.scroll = Math.max(0, Math.min(getMaxScroll(), this.scroll + direction * getScrollStep()));
            // Unlike a drawn-only grid, the row buttons must be rebuilt to move with the new
            // offset.
            rebuildSelectedWidgets();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, 0x44FFFFFF);
        // Same thumb rule as a proportional bar: its size follows the visible share, at least 22
        // pixels, and without scrolling it fills the track.
        int thumbH = max <= 0 ? h : Math.max(22, h * h / (h + max));
        int thumbY = max <= 0 ? y : y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFFFFFFFF);
    }

    /** 绘制多选复选框和选中标记。 */
    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        for (int i = 0; i < structures.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            String id = structures.get(i);
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Centres the box vertically in its row.
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(id)) {
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, 0xFF9A9A9A);
            }
        }
    }

    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        for (int i = 0; i < structures.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            if (isInside(x, y, size, size, mouseX, mouseY)) {
                String id = structures.get(i);
                // Clicking a box toggles its id in or out of the mark set.
                if (selectedForDelete.contains(id)) {
                    selectedForDelete.remove(id);
                } else {
                    selectedForDelete.add(id);
                }
                // Rebuilding after a toggle keeps widgets in step with the state even though the
                // boxes themselves are drawn.
                rebuildSelectedWidgets();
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
        int y = getRowY(index);
        // A row counts as visible only when its whole height lies inside the list area.
        return y >= getListY() && y + getRowHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private String trimToWidth(String text, int width) {
        // Text that already fits is returned unchanged.
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        // The text is cut to the width left after reserving room for "...", then the ellipsis is
        // appended; if "..." measured 9 pixels and width were 100, up to 91 pixels of text would
        // remain.
        return this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("..."))) + "...";
    }

    private String getStructureDisplayName(String structureId) {
        // Shows the helper's translation for the id when one exists, and the helper's fallback
        // name otherwise.
        return Component.m_264568_(StructureNameHelper.translationKey(structureId), StructureNameHelper.fallbackName(structureId)).getString();
    }

    private int getPanelWidth() {
        return Math.max(240, Math.min(this.f_96543_ - 24, 520));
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
        return Math.max(8, getPanelWidth() / 32);
    }

    private int getFieldHeight() {
        return Math.max(18, Math.min(24, getPanelHeight() / 13));
    }

    private int getFooterY() {
        // Footer buttons sit at the bottom of the panel, one field height tall.
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getButtonX() {
        return getListX();
    }

    private int getListY() {
        // The list starts 10 pixels below the top padding.
        return getPanelY() + getPadding() + 10;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 8;
    }

    private int getButtonWidth() {
        // The button fills the space left of the checkbox minus a 6-pixel gap, but is never
        // narrower than 80 pixels.
        return Math.max(80, getSelectBoxX() - getButtonX() - 6);
    }

    private int getSelectBoxX() {
        return getListX() + getListWidth() - getSelectBoxSize();
    }

    private int getSelectBoxSize() {
        // Box size is the row height minus 4, kept within 10..16; a 21-pixel row gives 16.
        return Math.max(10, Math.min(16, getRowHeight() - 4));
    }

    private int getListHeight() {
        // 24 pixels are kept free above the footer for the marked-count label; the list is never
        // shorter than 40.
        return Math.max(40, getFooterY() - getListY() - 24);
    }

    private int getRowHeight() {
        // Rows follow the field height limited to 18..22; a 276-pixel panel gives a field height
        // of 276/13=21, so rows are 21 and the stride is 25.
        return Math.max(18, Math.min(22, getFieldHeight()));
    }

    private int getRowStride() {
        return getRowHeight() + 4;
    }

    private int getRowY(int index) {
        return getListY() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // For example 20 rows at a 25-pixel stride need 500 pixels; with a 250-pixel list the
        // offset can reach 250.
        return Math.max(0, structures.size() * getRowStride() - getListHeight());
    }

    private int getScrollStep() {
        // The stride is at least 22, so one wheel notch always moves exactly one row.
        return Math.max(8, getRowStride());
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent without calling onDone, dropping unsaved edits.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
