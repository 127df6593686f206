/*
 * Lets the player pick one item from the item registry, filtered by a search box and shown as a
 * scrollable grid of icons. Each rebuild clears the widgets, refilters the registry into
 * visibleItems, clamps the scroll offset and recreates the search box and back button. The grid is
 * not made of widgets: render and click handling both walk visibleItems and compute slot
 * rectangles from the current scroll offset, so scrolling only changes that offset. Clicking a
 * slot passes the item's registry id string to onSelect and returns to the parent screen.
 */
package com.mivinor.mynpc.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemSelectScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> onSelect;
    /**
     * Registry items whose id matches the current query, sorted by id; rebuilt on every search
     * change.
     */
    private final List<ItemEntry> visibleItems = new ArrayList<>();
    private EditBox searchBox;
    private String searchQuery = "";
    /**
     * Pixel offset of the grid, kept between 0 and getMaxScroll().
     */
    private int scroll;

    public ItemSelectScreen(Screen parent, Consumer<String> onSelect) {
        super(Component.m_237115_("manager.mynpc.item.select"));
        this.parent = parent;
        this.onSelect = onSelect;
    }

    @Override
    protected void m_7856_() {
        rebuildItemWidgets();
    }

    private void rebuildItemWidgets() {
        this.m_169413_();
        reloadVisibleItems();
        // Clamped after the reload because a narrower result list can shrink the maximum below the
        // old offset.
        scroll = Math.min(scroll, getMaxScroll());

        this.searchBox = new EditBox(this.f_96547_, getPanelX() + getPadding(), getSearchY(), getPanelWidth() - getPadding() * 2, getFieldHeight(), Component.m_237115_("manager.mynpc.search"));
        // Caps the search text at 80 characters.
        this.searchBox.m_94199_(80);
        // Restores the query before the responder is attached, so this call does not trigger a
        // rebuild.
        this.searchBox.m_94144_(searchQuery);
        this.searchBox.m_94151_(value -> {
            // Skips the work when the text has not changed, so a no-op update neither reloads the
            // registry nor resets the scroll.
            if (value.equals(searchQuery)) {
                return;
            }
            this.searchQuery = value;
            this.scroll = 0;
            // The cursor is read from the old box before the rebuild discards it.
            int cursor = this.searchBox.m_94207_();
            rebuildItemWidgets();
            // The nested rebuild has replaced searchBox with a fresh box. Focus and the old cursor
            // are given to that new box so typing goes on without a click.
            this.searchBox.m_94196_(cursor);
            this.searchBox.m_94208_(cursor);
            this.searchBox.m_93692_(true);
            this.m_7522_(this.searchBox);
        });
        this.m_142416_(this.searchBox);
        // The back button sits near the top of the panel, 72 pixels wide and flush with the right
        // padding; the search box is placed at the bottom.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(getPanelX() + getPanelWidth() - getPadding() - 72, getFooterY(), 72, getFieldHeight())
                .m_253136_());
    }

    private void reloadVisibleItems() {
        visibleItems.clear();
        // A null or blank query matches every item; otherwise matching is a case-insensitive
        // substring test on the full "namespace:path" id.
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // Entries without a registry key are skipped, since they have no id to return.
            if (id == null) {
                continue;
            }
            String value = id.toString();
            if (!query.isBlank() && !value.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            visibleItems.add(new ItemEntry(value, new ItemStack(item)));
        }
        // Sorting by the id string orders entries by namespace first, then path.
        visibleItems.sort(Comparator.comparing(ItemEntry::id));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());

        // The panel and border are drawn before the widgets so they stay behind them; the slots
        // follow, so icons draw over the widgets.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        for (int i = 0; i < visibleItems.size(); i++) {
            // Only slots that fit fully inside the grid are drawn; partly scrolled rows are
            // skipped rather than clipped.
            if (!isSlotVisible(i)) {
                continue;
            }
            ItemEntry entry = visibleItems.get(i);
            int x = getSlotX(i);
            int y = getSlotY(i);
            guiGraphics.m_280509_(x, y, x + getSlotSize(), y + getSlotSize(), 0xFF5A5A5A);
            guiGraphics.m_280480_(entry.stack(), x + 2, y + 2);
        }
        drawScrollBar(guiGraphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 selects; any other button, or a click outside a visible slot, falls
        // through to the default handling.
        if (button == 0) {
            for (int i = 0; i < visibleItems.size(); i++) {
                if (!isSlotVisible(i)) {
                    continue;
                }
                if (isInside(getSlotX(i), getSlotY(i), getSlotSize(), getSlotSize(), mouseX, mouseY)) {
                    // The id is handed to the callback before the screen switches back to the
                    // parent.
                    this.onSelect.accept(visibleItems.get(i).id());
                    this.f_96541_.m_91152_(this.parent);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getGridX(), getGridY(), getGridWidth(), getGridHeight(), mouseX, mouseY)) {
            // A positive delta scrolls up, lowering the offset by one row (26 pixels), clamped to
            // 0..getMaxScroll().
            int direction = delta > 0 ? -1 : 1;
            this.scroll = Math.max(0, Math.min(getMaxScroll(), this.scroll + direction * getScrollStep()));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void drawScrollBar(GuiGraphics guiGraphics) {
        int max = getMaxScroll();
        int x = getPanelX() + getPanelWidth() - getPadding() / 2 - 4;
        int y = getGridY();
        int h = getGridHeight();
        guiGraphics.m_280509_(x, y, x + 4, y + h, 0x44FFFFFF);
        // The thumb is scaled to the visible share of the content, at least 22 pixels; for example
        // h=200 and max=100 give 40000/300=133.
        int thumbH = max <= 0 ? h : Math.max(22, h * h / (h + max));
        // The thumb's free travel h-thumbH is split in proportion to scroll/max; with nothing to
        // scroll it fills the track.
        int thumbY = max <= 0 ? y : y + (h - thumbH) * scroll / max;
        guiGraphics.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFFFFFFFF);
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, 0xFF9A9A9A);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, 0xFF9A9A9A);
        guiGraphics.m_280509_(x, y, x + 1, y + h, 0xFF9A9A9A);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, 0xFF9A9A9A);
    }

    private boolean isSlotVisible(int index) {
        int y = getSlotY(index);
        return y >= getGridY() && y + getSlotSize() <= getGridY() + getGridHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // Panel width is screen width minus 24, limited to 240..520; a 400-pixel screen gives 376.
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
        // One thirty-second of the panel width, but never under 8; a 376-pixel panel gives 11.
        return Math.max(8, getPanelWidth() / 32);
    }

    private int getFieldHeight() {
        return Math.max(18, Math.min(24, getPanelHeight() / 13));
    }

    private int getFooterY() {
        return getPanelY() + getPadding();
    }

    private int getSearchY() {
        return getPanelY() + getPanelHeight() - getPadding() - getFieldHeight();
    }

    private int getGridX() {
        return getPanelX() + getPadding();
    }

    private int getGridY() {
        // The grid starts below the back-button row plus a 12-pixel gap.
        return getPanelY() + getPadding() + getFieldHeight() + 12;
    }

    private int getGridWidth() {
        // The 8 pixels taken off the width leave room for the scroll bar.
        return getPanelWidth() - getPadding() * 2 - 8;
    }

    private int getGridHeight() {
        return Math.max(40, getSearchY() - getGridY() - 8);
    }

    private int getSlotSize() {
        return 22;
    }

    private int getColumns() {
        // Each column takes a 22-pixel slot plus a 4-pixel gap; a 346-pixel grid fits 346/26=13
        // columns.
        return Math.max(1, getGridWidth() / (getSlotSize() + 4));
    }

    private int getSlotX(int index) {
        return getGridX() + (index % getColumns()) * (getSlotSize() + 4);
    }

    private int getSlotY(int index) {
        return getGridY() + (index / getColumns()) * (getSlotSize() + 4) - scroll;
    }

    private int getMaxScroll() {
        // Rows are a ceiling division of the item count by the column count; 100 items in 13
        // columns make 8 rows, 208 pixels, minus the grid height.
        return Math.max(0, ((visibleItems.size() + getColumns() - 1) / getColumns()) * (getSlotSize() + 4) - getGridHeight());
    }

    private int getScrollStep() {
        return getSlotSize() + 4;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /**
     * Pairs the id string given to the callback with the stack used to draw the icon.
     */
    private record ItemEntry(String id, ItemStack stack) {
    }
}
