/*
 * A searchable, scrollable picker for structure ids, which lists either a copy of the list passed
 * in or ClientStructureData's list, asking the server for that list with a
 * RequestStructureListPacket. Search edits, scrolling and select-box clicks all change the shared
 * search, scroll and selection state, then call rebuildStructureWidgets, which clears and
 * recreates every widget at positions worked out from that state. Row buttons are placed by the
 * scroll offset, while the select boxes beside them are drawn by hand and hit-tested in m_6375_
 * using the same row geometry. Picking a row name or pressing Done hands ids to the callbacks and
 * returns to the parent screen.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.client.guide.ClientStructureData;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.RequestStructureListPacket;
import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StructureSelectScreen extends Screen {
    /**
     * Screen shown again after any button or m_7379_ closes this one.
     */
    private final Screen parent;
    private final Consumer<List<String>> onDone;
    /**
     * When null, clicking a row name makes that id the whole selection and sends it to onDone;
     * otherwise the id goes only here.
     */
    private final Consumer<String> onPick;
    /**
     * Null means the list is read from ClientStructureData on each rebuild; otherwise a private
     * copy fixed at construction.
     */
    private final List<String> availableStructures;
    private final List<String> visibleStructures = new ArrayList<>();
    private final Set<String> selectedStructures = new HashSet<>();
    private EditBox searchBox;
    private String searchQuery = "";
    /**
     * Pixel offset of the list, kept within 0 to getMaxScroll.
     */
    private int scroll;

    public StructureSelectScreen(Screen parent, List<String> selected, Consumer<List<String>> onDone) {
        this(parent, selected, null, onDone, null);
    }

    public StructureSelectScreen(Screen parent, List<String> selected, Consumer<List<String>> onDone, Consumer<String> onPick) {
        this(parent, selected, null, onDone, onPick);
    }

    public StructureSelectScreen(Screen parent, List<String> selected, List<String> availableStructures, Consumer<List<String>> onDone) {
        this(parent, selected, availableStructures, onDone, null);
    }

    public StructureSelectScreen(Screen parent, List<String> selected, List<String> availableStructures, Consumer<List<String>> onDone, Consumer<String> onPick) {
        super(Component.m_237115_("manager.mynpc.structure.select"));
        this.parent = parent;
        this.onDone = onDone;
        this.onPick = onPick;
        // Copied so later changes to the caller's list do not reach this screen.
        this.availableStructures = availableStructures == null ? null : new ArrayList<>(availableStructures);
        if (selected != null) {
            selectedStructures.addAll(selected);
        }
    }

    /**
     * The server is asked for the list only when none was given; widgets are built at once from
     * whatever ClientStructureData holds now.
     */
    protected void m_7856_() {
        if (availableStructures == null) {
            NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
        }
        rebuildStructureWidgets();
    }

    public void refreshStructureList() {
        rebuildStructureWidgets();
    }

    /**
     * Widget positions are fixed when they are made, so any change to scroll, search or selection
     * must come through here to be seen.
     */
    private void rebuildStructureWidgets() {
        m_169413_();
        reloadVisibleStructures();
        // The filtered list may be shorter than before, so scroll is clamped; for example, 3 rows
        // of stride 26 under a 150 pixel list give a max of 0.
        scroll = Math.min(scroll, getMaxScroll());

        this.searchBox = new EditBox(this.f_96547_, getPanelX() + getPadding(), getSearchY(), getPanelWidth() - getPadding() * 2, getFieldHeight(), Component.m_237115_("manager.mynpc.search"));
        this.searchBox.m_94199_(80);
        this.searchBox.m_94144_(searchQuery);
        this.searchBox.m_94151_(value -> {
            // Only a real change to the text triggers a rebuild and resets scroll to the top.
            if (value.equals(searchQuery)) {
                return;
            }
            searchQuery = value;
            scroll = 0;
            int cursor = searchBox.m_94207_();
            rebuildStructureWidgets();
            // The rebuild has just replaced the search box, and the searchBox field now points at
            // the new one. Focus and the old cursor go back to it so typing is not interrupted.
            searchBox.m_94196_(cursor);
            searchBox.m_94208_(cursor);
            searchBox.m_93692_(true);
            m_7522_(searchBox);
        });
        m_142416_(this.searchBox);

        for (int i = 0; i < visibleStructures.size(); i++) {
            String id = visibleStructures.get(i);
            Button button = Button.m_253074_(Component.m_237113_(trimToWidth(getStructureDisplayName(id), getButtonWidth() - 8)), b -> {
                if (onPick != null) {
                    onPick.accept(id);
                } else {
                    // A row click without onPick drops every earlier selection, so onDone receives
                    // a one-item list.
                    selectedStructures.clear();
                    selectedStructures.add(id);
                    onDone.accept(new ArrayList<>(selectedStructures));
                }
                f_96541_.m_91152_(parent);
            }).m_252987_(getButtonX(), getRowY(i), getButtonWidth(), getRowHeight()).m_253136_();
            // Rows not fully inside the list area get false here, the same rows drawSelectBoxes
            // and handleSelectBoxClick skip.
            button.f_93624_ = isRowVisible(i);
            m_142416_(button);
        }

        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.refresh"), b -> {
            NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
            // Rebuilds at once from the current data, which may still be the old list.
            rebuildStructureWidgets();
        }).m_252987_(getPanelX() + getPadding(), getFooterY(), 72, getFieldHeight()).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), b -> {
            // A copy is passed so the receiver cannot change this screen's set.
            onDone.accept(new ArrayList<>(selectedStructures));
            f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - 150, getFooterY(), 72, getFieldHeight()).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), b -> f_96541_.m_91152_(parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - 72, getFooterY(), 72, getFieldHeight()).m_253136_());
    }

    /**
     * Only select-box clicks reach this, so it is the one place ids are added one by one.
     */
    private void toggleStructure(String id) {
        if (selectedStructures.contains(id)) {
            selectedStructures.remove(id);
        } else {
            selectedStructures.add(id);
        }
    }

    private void reloadVisibleStructures() {
        visibleStructures.clear();
        // A blank query keeps every id; otherwise the trimmed, lower-cased query must appear in
        // the id or in its display name, so "Vil" matches an id containing "vil".
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        List<String> source = availableStructures == null ? ClientStructureData.getStructures() : availableStructures;
        source.stream()
                .filter(id -> query.isBlank()
                        || id.toLowerCase(Locale.ROOT).contains(query)
                        || getStructureDisplayName(id).toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(this::getStructureDisplayName))
                .forEach(visibleStructures::add);
    }

    private String getStructureDisplayName(String structureId) {
        // Text comes from StructureNameHelper's translation key, with its fallback name passed
        // alongside.
        return Component.m_264568_(StructureNameHelper.translationKey(structureId),
                StructureNameHelper.fallbackName(structureId)).getString();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Panel fill and border go under the widgets; the empty message, select boxes, count and
        // scrollbar are drawn after super so they sit on top.
        this.m_280273_(g);
        g.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(g, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (visibleStructures.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.empty"), this.f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }

        drawSelectBoxes(g);
        g.m_280614_(this.f_96547_, Component.m_237110_("manager.mynpc.selected_count", selectedStructures.size()),
                getPanelX() + getPadding(), getSearchY() - 11, 0xFFAAAAAA, false);
        drawScrollBar(g);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Select boxes are not widgets, so left clicks are checked against them before the widgets
        // get the event.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            // A positive delta scrolls toward the top; each notch moves one row stride, at least 8
            // pixels, then rebuilds so the buttons move.
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            rebuildStructureWidgets();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void drawScrollBar(GuiGraphics g) {
        int max = getMaxScroll();
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        g.m_280509_(x, y, x + 4, y + h, 0x44FFFFFF);
        // The thumb is as tall as the whole track when nothing scrolls; otherwise it shrinks with
        // content, for example h 200 and max 100 give 40000 / 300 = 133, never under 22.
        int thumbH = max <= 0 ? h : Math.max(22, h * h / (h + max));
        // With the 133 thumb above, scroll 50 of 100 puts it (200 - 133) * 50 / 100 = 33 pixels
        // down the track.
        int thumbY = max <= 0 ? y : y + (h - thumbH) * scroll / max;
        g.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFFFFFFFF);
    }

    private void drawSelectBoxes(GuiGraphics g) {
        for (int i = 0; i < visibleStructures.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            String id = visibleStructures.get(i);
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Boxes are centred in their row; with a row height of 22 the box is 16 and sits 3
            // pixels down.
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            g.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(g, x, y, size, size);
            if (selectedStructures.contains(id)) {
                // A selected box is filled, leaving a 3 pixel margin inside the border.
                g.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, 0xFF9A9A9A);
            }
        }
    }

    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        for (int i = 0; i < visibleStructures.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            int y = getRowY(i) + (getRowHeight() - size) / 2;
            if (isInside(x, y, size, size, mouseX, mouseY)) {
                toggleStructure(visibleStructures.get(i));
                // Rebuilt so the selected-count text and the state match the set right away.
                rebuildStructureWidgets();
                return true;
            }
        }
        return false;
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, 0xFF9A9A9A);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF9A9A9A);
        g.m_280509_(x, y, x + 1, y + h, 0xFF9A9A9A);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF9A9A9A);
    }

    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        // Partly scrolled rows count as hidden, so a row is shown or clickable only when it fits
        // whole.
        return y >= getListY() && y + getRowHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private String trimToWidth(String text, int width) {
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        // Cuts the text so that it plus "..." fits width; a width narrower than "..." leaves just
        // "...".
        return this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("..."))) + "...";
    }

    private int getPanelWidth() {
        // Follows f_96543_ less a 24 pixel margin, held between 240 and 520; 400 gives 376.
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
        // A 360 pixel panel gives 360 / 13 = 27, capped to 24.
        return Math.max(18, Math.min(24, getPanelHeight() / 13));
    }

    private int getSearchY() {
        // The search field sits 8 pixels above the footer buttons, and the list fills the space
        // above it.
        return getFooterY() - getFieldHeight() - 8;
    }

    private int getFooterY() {
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getButtonX() {
        return getListX();
    }

    private int getListY() {
        return getPanelY() + getPadding() + 10;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 8;
    }

    private int getButtonWidth() {
        // Leaves a 6 pixel gap before the select box, but never drops below 80 even if that
        // overlaps it.
        return Math.max(80, getSelectBoxX() - getButtonX() - 6);
    }

    private int getSelectBoxX() {
        return getListX() + getListWidth() - getSelectBoxSize();
    }

    private int getSelectBoxSize() {
        return Math.max(10, Math.min(16, getRowHeight() - 4));
    }

    private int getListHeight() {
        // At least 40 pixels even on very short panels, where it may run past the search field.
        return Math.max(40, getSearchY() - getListY() - 18);
    }

    private int getRowHeight() {
        return Math.max(18, Math.min(22, getFieldHeight()));
    }

    private int getRowStride() {
        // Rows are 4 pixels apart; with a row height of 22 each index moves 26 pixels.
        return getRowHeight() + 4;
    }

    private int getRowY(int index) {
        return getListY() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // Content height beyond the list; 10 rows of stride 26 in a 150 pixel list give 260 - 150
        // = 110.
        return Math.max(0, visibleStructures.size() * getRowStride() - getListHeight());
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }

    @Override
    public void m_7379_() {
        // Returns without calling onDone, so the selection is dropped.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
