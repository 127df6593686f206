/*
 * Edits a list of structure ids, each paired with a hint text and a non-negative weight, and
 * returns the result through a callback. The constructor copies its inputs and fills in defaults.
 * Row widgets are rebuilt from scratch whenever the list, the scroll offset or the screen size
 * changes. Typed weights live only in the edit boxes until collectChanceValues copies them into
 * the chances map, so every rebuild or exit path calls it first. Done passes copies of the list
 * and maps to the callback, while Back and closing return to the parent without calling it.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatStructureListScreen extends Screen {
   private static final int BORDER = 0xFF9A9A9A;
   private final Screen parent;
   /**
    * List order sets row order, because getRowY places each row by its index in this list.
    */
   private final List<String> structures = new ArrayList<>();
   /**
    * Each value is either user-entered text or the default hint key, which normalizeHintText
    * stores in place of blank or default-equal input.
    */
   private final Map<String, String> texts = new HashMap<>();
   private final Map<String, Double> chances = new HashMap<>();
   private final BiConsumer<List<String>, ChatStructureData> onDone;
   /**
    * Holds only the boxes from the latest rebuild, so collectChanceValues reads only weights for
    * structures that currently have rows.
    */
   private final Map<String, EditBox> chanceBoxes = new HashMap<>();
   /**
    * Pixel offset into the list, kept between 0 and getMaxScroll by the clamps in rebuildRows and
    * the scroll handler.
    */
   private int scroll;

   /**
    * Null arguments count as empty. Inputs are copied into this screen's own collections, so edits
    * here do not touch the caller's list or maps until Done is pressed.
    */
   public ChatStructureListScreen(Screen parent, List<String> structures, Map<String, String> texts, Map<String, Double> chances, BiConsumer<List<String>, ChatStructureData> onDone) {
      super(Component.m_237115_("manager.mynpc.chat_structures.title"));
      this.parent = parent;
      this.onDone = onDone;
      if (structures != null) {
         this.structures.addAll(structures);
      }

      if (texts != null) {
         this.texts.putAll(texts);
      }

      if (chances != null) {
         this.chances.putAll(chances);
      }

      // putIfAbsent keeps any text or weight passed in and only supplies the hint key and weight
      // 1.0 for structures that lack them.
      for(String structure : this.structures) {
         this.texts.putIfAbsent(structure, "gui.mynpc.default_structure_hint");
         this.chances.putIfAbsent(structure, 1.0);
      }

   }

   protected void m_7856_() {
      // A resize runs init again, so the weights typed into the old boxes are read first.
      this.collectChanceValues();
      this.rebuildRows();
   }

   /**
    * Widgets are recreated here, so text typed into the old chance boxes is lost. Callers must run
    * collectChanceValues first, as init and the scroll, delete and edit paths do.
    */
   private void rebuildRows() {
      this.m_169413_();
      this.chanceBoxes.clear();
      // The list can shrink after a delete. For example, 10 rows with a stride of 24 and a list
      // height of 200 allow a scroll of 40, but after two deletes the maximum is 0, so a stale
      // offset would leave empty space.
      this.scroll = Math.min(this.scroll, this.getMaxScroll());

      for(String structure : this.structures) {
         Button edit = Button.m_253074_(Component.m_237115_("manager.mynpc.button.edit_text"), (button) -> this.openTextEditor(structure)).m_252987_(this.getEditButtonX(), this.getRowY(structure), this.getEditButtonWidth(), this.getFieldHeight()).m_253136_();
         // Rows outside the list area still get widgets, but they are hidden so they cannot be
         // clicked through the panel edges.
         edit.f_93624_ = this.isRowVisible(structure);
         this.m_142416_(edit);
         EditBox chance = new EditBox(this.f_96547_, this.getChanceBoxX(), this.getRowY(structure), this.getChanceBoxWidth(), this.getFieldHeight(), Component.m_237115_("manager.mynpc.label.structure_chance"));
         // Caps input at eight characters.
         chance.m_94199_(8);
         // formatDouble shows whole weights without a decimal point, so 1.0 appears as "1".
         chance.m_94144_(this.formatDouble(this.chances.getOrDefault(structure, 1.0)));
         chance.f_93624_ = this.isRowVisible(structure);
         this.chanceBoxes.put(structure, chance);
         this.m_142416_(chance);
      }

      this.m_142416_(Button.m_253074_(Component.m_237115_("manager.mynpc.button.done"), (button) -> {
         // Reads the boxes first so the latest typed weights are included. The list and maps are
         // then copied, so later changes on this screen cannot alter what the callback received.
         this.collectChanceValues();
         this.onDone.accept(new ArrayList<>(this.structures), new ChatStructureData(new HashMap<>(this.texts), new HashMap<>(this.chances)));
         this.f_96541_.m_91152_(this.parent);
      }).m_252987_(this.getPanelX() + this.getPanelWidth() - this.getPadding() - 150, this.getFooterY(), 72, this.getFieldHeight()).m_253136_());
      // Discards all edits made on this screen, because onDone is never called on this path.
      this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mynpc.button.back"), (button) -> this.f_96541_.m_91152_(this.parent)).m_252987_(this.getPanelX() + this.getPanelWidth() - this.getPadding() - 72, this.getFooterY(), 72, this.getFieldHeight()).m_253136_());
   }

   /**
    * Draw order matters: the panel and headers go behind the widgets drawn by super, and the row
    * labels and delete boxes are drawn after them, clipped to the list area.
    */
   public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(guiGraphics);
      guiGraphics.m_280509_(this.getPanelX(), this.getPanelY(), this.getPanelX() + this.getPanelWidth(), this.getPanelY() + this.getPanelHeight(), 0xD8111118);
      this.drawBorder(guiGraphics, this.getPanelX(), this.getPanelY(), this.getPanelWidth(), this.getPanelHeight());
      this.renderHeaders(guiGraphics);
      super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
      this.renderRows(guiGraphics);
      if (this.structures.isEmpty()) {
         guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("manager.mynpc.structure.selected_empty"), this.f_96543_ / 2, this.getListY() + this.getListHeight() / 2, 0xFFAAAAAA);
      }

      this.drawScrollBar(guiGraphics);
   }

   public boolean m_6375_(double mouseX, double mouseY, int button) {
      // Only a left click (button 0) on a delete box is consumed here. Any other click falls
      // through to the default widget handling.
      return button == 0 && this.handleDeleteClick(mouseX, mouseY) || super.m_6375_(mouseX, mouseY, button);
   }

   public boolean m_6050_(double mouseX, double mouseY, double delta) {
      if (this.isInside(this.getListX(), this.getListY(), this.getListWidth(), this.getListHeight(), mouseX, mouseY)) {
         this.collectChanceValues();
         // A positive delta moves the list up. For example, with a step of 24 and a scroll of 30,
         // one notch up gives max(0, 6) = 6.
         int direction = delta > 0.0D ? -1 : 1;
         this.scroll = Math.max(0, Math.min(this.getMaxScroll(), this.scroll + direction * this.getScrollStep()));
         this.rebuildRows();
         return true;
      } else {
         return super.m_6050_(mouseX, mouseY, delta);
      }
   }

   private void openTextEditor(String structure) {
      // Weights are saved before switching screens because the rebuild that follows the editor
      // would recreate the boxes from the chances map.
      this.collectChanceValues();
      this.f_96541_.m_91152_(new StructureTextEditScreen(this, this.texts.getOrDefault(structure, "gui.mynpc.default_structure_hint"), (value) -> {
         this.texts.put(structure, this.normalizeHintText(value));
         this.rebuildRows();
      }));
   }

   /**
    * Null or blank input, or text equal to the translated default hint, is stored as the hint key
    * itself, so an unedited hint stays translatable. For example, "   " becomes the key.
    */
   private String normalizeHintText(String value) {
      String text = value == null ? "" : value.trim();
      return !text.isBlank() && !text.equals(Component.m_237115_("gui.mynpc.default_structure_hint").getString()) ? text : "gui.mynpc.default_structure_hint";
   }

   private boolean handleDeleteClick(double mouseX, double mouseY) {
      // Iterating over a copy keeps the removal below from disturbing the loop. Only visible rows
      // are tested, so hidden rows cannot be deleted.
      for(String structure : new ArrayList<>(this.structures)) {
         if (this.isRowVisible(structure)) {
            int boxSize = this.getDeleteBoxSize();
            int boxX = this.getDeleteBoxX();
            // Centres the delete box vertically in the row: a field height of 22 and a box size of
            // 16 give an offset of 3.
            int boxY = this.getRowY(structure) + (this.getFieldHeight() - boxSize) / 2;
            if (this.isInside(boxX, boxY, boxSize, boxSize, mouseX, mouseY)) {
               this.collectChanceValues();
               this.structures.remove(structure);
               this.texts.remove(structure);
               this.chances.remove(structure);
               this.rebuildRows();
               return true;
            }
         }
      }

      return false;
   }

   private void collectChanceValues() {
      for(Map.Entry<String, EditBox> entry : this.chanceBoxes.entrySet()) {
         // Text that does not parse keeps the structure's previous weight, and negative numbers
         // become 0. For example, "abc" keeps 1.0 and "-2" stores 0.0.
         this.chances.put(entry.getKey(), this.parseDouble(entry.getValue().m_94155_(), this.chances.getOrDefault(entry.getKey(), 1.0)));
      }

   }

   private void renderHeaders(GuiGraphics guiGraphics) {
      int y = this.getHeaderY();
      // Centres the title at the top of the panel in opaque white.
      guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.getPanelY() + this.getPadding(), -1);
      guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.structure"), this.getStructureX(), y, 0xFFDDDDDD, false);
      guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.text_edit"), this.getEditButtonX(), y, 0xFFDDDDDD, false);
      guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.header.weight"), this.getChanceBoxX(), y, 0xFFDDDDDD, false);
      guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("manager.mynpc.button.delete"), this.getDeleteBoxX() - 6, y, 0xFFDDDDDD, false);
   }

   private void renderRows(GuiGraphics guiGraphics) {
      // Clips drawing to the list rectangle until the matching call at the end, so rows that are
      // partly scrolled out are cut off at the list edges.
      guiGraphics.m_280588_(this.getListX(), this.getListY(), this.getListX() + this.getListWidth(), this.getListY() + this.getListHeight());

      for(String structure : this.structures) {
         if (this.isRowVisible(structure)) {
            int y = this.getRowY(structure);
            // Long names are shortened with an ellipsis so they do not run into the edit-button
            // column.
            guiGraphics.m_280056_(this.f_96547_, this.trimToWidth(this.getStructureName(structure).getString(), this.getStructureWidth()), this.getStructureX(), y + 5, -1, false);
            int boxSize = this.getDeleteBoxSize();
            int boxX = this.getDeleteBoxX();
            int boxY = y + (this.getFieldHeight() - boxSize) / 2;
            guiGraphics.m_280509_(boxX, boxY, boxX + boxSize, boxY + boxSize, 0x22000000);
            this.drawBorder(guiGraphics, boxX, boxY, boxSize, boxSize);
         }
      }

      guiGraphics.m_280618_();
   }

   private void drawScrollBar(GuiGraphics guiGraphics) {
      int maxScroll = this.getMaxScroll();
      int barX = this.getPanelX() + this.getPanelWidth() - this.getPadding() / 2 - 4;
      int barY = this.getListY();
      int barHeight = this.getListHeight();
      guiGraphics.m_280509_(barX, barY, barX + 4, barY + barHeight, 0x44FFFFFF);
      // The thumb shrinks as more content is hidden, with a minimum height of 22. For example, a
      // bar height of 200 and a maxScroll of 40 give 200*200/240 = 166.
      int thumbHeight = maxScroll <= 0 ? barHeight : Math.max(22, barHeight * barHeight / (barHeight + maxScroll));
      // Maps scroll 0..maxScroll onto the free track. Using the example above, a scroll of 20 puts
      // the thumb 17 pixels below the top of the bar.
      int thumbY = maxScroll <= 0 ? barY : barY + (barHeight - thumbHeight) * this.scroll / maxScroll;
      guiGraphics.m_280509_(barX, thumbY, barX + 4, thumbY + thumbHeight, -1);
   }

   private void drawBorder(GuiGraphics guiGraphics, int x, int y, int width, int height) {
      guiGraphics.m_280509_(x, y, x + width, y + 1, BORDER);
      guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, BORDER);
      guiGraphics.m_280509_(x, y, x + 1, y + height, BORDER);
      guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, BORDER);
   }

   private Component getStructureName(String structureId) {
      // Uses the helper's translation key and falls back to its plain name when no translation
      // exists.
      return Component.m_264568_(StructureNameHelper.translationKey(structureId), StructureNameHelper.fallbackName(structureId));
   }

   private double parseDouble(String value, double defaultValue) {
      try {
         // Catching every exception also covers null input, and in both cases the caller's
         // fallback is returned.
         return Math.max(0.0D, Double.parseDouble(value.trim()));
      } catch (Exception ignored) {
         return defaultValue;
      }
   }

   private String formatDouble(double value) {
      // Whole values are printed as integers without a decimal point: 2.0 becomes "2" and 2.5
      // stays "2.5".
      return Math.rint(value) == value ? String.valueOf((int)value) : String.valueOf(value);
   }

   private boolean isRowVisible(String structure) {
      int y = this.getRowY(structure);
      // A row counts as visible if any part of it overlaps the list area, which matches the
      // clipping in renderRows.
      return y + this.getFieldHeight() > this.getListY() && y < this.getListY() + this.getListHeight();
   }

   private boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
      // The rectangle is half-open, so the right and bottom edges are outside it.
      return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
   }

   private String trimToWidth(String value, int width) {
      if (this.f_96547_.m_92895_(value) <= width) {
         return value;
      } else {
         String ellipsis = "...";
         // Leaves room for the ellipsis by cutting the text to the width minus the width of "...".
         return this.f_96547_.m_92834_(value, Math.max(0, width - this.f_96547_.m_92895_(ellipsis))) + ellipsis;
      }
   }

   private int getPanelWidth() {
      // Clamps the panel width to the screen width minus 24, between 330 and 720. For example, a
      // screen width of 427 gives 403.
      return Math.max(330, Math.min(this.f_96543_ - 24, 720));
   }

   private int getPanelHeight() {
      return Math.max(190, Math.min(this.f_96544_ - 24, 370));
   }

   private int getPanelX() {
      return (this.f_96543_ - this.getPanelWidth()) / 2;
   }

   private int getPanelY() {
      return (this.f_96544_ - this.getPanelHeight()) / 2;
   }

   private int getPadding() {
      return Math.max(8, this.getPanelWidth() / 34);
   }

   private int getFieldHeight() {
      // One fourteenth of the panel height, kept between 18 and 24. For example, a panel height of
      // 240 gives 17, which is raised to 18.
      return Math.max(18, Math.min(24, this.getPanelHeight() / 14));
   }

   private int getFooterY() {
      return this.getPanelY() + this.getPadding();
   }

   private int getHeaderY() {
      return this.getListY() - 9 - 5;
   }

   private int getListX() {
      return this.getPanelX() + this.getPadding();
   }

   private int getListY() {
      // The list starts below the title row, with a further 27 pixels for the column headers drawn
      // by getHeaderY.
      int top = this.getPanelY() + this.getPadding() + this.getFieldHeight();
      return top + 9 + 18;
   }

   private int getListWidth() {
      return this.getPanelWidth() - this.getPadding() * 2 - 8;
   }

   private int getListHeight() {
      int panelBottom = this.getPanelY() + this.getPanelHeight();
      // Reserves the bottom padding, one field height and 12 pixels, and never shrinks the list
      // below 44 pixels.
      return Math.max(44, panelBottom - this.getPadding() - this.getFieldHeight() - 12 - this.getListY());
   }

   private int getStructureX() {
      return this.getListX();
   }

   private int getStructureWidth() {
      // The name column takes 32% of the list width, with a minimum of 76 pixels. The edit column
      // follows it 8 pixels to the right.
      return Math.max(76, this.getListWidth() * 32 / 100);
   }

   private int getEditButtonX() {
      return this.getStructureX() + this.getStructureWidth() + 8;
   }

   private int getEditButtonWidth() {
      return Math.max(64, this.getListWidth() * 18 / 100);
   }

   private int getChanceBoxWidth() {
      return Math.max(42, Math.min(70, this.getListWidth() / 8));
   }

   private int getDeleteBoxSize() {
      return Math.max(10, Math.min(16, this.getFieldHeight() - 4));
   }

   private int getDeleteBoxX() {
      // The delete and weight columns are measured from the right edge of the list, while the name
      // and edit columns are measured from the left.
      return this.getListX() + this.getListWidth() - this.getDeleteBoxSize() - 8;
   }

   private int getChanceBoxX() {
      return this.getDeleteBoxX() - this.getChanceBoxWidth() - 16;
   }

   private int getRowStride() {
      return this.getFieldHeight() + 6;
   }

   private int getRowY(String structure) {
      // The row position is the row's index times the stride, offset by the scroll. For example,
      // with a stride of 24 and a scroll of 30, row 2 sits 18 pixels below the list top.
      return this.getListY() + this.structures.indexOf(structure) * this.getRowStride() - this.scroll;
   }

   private int getMaxScroll() {
      // The content height beyond the visible list, or 0 when all rows fit.
      return Math.max(0, this.structures.size() * this.getRowStride() - this.getListHeight());
   }

   private int getScrollStep() {
      return Math.max(8, this.getRowStride());
   }

   public void m_7379_() {
      // Returns to the parent without calling onDone, so closing behaves like Back.
      this.f_96541_.m_91152_(this.parent);
   }

   public boolean m_7043_() {
      return false;
   }

   /**
    * Carries the copied text and weight maps handed to onDone when Done is pressed.
    */
   public record ChatStructureData(Map<String, String> texts, Map<String, Double> chances) {
   }
}
