/*
 * Edits an NPC definition's list of spawn structures, each with a max count, a min count and a
 * chance, in a scrolling list of rows that a search box filters. The constructor copies the
 * definition's lists and maps into working collections. Each list, filter or scroll change
 * discards the row widgets and builds them again in rebuildRows, so collectValues must first fold
 * the typed text back into the collections. Done calls applyValues to write the collections into
 * the definition and then runs the callback. Back and m_7379_ pass the parent to m_91152_ without
 * applying, and StructureSelectScreen reports picked names back through replaceStructure and
 * addStructure.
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

public class SpawnStructureRuleScreen extends Screen {

    /**
     * Colours for the fill calls in the panel background, drawBorder, drawSelectBoxes and
     * drawScrollBar.
     */
    private static final int BORDER = 0xFF9A9A9A;
    private static final int PANEL_FILL = 0xD8111118;
    private static final int SCROLL_TRACK = 0x44FFFFFF;
    private static final int SCROLL_THUMB = 0xFFFFFFFF;

    private final Screen parent;
    /**
     * Written to only by applyValues; every edit before that stays in the collections below.
     */
    private final NPCDefinition definition;
    private final Runnable onDone;

    /**
     * Ordered working list of names. Its first entry becomes spawnStructure and supplies
     * spawnMinCount, spawnMaxCount and spawnChance in applyValues. addStructure and
     * replaceStructure refuse duplicates, but the constructor copies spawnStructures as it is.
     */
    private final List<String> structures = new ArrayList<>();
    /**
     * Keyed by structure name. Delete does not remove entries, so entries for removed names linger
     * until filterIntMap and filterDoubleMap drop them on apply.
     */
    private final Map<String, Integer> minCounts = new HashMap<>();
    private final Map<String, Integer> maxCounts = new HashMap<>();
    private final Map<String, Double> chances = new HashMap<>();
    /**
     * Holds names rather than row indices, so a name that is selected and then hidden by the
     * search is still removed by Delete.
     */
    private final Set<String> selectedForDelete = new HashSet<>();
    /**
     * Only the rows built in the last rebuild, one per structure that passed the search filter,
     * including rows scrolled out of view.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Kept across rebuilds because searchBox itself is recreated each time.
     */
    private String searchQuery = "";
    /**
     * Pixel offset into the list, kept within 0 to getMaxScroll().
     */
    private int scroll;

    public SpawnStructureRuleScreen(Screen parent, NPCDefinition definition, Runnable onDone) {
        super(Component.m_237115_("manager.mynpc.spawn_structures.title"));
        this.parent = parent;
        this.definition = definition;
        this.onDone = onDone;

        // A legacy single spawnStructure is appended only if it is not already listed; for
        // example, spawnStructures [a] with spawnStructure b gives [a, b].
        if (definition.spawnStructures != null) structures.addAll(definition.spawnStructures);
        if (definition.spawnStructure != null && !definition.spawnStructure.isBlank()
                && !structures.contains(definition.spawnStructure)) {
            structures.add(definition.spawnStructure);
        }
        if (definition.spawnStructureMinCounts != null) minCounts.putAll(definition.spawnStructureMinCounts);
        if (definition.spawnStructureMaxCounts != null) maxCounts.putAll(definition.spawnStructureMaxCounts);
        if (definition.spawnStructureChances != null) chances.putAll(definition.spawnStructureChances);
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, so the values typed into the old boxes are read first.
        collectValues();
        // The request is sent only while ClientStructureData.getStructures() is empty.
        if (ClientStructureData.getStructures().isEmpty()) {
            NetworkHandler.INSTANCE.sendToServer(new RequestStructureListPacket());
        }
        rebuildRows();
    }

    public void refreshStructureList() {
        // The server's list may arrive while the user is typing into the rows.
        collectValues();
        rebuildRows();
    }

    private void rebuildRows() {
        m_169413_();
        rowWidgets.clear();
        // The list may have shrunk through Delete or the filter, so an old offset could point past
        // the last row.
        scroll = Math.min(scroll, getMaxScroll());

        List<String> visible = getVisibleStructures();
        // Rows are placed at getRowY(i), which already subtracts scroll. Rows outside the list
        // area are still built and registered but flagged hidden, so index i here matches the
        // index that drawSelectBoxes and handleSelectBoxClick compute.
        for (int i = 0; i < visible.size(); i++) {
            String structure = visible.get(i);
            RowWidgets row = createRow(structure, getRowY(i));
            rowWidgets.add(row);
            addRow(row);
            setRowVisible(row, isRowVisible(i));
        }

        searchBox = new EditBox(this.f_96547_, getSearchX(), getSearchY(), getSearchWidth(), getFieldHeight(),
                Component.m_237115_("manager.mynpc.search"));
        searchBox.m_94199_(80);
        searchBox.m_94144_(searchQuery);
        searchBox.m_94151_(value -> {
            // Text equal to the current query needs no rebuild.
            if (value.equals(searchQuery)) return;
            // Values are collected before the query changes because the rows on screen belong to
            // the old filter. Scroll goes back to 0 because the new filtered list has a different
            // length. The cursor is read before rebuildRows replaces the box.
            collectValues();
            searchQuery = value;
            scroll = 0;
            int cursor = searchBox.m_94207_();
            rebuildRows();
            // rebuildRows has replaced searchBox by now, so focus and the old cursor go to the new
            // box and typing continues without a break.
            searchBox.m_94196_(cursor);
            searchBox.m_94208_(cursor);
            searchBox.m_93692_(true);
            this.m_7522_(searchBox);
        });
        this.m_142416_(searchBox);

        // Append mode opens the picker with no current names, so every picked name is added at the
        // end.
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker("", true))
                .m_252987_(getAddButtonX(), getSearchY(), getFieldHeight(), getFieldHeight())
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), button -> {
            // Collecting first lets a rename typed into a row take effect, so removal is checked
            // against the current names.
            collectValues();
            structures.removeIf(selectedForDelete::contains);
            selectedForDelete.clear();
            rebuildRows();
        }).m_252987_(getPanelX() + getPadding(), getFooterButtonY(), getFooterButtonWidth(), getFieldHeight())
                .m_253136_());

        // The screen does not switch itself here; whatever follows is up to onDone.
        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), button -> {
            applyValues();
            onDone.run();
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth() * 2 - getGap(), getFooterButtonY(),
                getFooterButtonWidth(), getFieldHeight()).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> {
            // Leaves without applyValues, so the definition keeps its previous values.
            this.f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth(), getFooterButtonY(),
                getFooterButtonWidth(), getFieldHeight()).m_253136_());
    }

    private RowWidgets createRow(String structure, int y) {
        EditBox structureBox = box(getStructureX(), y, getStructureWidth(), structure);
        // The lambda captures the name this row was built for; openStructurePicker maps it to the
        // renamed name through currentStructure.
        Button structurePick = Button.m_253074_(Component.m_237113_("+"), button -> openStructurePicker(structure, false))
                .m_252987_(getStructurePickX(), y, getFieldHeight(), getFieldHeight())
                .m_253136_();
        // Boxes show the clamped values from the getters, not the raw map entries.
        EditBox maxBox = box(getMaxBoxX(), y, getSmallBoxWidth(), String.valueOf(getMaxCount(structure)));
        EditBox minBox = box(getMinBoxX(), y, getSmallBoxWidth(), String.valueOf(getMinCount(structure)));
        EditBox chanceBox = box(getChanceBoxX(), y, getChanceBoxWidth(), formatChance(getChance(structure)));
        return new RowWidgets(structure, structureBox, structurePick, maxBox, minBox, chanceBox);
    }

    /**
     * Creates a text box at the shared field height, filled with value or an empty string for
     * null. Its cursor pair is set to 0, the same pair the search responder uses to restore a
     * cursor.
     */
    private EditBox box(int x, int y, int w, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, getFieldHeight(), Component.m_237119_());
        box.m_94199_(160);
        box.m_94144_(value == null ? "" : value);
        box.m_94196_(0);
        box.m_94208_(0);
        return box;
    }

    /**
     * Registers the five row widgets, so super render draws them inside the bounded list section
     * and renderFooterWidgets must skip them.
     */
    private void addRow(RowWidgets row) {
        this.m_142416_(row.structureBox);
        this.m_142416_(row.structurePick);
        this.m_142416_(row.maxBox);
        this.m_142416_(row.minBox);
        this.m_142416_(row.chanceBox);
    }

    /**
     * isRowVisible decides the flag; hidden rows stay registered until the next rebuild.
     */
    private void setRowVisible(RowWidgets row, boolean visible) {
        row.structureBox.f_93624_ = visible;
        row.structurePick.f_93624_ = visible;
        row.maxBox.f_93624_ = visible;
        row.minBox.f_93624_ = visible;
        row.chanceBox.f_93624_ = visible;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), PANEL_FILL);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());

        renderHeaders(guiGraphics);

        // super render runs between m_280588_, given the list rectangle, and m_280618_, so every
        // registered widget is first drawn within that section. The search box and footer buttons
        // are drawn again after m_280618_ so they appear outside it.
        guiGraphics.m_280588_(getListX(), getListY(), getListX() + getListWidth(), getListY() + getListHeight());
        clearInactiveRowFocus();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The select boxes are drawn after the row widgets so they lie on top and are bounded the
        // same way.
        drawSelectBoxes(guiGraphics);
        guiGraphics.m_280618_();

        searchBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderFooterWidgets(guiGraphics, mouseX, mouseY, partialTick);

        // Shown both when there are no structures and when the search matches none.
        if (getVisibleStructures().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.empty"),
                    this.f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }

        drawScrollBar(guiGraphics);
    }

    private void renderHeaders(GuiGraphics guiGraphics) {
        int y = getHeaderY();
        // Centres the title at the panel top; the column labels below line up with the x positions
        // of the row boxes.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, getPanelY() + getPadding(), 0xFFFFFFFF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.structure"), getStructureX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.max"), getMaxBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.min"), getMinBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.chance"), getChanceBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.delete"), getSelectBoxX() - 2, y, 0xFFDDDDDD, false);
    }

    private void renderFooterWidgets(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws every registered renderable except the search box and the row widgets, which
        // leaves the footer buttons and the add button.
        for (Renderable renderable : this.f_169369_) {
            if (renderable == searchBox || rowWidgetsContains(renderable)) continue;
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Uses identity comparison and walks all rows, five widgets each.
     */
    private boolean rowWidgetsContains(Object renderable) {
        for (RowWidgets row : rowWidgets) {
            if (renderable == row.structureBox || renderable == row.structurePick
                    || renderable == row.maxBox || renderable == row.minBox
                    || renderable == row.chanceBox) {
                return true;
            }
        }
        return false;
    }

    private void clearInactiveRowFocus() {
        // Runs every frame: each row box other than the one m_7222_ returns gets m_93692_(false),
        // so no other row box keeps a focused flag. The pick buttons are not touched.
        Object focused = this.m_7222_();
        for (RowWidgets row : rowWidgets) {
            if (focused != row.structureBox) row.structureBox.m_93692_(false);
            if (focused != row.maxBox) row.maxBox.m_93692_(false);
            if (focused != row.minBox) row.minBox.m_93692_(false);
            if (focused != row.chanceBox) row.chanceBox.m_93692_(false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The select boxes are drawn, not widgets, so left clicks on them are handled here and
        // never reach the widgets.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            // Rows hold fixed positions from creation, so scrolling collects values and rebuilds.
            // One notch moves one row stride, with a minimum of 8. For example, field height 20
            // gives stride 26, so the offset goes 0, 26, 52 and so on, up to getMaxScroll().
            collectValues();
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            rebuildRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void openStructurePicker(String oldStructure, boolean append) {
        collectValues();
        // Collecting first means a rename typed in the row counts. For example, if row a is picked
        // with [b, c], b takes a's place and values and c is appended with defaults.
        String current = currentStructure(oldStructure);
        this.f_96541_.m_91152_(new StructureSelectScreen(this,
                append ? List.of() : List.of(current),
                values -> {
                    if (values == null || values.isEmpty()) return;
                    if (append) {
                        for (String value : values) {
                            addStructure(value);
                        }
                    } else {
                        boolean first = true;
                        for (String value : values) {
                            if (first) {
                                replaceStructure(current, value);
                                first = false;
                            } else {
                                addStructure(value);
                            }
                        }
                    }
                    rebuildRows();
                }));
    }

    private void addStructure(String structure) {
        // A newly added name takes the definition's defaults from the getters, unless the maps
        // still hold entries from an earlier deletion of that same name, in which case those
        // values return.
        if (structure == null || structure.isBlank() || structures.contains(structure)) return;
        structures.add(structure);
    }

    private void replaceStructure(String oldStructure, String newStructure) {
        // Ignores blank names and names already in the list, as addStructure does.
        if (newStructure == null || newStructure.isBlank() || structures.contains(newStructure)) return;
        int index = structures.indexOf(oldStructure);
        // The old name may already be gone, for example after a deletion, so the new name is
        // appended instead.
        if (index < 0) {
            addStructure(newStructure);
            return;
        }
        structures.set(index, newStructure);
        // The getter fallback is evaluated before the entry is removed, but it is used only when
        // no entry existed; an existing entry moves to the new name unclamped.
        minCounts.put(newStructure, removeInt(minCounts, oldStructure, getMinCount(oldStructure)));
        maxCounts.put(newStructure, removeInt(maxCounts, oldStructure, getMaxCount(oldStructure)));
        chances.put(newStructure, removeDouble(chances, oldStructure, getChance(oldStructure)));
        // The new name starts unselected even if the old one was selected.
        selectedForDelete.remove(oldStructure);
    }

    private int removeInt(Map<String, Integer> values, String key, int fallback) {
        Integer value = values.remove(key);
        return value == null ? fallback : value;
    }

    private double removeDouble(Map<String, Double> values, String key, double fallback) {
        Double value = values.remove(key);
        return value == null ? fallback : value;
    }

    /**
     * The name the row built for structure has after collectValues: its box text once the rename
     * took effect, otherwise structure itself.
     */
    private String currentStructure(String structure) {
        for (RowWidgets row : rowWidgets) {
            // A rename took effect exactly when the original name is no longer listed. For
            // example, a row built for a with box text b returns b after collectValues; if b was
            // already listed, the rename was refused and a is returned.
            if (row.originalStructure.equals(structure) && !structures.contains(structure)) {
                return row.structureBox.m_94155_().trim();
            }
        }
        return structure;
    }

    private void collectValues() {
        // Each row first applies its rename and then stores its parsed values under the resulting
        // name. Before the first rebuild rowWidgets is empty, so nothing happens.
        for (RowWidgets row : rowWidgets) {
            String old = row.originalStructure;
            String structure = row.structureBox.m_94155_().trim();
            if (!structure.isBlank() && !structure.equals(old)) {
                replaceStructure(old, structure);
            }
            // A blank name box, or a refused rename to a name already in the list, keeps the row's
            // values under its original name.
            if (structure.isBlank() || structures.contains(old)) {
                structure = old;
            }

            // Max is clamped to 1..32 and min to 0..32, then min is capped at max. For example,
            // max "40" becomes 32, and min 5 with max 3 becomes 3. Unparsable text keeps the
            // stored value for that name.
            int max = parseInt(row.maxBox.m_94155_(), getMaxCount(structure), 1, 32);
            int min = Math.min(parseInt(row.minBox.m_94155_(), getMinCount(structure), 0, 32), max);
            maxCounts.put(structure, max);
            minCounts.put(structure, min);
            chances.put(structure, parseChance(row.chanceBox.m_94155_(), getChance(structure)));
        }
    }

    private void applyValues() {
        collectValues();
        // Fresh collections are assigned, so later edits on this screen do not reach the
        // definition without another apply.
        definition.spawnStructures = new ArrayList<>(structures);
        definition.spawnStructure = structures.isEmpty() ? "" : structures.get(0);
        definition.spawnStructureMinCounts = filterIntMap(minCounts);
        definition.spawnStructureMaxCounts = filterIntMap(maxCounts);
        definition.spawnStructureChances = filterDoubleMap(chances);
        // With an empty list, spawnMinCount, spawnMaxCount and spawnChance keep their previous
        // values.
        if (!structures.isEmpty()) {
            String first = structures.get(0);
            definition.spawnMinCount = getMinCount(first);
            definition.spawnMaxCount = getMaxCount(first);
            definition.spawnChance = getChance(first);
        }
    }

    /**
     * Keeps entries only for listed names, which drops leftovers from deleted or renamed
     * structures. A listed name with no entry, such as one filtered out of the rows and absent
     * from the definition's map, gets 1 rather than the definition's own default.
     */
    private HashMap<String, Integer> filterIntMap(Map<String, Integer> source) {
        HashMap<String, Integer> values = new HashMap<>();
        for (String structure : structures) {
            values.put(structure, source.getOrDefault(structure, 1));
        }
        return values;
    }

    private HashMap<String, Double> filterDoubleMap(Map<String, Double> source) {
        HashMap<String, Double> values = new HashMap<>();
        for (String structure : structures) {
            values.put(structure, source.getOrDefault(structure, 1.0));
        }
        return values;
    }

    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) continue;

            String structure = visible.get(i);
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Centres the box in the row: field height 20 and size 16 give an offset of 2. The
            // selected mark is an inner square inset 3 pixels.
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(structure)) {
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, BORDER);
            }
        }
    }

    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        List<String> visible = getVisibleStructures();
        for (int i = 0; i < visible.size(); i++) {
            if (!isRowVisible(i)) continue;
            // Uses the same geometry as drawSelectBoxes; the two must stay in step or clicks would
            // miss the drawn boxes.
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

    private List<String> getVisibleStructures() {
        // Case-insensitive substring match with Locale.ROOT on the trimmed query. For example, "
        // Vill " becomes "vill" and matches any name containing "vill". Blank or null names are
        // never shown, and the list is computed again on each call.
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

    private int getMinCount(String structure) {
        // Map entries copied from the definition may be outside the range, so every read clamps.
        // Names without entries fall back to the definition's single values.
        return Math.max(0, Math.min(32, minCounts.getOrDefault(structure, definition.spawnMinCount)));
    }

    private int getMaxCount(String structure) {
        return Math.max(1, Math.min(32, maxCounts.getOrDefault(structure, definition.spawnMaxCount)));
    }

    private double getChance(String structure) {
        return Math.max(0.0, Math.min(1.0, chances.getOrDefault(structure, definition.spawnChance)));
    }

    private int parseInt(String value, int fallback, int min, int max) {
        try {
            // Text that overflows int, such as "99999999999", throws NumberFormatException and
            // yields the fallback.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private double parseChance(String value, double fallback) {
        try {
            double parsed = Double.parseDouble(value.trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so those are caught here; other
            // values are clamped, so "1.5" gives 1.0.
            if (Double.isNaN(parsed) || Double.isInfinite(parsed)) return fallback;
            return Math.max(0.0, Math.min(1.0, parsed));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private String formatChance(double value) {
        // Locale.ROOT keeps the decimal point that parseChance reads back. The shown text is
        // rounded, so 0.125 is displayed as "0.13", and collectValues stores what the box shows.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        // No bar is drawn when all filtered rows fit.
        if (max <= 0) return;

        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, SCROLL_TRACK);

        // Thumb height shrinks as overflow grows, with a minimum of 22. For example, h 200 and max
        // 100 give 40000/300 = 133. At scroll 100, thumbY is y + 67, so the thumb ends at the
        // track bottom.
        int thumbH = Math.max(22, h * h / (h + max));
        int thumbY = y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, SCROLL_THUMB);
    }

    /**
     * Draws four one-pixel lines along the inside edges of the rectangle.
     */
    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, BORDER);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        guiGraphics.m_280509_(x, y, x + 1, y + h, BORDER);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        // Counts a row as visible only when it lies wholly inside the list area: the clipped part
        // of a partial row would still take clicks meant for the controls beside the list.
        return y >= getListY() && y + getFieldHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // Screen width minus 24, kept within 420..820; the lower bound wins on narrow screens. For
        // example, width 600 gives 576.
        return Math.max(420, Math.min(this.f_96543_ - 24, 820));
    }

    private int getPanelHeight() {
        return Math.max(220, Math.min(this.f_96544_ - 24, 390));
    }

    private int getPanelX() {
        return (this.f_96543_ - getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (this.f_96544_ - getPanelHeight()) / 2;
    }

    private int getPadding() {
        // One thirty-fourth of the panel width, at least 8; for example, 576 gives 16.
        return Math.max(8, getPanelWidth() / 34);
    }

    private int getGap() {
        return Math.max(4, getPadding() / 2);
    }

    private int getColumnGap() {
        return Math.max(10, getGap() + 2);
    }

    private int getFieldHeight() {
        // Panel height over 14, kept within 18..22; for example, 300 gives 21.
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
        // Leaves room below the panel top for the title line and the header row; getHeaderY places
        // the headers one font line plus 5 pixels above the list.
        return getPanelY() + getPadding() + f_96547_.f_92710_ + 32;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 10;
    }

    private int getListHeight() {
        // At least 80 tall even when that would reach past the search box.
        return Math.max(80, getSearchY() - getListY() - getGap());
    }

    private int getHeaderY() {
        return getListY() - f_96547_.f_92710_ - 5;
    }

    private int getContentInset() {
        return 4;
    }

    private int getStructureX() {
        return getListX() + getContentInset();
    }

    private int getStructureWidth() {
        return Math.max(96, getListWidth() * 34 / 100);
    }

    private int getStructurePickX() {
        return getStructureX() + getStructureWidth() + getColumnGap();
    }

    private int getSmallBoxWidth() {
        return Math.max(34, Math.min(46, getListWidth() / 13));
    }

    private int getChanceBoxWidth() {
        return Math.max(44, Math.min(58, getListWidth() / 10));
    }

    private int getSelectBoxSize() {
        return Math.max(10, Math.min(16, getFieldHeight() - 4));
    }

    private int getSelectBoxX() {
        // Columns are laid out from the right: select box, then chance with a doubled gap before
        // it, then min, then max.
        return getListX() + getListWidth() - getSelectBoxSize() - getGap() - getContentInset();
    }

    private int getChanceBoxX() {
        return getSelectBoxX() - getChanceBoxWidth() - getColumnGap() * 2;
    }

    private int getMinBoxX() {
        return getChanceBoxX() - getSmallBoxWidth() - getColumnGap();
    }

    private int getMaxBoxX() {
        return getMinBoxX() - getSmallBoxWidth() - getColumnGap();
    }

    private int getRowStride() {
        return getFieldHeight() + 6;
    }

    private int getRowY(int index) {
        // For example, list top 100, inset 4, stride 26 and scroll 26 put row 1 at 104 and row 0
        // at 78, above the list.
        return getListY() + getContentInset() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // Total height of the filtered rows minus the list height less both insets. For example,
        // 10 rows of stride 26 in a 200-pixel list give 260 - 192 = 68.
        return Math.max(0, getVisibleStructures().size() * getRowStride() - (getListHeight() - getContentInset() * 2));
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }

    @Override
    public void m_7379_() {
        // Like Back, passes the parent to m_91152_ and does not apply any edits.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * originalStructure is the name the row was built for, the key through which collectValues and
     * currentStructure tie the box text back to a list entry.
     */
    private record RowWidgets(String originalStructure, EditBox structureBox, Button structurePick, EditBox maxBox, EditBox minBox, EditBox chanceBox) {
    }
}
