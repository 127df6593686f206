/*
 * Edits a list of custom NPC trade offers inside a scrollable panel. Each offer gets a row with
 * text boxes for the result and cost item ids and counts, buttons that open an item picker or a
 * text editor, and a painted checkbox that marks it for deletion. Row widgets are thrown away and
 * rebuilt from the trades list whenever the list or the scroll changes, so every path that
 * rebuilds first calls collectValues to copy typed values back into the offers by row index. The
 * layout is computed from the screen size through chained getters. Done hands a copy of the list
 * to onDone and returns to the parent screen.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.config.json.NPCTradeOffer;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class CustomTradeListScreen extends Screen {
    /**
     * ARGB colours; BORDER also fills the inside of a marked checkbox.
     */
    private static final int BORDER = 0xFF9A9A9A;
    private static final int PANEL_FILL = 0xD8111118;
    private static final int SCROLL_TRACK = 0x44FFFFFF;
    private static final int SCROLL_THUMB = 0xFFFFFFFF;

    private final Screen parent;
    private final Consumer<List<NPCTradeOffer>> onDone;
    /**
     * Working list for this screen; rowWidgets.get(i) and index i in selectedForDelete both refer
     * to trades.get(i).
     */
    private final List<NPCTradeOffer> trades = new ArrayList<>();
    private final List<RowWidgets> rowWidgets = new ArrayList<>();
    /**
     * Stores indices, not offers, so the set is cleared after a delete once indices shift; adding
     * a row keeps it valid because new offers go at the end.
     */
    private final Set<Integer> selectedForDelete = new HashSet<>();

    /**
     * Pixel offset of the list content, kept between 0 and getMaxScroll(); getRowY subtracts it
     * from every row.
     */
    private int scroll;

    public CustomTradeListScreen(Screen parent, List<NPCTradeOffer> trades, Consumer<List<NPCTradeOffer>> onDone) {
        super(Component.m_237115_("manager.mynpc.custom_trades.title"));
        this.parent = parent;
        this.onDone = onDone;
        // Only the list is copied; the offer objects stay the caller's, and collectValues writes
        // into them.
        if (trades != null) this.trades.addAll(trades);
    }

    @Override
    protected void m_7856_() {
        // A resize runs init again, so the values typed into the old boxes are read first.
        collectValues();
        rebuildTradeWidgets();
    }

    /**
     * Recreates every row widget at the current scroll plus the four footer buttons; the old boxes
     * are dropped, so their text must be collected before this runs.
     */
    private void rebuildTradeWidgets() {
        m_169413_();
        rowWidgets.clear();
        // Clamps scroll after a delete or a resize shrinks the content, e.g. a max scroll falling
        // from 68 to 0 pulls scroll down to 0.
        scroll = Math.min(scroll, getMaxScroll());

        for (int i = 0; i < trades.size(); i++) {
            RowWidgets row = createRow(i, trades.get(i), getRowY(i));
            rowWidgets.add(row);
            addRow(row);
            // Rows outside the list area are still built but flagged hidden, and renderItemIcons
            // reads that flag to skip their icons.
            setRowVisible(row, isRowVisible(i));
        }

        int footerY = getFooterY();
        int x = getPanelX() + getPadding();
        // Appends the default offer at the end, so existing row indices and delete marks stay
        // valid.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
            collectValues();
            trades.add(createDefaultTrade());
            rebuildTradeWidgets();
        }).m_252987_(x, footerY, getFieldHeight(), getFieldHeight()).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), b -> {
            collectValues();
            deleteSelectedTrades();
            rebuildTradeWidgets();
        }).m_252987_(x + getFieldHeight() + getGap(), footerY, getFooterButtonWidth(), getFieldHeight()).m_253136_());

        // Reports a fresh copy of the list, so later changes to this screen's list do not alter
        // what onDone received; the offers inside it are shared.
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), b -> {
            collectValues();
            onDone.accept(new ArrayList<>(trades));
            this.f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth() * 2 - getGap(), footerY,
                getFooterButtonWidth(), getFieldHeight()).m_253136_());

        // Returns without collecting the boxes or calling onDone.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), b -> {
            this.f_96541_.m_91152_(parent);
        }).m_252987_(getPanelX() + getPanelWidth() - getPadding() - getFooterButtonWidth(), footerY,
                getFooterButtonWidth(), getFieldHeight()).m_253136_());
    }

    /**
     * Callbacks capture the row index, not the offer; the text editors resolve it when they open
     * and the item picker when an item comes back.
     */
    private RowWidgets createRow(int index, NPCTradeOffer offer, int y) {
        EditBox resultItem = box(getResultItemX(), y, getItemBoxWidth(), getFieldHeight(), offer.resultItem);
        // Icon buttons have an empty label; renderIcon paints the item over them after the widgets
        // draw.
        Button resultIcon = Button.m_253074_(Component.m_237119_(), b -> openItemSelector(index, true))
                .m_252987_(getResultIconX(), y, getFieldHeight(), getFieldHeight()).m_253136_();
        // Counts below 1 are shown as 1, so a zero count in the input is saved as 1 once
        // collected.
        EditBox resultCount = box(getResultCountX(), y, getSmallBoxWidth(), getFieldHeight(), String.valueOf(Math.max(1, offer.resultCount)));

        Button beforeButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), b -> openBeforeTextEditor(index))
                .m_252987_(getBeforeButtonX(), y, getTextButtonWidth(), getFieldHeight()).m_253136_();
        Button afterButton = Button.m_253074_(Component.m_237115_("manager.mynpc.button.text"), b -> openAfterTextEditor(index))
                .m_252987_(getAfterButtonX(), y, getTextButtonWidth(), getFieldHeight()).m_253136_();

        EditBox costItem = box(getCostItemX(), y, getCostItemBoxWidth(), getFieldHeight(), offer.costItem);
        Button costIcon = Button.m_253074_(Component.m_237119_(), b -> openItemSelector(index, false))
                .m_252987_(getCostIconX(), y, getFieldHeight(), getFieldHeight()).m_253136_();
        EditBox costCount = box(getCostCountX(), y, getSmallBoxWidth(), getFieldHeight(), String.valueOf(Math.max(1, offer.costCount)));

        return new RowWidgets(resultItem, resultIcon, resultCount, beforeButton, afterButton, costItem, costIcon, costCount);
    }

    private EditBox box(int x, int y, int w, int h, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, h, Component.m_237119_());
        box.m_94199_(240);
        box.m_94144_(value == null ? "" : value);
        // Show the text from its beginning
        box.m_94196_(0);
        box.m_94208_(0);
        return box;
    }

    private void addRow(RowWidgets row) {
        m_142416_(row.resultItem);
        m_142416_(row.resultIcon);
        m_142416_(row.resultCount);
        m_142416_(row.beforeButton);
        m_142416_(row.afterButton);
        m_142416_(row.costItem);
        m_142416_(row.costIcon);
        m_142416_(row.costCount);
    }

    /**
     * Sets the same flag that renderItemIcons reads to decide whether to paint a row's icons.
     */
    private void setRowVisible(RowWidgets row, boolean visible) {
        row.resultItem.f_93624_ = visible;
        row.resultIcon.f_93624_ = visible;
        row.resultCount.f_93624_ = visible;
        row.beforeButton.f_93624_ = visible;
        row.afterButton.f_93624_ = visible;
        row.costItem.f_93624_ = visible;
        row.costIcon.f_93624_ = visible;
        row.costCount.f_93624_ = visible;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(),
                getPanelY() + getPanelHeight(), PANEL_FILL);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());

        renderHeaders(guiGraphics);
        // Runs before super draws the widgets, so in each frame every row text box except the
        // element from m_7222_ gets m_93692_(false).
        clearInactiveRowFocus();

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderItemIcons(guiGraphics);
        drawSelectBoxes(guiGraphics);
        if (trades.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.custom_trades.empty"),
                    this.f_96543_ / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        // Marked count sits one text line plus 4 px above the footer buttons.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("manager.mynpc.marked_count", selectedForDelete.size()),
                getPanelX() + getPadding(), getFooterY() - this.f_96547_.f_92710_ - 4, 0xFFAAAAAA, false);
        drawScrollBar(guiGraphics);
    }

    private void renderHeaders(GuiGraphics guiGraphics) {
        int y = getHeaderY();
        // Title is centred on the screen width, which is also the panel's centre because the panel
        // is centred.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, getPanelY() + getPadding(), 0xFFFFFFFF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.item"), getResultItemX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.qty"), getResultCountX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.before"), getBeforeButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.after"), getAfterButtonX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.cost_item"), getCostItemX(), y, 0xFFDDDDDD, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.qty"), getCostCountX(), y, 0xFFDDDDDD, false);
        // Shifted 2 px left to sit over the checkbox column.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.delete"), getSelectBoxX() - 2, y, 0xFFDDDDDD, false);
    }

    private void renderItemIcons(GuiGraphics guiGraphics) {
        for (RowWidgets row : rowWidgets) {
            // Icons follow the live box text, so they change while the user types, before any
            // collect.
            if (row.resultIcon.f_93624_) renderIcon(guiGraphics, row.resultIcon, row.resultItem.m_94155_());
            if (row.costIcon.f_93624_) renderIcon(guiGraphics, row.costIcon, row.costItem.m_94155_());
        }
    }

    private void renderIcon(GuiGraphics guiGraphics, Button button, String itemId) {
        ItemStack stack = getItemStack(itemId);
        // Dark square inset 2 px on each side; for a 20 px button it is 16 px wide, drawn at the
        // same corner as the item.
        guiGraphics.m_280509_(button.m_252754_() + 2, button.m_252907_() + 2, button.m_252754_() + button.m_5711_() - 2,
                button.m_252907_() + button.m_93694_() - 2, 0xFF333333);
        guiGraphics.m_280480_(stack, button.m_252754_() + 2, button.m_252907_() + 2);
        guiGraphics.m_280370_(this.f_96547_, stack, button.m_252754_() + 2, button.m_252907_() + 2);
    }

    private void clearInactiveRowFocus() {
        Object focused = this.m_7222_();
        for (RowWidgets row : rowWidgets) {
            if (focused != row.resultItem) row.resultItem.m_93692_(false);
            if (focused != row.resultCount) row.resultCount.m_93692_(false);
            if (focused != row.costItem) row.costItem.m_93692_(false);
            if (focused != row.costCount) row.costCount.m_93692_(false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Checkboxes are painted rather than widgets, so a click with button 0 on one is handled
        // here before the widgets see it.
        if (button == 0 && handleSelectBoxClick(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only scrolls when the pointer is over the list area; the boxes are collected because the
        // rebuild replaces them.
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            collectValues();
            // Positive delta lowers scroll; each step is one row stride, e.g. 26 px for a field
            // height of 20, clamped to 0..getMaxScroll().
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getScrollStep()));
            rebuildTradeWidgets();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Leaves without calling onDone, like the Back button.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void openBeforeTextEditor(int index) {
        collectValues();
        // Index is checked again after collecting, before it is used.
        if (index < 0 || index >= trades.size()) return;
        NPCTradeOffer offer = trades.get(index);
        // The editor opens with the stored text, or the generated default when that is blank; its
        // callback writes into the offer captured here and then rebuilds.
        this.f_96541_.m_91152_(new StructureTextEditScreen(this, getBeforeText(offer), value -> {
            offer.beforeText = value;
            rebuildTradeWidgets();
        }));
    }

    private void openAfterTextEditor(int index) {
        collectValues();
        if (index < 0 || index >= trades.size()) return;
        NPCTradeOffer offer = trades.get(index);
        this.f_96541_.m_91152_(new StructureTextEditScreen(this, getAfterText(offer), value -> {
            offer.afterText = value;
            rebuildTradeWidgets();
        }));
    }

    private void openItemSelector(int index, boolean result) {
        collectValues();
        this.f_96541_.m_91152_(new ItemSelectScreen(this, item -> {
            // The index is checked again when the item comes back, before any offer is changed.
            if (index >= 0 && index < trades.size()) {
                NPCTradeOffer offer = trades.get(index);
                if (result) {
                    // A before text that is blank or still equals the default for the old result
                    // item is cleared, so getBeforeText regenerates it for the new item instead of
                    // keeping the old item's name.
                    if (isBlankOrDefaultBeforeText(offer.beforeText, offer.resultItem)) {
                        offer.beforeText = "";
                    }
                    offer.resultItem = item;
                } else {
                    offer.costItem = item;
                }
            }
            rebuildTradeWidgets();
        }));
    }

    /**
     * Copies box text into trades by index, stopping at the shorter list; ids are trimmed, and
     * counts are parsed to 1..64 with 1 for bad input.
     */
    private void collectValues() {
        for (int i = 0; i < rowWidgets.size() && i < trades.size(); i++) {
            RowWidgets row = rowWidgets.get(i);
            NPCTradeOffer offer = trades.get(i);
            String oldResultItem = offer.resultItem;
            // Tested against the old id before it is overwritten, for the same reason as in the
            // item picker callback.
            if (isBlankOrDefaultBeforeText(offer.beforeText, oldResultItem)) {
                offer.beforeText = "";
            }
            offer.resultItem = row.resultItem.m_94155_().trim();
            offer.resultCount = parseInt(row.resultCount.m_94155_(), 1);
            offer.costItem = row.costItem.m_94155_().trim();
            offer.costCount = parseInt(row.costCount.m_94155_(), 1);
        }
    }

    /**
     * Keeps unmarked offers in order, e.g. A,B,C,D with marks {1,3} leave A,C, then clears the
     * marks because the indices have shifted.
     */
    private void deleteSelectedTrades() {
        if (selectedForDelete.isEmpty()) return;
        List<NPCTradeOffer> kept = new ArrayList<>();
        for (int i = 0; i < trades.size(); i++) {
            if (!selectedForDelete.contains(i)) kept.add(trades.get(i));
        }
        trades.clear();
        trades.addAll(kept);
        selectedForDelete.clear();
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        // Nothing to draw when all rows fit.
        if (max <= 0) return;
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getListY();
        int h = getListHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, SCROLL_TRACK);
        // Thumb height scales with the visible share, e.g. h=200 and max=100 give 40000/300 = 133
        // px, never below 22.
        int thumbH = Math.max(22, h * h / (h + max));
        // Thumb moves linearly; at scroll 50 of 100 its top is y + 67*50/100 = y + 33.
        int thumbY = y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, SCROLL_THUMB);
    }

    private void drawSelectBoxes(GuiGraphics guiGraphics) {
        for (int i = 0; i < trades.size(); i++) {
            if (!isRowVisible(i)) continue;
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            // Centres the box in the row, e.g. field height 20 and size 16 give a 2 px offset.
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            guiGraphics.m_280509_(x, y, x + size, y + size, 0x22000000);
            drawBorder(guiGraphics, x, y, size, size);
            if (selectedForDelete.contains(i)) {
                // A marked box gets a filled square inset 3 px.
                guiGraphics.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, BORDER);
            }
        }
    }

    private boolean handleSelectBoxClick(double mouseX, double mouseY) {
        for (int i = 0; i < trades.size(); i++) {
            if (!isRowVisible(i)) continue;
            int size = getSelectBoxSize();
            int x = getSelectBoxX();
            int y = getRowY(i) + (getFieldHeight() - size) / 2;
            if (isInside(x, y, size, size, mouseX, mouseY)) {
                // Each click toggles the mark; Set.remove takes the boxed index as an object.
                if (selectedForDelete.contains(i)) selectedForDelete.remove(i);
                else selectedForDelete.add(i);
                return true;
            }
        }
        return false;
    }

    private NPCTradeOffer createDefaultTrade() {
        return new NPCTradeOffer("minecraft:emerald", 5, "minecraft:bread", 1, "", "");
    }

    private String getBeforeText(NPCTradeOffer offer) {
        // Blank or null stored text is replaced by the default built from the current result item.
        return offer.beforeText == null || offer.beforeText.isBlank() ? defaultBeforeText(offer.resultItem) : offer.beforeText;
    }

    private String getAfterText(NPCTradeOffer offer) {
        return offer.afterText == null || offer.afterText.isBlank()
                ? Component.m_237115_("gui.mynpc.trade.custom.default_after").getString()
                : offer.afterText;
    }

    private String defaultBeforeText(String itemId) {
        return Component.m_237110_("gui.mynpc.trade.custom.default_before", getItemName(itemId)).getString();
    }

    /**
     * True when the text would be regenerated anyway: null, blank, or exactly the default built
     * from itemId in the current language.
     */
    private boolean isBlankOrDefaultBeforeText(String text, String itemId) {
        return text == null || text.isBlank() || text.equals(defaultBeforeText(itemId));
    }

    private Component getItemName(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // A null result from m_135820_ or an id missing from the item registry falls back to the
        // raw id text, or to empty text for a null id.
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        return item == null ? Component.m_237113_(itemId == null ? "" : itemId) : item.m_41466_();
    }

    private ItemStack getItemStack(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        // The same lookup as getItemName, but unknown ids give a fixed fallback stack so an icon
        // is always drawn.
        return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item);
    }

    private int parseInt(String value, int fallback) {
        try {
            // Clamped to 1..64, e.g. 0 gives 1 and 100 gives 64; text that does not parse, such as
            // empty or "abc", gives the fallback.
            return Math.max(1, Math.min(64, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Four 1 px lines drawn inside the rectangle's edges.
        guiGraphics.m_280509_(x, y, x + w, y + 1, BORDER);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        guiGraphics.m_280509_(x, y, x + 1, y + h, BORDER);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        // Any overlap counts, e.g. a row starting 5 px above the list top is still visible.
        return y + getFieldHeight() > getListY() && y < getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        // Half-open test: the right and bottom edges are outside.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // Screen width minus 24, held between 420 and 820, e.g. 854 gives 820 and 500 gives 476.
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
        // For an 820 px panel the padding is 24, the gap 12 and the column gap 14.
        return Math.max(8, getPanelWidth() / 34);
    }

    private int getGap() {
        return Math.max(4, getPadding() / 2);
    }

    private int getColumnGap() {
        return Math.max(10, getGap() + 2);
    }

    private int getFieldHeight() {
        // A 390 px panel gives 27, capped to 22; a 220 px panel gives 15, raised to 18.
        return Math.max(18, Math.min(22, getPanelHeight() / 14));
    }

    private int getFooterY() {
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    private int getFooterButtonWidth() {
        return Math.max(60, Math.min(96, getPanelWidth() / 7));
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getListY() {
        // List starts below the title line, leaving 32 px for the header row.
        return getPanelY() + getPadding() + this.f_96547_.f_92710_ + 32;
    }

    private int getListWidth() {
        return getPanelWidth() - getPadding() * 2 - 10;
    }

    private int getListHeight() {
        // Never below 80, even if the list then runs into the footer on small screens.
        return Math.max(80, getFooterY() - getListY() - getPadding() - this.f_96547_.f_92710_);
    }

    private int getHeaderY() {
        return getListY() - this.f_96547_.f_92710_ - 5;
    }

    private int getTextButtonWidth() {
        return Math.max(36, Math.min(44, getListWidth() / 15));
    }

    private int getSmallBoxWidth() {
        return Math.max(26, Math.min(34, getListWidth() / 18));
    }

    private int getSelectBoxSize() {
        return Math.max(10, Math.min(16, getFieldHeight() - 4));
    }

    private int getSelectBoxX() {
        // Cost columns are placed right to left from here: checkbox, count box two column gaps to
        // its left, then the cost icon.
        return getListX() + getListWidth() - getSelectBoxSize() - getGap() - getContentInset();
    }

    private int getCostCountX() {
        return getSelectBoxX() - getSmallBoxWidth() - getColumnGap() * 2;
    }

    private int getCostIconX() {
        return getCostCountX() - getFieldHeight() - getColumnGap();
    }

    private int getCostItemX() {
        return getAfterButtonX() + getTextButtonWidth() + getColumnGap();
    }

    private int getCostItemBoxWidth() {
        // The cost item box fills whatever lies between the after button and the cost icon, at
        // least 48 px.
        return Math.max(48, getCostIconX() - getCostItemX() - getColumnGap());
    }

    private int getAfterButtonX() {
        return getBeforeButtonX() + getTextButtonWidth() + getColumnGap();
    }

    private int getBeforeButtonX() {
        return getResultCountX() + getSmallBoxWidth() + getColumnGap();
    }

    private int getResultCountX() {
        return getResultIconX() + getFieldHeight() + getColumnGap();
    }

    private int getResultIconX() {
        return getResultItemX() + getItemBoxWidth() + getColumnGap();
    }

    private int getResultItemX() {
        // Result columns run left to right from here: item box, icon, count, before button, after
        // button.
        return getListX() + getContentInset();
    }

    private int getItemBoxWidth() {
        // 15 percent of the list width, e.g. 762 gives 114, never below 56.
        return Math.max(56, getListWidth() * 15 / 100);
    }

    private int getRowStride() {
        return getFieldHeight() + 6;
    }

    private int getRowY(int index) {
        // With stride 26 and scroll 30, row 2 starts at listY + 4 + 52 - 30 = listY + 26.
        return getListY() + getContentInset() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        // Content height minus the inset list height, e.g. 10 rows of 26 with a 200 px list give
        // 260 - 192 = 68.
        return Math.max(0, trades.size() * getRowStride() - (getListHeight() - getContentInset() * 2));
    }

    private int getScrollStep() {
        return Math.max(8, getRowStride());
    }

    private int getContentInset() {
        return 4;
    }

    /**
     * Widgets of one row, in the column order used by addRow and setRowVisible.
     */
    private record RowWidgets(EditBox resultItem, Button resultIcon, EditBox resultCount,
                              Button beforeButton, Button afterButton, EditBox costItem,
                              Button costIcon, EditBox costCount) {
    }
}
