package com.mivinor.mynpc.gui;

import com.google.gson.Gson;
import com.mivinor.mynpc.client.guide.ClientNPCData;
import com.mivinor.mynpc.config.NPCDefinitionSanitizer;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.DeleteNPCDefinitionPacket;
import com.mivinor.mynpc.network.packet.SaveNPCDefinitionPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the NPC definitions the server sent and edits one of them on a copy (the draft). Nothing
 * reaches the server until Save; the server answers with a fresh list, which refreshNPCList reads.
 */
public class NPCManagerScreen extends Screen {
    private static final Gson GSON = new Gson();
    /**
     * Label keys of the plain fields, in the order their boxes are laid out: two per row, left
     * column first, each label above its box.
     */
    private static final String[] FIELD_LABELS = {
            "manager.mynpc.label.id",
            "manager.mynpc.label.name",
            "manager.mynpc.label.spawn_egg_name",
            "manager.mynpc.label.structure_hint_chance",
            "manager.mynpc.label.trade_cost_item",
            "manager.mynpc.label.trade_cost_count",
            "manager.mynpc.label.random_known_min",
            "manager.mynpc.label.random_known_max"
    };
    /**
     * Label keys of the editor buttons, in slot order. Skin and the sounds take the chosen value
     * as their argument.
     */
    private static final String[] EDITOR_LABELS = {
            "manager.mynpc.button.skin",
            "manager.mynpc.button.sound",
            "manager.mynpc.button.hurt_sound",
            "manager.mynpc.button.chat_lines",
            "manager.mynpc.button.custom_trades",
            "manager.mynpc.button.chat_structures",
            "manager.mynpc.button.selected_structures",
            "manager.mynpc.button.known_structures",
            "manager.mynpc.button.scroll_trades",
            "manager.mynpc.button.locate_trades",
            "manager.mynpc.button.spawn_structures"
    };
    private final List<NPCDefinition> npcs = new ArrayList<>();
    private final List<EditBox> fieldBoxes = new ArrayList<>();
    // The draft and the id it was loaded under live in fields, so the init that runs on every
    // return from a sub-editor rebuilds the widgets around them instead of starting over.
    private NPCDefinition draft;
    private String previousId = "";
    // Set by Save. When the server's list arrives with this id, the saved (sanitized) definition
    // replaces the draft.
    private String pendingReloadId;
    private int scroll;
    // The editing side scrolls on its own when its buttons and fields are taller than the panel.
    private int editScroll;

    public NPCManagerScreen() {
        super(Component.m_237115_("manager.mynpc.title"));
    }

    @Override
    protected void m_7856_() {
        reloadList();
        rebuildManagerWidgets();
    }

    /**
     * Called by NPCListPacket after ClientNPCData was replaced. Typed values are stored first, as
     * the rebuild recreates the boxes from the draft.
     */
    public void refreshNPCList() {
        collectFields();
        reloadList();
        if (pendingReloadId != null) {
            for (NPCDefinition definition : npcs) {
                if (definition != null && pendingReloadId.equals(definition.id)) {
                    loadDraft(definition);
                    pendingReloadId = null;
                    break;
                }
            }
        }
        // The packet only refreshes the open manager, but a call before init has nothing to
        // rebuild yet.
        if (this.f_96541_ != null) {
            rebuildManagerWidgets();
        }
    }

    private void reloadList() {
        npcs.clear();
        npcs.addAll(ClientNPCData.getNPCs());
    }

    private void rebuildManagerWidgets() {
        m_169413_();
        fieldBoxes.clear();
        // The list may have shrunk since the last build, so scroll is clamped again here.
        scroll = Math.max(0, Math.min(scroll, getMaxScroll()));
        editScroll = Math.max(0, Math.min(editScroll, getMaxEditScroll()));
        for (int i = 0; i < npcs.size(); i++) {
            NPCDefinition definition = npcs.get(i);
            if (definition == null) {
                continue;
            }
            Button row = Button.m_253074_(Component.m_237113_(trimToWidth(getRowText(definition), getListWidth() - 8)), b -> {
                // Unsaved edits of the previous draft are dropped; the copy keeps the list intact.
                loadDraft(definition);
                rebuildManagerWidgets();
            }).m_252987_(getListX(), getRowY(i), getListWidth(), getRowHeight()).m_253136_();
            // Rows outside the list area are hidden so they cannot be seen or clicked.
            row.f_93624_ = isRowVisible(i);
            m_142416_(row);
        }
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.new"), b -> {
            draft = createNewDefinition();
            previousId = "";
            pendingReloadId = null;
            rebuildManagerWidgets();
        }).m_252987_(getListX(), getListY() + getListHeight() + 4, getListWidth(), getFieldHeight()).m_253136_());

        if (draft != null) {
            addFieldBoxes();
            addEditorButtons();
        }

        // Despite the name, the footer buttons sit on the panel's top row, as in the sub-editors.
        int footerWidth = getFooterButtonWidth();
        int right = getPanelX() + getPanelWidth() - getPadding();
        Button save = Button.m_253074_(Component.m_237115_("manager.mynpc.button.save"), b -> saveDraft())
                .m_252987_(right - footerWidth * 3 - getGap() * 2, getFooterY(), footerWidth, getFieldHeight()).m_253136_();
        save.f_93623_ = draft != null;
        m_142416_(save);
        Button delete = Button.m_253074_(Component.m_237115_("manager.mynpc.button.delete"), b -> deleteDraft())
                .m_252987_(right - footerWidth * 2 - getGap(), getFooterY(), footerWidth, getFieldHeight()).m_253136_();
        // Only a definition the server knows can be deleted; a new draft is simply dropped.
        delete.f_93623_ = draft != null && !previousId.isBlank();
        m_142416_(delete);
        m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.close"), b -> this.m_7379_())
                .m_252987_(right - footerWidth, getFooterY(), footerWidth, getFieldHeight()).m_253136_());
    }

    private void addFieldBoxes() {
        String[] values = {
                draft.id,
                draft.name,
                draft.spawnEggName,
                formatDouble(draft.structureHintChance),
                draft.tradeCostItem,
                String.valueOf(draft.tradeCostCount),
                String.valueOf(draft.randomKnownStructureMin),
                String.valueOf(draft.randomKnownStructureMax)
        };
        for (int i = 0; i < FIELD_LABELS.length; i++) {
            EditBox box = new EditBox(this.f_96547_, getColumnX(i), getFieldY(i), getColumnWidth(), getFieldHeight(), Component.m_237115_(FIELD_LABELS[i]));
            box.m_94199_(160);
            box.m_94144_(values[i] == null ? "" : values[i]);
            // Boxes scrolled out of the editing side are hidden so they cannot be seen or clicked.
            box.f_93624_ = isFieldVisible(i);
            fieldBoxes.add(box);
            m_142416_(box);
        }
    }

    private void addEditorButtons() {
        // The value screens call their callback and then return to this screen themselves, so
        // these callbacks only store into the draft.
        addEditorButton(0, () -> new AssetSelectScreen(this, AssetSelectScreen.AssetType.SKIN, value -> draft.skin = value),
                valueOrDash(draft.skin));
        addEditorButton(1, () -> new AssetSelectScreen(this, AssetSelectScreen.AssetType.SOUND, value -> draft.sound = value),
                valueOrDash(draft.sound));
        addEditorButton(2, () -> new AssetSelectScreen(this, AssetSelectScreen.AssetType.SOUND, value -> draft.hurtSound = value),
                valueOrDash(draft.hurtSound));
        addEditorButton(3, () -> new TextListEditScreen(this, draft.chatLines, lines -> draft.chatLines = new ArrayList<>(lines)));
        addEditorButton(4, () -> new CustomTradeListScreen(this, draft.customTrades, trades -> draft.customTrades = new ArrayList<>(trades)));
        addEditorButton(5, () -> new ChatStructureListScreen(this, draft.chatStructures, draft.structureChatLines, draft.structureChatChances, (structures, data) -> {
            draft.chatStructures = new ArrayList<>(structures);
            draft.structureChatLines = new HashMap<>(data.texts());
            draft.structureChatChances = new HashMap<>(data.chances());
        }));
        addEditorButton(6, () -> new SelectedStructureScreen(this, draft.chatStructures, this::storeChatStructures));
        // These four write into the draft themselves and do not navigate, so the Runnable brings
        // the player back here.
        addEditorButton(7, () -> new KnownStructureTradeScreen(this, draft, this::returnHere));
        addEditorButton(8, () -> new StructureScrollTradeScreen(this, draft, draft.knownStructures, this::returnHere));
        addEditorButton(9, () -> new StructureLocateTradeScreen(this, draft, draft.knownStructures, this::returnHere));
        addEditorButton(10, () -> new SpawnStructureRuleScreen(this, draft, this::returnHere));
    }

    private void addEditorButton(int slot, Supplier<Screen> opener, Object... args) {
        int width = getEditorButtonWidth();
        Component label = Component.m_237110_(EDITOR_LABELS[slot], args);
        Button button = Button.m_253074_(Component.m_237113_(trimToWidth(label.getString(), width - 6)), b -> {
            // The boxes are stored before leaving, because returning runs init, which rebuilds
            // them from the draft.
            collectFields();
            this.f_96541_.m_91152_(opener.get());
        }).m_252987_(getEditorButtonX(slot), getEditorButtonY(slot), width, getFieldHeight()).m_253136_();
        button.f_93624_ = isEditVisible(getEditorButtonY(slot), getFieldHeight());
        m_142416_(button);
    }

    private void returnHere() {
        this.f_96541_.m_91152_(this);
    }

    /**
     * The review screen only removes or reorders entries, so texts and chances of removed
     * structures are dropped with them.
     */
    private void storeChatStructures(List<String> structures) {
        draft.chatStructures = new ArrayList<>(structures);
    }

    private void saveDraft() {
        if (draft == null) {
            return;
        }
        collectFields();
        // The server names the file after the sanitized id, so that is the id the saved draft
        // is found under and loaded from afterwards. The fields are set before sending because
        // the answer may arrive before sendToServer returns.
        String savedId = NPCDefinitionSanitizer.sanitizeNpcId(draft.id);
        String oldId = previousId;
        pendingReloadId = savedId;
        previousId = savedId;
        NetworkHandler.INSTANCE.sendToServer(new SaveNPCDefinitionPacket(copyDefinition(draft), oldId));
    }

    private void deleteDraft() {
        if (draft == null || previousId.isBlank()) {
            return;
        }
        String id = previousId;
        draft = null;
        previousId = "";
        pendingReloadId = null;
        fieldBoxes.clear();
        NetworkHandler.INSTANCE.sendToServer(new DeleteNPCDefinitionPacket(id));
        rebuildManagerWidgets();
    }

    private void loadDraft(NPCDefinition definition) {
        draft = copyDefinition(definition);
        previousId = definition.id == null ? "" : definition.id;
        // The old boxes belong to the previous draft and must not be collected into this one.
        fieldBoxes.clear();
    }

    /**
     * Copies the box values into the draft. Text fields are trimmed; numbers are parsed leniently
     * and a bad number keeps the old value (the server sanitizes ranges anyway).
     */
    private void collectFields() {
        if (draft == null || fieldBoxes.size() != FIELD_LABELS.length) {
            return;
        }
        draft.id = fieldBoxes.get(0).m_94155_().trim();
        draft.name = fieldBoxes.get(1).m_94155_().trim();
        draft.spawnEggName = fieldBoxes.get(2).m_94155_().trim();
        draft.structureHintChance = parseChance(fieldBoxes.get(3).m_94155_(), draft.structureHintChance);
        draft.tradeCostItem = fieldBoxes.get(4).m_94155_().trim();
        draft.tradeCostCount = parseInt(fieldBoxes.get(5).m_94155_(), draft.tradeCostCount);
        draft.randomKnownStructureMin = parseInt(fieldBoxes.get(6).m_94155_(), draft.randomKnownStructureMin);
        draft.randomKnownStructureMax = parseInt(fieldBoxes.get(7).m_94155_(), draft.randomKnownStructureMax);
    }

    private NPCDefinition createNewDefinition() {
        NPCDefinition definition = new NPCDefinition();
        // The defaults carry the guide's id, so a free id is picked: new_npc, new_npc_2, ...
        String id = "new_npc";
        for (int n = 2; hasId(id); n++) {
            id = "new_npc_" + n;
        }
        definition.id = id;
        return definition;
    }

    private boolean hasId(String id) {
        for (NPCDefinition definition : npcs) {
            if (definition != null && id.equals(definition.id)) {
                return true;
            }
        }
        return false;
    }

    // A deep copy through JSON, so the sub-editors can change lists and maps in place without
    // touching the definitions in the list.
    private static NPCDefinition copyDefinition(NPCDefinition definition) {
        return GSON.fromJson(GSON.toJson(definition), NPCDefinition.class);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280509_(getPanelX(), getPanelY(), getPanelX() + getPanelWidth(), getPanelY() + getPanelHeight(), 0xD8111118);
        drawBorder(guiGraphics, getPanelX(), getPanelY(), getPanelWidth(), getPanelHeight());
        // The panel is filled before the widgets so they draw on top. Labels, the selection mark
        // and the scroll bar are drawn after them.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, getPanelX() + getPadding(), getFooterY() + (getFieldHeight() - this.f_96547_.f_92710_) / 2, 0xFFFFFFFF, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("manager.mynpc.list.count", npcs.size()), getListX(), getListY() - this.f_96547_.f_92710_ - 2, 0xFFAAAAAA, false);
        if (npcs.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.list.empty"), getListX() + getListWidth() / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
        }
        drawSelection(guiGraphics);
        drawScrollBar(guiGraphics, getListX() + getListWidth() + 2, getListY(), getListHeight(), scroll, getMaxScroll());
        if (draft == null) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.no_selection"), getEditX() + getEditWidth() / 2, getListY() + getListHeight() / 2, 0xFFAAAAAA);
            return;
        }
        Component editing = previousId.isBlank()
                ? Component.m_237115_("manager.mynpc.editing_new")
                : Component.m_237110_("manager.mynpc.editing", previousId);
        guiGraphics.m_280614_(this.f_96547_, editing, getEditX(), getListY() - this.f_96547_.f_92710_ - 2, 0xFFDDDDDD, false);
        for (int i = 0; i < FIELD_LABELS.length; i++) {
            if (!isFieldVisible(i)) {
                continue;
            }
            String label = trimToWidth(Component.m_237115_(FIELD_LABELS[i]).getString(), getColumnWidth());
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(label), getColumnX(i), getFieldLabelY(i), 0xFFDDDDDD, false);
        }
        drawScrollBar(guiGraphics, getEditX() + getEditWidth() + 2, getListY(), getEditHeight(), editScroll, getMaxEditScroll());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInside(getListX(), getListY(), getListWidth(), getListHeight(), mouseX, mouseY)) {
            // A positive wheel delta moves the view up, toward row 0.
            int direction = delta > 0 ? -1 : 1;
            scroll = Math.max(0, Math.min(getMaxScroll(), scroll + direction * getRowStride()));
            // Row positions are fixed when the buttons are created, so scrolling needs a full
            // rebuild, and the rebuild needs the typed values stored first.
            collectFields();
            rebuildManagerWidgets();
            return true;
        }
        if (draft != null && isInside(getEditX(), getListY(), getEditWidth(), getEditHeight(), mouseX, mouseY)) {
            int direction = delta > 0 ? -1 : 1;
            // One notch moves by one row of fields.
            editScroll = Math.max(0, Math.min(getMaxEditScroll(), editScroll + direction * getFieldStride()));
            collectFields();
            rebuildManagerWidgets();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void drawSelection(GuiGraphics guiGraphics) {
        if (draft == null || previousId.isBlank()) {
            return;
        }
        for (int i = 0; i < npcs.size(); i++) {
            NPCDefinition definition = npcs.get(i);
            if (definition != null && previousId.equals(definition.id) && isRowVisible(i)) {
                drawBorder(guiGraphics, getListX() - 1, getRowY(i) - 1, getListWidth() + 2, getRowHeight() + 2, 0xFFFFFFFF);
            }
        }
    }

    private void drawScrollBar(GuiGraphics guiGraphics, int x, int y, int h, int offset, int max) {
        if (max <= 0) {
            return;
        }
        guiGraphics.m_280509_(x, y, x + 3, y + h, 0x44FFFFFF);
        // The thumb is sized by the visible share of the content, with a minimum of 16.
        int thumbH = Math.max(16, h * h / (h + max));
        int thumbY = y + (h - thumbH) * offset / max;
        guiGraphics.m_280509_(x, thumbY, x + 3, thumbY + thumbH, 0xFFFFFFFF);
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        drawBorder(guiGraphics, x, y, w, h, 0xFF9A9A9A);
    }

    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        guiGraphics.m_280509_(x, y, x + w, y + 1, color);
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        guiGraphics.m_280509_(x, y, x + 1, y + h, color);
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    // Names may be translation keys; unknown keys fall back to the raw text.
    private String getRowText(NPCDefinition definition) {
        String id = definition.id == null ? "" : definition.id;
        if (definition.name == null || definition.name.isBlank()) {
            return id;
        }
        return Component.m_264568_(definition.name, definition.name).getString() + " (" + id + ")";
    }

    private static String valueOrDash(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    private String trimToWidth(String text, int width) {
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        // Room is kept for the "..." suffix. The max(0) guard handles widths narrower than the
        // suffix itself.
        return this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("..."))) + "...";
    }

    private static String formatDouble(double value) {
        // Whole values drop the fraction, so 1.0 shows as "1" and 0.35 stays "0.35".
        return Math.rint(value) == value ? String.valueOf((int) value) : String.valueOf(value);
    }

    /**
     * Accepts a comma as decimal mark. A trailing % reads the number as a percentage, so "35%"
     * becomes 0.35.
     */
    private static double parseChance(String text, double fallback) {
        String value = text == null ? "" : text.trim();
        boolean percent = value.endsWith("%");
        if (percent) {
            value = value.substring(0, value.length() - 1).trim();
        }
        double parsed = parseDouble(value, Double.NaN);
        if (Double.isNaN(parsed) || Double.isInfinite(parsed)) {
            return fallback;
        }
        return percent ? parsed / 100.0 : parsed;
    }

    // "5.0" or " 5 " count as 5; anything unreadable keeps the old value.
    private static int parseInt(String text, int fallback) {
        double parsed = parseDouble(text == null ? "" : text.trim(), Double.NaN);
        if (Double.isNaN(parsed) || Double.isInfinite(parsed)) {
            return fallback;
        }
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(parsed)));
    }

    private static double parseDouble(String text, double fallback) {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private boolean isRowVisible(int index) {
        int y = getRowY(index);
        // A row counts as visible only when it lies fully inside the list area.
        return y >= getListY() && y + getRowHeight() <= getListY() + getListHeight();
    }

    private boolean isInside(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private int getPanelWidth() {
        // The panel takes the screen width minus a 24-pixel margin, capped at 620. It never goes
        // below 260, even on narrower screens.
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

    private int getGap() {
        return Math.max(2, getPadding() / 2);
    }

    private int getFieldHeight() {
        return Math.max(18, Math.min(24, getPanelHeight() / 13));
    }

    private int getFooterY() {
        // Despite the name, these buttons sit on the panel's top row; the list starts below them.
        return getPanelY() + getPadding();
    }

    private int getFooterButtonWidth() {
        return Math.max(48, Math.min(72, getPanelWidth() / 7));
    }

    private int getListX() {
        return getPanelX() + getPadding();
    }

    private int getListY() {
        return getFooterY() + getFieldHeight() + 12;
    }

    private int getListWidth() {
        return Math.max(96, getPanelWidth() * 28 / 100);
    }

    private int getListHeight() {
        // The list fills the space down to the New button at the bottom. It is at least 40 high.
        return Math.max(40, getPanelY() + getPanelHeight() - getPadding() - getFieldHeight() - 4 - getListY());
    }

    private int getRowHeight() {
        return Math.max(16, Math.min(20, getFieldHeight()));
    }

    private int getRowStride() {
        return getRowHeight() + 2;
    }

    private int getRowY(int index) {
        return getListY() + index * getRowStride() - scroll;
    }

    private int getMaxScroll() {
        return Math.max(0, npcs.size() * getRowStride() - getListHeight());
    }

    private int getEditX() {
        return getListX() + getListWidth() + getPadding();
    }

    private int getEditWidth() {
        return Math.max(160, getPanelX() + getPanelWidth() - getPadding() - getEditX());
    }

    private int getEditHeight() {
        // The editing side reaches down to the bottom of the New button.
        return Math.max(40, getPanelY() + getPanelHeight() - getPadding() - getListY());
    }

    private boolean isEditVisible(int y, int h) {
        // Like a list row, a part of the editing side counts as visible only when it lies fully
        // inside it.
        return y >= getListY() && y + h <= getListY() + getEditHeight();
    }

    private int getMaxEditScroll() {
        int contentBottom = getFieldY(FIELD_LABELS.length - 1) + getFieldHeight() + editScroll;
        return Math.max(0, contentBottom - getListY() - getEditHeight());
    }

    private int getColumnWidth() {
        return (getEditWidth() - getGap()) / 2;
    }

    private int getColumnX(int field) {
        return getEditX() + (field % 2) * (getColumnWidth() + getGap());
    }

    private int getFieldLabelY(int field) {
        // The fields start one gap below the last row of editor buttons.
        int top = getEditorButtonY(EDITOR_LABELS.length - 1) + getFieldHeight() + 6;
        return top + (field / 2) * getFieldStride();
    }

    private int getFieldStride() {
        return this.f_96547_.f_92710_ + 2 + getFieldHeight() + 3;
    }

    private int getFieldY(int field) {
        return getFieldLabelY(field) + this.f_96547_.f_92710_ + 2;
    }

    private boolean isFieldVisible(int field) {
        // A field shows only together with its label.
        return isEditVisible(getFieldLabelY(field), getFieldY(field) + getFieldHeight() - getFieldLabelY(field));
    }

    private int getEditorColumns() {
        // As many columns as leave each button room for its words; the chosen values of skin and
        // sounds are measured as "-" and cut at their end when longer.
        int textWidth = 0;
        for (String key : EDITOR_LABELS) {
            textWidth = Math.max(textWidth, this.f_96547_.m_92895_(Component.m_237110_(key, "-").getString()));
        }
        return Math.max(1, Math.min(4, (getEditWidth() + getGap()) / (textWidth + 6 + getGap())));
    }

    private int getEditorButtonWidth() {
        int columns = getEditorColumns();
        return (getEditWidth() - (columns - 1) * getGap()) / columns;
    }

    private int getEditorButtonX(int slot) {
        return getEditX() + (slot % getEditorColumns()) * (getEditorButtonWidth() + getGap());
    }

    private int getEditorButtonY(int slot) {
        // The editor buttons come first, so at small windows they are all in view together with
        // the id and name; the other fields may need scrolling.
        return getListY() - editScroll + (slot / getEditorColumns()) * (getFieldHeight() + 3);
    }
}
