/*
 * Shows a paged list of buttons, one per file of the chosen type found under the config
 * directory's mynpc_custom_assets/<folder>. Clicking one hands its value to the onSelect callback
 * and returns to the parent screen. Each rebuild clamps the page, lays out the current slice of
 * entries in 24-pixel rows, and places prev, next, refresh and back controls below the row area.
 * Refresh rescans the folder before rebuilding.
 */
package com.mivinor.mynpc.gui;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

public class AssetSelectScreen extends Screen {
    private final Screen parent;
    private final AssetType type;
    private final Consumer<String> onSelect;
    private final List<AssetEntry> entries = new ArrayList<>();
    /**
     * Zero-based page index, clamped into 0..getMaxPage() on every rebuild.
     */
    private int page;

    public AssetSelectScreen(Screen parent, AssetType type, Consumer<String> onSelect) {
        super(Component.m_237115_(type.titleKey));
        this.parent = parent;
        this.type = type;
        this.onSelect = onSelect;
    }

    @Override
    protected void m_7856_() {
        // The entry list is rescanned before buttons are built, because the layout and page clamp
        // read entries.
        this.reloadEntries();
        this.rebuildAssetWidgets();
    }

    private void rebuildAssetWidgets() {
        this.m_169413_();
        int centerX = this.f_96543_ / 2;
        int top = this.getListTop();
        int width = this.getListWidth();
        int itemsPerPage = this.getItemsPerPage();
        int maxPage = this.getMaxPage();
        // Clamping is needed after a refresh shrinks the list. For example, page 3 with maxPage 1
        // becomes 1.
        this.page = Math.max(0, Math.min(this.page, maxPage));
        int start = this.page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, this.entries.size());
        for (int i = start; i < end; i++) {
            AssetEntry entry = this.entries.get(i);
            int rowY = top + ((i - start) * 24);
            // The button value, not its label, goes to onSelect, and then the parent screen is
            // shown again.
            this.m_142416_(Button.m_253074_(Component.m_237113_(entry.displayName()), button -> {
                this.onSelect.accept(entry.value());
                this.f_96541_.m_91152_(this.parent);
            }).m_252987_(centerX - width / 2, rowY, width, 20).m_253136_());
        }
        // Controls sit at a fixed offset below the full row area (itemsPerPage * 24 + 8), so they
        // stay in place even on a short last page.
        Button prev = Button.m_253074_(Component.m_237115_("manager.mynpc.button.prev"), button -> {
            this.page--;
            this.rebuildAssetWidgets();
        }).m_252987_(centerX - width / 2, top + itemsPerPage * 24 + 8, 32, 20).m_253136_();
        prev.f_93623_ = this.page > 0;
        this.m_142416_(prev);
        Button next = Button.m_253074_(Component.m_237115_("manager.mynpc.button.next"), button -> {
            this.page++;
            this.rebuildAssetWidgets();
        }).m_252987_(centerX - width / 2 + 38, top + itemsPerPage * 24 + 8, 32, 20).m_253136_();
        next.f_93623_ = this.page < maxPage;
        this.m_142416_(next);
        this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.refresh"), button -> {
            this.reloadEntries();
            this.rebuildAssetWidgets();
        }).m_252987_(centerX + width / 2 - 148, top + itemsPerPage * 24 + 8, 70, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), button -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(centerX + width / 2 - 72, top + itemsPerPage * 24 + 8, 72, 20)
                .m_253136_());
    }

    private int getMaxPage() {
        // (size - 1) / perPage. For example, 21 entries at 10 per page give 2, 20 entries give 1,
        // and 0 entries give -1 / 10 = 0, so an empty list still has one page.
        return Math.max(0, (this.entries.size() - 1) / this.getItemsPerPage());
    }

    private int getListWidth() {
        // Clamps f_96543_ - 48 into 180..360. For example, a value of 300 gives 252.
        return Math.max(180, Math.min(360, this.f_96543_ - 48));
    }

    private int getListTop() {
        // Centres the rows plus 34 pixels of controls vertically, but never starts above 32. For
        // example, with f_96544_ = 240 there are 6 rows, (240 - 144 - 34) / 2 = 31, and this rises
        // to 32.
        return Math.max(32, (this.f_96544_ - this.getItemsPerPage() * 24 - 34) / 2);
    }

    private int getItemsPerPage() {
        // Fits (f_96544_ - 86) / 24 rows, kept between 3 and 10.
        return Math.max(3, Math.min(10, (this.f_96544_ - 86) / 24));
    }

    private void reloadEntries() {
        this.entries.clear();
        Path root = FMLPaths.CONFIGDIR.get().resolve("mynpc_custom_assets").resolve(this.type.folder);
        try {
            // The folder is created first, so the first scan finds an empty directory instead of
            // failing.
            Files.createDirectories(root);
            try (Stream<Path> files = Files.find(root, Integer.MAX_VALUE,
                    (path, attrs) -> attrs.isRegularFile()
                            && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(this.type.extension))) {
                // Blank values are dropped, and entries are sorted by stored value.
                files.map(path -> this.toEntry(root, path))
                        .filter(entry -> !entry.value().isBlank())
                        .sorted(Comparator.comparing(AssetEntry::value))
                        .forEach(this.entries::add);
            }
        } catch (IOException | UncheckedIOException ignored) {
        }
    }

    private AssetEntry toEntry(Path root, Path file) {
        // Backslashes become slashes, so nested files give the same value on every OS.
        String value = root.relativize(file).toString().replace('\\', '/');
        // Cuts as many characters as the extension has, which also works for an upper-case suffix.
        // For example, "entity/guide.png" becomes "entity/guide".
        value = value.substring(0, value.length() - this.type.extension.length());
        if (this.type == AssetType.SKIN && value.startsWith("entity/")) {
            // Skins lose a leading "entity/", which matches the textures/entity/ prefix that
            // NPCRenderer.getTexture adds to names without a colon.
            value = value.substring("entity/".length());
        }
        // Sounds are stored with a "mynpc:" namespace, while the label keeps the bare path. For
        // example, "voice/hi.ogg" is stored as "mynpc:voice/hi" and labelled "voice/hi".
        String storedValue = this.type == AssetType.SOUND ? "mynpc:" + value : value;
        return new AssetEntry(storedValue, value);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
        if (this.entries.isEmpty()) {
            // The message is filled with the extension and folder name so the user knows where to
            // put files.
            Component empty = Component.m_237110_("manager.mynpc.asset.empty", this.type.extension, this.type.folder);
            guiGraphics.m_280653_(this.f_96547_, empty, this.f_96543_ / 2, this.f_96544_ / 2 - 8, 0xAAAAAA);
        }
        // Shown one-based. For example, the first of three pages reads 1 and 3.
        Component pageText = Component.m_237110_("manager.mynpc.page", this.page + 1, this.getMaxPage() + 1);
        guiGraphics.m_280653_(this.f_96547_, pageText, this.f_96543_ / 2, this.getListTop() + this.getItemsPerPage() * 24 + 14, 0xAAAAAA);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent screen without calling onSelect.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Each constant carries a title key, a subfolder under mynpc_custom_assets, and a lower-case
     * file extension that is compared against lower-cased names.
     */
    public enum AssetType {
        SKIN("manager.mynpc.asset.select_skin", "textures", ".png"),
        SOUND("manager.mynpc.asset.select_sound", "sounds", ".ogg");

        private final String titleKey;
        private final String folder;
        private final String extension;

        AssetType(String titleKey, String folder, String extension) {
            this.titleKey = titleKey;
            this.folder = folder;
            this.extension = extension;
        }
    }

    /**
     * value is what onSelect receives, and displayName is the button label.
     */
    private record AssetEntry(String value, String displayName) {
    }
}
