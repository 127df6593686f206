/*
 * Edits, on the client, the structure trades of one NPC definition, where each row holds a
 * structure name, before and after texts, a cost item and a cost count. The constructor copies
 * these into local lists and maps. rebuildRows recreates every widget from them whenever the list,
 * filter or scroll changes, so collectValues must run first to read typed edits back from the old
 * widgets. Text, structure and item sub-screens return through callbacks that update the maps and
 * rebuild. Only the done button writes to the definition, through applyValues, and then runs
 * onDone; back and m_7379_ return to the parent without writing.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.client.guide.ClientStructureData;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.RequestStructureListPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureScrollTradeScreen extends Screen {
    private static final int BORDER = 0xFF9A9A9A;
    private static final int PANEL_FILL = 0xD8111118;
    private static final int SCROLL_TRACK = 0x44FFFFFF;
    private static final int SCROLL_THUMB = 0xFFFFFFFF;

    private final Screen parent;
    private final NPCDefinition definition;
    private final Runnable onDone;
    /**
     * Row order and write-back order both follow this list. Drags reorder it, and addStructure and
     * replaceStructure refuse duplicates, but seeded lists are copied as given.
     */
    private final List<String> structures = new ArrayList<>();
    /**
     * These four maps are keyed by structure name and may keep entries for removed or renamed
     * names; the filter methods drop them at apply time.
     */
    private final Map<String, String> costItems = new HashMap<>();
    private final Map<String, Integer> costCounts = new HashMap<>();
    private final Map<String, String> beforeTexts = new HashMap<>();
    private final Map<String, String> afterTexts = new HashMap<>();
    /**
     * Names ticked in the select column. The delete button consumes them, and replaceStructure
     * drops a renamed name.
     */
    private final Set<String> selectedForDelete = new HashSet<>();
    /**
     * One entry per structure that matches the search in the last rebuild, including rows scrolled
     * out of view, which are hidden but still built.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();
    private EditBox searchBox;
    private String searchQuery = "";
    /**
     * Pixel offset of the list, kept between 0 and getMaxScroll.
     */
    private int scroll;
    /**
     * A blank value means no drag. A press over a row sets it, and the release handler clears it.
     */
    private String draggingStructure = "";
    /**
     * Reset after each move, so every further move needs another half row stride of mouse travel.
     */
    private double dragStartY;

    public StructureScrollTradeScreen(Screen parent, NPCDefinition definition, List<String> knownStructures, Runnable onDone) {
        super(Component.m_237115_("manager.mynpc.scroll_trades.title"));
        this.parent = parent;
        this.definition = definition;
        this.onDone = onDone;
        // Saved trade structures take priority over knownStructures; an empty saved list counts as
        // unset.
        if (definition.tradeStructures != null && !definition.tradeStructures.isEmpty()) {
            structures.addAll(definition.tradeStructures);
        } else if (knownStructures != null) {
            structures.addAll(knownStructures);
        }
        // The maps are copied with putAll, so edits here do not reach the definition's maps before
        // applyValues replaces them.
        if (definition.structureTradeCostItems != null) costItems.putAll(definition.structureTradeCostItems);
        if (definition.structureTradeCostCounts != null) costCounts.putAll(definition.structureTradeCostCounts);
        if (definition.structureTradeBeforeTexts != null) beforeTexts.putAll(definition.structureTradeBeforeTexts);
        if (definition.structureTradeAfterTexts != null) afterTexts.putAll(definition.structureTradeAfterTexts);
        // If both sources were empty, the client's cached list is tried; it may still be empty,
        // and then init asks the server.
        if (structures.isEmpty()) structures.addAll(ClientStructureData.getStructures());
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, so the values typed into the old boxes are read first.
        collectValues();
        // The reply is not awaited. refreshStructureList can later copy ClientStructureData into
        // the list while it is still empty.
        if (structures.isEmpty()) {
            NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
        }
        rebuildRows();
    }

    /**
     * Fills the list only while it is empty, so a list the user has already edited is never
     * overwritten by the cached one.
     */
    public void refreshStructureList() {
        if (structures.isEmpty()) structures.addAll(ClientStructureData.getStructures());
        collectValues();
        rebuildRows();
    }

    /**
     * Recreates every widget from the current lists and maps; anything typed but not yet collected
     * is lost, hence the collectValues calls before each use.
     */
    private void rebuildRows() {
        m_169413_();
        rowWidgets.clear();
        // The filtered list may have shrunk after a delete or a new query. For example, if
        // getMaxScroll drops to 0, scroll becomes 0.
        scroll = Math.min(scroll, getMaxScroll());
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            String structure = visible.get(i);
            RowWidgets row = createRow(structure, getRowY(i));
            rowWidgets.add(row);
            addRow(row);
            // Rows outside the list area still get widgets so collectValues can read them, but
            // they are hidden.
            setRowVisible(row, isRowVisible(i));
        }
        searchBox = new EditBox(this.f_96547_, getSearchX(), getSearchY(), getSearchWidth(), getFieldHeight(), Component.m_237115_("manager.mynpc.search"));
        searchBox.m_94199_(80);
        searchBox.m_94144_(searchQuery);
        // Returns early when the text equals the stored query, so only real edits collect values
        // and rebuild.
        searchBox.m_94151_(value -> {
            if (value.equals(searchQuery)) {
                return;
            }
            collectValues();
            searchQuery = value;
            // The filtered set changes, so the view jumps back to the top.
            scroll = 0;
            // The cursor is read before the rebuild because the box it belongs to is about to be
            // replaced.
            int cursor = searchBox.m_94207_();
            rebuildRows();
            // rebuildRows has replaced searchBox with a new box, so focus and the old cursor are
            // moved to it so that typing continues.
            searchBox.m_94196_(cursor);
            searchBox.m_94208_(cursor);
            searchBox.m_93692_(true);
            m_7522_(searchBox);
        });
        m_142416_(searchBox);
        // Appends through the picker; the empty old name never matches a row in replaceStructure.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker("", true)).m_252987_(getAddButtonX(), getSearchY(), getFieldHeight(), getFieldHeight()).m_253136_());
        // Values are collected first so that a typed rename is in place before the removal.
        // Entries of deleted names stay in the maps until applyValues filters them out.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), button -> {
            collectValues();
            structures.removeIf(selectedForDelete::contains);
            selectedForDelete.clear();
            rebuildRows();
        }).m_252987_(getPanelX() + getPadding(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());
        // Writes to the definition and hands control to onDone; this screen itself does not switch
        // screens here.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), button -> {
            applyValues();
            onDone.run();
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth() * 2 - getGap(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());
        // Leaves without applyValues, so every local edit is discarded.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> f_96541_.m_91152_(parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());
    }

    /**
     * Each button captures the structure name at build time. The callbacks run collectValues,
     * which applies a typed rename, and then take the row's name from currentStructure.
     */
    private RowWidgets createRow(String structure, int y) {
        EditBox structureBox = box(getStructureX(), y, getStructureWidth(), getFieldHeight(), structure);
        Button structurePick = Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker(structure, false))
                .m_252987_(getStructurePickX(), y, getFieldHeight(), getFieldHeight()).m_253136_();
        Button beforeButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), button -> openBeforeTextEditor(structure))
                .m_252987_(getBeforeButtonX(), y, getTextButtonWidth(), getFieldHeight()).m_253136_();
        Button afterButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), button -> openAfterTextEditor(structure))
                .m_252987_(getAfterButtonX(), y, getTextButtonWidth(), getFieldHeight()).m_253136_();
        // Shows the stored cost item, or the default chosen by getCostItem.
        EditBox costItem = box(getItemBoxX(), y, getItemBoxWidth(), getFieldHeight(), getCostItem(structure));
        Button costIcon = Button.m_253074_(Component.m_237119_(), button -> openItemSelector(structure))
                .m_252987_(getItemIconX(), y, getFieldHeight(), getFieldHeight()).m_253136_();
        // The count shown is already clamped to 0..64 by getCostCount.
        EditBox costCount = box(getCountBoxX(), y, getCountBoxWidth(), getFieldHeight(), String.valueOf(getCostCount(structure)));
        return new RowWidgets(structure, structureBox, structurePick, beforeButton, afterButton, costItem, costIcon, costCount);
    }

    /**
     * Allows up to 240 characters and puts the cursor at the start, so a long value shows its
     * beginning.
     */
    private EditBox box(int x, int y, int w, int h, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, h, Component.m_237119_());
        box.m_94199_(240);
        box.m_94144_(value == null ? "" : value);
        box.m_94196_(0);
        box.m_94208_(0);
        return box;
    }

    /**
     * All seven widgets of the row are registered with the screen, so they render and receive
     * input like any other widget.
     */
    private void addRow(RowWidgets row) {
        m_142416_(row.structureBox);
        m_142416_(row.structurePick);
        m_142416_(row.beforeButton);
        m_142416_(row.afterButton);
        m_142416_(row.costItem);
        m_142416_(row.costIcon);
        m_142416_(row.costCount);
    }

    /**
     * renderItemIcons reads this flag back from costIcon to skip hidden rows.
     */
    private void setRowVisible(RowWidgets row, boolean visible) {
        row.structureBox.f_93624_ = visible;
        row.structurePick.f_93624_ = visible;
        row.beforeButton.f_93624_ = visible;
        row.afterButton.f_93624_ = visible;
        row.costItem.f_93624_ = visible;
        row.costIcon.f_93624_ = visible;
        row.costCount.f_93624_ = visible;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Panel, border and headers are drawn first. Between the clip push and pop, row widgets,
        // icons and select boxes are limited to the list area; the search box and footer buttons
        // are drawn again after the pop.
        m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), PANEL_FILL);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        renderHeaders(guiGraphics);
        guiGraphics.m_280588_(getListX(), getListY(), getListX() + getListWidth(), getListY() + getListHeight());
        // Runs before the widgets render, so only the screen's focused element shows as focused
        // among the row boxes.
        clearInactiveRowFocus();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderItemIcons(guiGraphics);
        drawSelectBoxes(guiGraphics);
        guiGraphics.m_280618_();
        searchBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderFooterWidgets(guiGraphics, mouseX, mouseY, partialTick);
        // Shown both when the list is empty and when the search matches nothing.
        if (getVisibleStructures().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.empty"), f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        drawScrollBar(guiGraphics);
    }

    private void renderHeaders(GuiGraphics guiGraphics) {
        int y = getHeaderY();
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, getPanelY() + getPadding(), 0xFFFFFFFF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.structure"), getStructureX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.before"), getBeforeButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.after"), getAfterButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.item"), getItemBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.qty"), getCountBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.delete"), getSelectBoxX() - 2, y, 0xFFDDDDDD, false);
    }

    // Draws the widgets outside the list again, since the list scissor clipped them
    private void renderFooterWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Identity checks skip the search box, which is drawn separately, and every row widget,
        // which must stay clipped.
        for (Renderable renderable : this.f_169369_) {
            if (renderable == searchBox || rowWidgetsContains(renderable)) {
                continue;
            }
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * A linear scan with reference equality over seven widgets per row, repeated for each widget
     * on every frame.
     */
    private boolean rowWidgetsContains(Object renderable) {
        for (RowWidgets row : rowWidgets) {
            if (renderable == row.structureBox || renderable == row.structurePick || renderable == row.beforeButton ||
                    renderable == row.afterButton || renderable == row.costItem || renderable == row.costIcon || renderable == row.costCount) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row box that is not the screen's current focus has its own focused flag turned off.
     */
    private void clearInactiveRowFocus() {
        Object focused = this.m_7222_();
        for (RowWidgets row : rowWidgets) {
            if (focused != row.structureBox) {
                row.structureBox.m_93692_(false);
            }
            if (focused != row.costItem) {
                row.costItem.m_93692_(false);
            }
            if (focused != row.costCount) {
                row.costCount.m_93692_(false);
            }
        }
    }

    private void renderItemIcons(GuiGraphics guiGraphics) {
        for (RowWidgets row : rowWidgets) {
            if (!row.costIcon.f_93624_) {
                continue;
            }
            // The item is resolved from the box text on every frame, so the icon follows typing at
            // once.
            ItemStack stack = getItemStack(row.costItem.m_94155_());
            // The backing square and the item are inset 2 pixels inside the icon button.
            guiGraphics.m_280509_(row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2, row.costIcon.m_252754_() + row.costIcon.m_5711_() - 2, row.costIcon.m_252907_() + row.costIcon.m_93694_() - 2, 0xFF333333);
            guiGraphics.m_280480_(stack, row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2);
            guiGraphics.m_280370_(this.f_96547_, stack, row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2);
        }
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag starts moving only after half a row stride; with a field height of 20 the stride
        // is 26, so after 13 pixels.
        if (button == 0 && !draggingStructure.isBlank() && Math.abs(mouseY - dragStartY) > getRowStride() / 2D) {
            collectValues();
            // A rename typed into the dragged row may just have been applied, so the current name
            // is looked up before searching the list.
            draggingStructure = currentStructure(draggingStructure);
            int current = structures.indexOf(draggingStructure);
            // Indices are taken in the full list, not the filtered one. A pointer over a row gap
            // gives an empty string, index -1 and no move.
            int target = structures.indexOf(rowAt(mouseY));
            if (current >= 0 && target >= 0 && current != target) {
                structures.remove(current);
                structures.add(target, draggingStructure);
                dragStartY = mouseY;
                rebuildRows();
            }
            // The drag is consumed even when nothing moved, so it does not reach the widgets.
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A select-box click takes priority and is not passed on.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            String row = rowAt(mouseY);
            if (!row.isBlank()) {
                // The row is only remembered here. The click still goes to super below, so the box
                // under the pointer can take focus.
                draggingStructure = row;
                dragStartY = mouseY;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingStructure = "";
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Values are collected because the scroll rebuilds every row.
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            collectValues();
            // A positive delta scrolls up. With stride 26, scroll 10 and max 30, one step down
            // gives min(30, 36) = 30.
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            rebuildRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Same as back: the parent returns and nothing is applied.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void openBeforeTextEditor(String structure) {
        collectValues();
        // The callback uses the resolved name, so a rename typed just before opening the editor
        // still gets the text.
        String current = currentStructure(structure);
        // The editor starts from the stored text or the default for the name. Blank results are
        // stored but dropped later by filterStringMap.
        f_96541_.m_91152_(new StructureTextEditScreen(this, getBeforeText(current), value -> {
            beforeTexts.put(current, value);
            rebuildRows();
        }));
    }

    private void openAfterTextEditor(String structure) {
        collectValues();
        String current = currentStructure(structure);
        f_96541_.m_91152_(new StructureTextEditScreen(this, getAfterText(current), value -> {
            afterTexts.put(current, value);
            rebuildRows();
        }));
    }

    private void openStructurePicker(String oldStructure, boolean append) {
        collectValues();
        String current = currentStructure(oldStructure);
        // Only the single-pick callback is used; the list argument is empty and the other consumer
        // ignores its values.
        f_96541_.m_91152_(new StructureSelectScreen(this, List.of(), values -> {
        }, picked -> {
            String value = picked == null ? "" : picked.trim();
            // A null or blank pick leaves everything unchanged.
            if (value.isBlank()) {
                return;
            }
            if (append) {
                addStructure(value);
            } else {
                replaceStructure(current, value);
            }
            rebuildRows();
        }));
    }

    private void openItemSelector(String structure) {
        collectValues();
        String current = currentStructure(structure);
        // The returned id string is stored as is; renderItemIcons and applyValues read it later.
        f_96541_.m_91152_(new ItemSelectScreen(this, item -> {
            costItems.put(current, item);
            rebuildRows();
        }));
    }

    private void addStructure(String structure) {
        if (!structures.contains(structure)) {
            structures.add(structure);
        }
    }

    /**
     * Keeps structures free of duplicates: an existing name is refused, and an old name not in the
     * list makes the new one an append.
     */
    private void replaceStructure(String oldStructure, String newStructure) {
        // A name already in the list is ignored, as in addStructure.
        if (structures.contains(newStructure)) {
            return;
        }
        int index = structures.indexOf(oldStructure);
        if (index < 0) {
            addStructure(newStructure);
            return;
        }
        structures.set(index, newStructure);
        // The new key always gets explicit cost entries: the stored value if there was one,
        // otherwise the default shown for the old name.
        costItems.put(newStructure, removeString(costItems, oldStructure, getCostItem(oldStructure)));
        costCounts.put(newStructure, removeInt(costCounts, oldStructure, getCostCount(oldStructure)));
        moveText(beforeTexts, oldStructure, newStructure, defaultBeforeText(oldStructure));
        moveText(afterTexts, oldStructure, newStructure, defaultAfterText(oldStructure));
        selectedForDelete.remove(oldStructure);
    }

    /**
     * Removes the key and returns its value, or the fallback when nothing was stored.
     */
    private String removeString(Map<String, String> values, String key, String fallback) {
        String value = values.remove(key);
        return value == null ? fallback : value;
    }

    // Only custom texts move to the new key; the old default would name the wrong structure
    private void moveText(Map<String, String> values, String oldStructure, String newStructure, String oldDefault) {
        String value = values.remove(oldStructure);
        if (value != null && !value.isBlank() && !value.equals(oldDefault)) {
            values.put(newStructure, value);
        }
    }

    /**
     * Same as removeString for counts; the int return unboxes the stored value.
     */
    private int removeInt(Map<String, Integer> values, String key, int fallback) {
        Integer value = values.remove(key);
        return value == null ? fallback : value;
    }

    /**
     * Reads every built row back into the local maps, so anything typed is kept before rebuildRows
     * replaces the widgets. A changed, non-blank name renames the entry. A blank name box, or a
     * name already in the list, is ignored and the row keeps its old name.
     */
    private void collectValues() {
        for (RowWidgets row : rowWidgets) {
            String old = row.originalStructure;
            // Compared with the name the row was built with, so only a changed name is sent to
            // replaceStructure.
            String structure = row.structureBox.m_94155_().trim();
            if (!structure.isBlank() && !structure.equals(old)) {
                replaceStructure(old, structure);
            }
            // A rename that replaceStructure refused leaves the old name in the list.
            if (structure.isBlank() || structures.contains(old)) {
                structure = old;
            }
            // Stored trimmed even when blank; a blank item is dropped by filterStringMap at apply
            // time.
            costItems.put(structure, row.costItem.m_94155_().trim());
            // Text that fails to parse keeps the current count, and numbers are clamped: "abc"
            // with a stored 5 keeps 5, "100" gives 64 and "-3" gives 0.
            costCounts.put(structure, parseInt(row.costCount.m_94155_(), getCostCount(structure), 0, 64));
        }
    }

    /**
     * The name the row built for structure has after collectValues: its box text once the rename
     * took effect, otherwise structure itself.
     */
    private String currentStructure(String structure) {
        for (RowWidgets row : rowWidgets) {
            // The original name missing from the list means collectValues renamed it, so the box
            // text is the current name.
            if (row.originalStructure.equals(structure) && !structures.contains(structure)) {
                return row.structureBox.m_94155_().trim();
            }
        }
        return structure;
    }

    private void applyValues() {
        // Reads the widgets one last time and then gives the definition new collections, none
        // shared with this screen.
        collectValues();
        definition.tradeStructures = new ArrayList<>(structures);
        // Every structure kept here is written as enabled, since the disabled list is always reset
        // to empty.
        definition.disabledTradeStructures = new ArrayList<>();
        definition.structureTradeCostItems = filterStringMap(costItems);
        definition.structureTradeCostCounts = filterIntMap(costCounts);
        definition.structureTradeResultItems = new HashMap<>();
        definition.structureTradeBeforeTexts = filterStringMap(beforeTexts);
        definition.structureTradeAfterTexts = filterStringMap(afterTexts);
        // Each structure gets the same fixed result item; any earlier result items are replaced.
        for (String structure : structures) {
            definition.structureTradeResultItems.put(structure, "mynpc:teleport_scroll");
        }
    }

    /**
     * Iterates structures rather than the source, so keys of deleted or renamed entries and blank
     * values are left out.
     */
    private HashMap<String, String> filterStringMap(Map<String, String> source) {
        HashMap<String, String> values = new HashMap<>();
        for (String structure : structures) {
            String value = source.get(structure);
            if (value != null && !value.isBlank()) {
                values.put(structure, value);
            }
        }
        return values;
    }

    /**
     * Keeps any stored count, zero included; only missing keys and keys not in structures are
     * dropped.
     */
    private HashMap<String, Integer> filterIntMap(Map<String, Integer> source) {
        HashMap<String, Integer> values = new HashMap<>();
        for (String structure : structures) {
            Integer value = source.get(structure);
            if (value != null) {
                values.put(structure, value);
            }
        }
        return values;
    }

    /**
     * Uses the same geometry as handleSelectBoxClick, so the two must change together or clicks
     * miss the drawn boxes.
     */
    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            String structure = visible.get(i);
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Centres the box in the row: field height 20 with box size 16 gives an offset of 2.
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(structure)) {
                // A ticked box is shown as a filled square inset 3 pixels.
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, BORDER);
            }
        }
    }

    /**
     * Toggles the name under the pointer and reports a hit; rows that are not fully visible are
     * skipped.
     */
    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) {
                continue;
            }
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            if (isInside(x, y, size, size, mouseX, mouseY)) {
                String structure = visible.get(i);
                if (selectedForDelete.contains(structure)) {
                    selectedForDelete.remove(structure);
                } else {
                    selectedForDelete.add(structure);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on y alone within each row's field-height band, so the 6-pixel gaps between rows
     * give an empty string.
     */
    private String rowAt(double mouseY) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            int y = getRowY(i);
            if (mouseY >= y && mouseY < y + getFieldHeight()) {
                return visible.get(i);
            }
        }
        return "";
    }

    private List<String> getVisibleStructures() {
        // Matching is a case-insensitive substring test with Locale.ROOT, so a query like "VILL"
        // finds "village"; null or blank names are always skipped.
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        ArrayList<String> visible = new ArrayList<>();
        for (String structure : structures) {
            if (structure == null || structure.isBlank()) {
                continue;
            }
            if (query.isBlank() || structure.toLowerCase(Locale.ROOT).contains(query)) {
                visible.add(structure);
            }
        }
        return visible;
    }

    private String getBeforeText(String structure) {
        // The default is a translated text that includes the structure name, which is why moveText
        // compares against the old name's default.
        return beforeTexts.getOrDefault(structure, defaultBeforeText(structure));
    }

    private String getAfterText(String structure) {
        return afterTexts.getOrDefault(structure, defaultAfterText(structure));
    }

    private String defaultBeforeText(String structure) {
        return Component.m_237110_("gui.mynpc.trade.structure.default_before", Component.m_237113_(structure)).getString();
    }

    private String defaultAfterText(String structure) {
        return Component.m_237110_("gui.mynpc.trade.structure.default_after", Component.m_237113_(structure)).getString();
    }

    private String getCostItem(String structure) {
        // Falls back first to the definition's shared cost item and then to the emerald id when
        // that is null or blank.
        return costItems.getOrDefault(structure, definition.tradeCostItem == null || definition.tradeCostItem.isBlank() ? "minecraft:emerald" : definition.tradeCostItem);
    }

    private int getCostCount(String structure) {
        // Both the stored value and the definition's default are clamped to 0..64.
        return Math.max(0, Math.min(64, costCounts.getOrDefault(structure, Math.max(0, Math.min(64, definition.tradeCostCount)))));
    }

    private ItemStack getItemStack(String itemId) {
        // An id that fails to parse (null) or is not registered gives the fallback item stack
        // instead of an error.
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item);
    }

    /**
     * Only NumberFormatException is caught, so value must not be null.
     */
    private int parseInt(String value, int fallback, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        if (max <= 0) {
            return;
        }
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, SCROLL_TRACK);
        // The thumb shrinks as the overflow grows, with a minimum of 22: for h 200 and max 100 it
        // is 133 pixels, and scroll 50 places it 33 pixels down.
        int thumbH = Math.max(22, h * h / (h + max));
        int thumbY = y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, SCROLL_THUMB);
    }

    /**
     * Draws four 1-pixel strips on the inside edge of the rectangle.
     */
    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, BORDER);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        guiGraphics.m_280509_(x, y, x + 1, y + h, BORDER);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    /**
     * Only a row wholly inside the list area counts as visible: the clipped part of a partial row
     * would still take clicks meant for the search box below the list.
     */
    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        return y >= getListY() && y + getFieldHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // Fits the screen minus 24 pixels between 420 and 820; a 640-wide screen gives 616.
        return Math.max(420, Math.min(f_96543_ - 24, 820));
    }

    private int getPanelHeight() {
        // Fits the screen minus 24 pixels between 220 and 390.
        return Math.max(220, Math.min(f_96544_ - 24, 390));
    }

    private int getPanelX() {
        return (f_96543_ - getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (f_96544_ - getPanelHeight()) / 2;
    }

    private int getPadding() {
        // Scales with the panel: a width of 616 gives 18.
        return Math.max(8, getPanelWidth() / 34);
    }

    private int getGap() {
        return Math.max(4, getPadding() / 2);
    }

    private int getColumnGap() {
        return Math.max(10, getGap() + 2);
    }

    private int getFieldHeight() {
        // A panel height of 390 gives 27, which is clamped to 22.
        return Math.max(18, Math.min(22, getPanelHeight() / 14));
    }

    private int getFooterButtonWidth() {
        return Math.max(60, Math.min(96, getPanelWidth() / 7));
    }

    private int getFooterButtonY() {
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    private int getSearchY() {
        return getFooterButtonY() - getFieldHeight() - getGap();
    }

    private int getSearchX() {
        return getPanelX() + getPadding();
    }

    private int getAddButtonX() {
        return getPanelX() + getPanelWidth() - getPadding() - getFieldHeight();
    }

    private int getSearchWidth() {
        return Math.max(80, getAddButtonX() - getSearchX() - getGap());
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getListY() {
        // Leaves room for the title line and the header row above the list.
        return getPanelY() + getPadding() + this.f_96547_.f_92710_ + 32;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 10;
    }

    private int getListHeight() {
        // At least 80 pixels, ending one gap above the search box.
        return Math.max(80, getSearchY() - getListY() - getGap());
    }

    private int getHeaderY() {
        return getListY() - this.f_96547_.f_92710_ - 5;
    }

    private int getStructureX() {
        return getListX() + getContentInset();
    }

    private int getStructureWidth() {
        // Nineteen percent of the list width, but never under 72.
        return Math.max(72, getListWidth() * 19 / 100);
    }

    private int getStructurePickX() {
        return getStructureX() + getStructureWidth() + getColumnGap();
    }

    private int getTextButtonWidth() {
        return Math.max(36, Math.min(44, getListWidth() / 15));
    }

    private int getBeforeButtonX() {
        return getStructurePickX() + getFieldHeight() + getColumnGap();
    }

    private int getAfterButtonX() {
        return getBeforeButtonX() + getTextButtonWidth() + getColumnGap();
    }

    private int getSelectBoxSize() {
        return Math.max(10, Math.min(16, getFieldHeight() - 4));
    }

    private int getSelectBoxX() {
        // The select column is right-aligned inside the list, one gap and the inset from its edge.
        return getListX() + getListWidth() - getSelectBoxSize() - getGap() - getContentInset();
    }

    private int getCountBoxWidth() {
        return Math.max(26, Math.min(34, getListWidth() / 18));
    }

    private int getCountBoxX() {
        // The count box sits left of the select column with a double column gap.
        return getSelectBoxX() - getCountBoxWidth() - getColumnGap() * 2;
    }

    private int getItemIconX() {
        return getCountBoxX() - getFieldHeight() - getColumnGap();
    }

    private int getItemBoxX() {
        return getAfterButtonX() + getTextButtonWidth() + getColumnGap();
    }

    private int getItemBoxWidth() {
        // The item box fills the space between the after-text button and the icon, with a minimum
        // of 52.
        return Math.max(52, getItemIconX() - getItemBoxX() - getColumnGap());
    }

    private int getRowStride() {
        return getFieldHeight() + 6;
    }

    private int getRowY(int index) {
        // Rows move up as scroll grows; the result can lie outside the list, which isRowVisible
        // checks.
        return getListY() + getContentInset() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // Content height minus the usable list height: 10 rows at stride 26 in a 200-pixel list
        // give 260 - 192 = 68.
        return Math.max(0, getVisibleStructures().size() * getRowStride() - (getListHeight() - getContentInset() * 2));
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }

    private int getContentInset() {
        return 4;
    }

    /**
     * originalStructure is the name at build time; collectValues and currentStructure compare
     * against it to detect renames.
     */
    private record RowWidgets(
            String originalStructure,
            EditBox structureBox,
            Button structurePick,
            Button beforeButton,
            Button afterButton,
            EditBox costItem,
            Button costIcon,
            EditBox costCount
    ) {
    }
}
