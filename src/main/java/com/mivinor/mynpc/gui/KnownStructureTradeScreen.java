/*
 * Edits an NPC definition's known structure ids and, for each id, a trade cost item, a before
 * text, an after text and a weight. The constructor copies these into working lists and maps. The
 * rows of boxes and buttons are rebuilt from those copies whenever the list, the search text or
 * the scroll changes. Before any rebuild, collectValues has to run so that typed edits reach the
 * maps before the old widgets are dropped. Picker and editor screens are opened with this screen
 * as their parent, and their callbacks write results into the maps. Only the done button, through
 * applyValues, writes the copies back into the definition and then runs onDone.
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

public class KnownStructureTradeScreen extends Screen {
    /**
     * The colours are packed as alpha, red, green, blue. BORDER also fills the tick mark of a
     * selected delete box.
     */
    private static final int BORDER = 0xFF9A9A9A;
    private static final int PANEL_FILL = 0xD8111118;
    private static final int SCROLL_TRACK = 0x44FFFFFF;
    private static final int SCROLL_THUMB = 0xFFFFFFFF;

    private final Screen parent;
    private final NPCDefinition definition;
    private final Runnable onDone;
    /**
     * Working copy of the ordered id list. A rename keeps an id's position, and collectValuesFor
     * depends on that. Blank or null entries copied from the definition are kept here but are
     * never shown.
     */
    private final List<String> structures = new ArrayList<>();
    /**
     * These four maps are keyed by structure id. They may hold entries for ids that are no longer
     * listed, and applyValues drops those entries.
     */
    private final Map<String, String> costItems = new HashMap<>();
    private final Map<String, String> beforeTexts = new HashMap<>();
    private final Map<String, String> afterTexts = new HashMap<>();
    private final Map<String, Integer> weights = new HashMap<>();
    /**
     * Ids ticked for deletion. The set survives rebuilds and is cleared only by the delete button.
     */
    private final Set<String> selectedForDelete = new HashSet<>();
    /**
     * Widgets of the latest build. Their order follows getVisibleStructures at the time the rows
     * were built.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();

    private EditBox searchBox;
    private String searchQuery = "";
    /**
     * Pixel offset of the row list. rebuildRows and the wheel handler keep it between 0 and
     * getMaxScroll.
     */
    private int scroll;

    /**
     * The constructor copies the definition's list and maps, so nothing in the definition changes
     * until done is pressed. A null source leaves its copy empty.
     */
    public KnownStructureTradeScreen(Screen parent, NPCDefinition definition, Runnable onDone) {
        super(Component.m_237115_("manager.mynpc.known_structures.title"));
        this.parent = parent;
        this.definition = definition;
        this.onDone = onDone;

        if (definition.knownStructures != null) {
            structures.addAll(definition.knownStructures);
        }
        if (definition.structureTradeCostItems != null) {
            costItems.putAll(definition.structureTradeCostItems);
        }
        if (definition.structureTradeBeforeTexts != null) {
            beforeTexts.putAll(definition.structureTradeBeforeTexts);
        }
        if (definition.structureTradeAfterTexts != null) {
            afterTexts.putAll(definition.structureTradeAfterTexts);
        }
        if (definition.structureTradeWeights != null) {
            weights.putAll(definition.structureTradeWeights);
        }
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, and the rebuild below recreates the rows, so their unsaved
        // edits are read back first.
        collectValues();
        // The server is asked for the structure list only while the client's cache of it is empty.
        if (ClientStructureData.getStructures().isEmpty()) {
            NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
        }
        rebuildRows();
    }

    /**
     * Same two steps as init, without the server request.
     */
    public void refreshStructureList() {
        // The server's list may arrive while the user is typing into the rows.
        collectValues();
        rebuildRows();
    }

    /**
     * Builds widgets for every structure that passes the search, not only the ones on screen. Rows
     * outside the list area are built but hidden. Row y positions already subtract the scroll.
     */
    private void rebuildRows() {
        this.m_169413_();
        rowWidgets.clear();
        // The list may have shrunk since the last build, after a delete or a narrower search. For
        // example, scroll 120 with a new maximum of 40 becomes 40.
        scroll = Math.min(scroll, getMaxScroll());

        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            String structure = visible.get(i);
            RowWidgets row = createRow(structure, getRowY(i));
            rowWidgets.add(row);
            addRow(row);
            setRowVisible(row, isRowVisible(i));
        }

        searchBox = new EditBox(f_96547_, getSearchX(), getSearchY(), getSearchWidth(), getFieldHeight(), Component.m_237115_("manager.mynpc.search"));
        searchBox.m_94199_(80);
        searchBox.m_94144_(searchQuery);
        searchBox.m_94151_(value -> {
            // The responder returns early unless the text differs from the stored query, so a
            // rebuild happens only on a real change.
            if (value.equals(searchQuery)) return;
            collectValues();
            searchQuery = value;
            // A new filter changes the row count, so the list goes back to the top.
            scroll = 0;
            // The cursor is read before the rebuild because the rebuild replaces searchBox with a
            // new box.
            int cursor = searchBox.m_94207_();
            rebuildRows();
            // The rebuild created a new search box, so focus and the old cursor are handed to it
            // to let typing continue.
            searchBox.m_94196_(cursor);
            searchBox.m_94208_(cursor);
            searchBox.m_93692_(true);
            m_7522_(searchBox);
        });
        m_142416_(searchBox);
        // The add button opens the picker with no old id and in append mode, so a pick adds a new
        // id instead of renaming one.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker("", true))
                .m_252987_(getAddButtonX(), getSearchY(), getFieldHeight(), getFieldHeight())
                .m_253136_());

        // Typed renames are collected first, so the ticked ids match the list. Map entries of
        // deleted ids stay until applyValues filters them out.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), button -> {
            collectValues();
            structures.removeIf(selectedForDelete::contains);
            selectedForDelete.clear();
            rebuildRows();
        }).m_252987_(getPanelX() + getPadding(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());

        // Only this button writes the working copies into the definition.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), button -> {
            applyValues();
            onDone.run();
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth() * 2 - getGap(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());
        // Back returns to the parent without applyValues, so the definition keeps its old values.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> f_96541_.m_91152_(parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight()).m_253136_());
    }

    /**
     * Every button in a row captures the id the row was built with. The open methods map that id
     * to its current one through collectValuesFor. The weight box shows the clamped weight.
     */
    private RowWidgets createRow(String structure, int y) {
        EditBox structureBox = box(getStructureX(), y, getStructureWidth(), getFieldHeight(), structure);
        Button structurePick = Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker(structure, false))
                .m_252987_(getStructurePickX(), y, getFieldHeight(), getFieldHeight())
                .m_253136_();
        Button beforeButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), button -> openBeforeTextEditor(structure))
                .m_252987_(getBeforeButtonX(), y, getTextButtonWidth(), getFieldHeight())
                .m_253136_();
        Button afterButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), button -> openAfterTextEditor(structure))
                .m_252987_(getAfterButtonX(), y, getTextButtonWidth(), getFieldHeight())
                .m_253136_();
        EditBox costItem = box(getItemBoxX(), y, getItemBoxWidth(), getFieldHeight(), getCostItem(structure));
        // The label is empty because renderItemIcons paints the item over this button.
        Button costIcon = Button.m_253074_(Component.m_237119_(), button -> openItemSelector(structure))
                .m_252987_(getItemIconX(), y, getFieldHeight(), getFieldHeight())
                .m_253136_();
        EditBox weight = box(getWeightBoxX(), y, getWeightBoxWidth(), getFieldHeight(), String.valueOf(getWeight(structure)));
        return new RowWidgets(structure, structureBox, structurePick, beforeButton, afterButton, costItem, costIcon, weight);
    }

    private EditBox box(int x, int y, int w, int h, String value) {
        EditBox box = new EditBox(f_96547_, x, y, w, h, Component.m_237119_());
        box.m_94199_(240);
        // A null value is shown as an empty box.
        box.m_94144_(value == null ? "" : value);
        box.m_94196_(0);
        box.m_94208_(0);
        return box;
    }

    private void addRow(RowWidgets row) {
        m_142416_(row.structureBox);
        m_142416_(row.structurePick);
        m_142416_(row.beforeButton);
        m_142416_(row.afterButton);
        m_142416_(row.costItem);
        m_142416_(row.costIcon);
        m_142416_(row.weight);
    }

    /**
     * Sets f_93624_ on all seven widgets of the row. renderItemIcons reads the same flag on
     * costIcon.
     */
    private void setRowVisible(RowWidgets row, boolean visible) {
        row.structureBox.f_93624_ = visible;
        row.structurePick.f_93624_ = visible;
        row.beforeButton.f_93624_ = visible;
        row.afterButton.f_93624_ = visible;
        row.costItem.f_93624_ = visible;
        row.costIcon.f_93624_ = visible;
        row.weight.f_93624_ = visible;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), PANEL_FILL);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        renderHeaders(guiGraphics);

        // Rows are clipped to the list area; the search box and footer buttons are drawn again afterwards without the clip
        guiGraphics.m_280588_(getListX(), getListY(), getListX() + getListWidth(), getListY() + getListHeight());
        // Runs before the widgets are drawn, for the boxes of every row.
        clearInactiveRowFocus();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The icons and delete boxes are drawn inside the clip as well, so they are cut off at the
        // list edge together with the rows.
        renderItemIcons(guiGraphics);
        drawSelectBoxes(guiGraphics);
        guiGraphics.m_280618_();
        searchBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderFooterWidgets(guiGraphics, mouseX, mouseY, partialTick);

        // The message appears both when no ids exist and when none match the search.
        if (getVisibleStructures().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.empty"), this.f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        drawScrollBar(guiGraphics);
    }

    private void renderHeaders(GuiGraphics guiGraphics) {
        int y = getHeaderY();
        // The text is centred across the whole screen width, not just the panel.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, getPanelY() + getPadding(), 0xFFFFFFFF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.structure"), getStructureX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.before"), getBeforeButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.after"), getAfterButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.cost_item"), getItemBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.weight"), getWeightBoxX(), y, 0xFFDDDDDD, false);
        // The header is placed 2 pixels left of the box column.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.delete"), getSelectBoxX() - 2, y, 0xFFDDDDDD, false);
    }

    /**
     * Draws everything in f_169369_ except the search box and the row widgets, after the clip has
     * ended. Matching is by identity.
     */
    private void renderFooterWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : f_169369_) {
            if (renderable == searchBox || rowWidgetsContains(renderable)) continue;
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Checks the seven widgets of every row. The renderFooterWidgets loop calls it once for each
     * renderable, every frame.
     */
    private boolean rowWidgetsContains(Object renderable) {
        for (RowWidgets row : rowWidgets) {
            if (renderable == row.structureBox || renderable == row.structurePick
                    || renderable == row.beforeButton || renderable == row.afterButton
                    || renderable == row.costItem || renderable == row.costIcon
                    || renderable == row.weight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every row edit box that is not the object returned by m_7222_ gets m_93692_(false). Buttons
     * are left as they are.
     */
    private void clearInactiveRowFocus() {
        Object focused = m_7222_();
        for (RowWidgets row : rowWidgets) {
            if (focused != row.structureBox) row.structureBox.m_93692_(false);
            if (focused != row.costItem) row.costItem.m_93692_(false);
            if (focused != row.weight) row.weight.m_93692_(false);
        }
    }

    /**
     * Reads the text currently typed in the cost box, so the icon follows typing without a
     * rebuild. It paints a dark square inset 2 pixels, then the item and its decorations at the
     * same inset.
     */
    private void renderItemIcons(GuiGraphics guiGraphics) {
        for (RowWidgets row : rowWidgets) {
            if (!row.costIcon.f_93624_) continue;
            // An id missing from the item registry falls back to the item in getItemStack.
            ItemStack stack = getItemStack(row.costItem.m_94155_());
            guiGraphics.m_280509_(row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2, row.costIcon.m_252754_() + row.costIcon.m_5711_() - 2, row.costIcon.m_252907_() + row.costIcon.m_93694_() - 2, 0xFF333333);
            guiGraphics.m_280480_(stack, row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2);
            guiGraphics.m_280370_(this.f_96547_, stack, row.costIcon.m_252754_() + 2, row.costIcon.m_252907_() + 2);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // With mouse button 0, a click on a delete box is consumed here before any widget sees it.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            collectValues();
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            rebuildRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without applyValues, the same as back.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The editor opens with the stored text, or the translated default if there is none. The
     * result is stored under the row's current id, even if it equals the default.
     */
    private void openBeforeTextEditor(String structure) {
        String current = collectValuesFor(structure);
        f_96541_.m_91152_(new StructureTextEditScreen(this, getBeforeText(current), value -> {
            beforeTexts.put(current, value);
            rebuildRows();
        }));
    }

    private void openAfterTextEditor(String structure) {
        String current = collectValuesFor(structure);
        f_96541_.m_91152_(new StructureTextEditScreen(this, getAfterText(current), value -> {
            afterTexts.put(current, value);
            rebuildRows();
        }));
    }

    private void openStructurePicker(String oldStructure, boolean append) {
        String current = collectValuesFor(oldStructure);
        // The picker gets an empty list, and its first callback does nothing. Only the single-pick
        // callback changes anything here.
        f_96541_.m_91152_(new StructureSelectScreen(this, List.of(), values -> {
        }, picked -> {
            // A null or blank pick is ignored. Otherwise the trimmed id is either appended or
            // replaces the row's current id. For example, a row now named "a" that picks "b" calls
            // replaceStructure("a", "b").
            String value = picked == null ? "" : picked.trim();
            if (value.isBlank()) return;
            if (append) {
                addStructure(value);
            } else {
                replaceStructure(current, value);
            }
            rebuildRows();
        }));
    }

    private void openItemSelector(String structure) {
        String current = collectValuesFor(structure);
        // The chosen item is stored as the cost item for the row's current id, and the new row
        // boxes show it.
        f_96541_.m_91152_(new ItemSelectScreen(this, item -> {
            costItems.put(current, item);
            rebuildRows();
        }));
    }

    private void addStructure(String structure) {
        // Duplicates are refused, so each id appears at most once.
        if (!structures.contains(structure)) {
            structures.add(structure);
        }
    }

    /**
     * Keeps the list position of the old id. If the old id is not listed, the new id is appended
     * instead; a new id that is already listed changes nothing.
     */
    private void replaceStructure(String oldStructure, String newStructure) {
        int index = structures.indexOf(oldStructure);
        if (index < 0 || structures.contains(newStructure)) {
            addStructure(newStructure);
            return;
        }
        structures.set(index, newStructure);
        // If the old id had no stored cost item, the new id gets the resolved default: the
        // definition's item or emerald.
        costItems.put(newStructure, removeString(costItems, oldStructure, getCostItem(oldStructure)));
        moveText(beforeTexts, oldStructure, newStructure, defaultBeforeText(oldStructure));
        moveText(afterTexts, oldStructure, newStructure, defaultAfterText(oldStructure));
        // The weight moves across too. If none was stored, the clamped default is used.
        weights.put(newStructure, removeInt(weights, oldStructure, getWeight(oldStructure)));
        // A row ticked for deletion stays ticked under its new id.
        if (selectedForDelete.remove(oldStructure)) {
            selectedForDelete.add(newStructure);
        }
    }

    private String removeString(Map<String, String> values, String key, String fallback) {
        String value = values.remove(key);
        // An absent key and a key mapped to null both give the fallback.
        return value == null ? fallback : value;
    }

    // Custom texts follow the renamed structure; texts equal to the old default are dropped
    private void moveText(Map<String, String> values, String oldStructure, String newStructure, String oldDefault) {
        String value = values.remove(oldStructure);
        // Blank texts are dropped as well as texts equal to the old default.
        if (value != null && !value.isBlank() && !value.equals(oldDefault)) {
            values.put(newStructure, value);
        }
    }

    private int removeInt(Map<String, Integer> values, String key, int fallback) {
        // The stored value is unboxed, so the fallback is used only when the key is absent.
        Integer value = values.remove(key);
        return value == null ? fallback : value;
    }

    /**
     * Runs collectValues and returns the id that the row built for structure has now. A rename
     * keeps the list position, so the id is read back from there.
     */
    private String collectValuesFor(String structure) {
        // The index is taken before collectValues because the collect may rename that slot. For
        // example, a row built for "village" at index 2 with "fort" typed: the collect renames
        // slot 2, and "fort" is returned. If "fort" was already listed, the slot stays "village".
        int index = structures.indexOf(structure);
        collectValues();
        return index < 0 ? structure : structures.get(index);
    }

    /**
     * Reads every row's boxes back into the maps. A blank structure box, or an id that another
     * row already has, keeps the old id instead of renaming. A blank cost item is stored as blank
     * and removed later by filterStringMap.
     */
    private void collectValues() {
        for (RowWidgets row : rowWidgets) {
            String old = row.originalStructure;
            // The id is trimmed, so surrounding spaces never start a rename.
            String structure = row.structureBox.m_94155_().trim();
            if (!structure.isBlank() && !structure.equals(old)) {
                replaceStructure(old, structure);
            }
            // The old id is still listed when no rename was made.
            if (structure.isBlank() || structures.contains(old)) {
                structure = old;
            }
            // The typed cost item overwrites the stored one. Callbacks that set an item therefore
            // rebuild without collecting, so their value is not overwritten by the old box.
            costItems.put(structure, row.costItem.m_94155_().trim());
            // The weight is clamped to 1–100, and text that does not parse keeps the current
            // weight. For example, "250" gives 100, "0" gives 1, and "abc" leaves the weight as it
            // was.
            weights.put(structure, parseInt(row.weight.m_94155_(), getWeight(structure), 1, 100));
        }
    }

    private void applyValues() {
        collectValues();
        // Fresh collections are written, so the definition shares no list or map with this screen.
        definition.knownStructures = new ArrayList<>(structures);
        definition.structureTradeCostItems = filterStringMap(costItems);
        definition.structureTradeBeforeTexts = filterStringMap(beforeTexts);
        definition.structureTradeAfterTexts = filterStringMap(afterTexts);
        definition.structureTradeWeights = filterIntMap(weights);
    }

    /**
     * Iterates the id list, so entries for deleted or renamed ids and blank values are left out.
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
     * Keeps only listed ids whose value is not null.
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
     * Uses the same geometry as handleSelectBoxClick, so the two must change together. For
     * example, with field height 20 and box size 16, the box sits 2 pixels below the row top. The
     * tick is inset 3 pixels.
     */
    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) continue;
            String structure = visible.get(i);
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(structure)) {
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, BORDER);
            }
        }
    }

    /**
     * The click toggles the tick and returns true so the click is not passed on. Hidden rows are
     * skipped, like in the drawing.
     */
    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) continue;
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
     * Returns non-blank ids, in list order, that contain the trimmed query ignoring case. For
     * example, " Vill " matches "minecraft:village_plains". Row indexes in the drawing and click
     * code refer to this list, and it changes only together with a rebuild.
     */
    private List<String> getVisibleStructures() {
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        ArrayList<String> visible = new ArrayList<>();
        for (String structure : structures) {
            if (structure == null || structure.isBlank()) continue;
            if (query.isBlank() || structure.toLowerCase(Locale.ROOT).contains(query)) {
                visible.add(structure);
            }
        }
        return visible;
    }

    private String getBeforeText(String structure) {
        return beforeTexts.getOrDefault(structure, defaultBeforeText(structure));
    }

    private String getAfterText(String structure) {
        return afterTexts.getOrDefault(structure, defaultAfterText(structure));
    }

    private String defaultBeforeText(String structure) {
        // The default text is a translation with the structure id passed as its argument.
        return Component.m_237110_("gui.mynpc.trade.structure.default_before", Component.m_237113_(structure)).getString();
    }

    private String defaultAfterText(String structure) {
        return Component.m_237110_("gui.mynpc.trade.structure.default_after", Component.m_237113_(structure)).getString();
    }

    /**
     * Lookup order: a stored value, then the definition's trade cost item, then
     * "minecraft:emerald" when that item is null or blank. A stored blank value is returned as
     * blank.
     */
    private String getCostItem(String structure) {
        return costItems.getOrDefault(structure, definition.tradeCostItem != null && !definition.tradeCostItem.isBlank()
                ? definition.tradeCostItem : "minecraft:emerald");
    }

    private int getWeight(String structure) {
        // A missing weight means 1, and stored values are clamped to 1–100.
        return Math.max(1, Math.min(100, weights.getOrDefault(structure, 1)));
    }

    private ItemStack getItemStack(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // A null id, or one not in the item registry, falls back to Items.f_42127_.
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item);
    }

    private int parseInt(String value, int fallback, int min, int max) {
        try {
            // Parsed values are clamped, but the fallback is returned as given.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        // The bar is hidden when everything fits.
        if (max <= 0) return;
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, SCROLL_TRACK);
        // The thumb height shrinks as the overflow grows, with a minimum of 22. For example, h 200
        // and max 100 give 200·200/300 = 133. At scroll 50, the thumb top is y + 67·50/100 = y +
        // 33.
        int thumbH = Math.max(22, h * h / (h + max));
        int thumbY = y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, SCROLL_THUMB);
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // The four 1-pixel lines lie inside the given rectangle.
        guiGraphics.m_280509_(x, y, x + w, y + 1, BORDER);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        guiGraphics.m_280509_(x, y, x + 1, y + h, BORDER);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        // Only rows wholly inside the list area count as visible: the clip hides the rest of a
        // partial row, and that hidden part would still take clicks, e.g. meant for the search box.
        return y >= getListY() && y + getFieldHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        // The left and top edges count as inside, the right and bottom edges do not.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // Screen width minus 24, kept between 420 and 820. For example, a width of 600 gives 576.
        // A width of 300 gives 420, which is wider than the screen.
        return Math.max(420, Math.min(this.f_96543_ - 24, 820));
    }

    private int getPanelHeight() {
        // Screen height minus 24, kept between 220 and 390.
        return Math.max(220, Math.min(this.f_96544_ - 24, 390));
    }

    private int getPanelX() {
        return (this.f_96543_ - getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (this.f_96544_ - getPanelHeight()) / 2;
    }

    private int getPadding() {
        // For example, a panel width of 820 gives 820/34 = 24.
        return Math.max(8, getPanelWidth() / 34);
    }

    private int getGap() {
        return Math.max(4, getPadding() / 2);
    }

    private int getColumnGap() {
        return Math.max(10, getGap() + 2);
    }

    private int getFieldHeight() {
        // For example, a panel height of 390 gives 27, which is clamped to 22.
        return Math.max(18, Math.min(22, getPanelHeight() / 14));
    }

    private int getFooterButtonWidth() {
        return Math.max(60, Math.min(96, getPanelWidth() / 7));
    }

    private int getFooterButtonY() {
        // The footer row sits at the panel bottom, and the search row is placed just above it.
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
        // Leaves room below the panel top for the title line and the column headers.
        return getPanelY() + getPadding() + f_96547_.f_92710_ + 32;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 10;
    }

    private int getListHeight() {
        // The list height never goes below 80, even on the smallest panel.
        return Math.max(80, getSearchY() - getListY() - getGap());
    }

    private int getHeaderY() {
        return getListY() - f_96547_.f_92710_ - 5;
    }

    private int getStructureX() {
        return getListX() + getContentInset();
    }

    private int getStructureWidth() {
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
        // The right-hand columns are anchored from the delete box leftwards: weight box, then
        // icon. The cost item box fills the space left between the after button and the icon, with
        // a minimum width of 52.
        return getListX() + getListWidth() - getSelectBoxSize() - getGap() - getContentInset();
    }

    private int getWeightBoxWidth() {
        return Math.max(26, Math.min(34, getListWidth() / 18));
    }

    private int getWeightBoxX() {
        return getSelectBoxX() - getWeightBoxWidth() - getColumnGap() * 2;
    }

    private int getItemIconX() {
        return getWeightBoxX() - getFieldHeight() - getColumnGap();
    }

    private int getItemBoxX() {
        return getAfterButtonX() + getTextButtonWidth() + getColumnGap();
    }

    private int getItemBoxWidth() {
        return Math.max(52, getItemIconX() - getItemBoxX() - getColumnGap());
    }

    private int getRowStride() {
        return getFieldHeight() + 6;
    }

    private int getRowY(int index) {
        // For example, list y 60, inset 4, index 2, stride 28 and scroll 20 give 60 + 4 + 56 − 20
        // = 100.
        return getListY() + getContentInset() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // Total row height minus the inner list height. For example, 10 rows at stride 28 in a
        // 200-pixel list give 280 − 192 = 88.
        return Math.max(0, getVisibleStructures().size() * getRowStride() - (getListHeight() - getContentInset() * 2));
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }

    private int getContentInset() {
        return 4;
    }

    /**
     * originalStructure is the id the row was built for. collectValues compares the box text
     * against it to detect a rename.
     */
    private record RowWidgets(
            String originalStructure,
            EditBox structureBox,
            Button structurePick,
            Button beforeButton,
            Button afterButton,
            EditBox costItem,
            Button costIcon,
            EditBox weight
    ) {
    }
}
