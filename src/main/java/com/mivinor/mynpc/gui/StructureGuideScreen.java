/*
 * Shows the client's guide targets from ClientGuideData as a paged list inside a framed panel, one
 * row per target with a select button and a note button. Selecting a row makes it the active
 * target and closes the screen. The footer cancels the active target locally and on the server.
 * Any change of page, note editing or data calls refresh, which discards every widget and rebuilds
 * them from current state. render then draws the panel, the widgets, the labels and the visited
 * checkboxes, which must use the same page slice and row spacing as rebuildGuideWidgets.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.client.guide.GuideTarget;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.ClearGuideTargetsPacket;
import com.mivinor.mynpc.network.packet.SaveGuideNotePacket;
import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StructureGuideScreen extends Screen {
    /**
     * Zero-based page index; rebuildGuideWidgets clamps it into range before renderVisitedBoxes
     * reads it.
     */
    private int page = 0;
    /**
     * While non-null, the note edit row is added on each rebuild; only saveNote sets it back to
     * null.
     */
    private GuideTarget editingNoteTarget;
    private EditBox noteBox;
    /**
     * Set by addNoteWidgets and read by render; it is meaningful only while a note is being
     * edited.
     */
    private int guiLabelY = 0;

    public StructureGuideScreen() {
        super(Component.translatable("guide.mynpc.title"));
    }

    @Override
    protected void init() {
        rebuildGuideWidgets();
    }

    /**
     * clearWidgets must come first, because rebuildGuideWidgets only adds widgets and would
     * otherwise stack duplicates.
     */
    public void refresh() {
        clearWidgets();
        rebuildGuideWidgets();
    }

    private void rebuildGuideWidgets() {
        int centerX = this.width / 2;
        int panelW = getPanelWidth();
        // Full row width, covering the checkbox gap, the select button and the note button; it
        // never drops below 140.
        int buttonWidth = Math.max(140, panelW - 72);
        int noteButtonWidth = 48;
        int listX = centerX - panelW / 2 + 14;
        int visitedBoxSpace = 18;
        // The first row starts 34 pixels below the panel top; renderVisitedBoxes uses the same
        // offset so the checkboxes line up with their rows.
        int y = getPanelY() + 34;

        List<GuideTarget> targets = new ArrayList<>(ClientGuideData.getTargets());
        int targetsPerPage = getTargetsPerPage();
        // Integer division gives the last page index, e.g. 15 targets at 7 per page gives 14 / 7 =
        // 2. An empty list gives -1 / 7 = 0.
        int maxPage = Math.max(0, (targets.size() - 1) / targetsPerPage);
        // Keeps the page valid when the list has shrunk since the last rebuild.
        page = Math.max(0, Math.min(page, maxPage));
        int start = page * targetsPerPage;
        int end = Math.min(start + targetsPerPage, targets.size());

        for (int i = start; i < end; i++) {
            GuideTarget target = targets.get(i);
            // The select button starts after the 18-pixel checkbox gap and leaves 6 pixels before
            // the note button.
            this.addRenderableWidget(Button.builder(getTargetLabel(target), button -> {
                ClientGuideData.setActiveTarget(target);
                this.onClose();
            }).bounds(listX + visitedBoxSpace, y, buttonWidth - noteButtonWidth - 6 - visitedBoxSpace, 20).build());

            // Each rebuild reloads the box text from the target's stored note, so unsaved text is
            // lost if another note button is pressed.
            this.addRenderableWidget(Button.builder(Component.translatable("guide.mynpc.note"), button -> {
                editingNoteTarget = target;
                this.refresh();
            }).bounds(listX + buttonWidth - noteButtonWidth, y, noteButtonWidth, 20).build());

            // The 26-pixel row pitch is repeated in renderVisitedBoxes and getTargetsPerPage.
            y += 26;
        }

        if (editingNoteTarget != null) {
            addNoteWidgets(centerX);
        }

        int footerY = getPanelY() + getPanelHeight() - 30;
        int footerLeft = centerX - panelW / 2 + 14;
        int footerRight = centerX + panelW / 2 - 14;
        int gap = 8;
        int pageGroupW = targets.size() > targetsPerPage ? 62 : 0;
        // Example with a 420-wide panel: the footer spans 392, backW = clamp(392 / 4 = 98) = 96,
        // and with paging cancelW = 392 - 96 - 62 - 16 = 218.
        int backW = Math.max(64, Math.min(96, (footerRight - footerLeft) / 4));
        int cancelW = Math.max(70, (footerRight - footerLeft) - backW - pageGroupW - gap * (pageGroupW > 0 ? 2 : 1));
        int cancelX = footerLeft;
        int backX = cancelX + cancelW + gap;
        int pageX = footerRight - pageGroupW;

        if (targets.size() > targetsPerPage) {
            Button prev = this.addRenderableWidget(Button.builder(Component.translatable("editor.mynpc.page.prev"), button -> {
                page--;
                this.refresh();
            }).bounds(pageX, footerY, 28, 20).build());
            prev.active = page > 0;

            Button next = this.addRenderableWidget(Button.builder(Component.translatable("editor.mynpc.page.next"), button -> {
                page++;
                this.refresh();
            }).bounds(pageX + 34, footerY, 28, 20).build());
            next.active = page < maxPage;
        }

        // Clears the active target in local data and tells the server to clear its targets. The
        // button is only enabled while an active target exists.
        Button cancel = this.addRenderableWidget(Button.builder(Component.translatable("guide.mynpc.cancel"), button -> {
            ClientGuideData.clearActiveTarget();
            NetworkHandler.INSTANCE.sendToServer(new ClearGuideTargetsPacket());
            this.refresh();
        }).bounds(cancelX, footerY, cancelW, 20).build());
        cancel.active = ClientGuideData.getActiveTarget() != null;

        this.addRenderableWidget(Button.builder(Component.translatable("gui.mynpc.button.back"), button -> this.onClose())
            .bounds(backX, footerY, backW, 20).build());
    }

    private void addNoteWidgets(int centerX) {
        int panelW = getPanelWidth();
        // The note row sits 58 pixels above the panel bottom, just above the footer, and its label
        // is drawn 12 pixels higher.
        int y = getPanelY() + getPanelHeight() - 58;
        int x = centerX - panelW / 2 + 14;
        guiLabelY = y - 12;

        noteBox = new EditBox(this.font, x, y, Math.max(120, panelW - 90), 20, Component.translatable("guide.mynpc.note"));
        noteBox.setMaxLength(64);
        noteBox.setValue(editingNoteTarget.note());
        this.addRenderableWidget(noteBox);

        this.addRenderableWidget(Button.builder(Component.translatable("editor.mynpc.save"), button -> saveNote())
            .bounds(x + panelW - 66, y, 52, 20).build());
    }

    private void saveNote() {
        if (editingNoteTarget == null || noteBox == null) return;
        // A blank result is still sent as an empty note, which getTargetLabel then shows as the
        // name alone.
        String note = noteBox.getValue().trim();
        NetworkHandler.INSTANCE.sendToServer(new SaveGuideNotePacket(editingNoteTarget.structureId(), note));
        // Passes the same id, position and visited flag with the new note, so the list shows the
        // note without waiting for the server.
        ClientGuideData.addTarget(editingNoteTarget.structureId(), editingNoteTarget.pos().getX(), editingNoteTarget.pos().getY(), editingNoteTarget.pos().getZ(), note, editingNoteTarget.visited());
        editingNoteTarget = null;
        this.refresh();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, then panel, then widgets, then text and checkboxes on
        // top.
        this.renderBackground(guiGraphics);
        renderPanel(guiGraphics);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, getPanelY() + 12, 0xFFFFFF);
        if (ClientGuideData.getTargets().isEmpty()) {
            guiGraphics.drawCenteredString(this.font, Component.translatable("guide.mynpc.empty"), this.width / 2, getPanelY() + getPanelHeight() / 2 - 4, 0xAAAAAA);
        }
        if (editingNoteTarget != null) {
            guiGraphics.drawString(
                this.font,
                Component.translatable("guide.mynpc.note_for", getStructureName(editingNoteTarget.structureId())),
                this.width / 2 - getPanelWidth() / 2 + 14,
                guiLabelY,
                0xFFFFFF
            );
        }
        renderVisitedBoxes(guiGraphics);
    }

    /**
     * Recomputes the same page slice as rebuildGuideWidgets. The +4 offset centres the 12-pixel
     * box in a 20-pixel row, and visited targets get a tick made of four small rectangles.
     */
    private void renderVisitedBoxes(GuiGraphics guiGraphics) {
        int centerX = this.width / 2;
        int panelW = getPanelWidth();
        int x = centerX - panelW / 2 + 14;
        int y = getPanelY() + 34;
        int size = 12;

        List<GuideTarget> targets = new ArrayList<>(ClientGuideData.getTargets());
        int targetsPerPage = getTargetsPerPage();
        int start = page * targetsPerPage;
        int end = Math.min(start + targetsPerPage, targets.size());

        for (int i = start; i < end; i++) {
            GuideTarget target = targets.get(i);
            int boxY = y + (i - start) * 26 + 4;
            guiGraphics.fill(x, boxY, x + size, boxY + size, 0x22000000);
            guiGraphics.fill(x, boxY, x + size, boxY + 1, 0xFFAAAAAA);
            guiGraphics.fill(x, boxY + size - 1, x + size, boxY + size, 0xFFAAAAAA);
            guiGraphics.fill(x, boxY, x + 1, boxY + size, 0xFFAAAAAA);
            guiGraphics.fill(x + size - 1, boxY, x + size, boxY + size, 0xFFAAAAAA);
            if (target.visited()) {
                guiGraphics.fill(x + 3, boxY + 6, x + 5, boxY + 8, 0xFFFFFFFF);
                guiGraphics.fill(x + 5, boxY + 8, x + 7, boxY + 10, 0xFFFFFFFF);
                guiGraphics.fill(x + 7, boxY + 5, x + 9, boxY + 8, 0xFFFFFFFF);
                guiGraphics.fill(x + 9, boxY + 3, x + 11, boxY + 6, 0xFFFFFFFF);
            }
        }
    }

    private void renderPanel(GuiGraphics guiGraphics) {
        // The light top and left edges and the dark bottom and right edges give the panel a
        // bevelled look.
        int x = (this.width - getPanelWidth()) / 2;
        int y = getPanelY();
        int w = getPanelWidth();
        int h = getPanelHeight();
        guiGraphics.fill(x, y, x + w, y + h, 0xD8121018);
        guiGraphics.fill(x, y, x + w, y + 2, 0xFFE8D7A3);
        guiGraphics.fill(x, y + h - 2, x + w, y + h, 0xFF5D4A2E);
        guiGraphics.fill(x, y, x + 2, y + h, 0xFFE8D7A3);
        guiGraphics.fill(x + w - 2, y, x + w, y + h, 0xFF5D4A2E);
    }

    /**
     * Example: width 480 gives available 448 and 480 * 4 / 5 = 384, so the panel is 384. The 180
     * floor can make the panel wider than the screen minus 32 on very narrow windows.
     */
    private int getPanelWidth() {
        int available = Math.max(180, this.width - 32);
        return Math.min(available, Math.max(Math.min(220, available), Math.min(420, this.width * 4 / 5)));
    }

    private int getPanelHeight() {
        // Kept between 128 and 260; a 300-high screen gives min(252, 260) = 252.
        return Math.max(128, Math.min(this.height - 48, 260));
    }

    private int getPanelY() {
        return Math.max(24, (this.height - getPanelHeight()) / 2);
    }

    private int getTargetsPerPage() {
        // Reserves 98 pixels for the title, note row and footer. Height 260 gives 162 / 26 = 6
        // rows, and height 128 gives 1, raised to the floor of 2.
        return Math.max(2, Math.min(7, (getPanelHeight() - 98) / 26));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Uses the translation when one exists, otherwise the helper's fallback name.
     */
    private Component getStructureName(String structureId) {
        return Component.translatableWithFallback(
            StructureNameHelper.translationKey(structureId),
            StructureNameHelper.fallbackName(structureId)
        );
    }

    /**
     * A null or blank note shows the bare structure name.
     */
    private Component getTargetLabel(GuideTarget target) {
        Component name = getStructureName(target.structureId());
        if (target.note() == null || target.note().isBlank()) {
            return name;
        }
        return Component.translatable("guide.mynpc.target_with_note", name, target.note());
    }
}
