/*
 * Edits, for one NPCDefinition, the per-structure locate trade settings: the locate text, the cost
 * item, the cost count, and which structures are disabled. The constructor copies the definition's
 * values into working maps, and only applyValues writes them back, when Done is pressed, before
 * onDone runs. Every change (scrolling, deleting, picking a text or an item) rebuilds all row
 * widgets from that working state. Typed counts live only in the current count boxes until
 * collectVisibleCounts copies them out, so it is called before every rebuild and before leaving
 * for a child screen. Layout sizes are recomputed from the screen size on each call rather than
 * cached.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureLocateTradeScreen extends Screen {
    /**
     * Colours are ARGB ints: the top byte is alpha, so PANEL_FILL and SCROLL_TRACK are
     * translucent.
     */
    private static final int BORDER = 0xFF9A9A9A;
    private static final int PANEL_FILL = 0xD8111118;
    private static final int SCROLL_TRACK = 0x44FFFFFF;
    private static final int SCROLL_THUMB = 0xFFFFFFFF;
    private final Screen parent;
    private final NPCDefinition definition;
    /**
     * Every structure the caller knows, disabled ones included, in display order; the visible rows
     * are derived from it minus disabledStructures.
     */
    private final List<String> structures = new ArrayList<>();
    private final Set<String> disabledStructures = new HashSet<>();
    /**
     * Working copies keyed by structure id; a missing key means the configured default, resolved
     * in getLocateText, getCostItem and getCostCount.
     */
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, String> costItems = new HashMap<>();
    private final Map<String, Integer> costCounts = new HashMap<>();
    private final Runnable onDone;
    /**
     * Holds only the boxes of the last rebuild, one per visible structure; the map is cleared and
     * refilled each time rows are rebuilt.
     */
    private final Map<String, EditBox> countBoxes = new HashMap<>();
    /**
     * Pixel offset of the list content, kept between 0 and getMaxScroll.
     */
    private int scroll;

    /**
     * Null sources are skipped, so a definition with no locate data starts with empty maps and
     * every row shows defaults. The definition itself is not touched here.
     */
    public StructureLocateTradeScreen(Screen parent, NPCDefinition definition, List<String> knownStructures, Runnable onDone) {
        super(Component.m_237115_("manager.mynpc.locate_trades.title"));
        this.parent = parent;
        this.definition = definition;
        this.onDone = onDone;
        if (knownStructures != null) this.structures.addAll(knownStructures);
        if (definition.disabledLocateStructures != null) this.disabledStructures.addAll(definition.disabledLocateStructures);
        if (definition.structureLocateTexts != null) this.texts.putAll(definition.structureLocateTexts);
        if (definition.structureLocateCostItems != null) this.costItems.putAll(definition.structureLocateCostItems);
        if (definition.structureLocateCostCounts != null) this.costCounts.putAll(definition.structureLocateCostCounts);
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, so the values typed into the old boxes are read first.
        this.collectVisibleCounts();
        rebuildRows();
    }

    /**
     * Scroll is clamped before rows are placed because a deletion shrinks the list: with stride
     * 24, list height 200 and 10 rows the maximum is 40, and after one deletion it is 16, so a
     * scroll of 40 drops to 16.
     */
    private void rebuildRows() {
        this.m_169413_();
        this.countBoxes.clear();
        this.scroll = Math.min(this.scroll, this.getMaxScroll());
        for (String structure : this.getVisibleStructures()) {
            int y = this.getRowY(structure);
            // Widgets are made for every visible structure, even rows scrolled out of the list;
            // their flag from isRowVisible decides whether they show, and the next scroll rebuilds
            // them at new positions.
            Button textButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.edit_text"), button -> this.openTextEditor(structure)).m_252987_(this.getTextButtonX(), y, this.getTextButtonWidth(), this.getFieldHeight()).m_253136_();
            textButton.f_93624_ = this.isRowVisible(structure);
            this.m_142416_(textButton);
            Button itemButton = Button.m_253074_(this.getItemButtonLabel(structure), button -> this.openItemSelector(structure)).m_252987_(this.getItemButtonX(), y, this.getItemButtonWidth(), this.getFieldHeight()).m_253136_();
            itemButton.f_93624_ = this.isRowVisible(structure);
            this.m_142416_(itemButton);
            EditBox countBox = new EditBox(this.f_96547_, this.getCountBoxX(), y, this.getCountBoxWidth(), this.getFieldHeight(), Component.m_237115_("manager.mynpc.label.structure_cost_count"));
            countBox.m_94199_(3);
            // The box starts from the clamped effective count, so a stored or default value
            // outside 0 to 64 is shown already clamped.
            countBox.m_94144_(String.valueOf(this.getCostCount(structure)));
            countBox.f_93624_ = this.isRowVisible(structure);
            this.countBoxes.put(structure, countBox);
            this.m_142416_(countBox);
            Button deleteButton = Button.m_253074_(Component.m_237115_("manager.mynpc.header.disabled"), button -> {
                // Counts are gathered first so that numbers typed in other rows survive this
                // rebuild. The structure stays in structures, so applyValues still writes its
                // entries along with the disabled list.
                this.collectVisibleCounts();
                this.disabledStructures.add(structure);
                this.rebuildRows();
            }).m_252987_(this.getDeleteButtonX(), y, this.getDeleteButtonSize(), this.getDeleteButtonSize()).m_253136_();
            deleteButton.f_93624_ = this.isRowVisible(structure);
            this.m_142416_(deleteButton);
        }
        // onDone runs only after applyValues has copied the working state into the definition.
        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), button -> {
            this.applyValues();
            this.onDone.run();
        }).m_252987_(this.getPanelX() + this.getPanelWidth() - this.getPadding() - 150, this.getFooterY(), 72, this.getFieldHeight()).m_253136_());
        // Back hands the parent over without calling applyValues, so edits made here are not
        // written to the definition.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> this.f_96541_.m_91152_(this.parent)).m_252987_(this.getPanelX() + this.getPanelWidth() - this.getPadding() - 72, this.getFooterY(), 72, this.getFieldHeight()).m_253136_());
    }

    private void openTextEditor(String structure) {
        // Counts are saved before switching screens so they are not lost when this screen builds
        // its rows again.
        this.collectVisibleCounts();
        this.f_96541_.m_91152_(new StructureTextEditScreen(this, this.getLocateText(structure), value -> {
            this.texts.put(structure, value);
            this.rebuildRows();
        }));
    }

    private void openItemSelector(String structure) {
        this.collectVisibleCounts();
        this.f_96541_.m_91152_(new ItemSelectScreen(this, item -> {
            this.costItems.put(structure, item);
            this.rebuildRows();
        }));
    }

    /**
     * The definition's maps are created if absent so the pruning and writes below have a target.
     * The disabled list is replaced wholesale from the working set.
     */
    private void applyValues() {
        this.collectVisibleCounts();
        if (this.definition.disabledLocateStructures == null) {
            this.definition.disabledLocateStructures = new ArrayList<String>();
        }
        if (this.definition.structureLocateTexts == null) {
            this.definition.structureLocateTexts = new HashMap<String, String>();
        }
        if (this.definition.structureLocateCostItems == null) {
            this.definition.structureLocateCostItems = new HashMap<String, String>();
        }
        if (this.definition.structureLocateCostCounts == null) {
            this.definition.structureLocateCostCounts = new HashMap<String, Integer>();
        }
        this.definition.disabledLocateStructures = new ArrayList<String>(this.disabledStructures);
        // Entries for structures not in the known list are dropped, so the maps end up holding
        // exactly the known structures.
        this.definition.structureLocateTexts.keySet().removeIf(key -> !this.structures.contains(key));
        this.definition.structureLocateCostItems.keySet().removeIf(key -> !this.structures.contains(key));
        this.definition.structureLocateCostCounts.keySet().removeIf(key -> !this.structures.contains(key));
        // Every known structure, disabled ones included, is written with its effective value, so
        // defaults become explicit entries; a structure never edited, with a configured count of
        // 1, is stored with count 1.
        for (String structure : this.structures) {
            this.definition.structureLocateTexts.put(structure, this.getLocateText(structure));
            this.definition.structureLocateCostItems.put(structure, this.getCostItem(structure));
            this.definition.structureLocateCostCounts.put(structure, this.getCostCount(structure));
        }
    }

    /**
     * Text that is not a number falls back to the current effective count, so "abc" keeps a
     * previous 5; "99" is stored as 64 and "-3" as 0.
     */
    private void collectVisibleCounts() {
        for (Map.Entry<String, EditBox> entry : this.countBoxes.entrySet()) {
            this.costCounts.put(entry.getKey(), this.parseCount(entry.getValue().m_94155_(), this.getCostCount(entry.getKey())));
        }
    }

    /**
     * Drawing order matters: panel and headers first, then the widgets through super, then the
     * item icons and names on top, the empty-list message, and finally the scrollbar.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(this.getPanelX(), this.getPanelY(), this.getPanelX() + this.getPanelWidth(), this.getPanelY() + this.getPanelHeight(), PANEL_FILL);
        this.drawBorder(guiGraphics, this.getPanelX(), this.getPanelY(), this.getPanelWidth(), this.getPanelHeight());
        this.renderHeaders(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.renderRowDetails(guiGraphics);
        if (this.getVisibleStructures().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.empty"), this.f_96543_ / 2, this.getListY() + this.getListHeight() / 2, 0xFFAAAAAA);
        }
        this.drawScrollBar(guiGraphics);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.isInside(this.getListX(), this.getListY(), this.getListWidth(), this.getListHeight(), mouseX, mouseY)) {
            this.collectVisibleCounts();
            int direction = delta > 0.0 ? -1 : 1;
            this.scroll = Math.max(0, Math.min(this.getMaxScroll(), this.scroll + direction * this.getScrollStep()));
            this.rebuildRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void renderHeaders(GuiGraphics guiGraphics) {
        int y = this.getHeaderY();
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.getPanelY() + this.getPadding(), 0xFFFFFFFF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.structure"), this.getStructureX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.text_edit"), this.getTextButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.cost_item"), this.getItemButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.cost_count"), this.getCountBoxX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.delete"), this.getDeleteButtonX() - 2, y, 0xFFDDDDDD, false);
    }

    /**
     * Names and icons are drawn only for fully visible rows, matching the rule used for the
     * widgets' flags.
     */
    private void renderRowDetails(GuiGraphics guiGraphics) {
        // Clip row content to the list area
        guiGraphics.m_280588_(this.getListX(), this.getListY(), this.getListX() + this.getListWidth(), this.getListY() + this.getListHeight());
        for (String structure : this.getVisibleStructures()) {
            if (!this.isRowVisible(structure)) continue;
            int y = this.getRowY(structure);
            guiGraphics.m_280056_(this.f_96547_, this.trimToWidth(this.getStructureName(structure).getString(), this.getStructureWidth()), this.getStructureX(), y + 5, 0xFFFFFFFF, false);
            int iconX = this.getItemIconX();
            guiGraphics.m_280509_(iconX, y + 1, iconX + 20, y + 21, 0xFF333333);
            // Each row shows an icon of its effective cost item next to the item button.
            ItemStack costStack = this.getItemStack(this.getCostItem(structure));
            guiGraphics.m_280480_(costStack, iconX + 2, y + 3);
            guiGraphics.m_280370_(this.f_96547_, costStack, iconX + 2, y + 3);
        }
        guiGraphics.m_280618_();
    }

    /**
     * With nothing to scroll, no bar is drawn, which also keeps the division by max below from
     * seeing zero.
     */
    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = this.getMaxScroll();
        if (max <= 0) {
            return;
        }
        int x = this.getPanelX() + this.getPanelWidth() - this.getPadding() / 2 - 4;
        int y = this.getListY();
        int h = this.getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, SCROLL_TRACK);
        // The thumb is proportional to the share of content shown, at least 22 pixels: for h 200
        // and max 100, 40000 / 300 gives 133, and at full scroll thumbY is y + 67, so the thumb
        // ends at the list bottom.
        int thumbH = Math.max(22, h * h / (h + max));
        int thumbY = y + (h - thumbH) * this.scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, SCROLL_THUMB);
    }

    /**
     * Built fresh on each call, so getRowY, getMaxScroll and the render loops all see the current
     * disabled set without extra bookkeeping.
     */
    private List<String> getVisibleStructures() {
        ArrayList<String> values = new ArrayList<String>();
        for (String structure : this.structures) {
            if (this.disabledStructures.contains(structure)) continue;
            values.add(structure);
        }
        return values;
    }

    private Component getItemButtonLabel(String structure) {
        return Component.m_237113_(this.trimToWidth(this.getCostItem(structure), this.getItemButtonWidth() - 8));
    }

    private Component getStructureName(String structureId) {
        // The structure's translation key is shown, with a fallback name from StructureNameHelper.
        return Component.m_264568_(StructureNameHelper.translationKey(structureId), StructureNameHelper.fallbackName(structureId));
    }

    private String getLocateText(String structure) {
        // The default stored for a structure is this key string itself, so applyValues writes it
        // into the definition as the text.
        return this.texts.getOrDefault(structure, "gui.mynpc.default_locate_text");
    }

    private String getCostItem(String structure) {
        return this.costItems.getOrDefault(structure, ModConfig.LOCATE_COST_ITEM.get());
    }

    private int getCostCount(String structure) {
        // Stored counts are clamped to 0..64 too, not only typed ones.
        return Math.max(0, Math.min(64, this.costCounts.getOrDefault(structure, ModConfig.LOCATE_COST_COUNT.get())));
    }

    /**
     * An id that yields no ResourceLocation or no registered item falls back to a stack of
     * Items.f_42127_, so a row always has something to draw.
     */
    private ItemStack getItemStack(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item, 1);
    }

    private int parseCount(String value, int fallback) {
        try {
            return Math.max(0, Math.min(64, Integer.parseInt(value.trim())));
        }
        catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private boolean isRowVisible(String structure) {
        int y = this.getRowY(structure);
        // A row counts as visible only when it lies fully inside the list area, so its widgets
        // never reach the footer buttons 12 pixels below the list.
        return y >= this.getListY() && y + this.getFieldHeight() <= this.getListY() + this.getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Room for "..." is reserved before cutting, and Math.max keeps the width from going negative
     * on very narrow columns.
     */
    private String trimToWidth(String text, int width) {
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        return this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("..."))) + "...";
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, BORDER);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        guiGraphics.m_280509_(x, y, x + 1, y + h, BORDER);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    /**
     * The panel keeps a 12-pixel margin on each side, between 360 and 820 wide: a 640-wide screen
     * gives 616, and a 300-wide screen still gets 360.
     */
    private int getPanelWidth() {
        return Math.max(360, Math.min(this.f_96543_ - 24, 820));
    }

    private int getPanelHeight() {
        return Math.max(190, Math.min(this.f_96544_ - 24, 390));
    }

    private int getPanelX() {
        return (this.f_96543_ - this.getPanelWidth()) / 2;
    }

    private int getPanelY() {
        return (this.f_96544_ - this.getPanelHeight()) / 2;
    }

    /**
     * For a 616-wide panel this gives 616 / 34 = 18.
     */
    private int getPadding() {
        return Math.max(8, this.getPanelWidth() / 34);
    }

    /**
     * A 390-high panel gives 390 / 14 = 27, capped to 24; a 190-high one gives 13, raised to 18.
     */
    private int getFieldHeight() {
        return Math.max(18, Math.min(24, this.getPanelHeight() / 14));
    }

    private int getFooterY() {
        return this.getPanelY() + this.getPanelHeight() - this.getPadding() - this.getFieldHeight();
    }

    private int getHeaderY() {
        return this.getListY() - this.f_96547_.f_92710_ - 5;
    }

    private int getListX() {
        return this.getPanelX() + this.getPadding();
    }

    private int getListY() {
        // The list sits below the title band (one field height), the header text line and an
        // 18-pixel gap.
        return this.getPanelY() + this.getPadding() + this.getFieldHeight() + this.f_96547_.f_92710_ + 18;
    }

    private int getListWidth() {
        return this.getPanelWidth() - this.getPadding() * 2 - 8;
    }

    private int getListHeight() {
        // The list stops 12 pixels above the footer buttons and is never shorter than 40 pixels.
        return Math.max(40, this.getPanelY() + this.getPanelHeight() - this.getPadding() - this.getFieldHeight() - 12 - this.getListY());
    }

    private int getStructureX() {
        return this.getListX();
    }

    /**
     * Columns are laid out left to right (name, text button, item button) and right to left
     * (delete, count, icon); with a 572-wide list the name column is 137 and the text button 80.
     */
    private int getStructureWidth() {
        return Math.max(70, this.getListWidth() * 24 / 100);
    }

    private int getTextButtonX() {
        return this.getStructureX() + this.getStructureWidth() + 8;
    }

    private int getTextButtonWidth() {
        return Math.max(58, this.getListWidth() * 14 / 100);
    }

    private int getItemButtonX() {
        return this.getTextButtonX() + this.getTextButtonWidth() + 8;
    }

    private int getCountBoxWidth() {
        return Math.max(34, Math.min(58, this.getListWidth() / 10));
    }

    private int getDeleteButtonSize() {
        return Math.max(16, Math.min(22, this.getFieldHeight()));
    }

    private int getDeleteButtonX() {
        return this.getListX() + this.getListWidth() - this.getDeleteButtonSize() - 8;
    }

    private int getCountBoxX() {
        return this.getDeleteButtonX() - this.getCountBoxWidth() - 12;
    }

    private int getItemIconX() {
        return this.getCountBoxX() - 26;
    }

    /**
     * The item button fills the gap between its x and the icon, but is never narrower than 62.
     */
    private int getItemButtonWidth() {
        return Math.max(62, this.getItemIconX() - this.getItemButtonX() - 8);
    }

    private int getRowStride() {
        return this.getFieldHeight() + 6;
    }

    private int getRowY(String structure) {
        // A row's y is its index in the visible list times the stride, shifted up by scroll; with
        // stride 24 and scroll 30 the third row sits at list y + 18.
        return this.getListY() + this.getVisibleStructures().indexOf(structure) * this.getRowStride() - this.scroll;
    }

    private int getMaxScroll() {
        // Total content height minus list height: 12 rows of stride 30 give 360, so a 250-high
        // list can scroll 110 pixels.
        return Math.max(0, this.getVisibleStructures().size() * this.getRowStride() - this.getListHeight());
    }

    private int getScrollStep() {
        // One step is one row stride, at least 8 pixels.
        return Math.max(8, this.getRowStride());
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    public boolean m_7043_() {
        return false;
    }
}
