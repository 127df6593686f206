/*
 * Drives a client-side dialogue screen for one NPC entity, with five pages (main menu, structure
 * inquiry, chat, trade and a result page) that all share one set of scroll, selection and result
 * fields. Each state change sets those fields and calls rebuildPage, which clears the widgets and
 * recreates the buttons for the current page; render then draws the panel, model, text and list
 * from the same fields and from layout getters that depend only on f_96543_ and f_96544_. Inquiry,
 * hint and trade actions send packets through NetworkHandler, and the server's reply comes back
 * through the public show* methods, which fill the result page. Closing, or losing the entity,
 * sends a single close packet.
 */
package com.mivinor.mynpc.gui;

import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.config.json.NPCTradeOffer;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.CloseNPCGuiPacket;
import com.mivinor.mynpc.network.packet.RequestHintPacket;
import com.mivinor.mynpc.network.packet.RequestLocatePacket;
import com.mivinor.mynpc.network.packet.RequestTradePacket;
import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class NPCScreen extends Screen {
   /**
    * Height of the main-menu, chat and back buttons; the main menu spaces its buttons 28 px apart,
    * leaving a 6 px gap between them.
    */
   private static final int BUTTON_HEIGHT = 22;
   /**
    * Id used to look up the NPC in the client world on each tick and each model render, and sent
    * in the close packet.
    */
   private final int entityId;
   private final String npcNameKey;
   /**
    * Structure ids the NPC knows, and the source for inquiry rows after the disabled ids are
    * filtered out; the constructor does not guard it against null.
    */
   private final List<String> knownStructures;
   private final List<String> chatLines;
   private final double structureHintChance;
   /**
    * Structures that can be picked for a chat hint; the constructor falls back to knownStructures
    * when this is null or empty.
    */
   private final List<String> chatStructures;
   private final Map<String, String> structureChatLines;
   /**
    * Per-structure weights for pickStructureForHint; a missing id counts as 1.0 and negative
    * values count as 0.
    */
   private final Map<String, Double> structureChatChances;
   /**
    * Kept as a set so the filter in getInquiryStructures is a hash lookup; a null argument becomes
    * an empty set.
    */
   private final Set<String> disabledLocateStructures;
   private final Map<String, String> structureLocateTexts;
   private final Map<String, String> structureLocateCostItems;
   private final Map<String, Integer> structureLocateCostCounts;
   private final String tradeCostItem;
   private final int tradeCostCount;
   private final String tradeResultItem;
   /**
    * Structure ids offered as trades after the custom offers; unlike chatStructures, an empty list
    * is kept, so it yields no structure trades, and only null falls back to knownStructures.
    */
   private final List<String> tradeStructures;
   private final Map<String, String> structureTradeCostItems;
   private final Map<String, Integer> structureTradeCostCounts;
   private final Map<String, String> structureTradeResultItems;
   private final Map<String, String> structureTradeBeforeTexts;
   private final Map<String, String> structureTradeAfterTexts;
   private final Map<String, Integer> structureTradeWeights;
   /**
    * Custom offers listed first in the trade list, ahead of the structure trades.
    */
   private final List<NPCTradeOffer> customTrades;
   /**
    * Page whose buttons rebuildPage creates and whose text renderDialogueText draws.
    */
   private Page currentPage;
   /**
    * Page that the Back button on the result page returns to; sendStructureAction and the show*
    * methods set it before the result page is shown.
    */
   private Page resultReturnPage;
   /**
    * Set once the close packet has gone out, so that m_7379_ and m_7861_ together send it at most
    * once.
    */
   private boolean closePacketSent;
   /**
    * Page index used by addStructureButtons and the page buttons; clamped into range on every
    * rebuild.
    */
   private int structurePage;
   /**
    * Pixel offsets of the inquiry and trade lists, clamped to 0..max scroll on each rebuild and
    * each wheel step.
    */
   private int inquiryScroll;
   private int tradeScroll;
   /**
    * Scroll offset of the dialogue text in whole lines, not pixels; drawScrolledText clamps it
    * again every frame.
    */
   private int textScroll;
   /**
    * Index into getInquiryStructures or -1 for no selection; a second click on the same index
    * confirms the choice.
    */
   private int selectedInquiryIndex;
   private int selectedTradeIndex;
   /**
    * Time of the last selecting click, used for the 350 ms double-click window.
    */
   private long lastInquiryClickMs;
   private long lastTradeClickMs;
   /**
    * Title and body of the result page; both start empty and are replaced by each show* call or by
    * a local chat roll.
    */
   private Component resultTitle;
   private Component resultContent;

   /**
    * Shortest form: knownStructures also serves as the chat and trade lists, locate settings,
    * texts and weights are empty, and there are no custom offers.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, String tradeCostItem, int tradeCostCount, String tradeResultItem) {
      this(entityId, npcId, npcNameKey, knownStructures, chatLines, structureHintChance, knownStructures, structureChatLines, structureChatChances, List.of(), Map.of(), Map.of(), Map.of(), tradeCostItem, tradeCostCount, tradeResultItem, knownStructures, Map.of(), Map.of(), Map.of(), List.of());
   }

   /**
    * Adds the structure trade list and its per-structure cost and result maps; chat structures and
    * locate settings still use defaults.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, String tradeCostItem, int tradeCostCount, String tradeResultItem, List<String> tradeStructures, Map<String, String> structureTradeCostItems, Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems) {
      this(entityId, npcId, npcNameKey, knownStructures, chatLines, structureHintChance, knownStructures, structureChatLines, structureChatChances, List.of(), Map.of(), Map.of(), Map.of(), tradeCostItem, tradeCostCount, tradeResultItem, tradeStructures, structureTradeCostItems, structureTradeCostCounts, structureTradeResultItems, List.of());
   }

   /**
    * Like the previous form, but with a separate chat structure list.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, List<String> chatStructures, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, String tradeCostItem, int tradeCostCount, String tradeResultItem, List<String> tradeStructures, Map<String, String> structureTradeCostItems, Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems) {
      this(entityId, npcId, npcNameKey, knownStructures, chatLines, structureHintChance, chatStructures, structureChatLines, structureChatChances, List.of(), Map.of(), Map.of(), Map.of(), tradeCostItem, tradeCostCount, tradeResultItem, tradeStructures, structureTradeCostItems, structureTradeCostCounts, structureTradeResultItems, List.of());
   }

   /**
    * Adds custom trade offers; locate settings, trade texts and weights stay empty.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, List<String> chatStructures, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, String tradeCostItem, int tradeCostCount, String tradeResultItem, List<String> tradeStructures, Map<String, String> structureTradeCostItems, Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems, List<NPCTradeOffer> customTrades) {
      this(entityId, npcId, npcNameKey, knownStructures, chatLines, structureHintChance, chatStructures, structureChatLines, structureChatChances, List.of(), Map.of(), Map.of(), Map.of(), tradeCostItem, tradeCostCount, tradeResultItem, tradeStructures, structureTradeCostItems, structureTradeCostCounts, structureTradeResultItems, Map.of(), Map.of(), Map.of(), customTrades);
   }

   /**
    * Adds the locate settings: disabled ids, result templates and per-structure costs; trade
    * before/after texts and weights stay empty.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, List<String> chatStructures, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, List<String> disabledLocateStructures, Map<String, String> structureLocateTexts, Map<String, String> structureLocateCostItems, Map<String, Integer> structureLocateCostCounts, String tradeCostItem, int tradeCostCount, String tradeResultItem, List<String> tradeStructures, Map<String, String> structureTradeCostItems, Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems, List<NPCTradeOffer> customTrades) {
      this(entityId, npcId, npcNameKey, knownStructures, chatLines, structureHintChance, chatStructures, structureChatLines, structureChatChances, disabledLocateStructures, structureLocateTexts, structureLocateCostItems, structureLocateCostCounts, tradeCostItem, tradeCostCount, tradeResultItem, tradeStructures, structureTradeCostItems, structureTradeCostCounts, structureTradeResultItems, Map.of(), Map.of(), Map.of(), customTrades);
   }

   /**
    * Full constructor that every other one delegates to; only the locate, trade-text, weight and
    * custom-trade arguments are null-guarded, so the remaining lists and maps must be non-null.
    */
   public NPCScreen(int entityId, String npcId, String npcNameKey, List<String> knownStructures, List<String> chatLines, double structureHintChance, List<String> chatStructures, Map<String, String> structureChatLines, Map<String, Double> structureChatChances, List<String> disabledLocateStructures, Map<String, String> structureLocateTexts, Map<String, String> structureLocateCostItems, Map<String, Integer> structureLocateCostCounts, String tradeCostItem, int tradeCostCount, String tradeResultItem, List<String> tradeStructures, Map<String, String> structureTradeCostItems, Map<String, Integer> structureTradeCostCounts, Map<String, String> structureTradeResultItems, Map<String, String> structureTradeBeforeTexts, Map<String, String> structureTradeAfterTexts, Map<String, Integer> structureTradeWeights, List<NPCTradeOffer> customTrades) {
      super(Component.m_237115_(npcNameKey));
      this.currentPage = Page.MAIN;
      this.resultReturnPage = Page.MAIN;
      this.closePacketSent = false;
      this.structurePage = 0;
      this.inquiryScroll = 0;
      this.tradeScroll = 0;
      this.textScroll = 0;
      // -1 means nothing is selected, which makes the inquiry and trade pages show their intro
      // text instead of a cost preview.
      this.selectedInquiryIndex = -1;
      this.selectedTradeIndex = -1;
      this.lastInquiryClickMs = 0L;
      this.lastTradeClickMs = 0L;
      this.resultTitle = Component.m_237119_();
      this.resultContent = Component.m_237119_();
      this.entityId = entityId;
      this.npcNameKey = npcNameKey;
      this.knownStructures = knownStructures;
      this.chatLines = chatLines;
      this.structureHintChance = structureHintChance;
      // An empty chat list is treated like null here, so chat hints then use every known
      // structure.
      this.chatStructures = chatStructures != null && !chatStructures.isEmpty() ? chatStructures : knownStructures;
      this.structureChatLines = structureChatLines;
      this.structureChatChances = structureChatChances;
      this.disabledLocateStructures = disabledLocateStructures == null ? Set.of() : new HashSet<>(disabledLocateStructures);
      this.structureLocateTexts = structureLocateTexts == null ? Map.of() : structureLocateTexts;
      this.structureLocateCostItems = structureLocateCostItems == null ? Map.of() : structureLocateCostItems;
      this.structureLocateCostCounts = structureLocateCostCounts == null ? Map.of() : structureLocateCostCounts;
      this.tradeCostItem = tradeCostItem;
      this.tradeCostCount = tradeCostCount;
      this.tradeResultItem = tradeResultItem;
      this.tradeStructures = tradeStructures == null ? knownStructures : tradeStructures;
      this.structureTradeCostItems = structureTradeCostItems;
      this.structureTradeCostCounts = structureTradeCostCounts;
      this.structureTradeResultItems = structureTradeResultItems;
      this.structureTradeBeforeTexts = structureTradeBeforeTexts == null ? Map.of() : structureTradeBeforeTexts;
      this.structureTradeAfterTexts = structureTradeAfterTexts == null ? Map.of() : structureTradeAfterTexts;
      this.structureTradeWeights = structureTradeWeights == null ? Map.of() : structureTradeWeights;
      this.customTrades = customTrades == null ? List.of() : customTrades;
   }

   /**
    * Reply to a locate request; resultReturnPage is not set here, because sendStructureAction
    * already set it to INQUIRY when the request was sent.
    */
   public void showResult(String structureId, boolean found, int x, int y, int z) {
      this.resultTitle = Component.m_237110_("gui.mynpc.locate_result.title", this.getStructureName(structureId));
      // found selects the per-structure template with coordinates; otherwise a fixed not-found
      // message is shown and the coordinates are ignored.
      this.resultContent = found ? this.getLocateResultText(structureId, x, y, z) : Component.m_237115_("gui.mynpc.locate_result.not_found");
      this.currentPage = Page.RESULT;
      // Text scroll restarts at the top for each new result, since the old offset could be past
      // the new text's end.
      this.textScroll = 0;
      this.rebuildPage();
   }

   /**
    * Reply to a hint request; Back returns to the chat page. distance is accepted but not shown.
    */
   public void showHintResult(String structureId, boolean found, String directionKey, int distance, String customText) {
      this.resultTitle = Component.m_237110_("gui.mynpc.hint.title", this.getStructureName(structureId));
      this.resultContent = found ? this.getHintText(structureId, directionKey, customText) : Component.m_237115_("gui.mynpc.locate_result.not_found");
      this.currentPage = Page.RESULT;
      this.resultReturnPage = Page.CHAT;
      this.textScroll = 0;
      this.rebuildPage();
   }

   /**
    * Used both for the local "searching" placeholder before a trade packet goes out and for the
    * server's final message; resultKey goes through m_264568_ with itself as the second argument.
    */
   public void showTradeResult(String structureId, String resultKey) {
      this.resultTitle = Component.m_237110_("gui.mynpc.trade.title", this.getStructureName(structureId));
      this.resultContent = Component.m_264568_(resultKey, resultKey);
      this.currentPage = Page.RESULT;
      this.resultReturnPage = Page.TRADE;
      this.textScroll = 0;
      this.rebuildPage();
   }

   /**
    * Reply carrying a message key for an inquiry; Back returns to the inquiry list.
    */
   public void showLocateMessage(String structureId, String messageKey) {
      this.resultTitle = Component.m_237110_("gui.mynpc.locate_result.title", this.getStructureName(structureId));
      this.resultContent = Component.m_237115_(messageKey);
      this.currentPage = Page.RESULT;
      this.resultReturnPage = Page.INQUIRY;
      this.textScroll = 0;
      this.rebuildPage();
   }

   /**
    * Widgets are recreated from scratch here as well, so a new f_96543_ or f_96544_ moves every
    * button to its new layout position.
    */
   protected void m_7856_() {
      this.rebuildPage();
   }

   /**
    * Runs every client tick and closes the screen as soon as the NPC cannot be shown any more.
    */
   public void m_86600_() {
      super.m_86600_();
      // Without f_96541_ or its world and player fields there is no way to look up the entity, so
      // the screen closes.
      if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.f_96541_.f_91074_ != null) {
         Entity entity = this.f_96541_.f_91073_.m_6815_(this.entityId);
         // Closes unless the lookup gives a LivingEntity for which m_6084_ is true and m_213877_
         // is false; m_7379_ sends the close packet before closing.
         if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_() || entity.m_213877_()) {
            this.m_7379_();
         }
      } else {
         this.m_7379_();
      }
   }

   /**
    * Single place where buttons are created: m_169413_ runs first, then the current page's buttons
    * are added at positions computed from the layout getters.
    */
   private void rebuildPage() {
      this.m_169413_();
      int buttonX = this.getListX();
      int buttonY = this.getListY();
      switch (this.currentPage) {
         case MAIN:
            // The main page has no scrollable text, so its offset is reset on each rebuild.
            this.textScroll = 0;
            this.addMainButtons(buttonX, buttonY);
            break;
         case INQUIRY:
            this.addInquiryButtons(buttonX, buttonY);
            break;
         case CHAT:
            this.addRandomChatButton(buttonX, buttonY);
            break;
         case TRADE:
            this.addTradeButtons(buttonX, buttonY);
            break;
         case RESULT:
            // The result page has only a Back button, pointing at whichever page resultReturnPage
            // holds at this moment.
            this.addBackButton(this.getBackButtonX(), this.getBackButtonY(), this.resultReturnPage);
      }
   }

   private void addMainButtons(int buttonX, int buttonY) {
      int buttonW = this.getButtonWidth();
      // Each menu button resets the scroll and selection fields of the page it opens, so reopening
      // a page starts at its top with nothing selected.
      this.m_142416_(new IconButton(buttonX, buttonY, buttonW, BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.button.inquiry"), new ItemStack(Items.f_42522_), () -> {
         this.currentPage = Page.INQUIRY;
         this.structurePage = 0;
         this.textScroll = 0;
         this.selectedInquiryIndex = -1;
         this.rebuildPage();
      }));
      this.m_142416_(new IconButton(buttonX, buttonY + 28, buttonW, BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.button.chat"), new ItemStack(Items.f_42614_), () -> {
         this.currentPage = Page.CHAT;
         this.textScroll = 0;
         this.rebuildPage();
      }));
      this.m_142416_(new IconButton(buttonX, buttonY + 56, buttonW, BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.button.trade"), new ItemStack(Items.f_42616_), () -> {
         this.currentPage = Page.TRADE;
         this.structurePage = 0;
         this.textScroll = 0;
         this.selectedTradeIndex = -1;
         this.rebuildPage();
      }));
   }

   /**
    * Paged grid of structure buttons, 28 px per row, with at most three rows per page; rows are
    * clamped to the space above the paging buttons. Example: if pageY is 92 px below buttonY,
    * (92-4)/28 gives 3 rows; if it is 50 px below, it gives 1.
    */
   private void addStructureButtons(int buttonX, int buttonY, Page actionPage) {
      int panelY = this.getPanelY();
      int panelH = this.getPanelHeight();
      // Back sits 28 px above the panel bottom and the paging row sits 26 px above Back.
      int backY = panelY + panelH - 28;
      int pageY = backY - 26;
      int availableRows = Math.max(1, (pageY - buttonY - 4) / 28);
      int perPage = Math.max(1, Math.min(3, availableRows));
      if (this.knownStructures.isEmpty()) {
         // A disabled placeholder row stands in for an empty list; clearing f_93623_ makes
         // IconButton draw it in its grey colors.
         IconButton emptyButton = new IconButton(buttonX, buttonY, this.getButtonWidth(), BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.message.no_known_structures"), new ItemStack(Items.f_42127_), () -> {
         });
         emptyButton.f_93623_ = false;
         this.m_142416_(emptyButton);
      } else {
         // Last page index. Example: 7 structures at 3 per page gives (7-1)/3 = 2, so pages 0..2
         // and the last page holds only index 6.
         int maxPage = Math.max(0, (this.knownStructures.size() - 1) / perPage);
         // Clamped because perPage can shrink after a resize, which would leave the stored page
         // past the end.
         this.structurePage = Math.max(0, Math.min(this.structurePage, maxPage));
         int start = this.structurePage * perPage;
         int end = Math.min(start + perPage, this.knownStructures.size());

         for(int i = start; i < end; ++i) {
            String structureId = this.knownStructures.get(i);
            this.m_142416_(new IconButton(buttonX, buttonY + (i - start) * 28, this.getButtonWidth(), BUTTON_HEIGHT, this.getStructureName(structureId), this.getStructureIcon(structureId), () -> {
               this.sendStructureAction(actionPage, structureId);
            }));
         }

         // Paging buttons appear only when the list overflows one page and are disabled at either
         // end.
         if (this.knownStructures.size() > perPage) {
            this.addPageButton(buttonX, pageY, -1, this.structurePage > 0);
            this.addPageButton(buttonX + 66, pageY, 1, this.structurePage < maxPage);
         }
      }

      this.addBackButton(buttonX, backY, Page.MAIN);
   }

   /**
    * Builds a smoothly scrolled list: rows are 23 px apart (19 + 4) and are shifted up by
    * inquiryScroll pixels, and the rows outside the visible band are hidden by IconButton's
    * clipping.
    */
   private void addInquiryButtons(int buttonX, int buttonY) {
      List<String> structures = this.getInquiryStructures();
      int rowH = this.getListRowHeight();
      int gap = this.getListGap();
      int stride = rowH + gap;
      // Clamped first, because the structure count or list height may have changed since the
      // offset was stored.
      this.inquiryScroll = Math.max(0, Math.min(this.inquiryScroll, this.getInquiryMaxScroll()));
      if (structures.isEmpty()) {
         IconButton emptyButton = new IconButton(buttonX, buttonY, this.getButtonWidth(), rowH, Component.m_237115_("gui.mynpc.message.no_known_structures"), ItemStack.f_41583_, () -> {
         });
         emptyButton.f_93623_ = false;
         this.m_142416_(emptyButton);
      } else {
         // First row that can be visible. Example: scroll 30 with stride 23 starts at row 1, drawn
         // at buttonY + 23 - 30, i.e. 7 px above the top, where the clip cuts it off.
         int start = Math.max(0, this.inquiryScroll / stride);
         // getListRenderRows adds two rows to the full rows that fit, so partly visible rows at
         // the top and bottom are still created.
         int end = Math.min(structures.size(), start + this.getListRenderRows());

         for(int i = start; i < end; ++i) {
            String structureId = structures.get(i);
            // The loop variable is copied into an effectively final local so the lambda can
            // capture it.
            int index = i;
            this.m_142416_(new IconButton(buttonX, buttonY + i * stride - this.inquiryScroll, this.getButtonWidth(), rowH, this.getStructureName(structureId), ItemStack.f_41583_, () -> {
               this.selectOrConfirmInquiry(index);
            }));
         }
      }

      this.addBackButton(this.getBackButtonX(), this.getBackButtonY(), Page.MAIN);
   }

   /**
    * Same scrolled-row layout as the inquiry list, but over getTradeEntries, which mixes custom
    * offers and structure trades.
    */
   private void addTradeButtons(int buttonX, int buttonY) {
      List<TradeButtonEntry> entries = this.getTradeEntries();
      int rowH = this.getListRowHeight();
      int gap = this.getListGap();
      int stride = rowH + gap;
      this.tradeScroll = Math.max(0, Math.min(this.tradeScroll, this.getTradeMaxScroll()));
      // The entry list can shrink between rebuilds, so a stale index falls back to the first
      // entry, or to -1 when the list is empty.
      if (this.selectedTradeIndex >= entries.size()) {
         this.selectedTradeIndex = entries.isEmpty() ? -1 : 0;
      }

      if (entries.isEmpty()) {
         IconButton emptyButton = new IconButton(buttonX, buttonY, this.getButtonWidth(), rowH, Component.m_237115_("gui.mynpc.message.no_known_structures"), ItemStack.f_41583_, () -> {
         });
         emptyButton.f_93623_ = false;
         this.m_142416_(emptyButton);
      } else {
         int start = Math.max(0, this.tradeScroll / stride);
         int end = Math.min(entries.size(), start + this.getListRenderRows());

         for(int i = start; i < end; ++i) {
            TradeButtonEntry entry = entries.get(i);
            int index = i;
            Runnable action = () -> this.selectOrConfirmTrade(index);
            // A null offer marks a structure trade labelled with the structure name; otherwise the
            // row is labelled with the offer's result item name.
            if (entry.offer() == null) {
               String structureId = entry.structureId();
               this.m_142416_(new IconButton(buttonX, buttonY + i * stride - this.tradeScroll, this.getButtonWidth(), rowH, this.getStructureName(structureId), ItemStack.f_41583_, action));
            } else {
               var offer = entry.offer();
               this.m_142416_(new IconButton(buttonX, buttonY + i * stride - this.tradeScroll, this.getButtonWidth(), rowH, this.getTradeOfferName(offer), ItemStack.f_41583_, action));
            }
         }
      }

      this.addBackButton(this.getBackButtonX(), this.getBackButtonY(), Page.MAIN);
   }

   /**
    * Rebuilt on every call so that indices match the buttons: custom offers take indices 0..n-1
    * and structure trades follow. Example: 2 custom offers and structures [a, b] give index 3 = b.
    */
   private List<TradeButtonEntry> getTradeEntries() {
      List<String> structures = this.tradeStructures == null ? this.knownStructures : this.tradeStructures;
      ArrayList<TradeButtonEntry> entries = new ArrayList<>();

      for(var offer : this.customTrades) {
         entries.add(new TradeButtonEntry("", offer));
      }

      for(String s : structures) {
         entries.add(new TradeButtonEntry(s, null));
      }

      return entries;
   }

   private Component getTradeOfferName(NPCTradeOffer offer) {
      return this.getItemName(offer.resultItem);
   }

   /**
    * First click selects the row and starts the 350 ms window; a second click on the same row
    * inside that window sends the locate request.
    */
   private void selectOrConfirmInquiry(int index) {
      long now = System.currentTimeMillis();
      List<String> structures = this.getInquiryStructures();
      // Ignores indices left over from a list that has since become shorter.
      if (index >= 0 && index < structures.size()) {
         if (this.selectedInquiryIndex == index && now - this.lastInquiryClickMs < 350L) {
            this.sendStructureAction(Page.INQUIRY, structures.get(index));
         } else {
            this.selectedInquiryIndex = index;
            this.lastInquiryClickMs = now;
            this.textScroll = 0;
            // The rebuild is needed so the dialogue text switches from the intro to the selected
            // structure and its cost.
            this.rebuildPage();
         }
      }
   }

   /**
    * Same double-click rule as the inquiry list; the confirmed entry is fetched again from
    * getTradeEntries by index.
    */
   private void selectOrConfirmTrade(int index) {
      long now = System.currentTimeMillis();
      if (this.selectedTradeIndex == index && now - this.lastTradeClickMs < 350L) {
         TradeButtonEntry entry = this.getTradeEntries().get(index);
         if (entry.offer() == null) {
            this.sendStructureAction(Page.TRADE, entry.structureId());
         } else {
            this.sendCustomTrade(entry.offer());
         }
      } else {
         this.selectedTradeIndex = index;
         this.lastTradeClickMs = now;
         this.textScroll = 0;
         this.rebuildPage();
      }
   }

   /**
    * Switches to the "searching" result page before the request goes out, so the server's reply
    * replaces that placeholder; the structure id is empty for custom offers.
    */
   private void sendCustomTrade(NPCTradeOffer offer) {
      this.resultReturnPage = Page.TRADE;
      this.showTradeResult("", "gui.mynpc.trade.searching");
      // The after-text is resolved to a plain string on the client and sent with the cost and
      // result fields of the offer.
      NetworkHandler.INSTANCE.sendToServer(new RequestTradePacket("", offer.costItem, offer.costCount, offer.resultItem, offer.resultCount, this.getCustomAfterText(offer).getString()));
   }

   private void addRandomChatButton(int buttonX, int buttonY) {
      // The placeholder appears only when there are neither hint structures nor plain chat lines,
      // since either one is enough to roll.
      if (this.chatStructures.isEmpty() && this.chatLines.isEmpty()) {
         IconButton emptyButton = new IconButton(buttonX, buttonY, this.getButtonWidth(), BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.message.no_known_structures"), new ItemStack(Items.f_42127_), () -> {
         });
         emptyButton.f_93623_ = false;
         this.m_142416_(emptyButton);
      } else {
         this.m_142416_(new IconButton(buttonX, buttonY, this.getButtonWidth(), BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.button.random_chat"), new ItemStack(Items.f_42573_), this::rollChat));
      }

      this.addBackButton(this.getBackButtonX(), this.getBackButtonY(), Page.MAIN);
   }

   /**
    * Either asks the server for a structure hint, whose reply arrives through showHintResult, or
    * shows a random chat line locally at once.
    */
   private void rollChat() {
      this.resultReturnPage = Page.CHAT;
      // The chance is clamped to 0..1, so 1.5 always hints and a negative value never does; with
      // no chat structures the roll is skipped and the chat is local.
      boolean hint = !this.chatStructures.isEmpty() && ThreadLocalRandom.current().nextDouble() < Math.max(0.0D, Math.min(1.0D, this.structureHintChance));
      if (hint) {
         String structureId = this.pickStructureForHint();
         // The per-structure custom chat line, or an empty string, goes along with the request.
         NetworkHandler.INSTANCE.sendToServer(new RequestHintPacket(structureId, this.structureChatLines.getOrDefault(structureId, "")));
      } else {
         // "..." is shown when there are no chat lines, which can happen when a hint roll fails.
         String line = this.chatLines.isEmpty() ? "..." : this.chatLines.get(ThreadLocalRandom.current().nextInt(this.chatLines.size()));
         this.resultTitle = Component.m_237115_("gui.mynpc.chat.title");
         this.resultContent = Component.m_264568_(line, line);
         this.currentPage = Page.RESULT;
         this.textScroll = 0;
         this.rebuildPage();
      }
   }

   /**
    * The text area is checked first, so where it overlaps the list the text scrolls. Text moves
    * one line per wheel notch, lists move getPixelScrollStep pixels.
    */
   public boolean m_6050_(double mouseX, double mouseY, double delta) {
      if (this.isInTextArea(mouseX, mouseY)) {
         // Only the sign of delta is used, so one wheel event never moves more than one line,
         // whatever its size.
         this.textScroll = Math.max(0, Math.min(this.textScroll - (int)Math.signum(delta), this.getTextMaxScroll()));
         return true;
      } else if (this.currentPage == Page.INQUIRY && this.isInListArea(mouseX, mouseY)) {
         this.inquiryScroll = Math.max(0, Math.min(this.inquiryScroll - (int)Math.signum(delta) * this.getPixelScrollStep(), this.getInquiryMaxScroll()));
         // Rebuild needed because list row positions are baked into the buttons when they are
         // created.
         this.rebuildPage();
         return true;
      } else if (this.currentPage == Page.TRADE && this.isInListArea(mouseX, mouseY)) {
         this.tradeScroll = Math.max(0, Math.min(this.tradeScroll - (int)Math.signum(delta) * this.getPixelScrollStep(), this.getTradeMaxScroll()));
         this.rebuildPage();
         return true;
      } else {
         // Scrolling outside both areas, or over the list on pages without one, is passed to the
         // superclass unchanged.
         return super.m_6050_(mouseX, mouseY, delta);
      }
   }

   /**
    * Bounds are inclusive on both sides and span the visible list band from getListY down to
    * getListBottom.
    */
   private boolean isInListArea(double mouseX, double mouseY) {
      int x = this.getListX();
      int y = this.getListY();
      return mouseX >= x && mouseX <= (x + this.getListWidth()) && mouseY >= y && mouseY <= this.getListBottom();
   }

   private boolean isInTextArea(double mouseX, double mouseY) {
      int x = this.getTextX();
      int y = this.getTextY();
      return mouseX >= x && mouseX <= (x + this.getTextWidth()) && mouseY >= y && mouseY <= this.getTextBottom();
   }

   /**
    * Total row height minus visible height. Example: 6 structures × 23 = 138 px in a 63 px band
    * gives 75; when everything fits the result is 0.
    */
   private int getInquiryMaxScroll() {
      return Math.max(0, this.getInquiryStructures().size() * this.getListStride() - (this.getListBottom() - this.getListY()));
   }

   private int getTradeMaxScroll() {
      return Math.max(0, this.getTradeEntries().size() * this.getListStride() - (this.getListBottom() - this.getListY()));
   }

   /**
    * Full rows that fit the list band. Example: a 63 px band gives 63/23 = 2; never less than 1.
    */
   private int getListRows() {
      return Math.max(1, (this.getListBottom() - this.getListY()) / (this.getListRowHeight() + this.getListGap()));
   }

   private int getListRenderRows() {
      return this.getListRows() + 2;
   }

   private int getListRowHeight() {
      return 19;
   }

   private int getListGap() {
      return 4;
   }

   private int getListStride() {
      return this.getListRowHeight() + this.getListGap();
   }

   /**
    * Half a row per notch, never below 6 px; with a 23 px stride this is 11 px.
    */
   private int getPixelScrollStep() {
      return Math.max(6, this.getListStride() / 2);
   }

   private int getListX() {
      return this.getListFrameX() + 4;
   }

   private int getListY() {
      return this.getListFrameY() + 4;
   }

   /**
    * The list ends 7 px above the Back button, so scrolled rows never overlap it.
    */
   private int getListBottom() {
      return this.getBackButtonY() - 7;
   }

   private int getListWidth() {
      return this.getButtonWidth();
   }

   private int getListFrameX() {
      // push list to the right edge of the panel
      return this.getPanelX() + this.getPanelWidth() - this.getListFrameWidth() - 18;
   }

   private int getListFrameY() {
      return this.getPanelY() + 18;
   }

   private int getListFrameWidth() {
      // 5 px padding on each side of the rows; the right-hand padding also holds the 3 px scroll
      // bar.
      return this.getButtonWidth() + 10;
   }

   private int getListFrameHeight() {
      // At least 24 px tall even when the panel is too short for the list band.
      return Math.max(24, this.getListBottom() - this.getListFrameY() + 4);
   }

   private int getBackButtonX() {
      // Right-aligned inside the list frame with a 4 px inset.
      return this.getListFrameX() + this.getListFrameWidth() - this.getBackButtonWidth() - 4;
   }

   private int getBackButtonY() {
      return this.getPanelY() + this.getPanelHeight() - 34;
   }

   /**
    * Two thirds of the button width within 56..84 px. Example: 120 px buttons give 80; 144 px
    * buttons give 96, capped at 84.
    */
   private int getBackButtonWidth() {
      return Math.max(56, Math.min(84, this.getButtonWidth() * 2 / 3));
   }

   /**
    * Text starts 14 px right of the model column divider.
    */
   private int getTextX() {
      return this.getPanelX() + this.getModelColumnWidth() + 14;
   }

   private int getTextY() {
      return this.getPanelY() + 48;
   }

   private int getTextBottom() {
      return this.getPanelY() + this.getPanelHeight() - 18;
   }

   private int getTextWidth() {
      // Fills the space up to the list, but never less than 80 px, so on narrow panels it can run
      // under the list.
      return Math.max(80, this.getListX() - this.getTextX() - 14);
   }

   /**
    * Weighted random pick over chatStructures. Example: weights a=1 and b=3 give a total of 4; a
    * roll of 2.5 leaves 1.5 after a and -1.5 after b, so b is chosen. Needs a non-empty list,
    * which rollChat checks.
    */
   private String pickStructureForHint() {
      double total = 0.0D;

      for(String structure : this.chatStructures) {
         total += Math.max(0.0D, this.structureChatChances.getOrDefault(structure, 1.0D));
      }

      // When every weight is zero or negative, each structure gets the same chance.
      if (total <= 0.0D) {
         return this.chatStructures.get(ThreadLocalRandom.current().nextInt(this.chatStructures.size()));
      } else {
         double roll = ThreadLocalRandom.current().nextDouble(total);

         for(String structure : this.chatStructures) {
            roll -= Math.max(0.0D, this.structureChatChances.getOrDefault(structure, 1.0D));
            if (roll <= 0.0D) {
               return structure;
            }
         }

         // Reached only if floating-point rounding leaves the roll above zero after the last
         // weight.
         return this.chatStructures.get(0);
      }
   }

   /**
    * A non-blank custom text replaces the built-in message; its {direction} and {structure}
    * placeholders take the resolved direction and structure names.
    */
   private Component getHintText(String structureId, String directionKey, String customText) {
      MutableComponent direction = Component.m_237115_("direction.mynpc." + directionKey);
      Component structure = this.getStructureName(structureId);
      if (customText != null && !customText.isBlank()) {
         // The custom text goes through m_264568_ with itself as the second argument and is
         // flattened to a string before replacement, so any formatting is lost.
         String text = Component.m_264568_(customText, customText).getString();
         return Component.m_237113_(
            text.replace("{direction}", direction.getString()).replace("{structure}", structure.getString())
         );
      } else {
         return Component.m_237110_("gui.mynpc.hint.result", structure, direction);
      }
   }

   /**
    * The template can be a per-structure entry or the default key; {structure} is replaced, and
    * the coordinates text is appended after a space.
    */
   private Component getLocateResultText(String structureId, int x, int y, int z) {
      Component structure = this.getStructureName(structureId);
      String template = this.structureLocateTexts.getOrDefault(structureId, "gui.mynpc.default_locate_text");
      String text = Component.m_264568_(template, template).getString().replace("{structure}", structure.getString());
      return Component.m_237113_(text + " " + Component.m_237110_("gui.mynpc.locate_result.coords", x, y, z).getString());
   }

   /**
    * Records actionPage as the return page first, so that Back on the later result page leads back
    * to the list that sent the request.
    */
   private void sendStructureAction(Page actionPage, String structureId) {
      this.resultReturnPage = actionPage;
      switch(actionPage) {
         case INQUIRY:
            NetworkHandler.INSTANCE.sendToServer(new RequestLocatePacket(structureId, this.getLocateCostItem(structureId), this.getLocateCostCount(structureId)));
            break;
         case CHAT:
            NetworkHandler.INSTANCE.sendToServer(new RequestHintPacket(structureId));
            break;
         case TRADE:
            // Trades switch to a "searching" placeholder at once; inquiries stay on their list
            // until showResult or showLocateMessage arrives.
            this.showTradeResult(structureId, "gui.mynpc.trade.searching");
            // The result count is fixed at 1 for structure trades, and the after-text is resolved
            // to a string on the client.
            NetworkHandler.INSTANCE.sendToServer(new RequestTradePacket(structureId, this.getTradeCostItem(structureId), this.getTradeCostCount(structureId), this.getTradeResultItem(structureId), 1, this.getStructureTradeAfterText(structureId).getString()));
      }
   }

   /**
    * The Back button also resets the text scroll, because the target page shows different text.
    */
   private void addBackButton(int buttonX, int y, Page targetPage) {
      this.m_142416_(new IconButton(buttonX, y, this.getBackButtonWidth(), BUTTON_HEIGHT, Component.m_237115_("gui.mynpc.button.back"), ItemStack.f_41583_, () -> {
         this.currentPage = targetPage;
         this.textScroll = 0;
         this.rebuildPage();
      }));
   }

   /**
    * Changes structurePage by delta (±1); an inactive button greys out through f_93623_ and cannot
    * move past either end.
    */
   private void addPageButton(int x, int y, int delta, boolean active) {
      IconButton button = new IconButton(x, y, 62, BUTTON_HEIGHT, Component.m_237115_(delta < 0 ? "gui.mynpc.button.prev" : "gui.mynpc.button.next"), new ItemStack(delta < 0 ? Items.f_42412_ : Items.f_42522_), () -> {
         this.structurePage += delta;
         this.rebuildPage();
      });
      button.f_93623_ = active;
      this.m_142416_(button);
   }

   /**
    * Matches on the path part of the id returned by StructureNameHelper.path, so one icon covers
    * the same path under any namespace; unmatched paths get the default icon.
    */
   private ItemStack getStructureIcon(String structureId) {
      return switch (StructureNameHelper.path(structureId)) {
         case "village" -> new ItemStack(Items.f_42777_);
         case "stronghold" -> new ItemStack(Items.f_42545_);
         case "ancient_city" -> new ItemStack(Items.f_220224_);
         case "mineshaft" -> new ItemStack(Items.f_41964_);
         case "desert_pyramid" -> new ItemStack(Items.f_41856_);
         case "jungle_pyramid" -> new ItemStack(Items.f_41998_);
         case "ocean_monument" -> new ItemStack(Items.f_42192_);
         case "woodland_mansion" -> new ItemStack(Items.f_41842_);
         case "pillager_outpost" -> new ItemStack(Items.f_42717_);
         case "ruined_portal" -> new ItemStack(Items.f_41999_);
         case "shipwreck" -> new ItemStack(Items.f_42453_);
         default -> new ItemStack(Items.f_42522_);
      };
   }

   /**
    * The translation key and the readable fallback name both come from StructureNameHelper.
    */
   private Component getStructureName(String structureId) {
      return Component.m_264568_(StructureNameHelper.translationKey(structureId), StructureNameHelper.fallbackName(structureId));
   }

   /**
    * Draw order matters: panel, model and text first, then the frame, then the widgets through
    * super, and the scroll bars last so they sit on top of the list rows.
    */
   public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(guiGraphics);
      this.renderDialoguePanel(guiGraphics);
      this.renderNPCModel(guiGraphics, mouseX, mouseY);
      this.renderDialogueText(guiGraphics);
      this.renderListFrame(guiGraphics);
      super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
      this.renderListScrollBar(guiGraphics);
      this.renderTextScrollBar(guiGraphics);
   }

   private void renderDialoguePanel(GuiGraphics guiGraphics) {
      int panelX = this.getPanelX();
      int panelY = this.getPanelY();
      int panelW = this.getPanelWidth();
      int panelH = this.getPanelHeight();
      guiGraphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xD8121018);
      guiGraphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, 0xFFE8D7A3);
      guiGraphics.m_280509_(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH, 0xFF5D4A2E);
      guiGraphics.m_280509_(panelX, panelY, panelX + 2, panelY + panelH, 0xFFE8D7A3);
      guiGraphics.m_280509_(panelX + panelW - 2, panelY, panelX + panelW, panelY + panelH, 0xFF5D4A2E);
      // divider line between model column and text area
      guiGraphics.m_280509_(panelX + this.getModelColumnWidth(), panelY + 10, panelX + this.getModelColumnWidth() + 2, panelY + panelH - 10, 0x664D3A24);
   }

   /**
    * The NPC name is cut with an ellipsis to fit the text width and drawn 24 px below the panel
    * top, above the 48 px text start.
    */
   private void renderDialogueText(GuiGraphics guiGraphics) {
      int panelY = this.getPanelY();
      int textX = this.getTextX();
      int textY = this.getTextY();
      int textWidth = this.getTextWidth();
      int contentBottom = this.getTextBottom();
      String name = this.fitButtonText(Component.m_237115_(this.npcNameKey).getString(), textWidth);
      guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(name), textX, panelY + 24, 0xFFE8D7A3, false);
      // The result page skips the page text here, which would be its title, and draws
      // resultContent below instead.
      if (this.currentPage != Page.RESULT) {
         this.drawScrolledText(guiGraphics, this.getPageText(), textX, textY, textWidth, contentBottom, 0xFFEFEFEF);
      }

      // With a selection the inquiry text is empty, so these lines replace the intro: the selected
      // name is limited to the lines above contentBottom - 28, and the cost row sits at
      // contentBottom - 24.
      if (this.currentPage == Page.INQUIRY && this.selectedInquiryIndex >= 0) {
         this.drawWrappedText(guiGraphics, Component.m_237110_("gui.mynpc.dialog.inquiry.selected", this.getSelectedInquiryName()), textX, textY, textWidth, -1, this.getMaxLines(textY, contentBottom - 28));
         this.renderCostLine(guiGraphics, textX, contentBottom - 24, this.getPreviewLocateCostStack());
      }

      if (this.currentPage == Page.TRADE) {
         this.renderSelectedTradeCost(guiGraphics, textX, textY, textWidth, contentBottom);
      }

      if (this.currentPage == Page.RESULT) {
         this.drawScrolledText(guiGraphics, this.resultContent, textX, textY, textWidth, contentBottom, -1);
      }
   }

   private void drawWrappedText(GuiGraphics guiGraphics, Component text, int x, int y, int width, int color, int maxLines) {
      List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, width);
      int lineCount = Math.min(lines.size(), maxLines);

      for(int i = 0; i < lineCount; ++i) {
         guiGraphics.m_280649_(this.f_96547_, lines.get(i), x, y + i * 11, color, false);
      }
   }

   /**
    * Clamps textScroll, clips to the text box with m_280588_, then draws the visible lines
    * starting from the scroll offset; m_280618_ ends the clip.
    */
   private void drawScrolledText(GuiGraphics guiGraphics, Component text, int x, int y, int width, int bottom, int color) {
      List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, width);
      int maxLines = this.getMaxLines(y, bottom);
      // Example: 9 wrapped lines with room for 5 allow offsets 0..4, so a stored 7 becomes 4.
      this.textScroll = Math.max(0, Math.min(this.textScroll, Math.max(0, lines.size() - maxLines)));
      guiGraphics.m_280588_(x, y, x + width, bottom);
      int lineCount = Math.min(lines.size() - this.textScroll, maxLines);

      for(int i = 0; i < lineCount; ++i) {
         guiGraphics.m_280649_(this.f_96547_, lines.get(i + this.textScroll), x, y + i * 11, color, false);
      }

      guiGraphics.m_280618_();
   }

   /**
    * Same wrapping as drawScrolledText, so the wheel clamp and the scroll bar agree with what is
    * drawn.
    */
   private int getTextMaxScroll() {
      Component text = this.currentPage == Page.RESULT ? this.resultContent : this.getPageText();
      List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, this.getTextWidth());
      return Math.max(0, lines.size() - this.getMaxLines(this.getTextY(), this.getTextBottom()));
   }

   /**
    * Lines of 11 px that fit between y and bottom, at least 1. Example: a 60 px gap gives 5.
    */
   private int getMaxLines(int y, int bottom) {
      return Math.max(1, (bottom - y) / 11);
   }

   /**
    * Treats a result as chat either by its return page or by its title matching the chat title
    * text.
    */
   private boolean isChatResult() {
      return this.resultReturnPage == Page.CHAT || this.resultTitle.getString().equals(Component.m_237115_("gui.mynpc.chat.title").getString());
   }

   /**
    * Intro text for each page; on the result page it is the result title.
    */
   private Component getPageText() {
      return switch(this.currentPage) {
         case MAIN -> Component.m_237115_("gui.mynpc.dialog.main");
         case INQUIRY -> this.getInquiryText();
         case CHAT -> Component.m_237115_("gui.mynpc.dialog.chat");
         case TRADE -> this.getTradeText();
         case RESULT -> this.resultTitle;
      };
   }

   /**
    * When a structure is selected, the intro is blanked so renderDialogueText can draw the
    * selection and its cost in its place.
    */
   private Component getInquiryText() {
      if (this.selectedInquiryIndex >= 0) {
         return Component.m_237119_();
      } else {
         // The free/paid choice here uses the global config count, not the per-structure counts.
         int count = ModConfig.LOCATE_COST_COUNT.get();
         if (count <= 0) {
            return Component.m_237115_("gui.mynpc.dialog.inquiry.free");
         } else {
            return Component.m_237115_("gui.mynpc.dialog.inquiry");
         }
      }
   }

   private Component getTradeText() {
      if (this.selectedTradeIndex < 0) {
         return Component.m_237115_("gui.mynpc.dialog.trade");
      } else {
         return Component.m_237119_();
      }
   }

   /**
    * A config count of 0 or less gives a stack of Items.f_41852_; an unparsable or unregistered id
    * gives an Items.f_42127_ stack.
    */
   private ItemStack getLocateCostStack() {
      int count = ModConfig.LOCATE_COST_COUNT.get();
      if (count <= 0) {
         return new ItemStack(Items.f_41852_);
      } else {
         ResourceLocation itemId = ResourceLocation.m_135820_(ModConfig.LOCATE_COST_ITEM.get());
         if (itemId == null) {
            return new ItemStack(Items.f_42127_);
         } else {
            Item item = ForgeRegistries.ITEMS.containsKey(itemId) ? ForgeRegistries.ITEMS.getValue(itemId) : null;
            return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item, count);
         }
      }
   }

   /**
    * Cost preview for the selected structure, with the index clamped into the current list; an
    * empty list uses the global config cost.
    */
   private ItemStack getPreviewLocateCostStack() {
      List<String> structures = this.getInquiryStructures();
      if (structures.isEmpty()) {
         return this.getLocateCostStack();
      } else {
         int index = this.selectedInquiryIndex < 0 ? Math.max(0, Math.min(this.inquiryScroll, structures.size() - 1)) : Math.max(0, Math.min(this.selectedInquiryIndex, structures.size() - 1));
         String structure = structures.get(index);
         return this.getItemStack(this.getLocateCostItem(structure), this.getLocateCostCount(structure));
      }
   }

   private Component getSelectedInquiryName() {
      List<String> structures = this.getInquiryStructures();
      if (this.selectedInquiryIndex >= 0 && this.selectedInquiryIndex < structures.size()) {
         return this.getStructureName(structures.get(this.selectedInquiryIndex));
      } else {
         return Component.m_237119_();
      }
   }

   /**
    * Built fresh on each call, so indices stay in step with knownStructures minus the disabled
    * ids, in their original order.
    */
   private List<String> getInquiryStructures() {
      ArrayList<String> structures = new ArrayList<>();

      for(String structure : this.knownStructures) {
         if (!this.disabledLocateStructures.contains(structure)) {
            structures.add(structure);
         }
      }

      return structures;
   }

   /**
    * A per-structure cost item or count overrides the config value for that structure only.
    */
   private String getLocateCostItem(String structureId) {
      return this.structureLocateCostItems.getOrDefault(structureId, ModConfig.LOCATE_COST_ITEM.get());
   }

   private int getLocateCostCount(String structureId) {
      return this.structureLocateCostCounts.getOrDefault(structureId, ModConfig.LOCATE_COST_COUNT.get());
   }

   /**
    * An id that is null from m_135820_ or not registered gives the Items.f_42127_ stack; the count
    * is raised to at least 1.
    */
   private ItemStack getItemStack(String itemId, int count) {
      ResourceLocation id = ResourceLocation.m_135820_(itemId);
      Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
      return item == null ? new ItemStack(Items.f_42127_) : new ItemStack(item, Math.max(1, count));
   }

   /**
    * Unknown ids are shown as the raw id string rather than failing.
    */
   private Component getItemName(String itemId) {
      ResourceLocation id = ResourceLocation.m_135820_(itemId);
      Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
      return item == null ? Component.m_237113_(itemId) : item.m_41466_();
   }

   /**
    * Per-structure cost settings override the NPC-wide trade cost.
    */
   private String getTradeCostItem(String structureId) {
      return this.structureTradeCostItems.getOrDefault(structureId, this.tradeCostItem);
   }

   private int getTradeCostCount(String structureId) {
      return this.structureTradeCostCounts.getOrDefault(structureId, this.tradeCostCount);
   }

   /**
    * Gives the same result item id for every structure.
    */
   private String getTradeResultItem(String structureId) {
      return "mynpc:teleport_scroll";
   }

   private String getPreviewTradeStructure() {
      List<String> structures = this.tradeStructures == null ? this.knownStructures : this.tradeStructures;
      return structures.isEmpty() ? "" : structures.get(0);
   }

   /**
    * Draws the before-text and cost row for the selected trade entry; it draws nothing until a row
    * is selected.
    */
   private void renderSelectedTradeCost(GuiGraphics guiGraphics, int x, int y, int width, int bottom) {
      List<TradeButtonEntry> entries = this.getTradeEntries();
      if (!entries.isEmpty() && this.selectedTradeIndex >= 0) {
         // A stale index past the end falls back to the first entry, as in addTradeButtons.
         int index = this.selectedTradeIndex >= entries.size() ? 0 : this.selectedTradeIndex;
         TradeButtonEntry entry = entries.get(index);
         ItemStack cost;
         if (entry.offer() == null) {
            cost = this.getItemStack(this.getTradeCostItem(entry.structureId()), this.getTradeCostCount(entry.structureId()));
            Component resultName = Component.m_237115_("gui.mynpc.offer.teleport_scroll");
            // Structure trades are described with the teleport scroll name passed as {item}, and
            // their cost comes from the per-structure or NPC-wide values.
            this.drawWrappedText(guiGraphics, this.getStructureTradeBeforeText(entry.structureId(), resultName), x, y, width, -1, this.getMaxLines(y, bottom - 28));
         } else {
            cost = this.getItemStack(entry.offer().costItem, entry.offer().costCount);
            this.drawWrappedText(guiGraphics, this.getCustomBeforeText(entry.offer()), x, y, width, -1, this.getMaxLines(y, bottom - 28));
         }

         this.renderCostLine(guiGraphics, x, bottom - 24, cost);
      }
   }

   /**
    * A blank or missing beforeText falls back to a default message naming the result item.
    */
   private Component getCustomBeforeText(NPCTradeOffer offer) {
      if (offer.beforeText == null || offer.beforeText.isBlank()) {
         return Component.m_237110_("gui.mynpc.trade.custom.default_before", this.getItemName(offer.resultItem));
      } else {
         return Component.m_264568_(offer.beforeText, offer.beforeText);
      }
   }

   private Component getCustomAfterText(NPCTradeOffer offer) {
      if (offer.afterText == null || offer.afterText.isBlank()) {
         return Component.m_237115_("gui.mynpc.trade.custom.default_after");
      } else {
         return Component.m_264568_(offer.afterText, offer.afterText);
      }
   }

   /**
    * A non-blank custom text has {structure} and {item} replaced in its resolved string; otherwise
    * a default message names the structure.
    */
   private Component getStructureTradeBeforeText(String structureId, Component resultName) {
      String custom = this.structureTradeBeforeTexts.getOrDefault(structureId, "");
      if (custom != null && !custom.isBlank()) {
         String text = Component.m_264568_(custom, custom).getString();
         return Component.m_237113_(
            text.replace("{structure}", this.getStructureName(structureId).getString()).replace("{item}", resultName.getString())
         );
      } else {
         return Component.m_237110_("gui.mynpc.trade.structure.default_before", this.getStructureName(structureId));
      }
   }

   /**
    * Like the before-text, but only {structure} is replaced; the result is sent with the trade
    * packet.
    */
   private Component getStructureTradeAfterText(String structureId) {
      String custom = this.structureTradeAfterTexts.getOrDefault(structureId, "");
      if (custom != null && !custom.isBlank()) {
         String text = Component.m_264568_(custom, custom).getString();
         return Component.m_237113_(text.replace("{structure}", this.getStructureName(structureId).getString()));
      } else {
         return Component.m_237110_("gui.mynpc.trade.structure.default_after", this.getStructureName(structureId));
      }
   }

   /**
    * The frame is drawn only on the two list pages, with light top and left edges and dark bottom
    * and right edges.
    */
   private void renderListFrame(GuiGraphics guiGraphics) {
      if (this.currentPage == Page.INQUIRY || this.currentPage == Page.TRADE) {
         int x = this.getListFrameX();
         int y = this.getListFrameY();
         int w = this.getListFrameWidth();
         int h = this.getListFrameHeight();
         guiGraphics.m_280509_(x, y, x + w, y + 1, 0xFFE8D7A3);
         guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, 0xFF5D4A2E);
         guiGraphics.m_280509_(x, y, x + 1, y + h, 0xFFE8D7A3);
         guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, 0xFF5D4A2E);
      }
   }

   /**
    * The bar sits in the frame's right padding and appears only when the list overflows.
    */
   private void renderListScrollBar(GuiGraphics guiGraphics) {
      int maxScroll = this.currentPage == Page.INQUIRY ? this.getInquiryMaxScroll() : (this.currentPage == Page.TRADE ? this.getTradeMaxScroll() : 0);
      if (maxScroll > 0) {
         int scroll = this.currentPage == Page.INQUIRY ? this.inquiryScroll : this.tradeScroll;
         this.drawScrollBar(guiGraphics, this.getListFrameX() + this.getListFrameWidth() - 5, this.getListY(), 3, this.getListBottom() - this.getListY(), scroll, maxScroll);
      }
   }

   /**
    * Drawn only when the text overflows, and never on the main page.
    */
   private void renderTextScrollBar(GuiGraphics guiGraphics) {
      int maxScroll = this.getTextMaxScroll();
      if (maxScroll > 0 && this.isInScrollableTextPage()) {
         this.drawScrollBar(guiGraphics, this.getTextX() + this.getTextWidth() - 4, this.getTextY(), 3, this.getTextBottom() - this.getTextY(), this.textScroll, maxScroll);
      }
   }

   private boolean isInScrollableTextPage() {
      return this.currentPage == Page.INQUIRY || this.currentPage == Page.CHAT || this.currentPage == Page.TRADE || this.currentPage == Page.RESULT;
   }

   /**
    * List rows are recognised by position and width alone: x equal to getListX and width equal to
    * getListWidth, which the Back button does not match.
    */
   private boolean isListWidget(IconButton button) {
      if (this.currentPage != Page.INQUIRY && this.currentPage != Page.TRADE) {
         return false;
      } else {
         return button.m_252754_() == this.getListX() && button.m_5711_() == this.getListWidth();
      }
   }

   /**
    * Thumb height shrinks as maxScroll grows, with a 12 px minimum. Example: h=100 and
    * maxScroll=46 give 10000/1204 = 8, so 12; the thumb then moves over the remaining 88 px in
    * proportion to scroll.
    */
   private void drawScrollBar(GuiGraphics guiGraphics, int x, int y, int w, int h, int scroll, int maxScroll) {
      guiGraphics.m_280509_(x, y, x + w, y + h, 0x44FFFFFF);
      int thumbH = Math.max(12, h * h / Math.max(h + maxScroll * 24, 1));
      int thumbY = y + (h - thumbH) * scroll / Math.max(maxScroll, 1);
      guiGraphics.m_280509_(x, thumbY, x + w, thumbY + thumbH, -1);
   }

   /**
    * Skipped when the cost stack reports m_41619_, so free costs draw no row; the label is lowered
    * 7 px to line up with the 22 px slot placed 10 px after it.
    */
   private void renderCostLine(GuiGraphics guiGraphics, int x, int y, ItemStack cost) {
      if (!cost.m_41619_()) {
         Component label = Component.m_237115_("gui.mynpc.cost.requires");
         guiGraphics.m_280614_(this.f_96547_, label, x, y + 7, 0xFFEFEFEF, false);
         this.renderTradeSlot(guiGraphics, x + this.f_96547_.m_92852_(label) + 10, y, cost);
      }
   }

   /**
    * Lays out cost slot, arrow and result slot 48 px apart, with the label starting 76 px from x.
    */
   private void renderOfferLine(GuiGraphics guiGraphics, int x, int y, ItemStack cost, ItemStack result, Component label) {
      int slotY = y + 8;
      this.renderTradeSlot(guiGraphics, x, slotY, cost);
      guiGraphics.m_280056_(this.f_96547_, ">", x + 30, slotY + 6, 0xFFE8D7A3, false);
      this.renderTradeSlot(guiGraphics, x + 48, slotY, result);
      guiGraphics.m_280614_(this.f_96547_, label, x + 76, slotY + 6, -1, false);
   }

   /**
    * 22 px slot built from three nested rectangles, with the item and its overlay inset 3 px.
    */
   private void renderTradeSlot(GuiGraphics guiGraphics, int x, int y, ItemStack stack) {
      guiGraphics.m_280509_(x, y, x + 22, y + 22, 0xFF1D1710);
      guiGraphics.m_280509_(x + 1, y + 1, x + 21, y + 21, 0xFF6E5A35);
      guiGraphics.m_280509_(x + 2, y + 2, x + 20, y + 20, 0xFF2D2115);
      if (!stack.m_41619_()) {
         guiGraphics.m_280480_(stack, x + 3, y + 3);
         guiGraphics.m_280370_(this.f_96547_, stack, x + 3, y + 3);
      }
   }

   /**
    * Draws the live entity, clipped to the model column, with its look direction following the
    * mouse.
    */
   private void renderNPCModel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
      if (Minecraft.m_91087_().f_91073_ != null) {
         Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(this.entityId);
         if (entity instanceof LivingEntity livingEntity) {
            int panelX = this.getPanelX();
            int panelY = this.getPanelY();
            int modelColumn = this.getModelColumnWidth();
            // anchor at the center of the model column, feet near the bottom
            int modelX = panelX + modelColumn / 2;
            // Anchored 6 px below the panel bottom, so the clip rectangle below cuts off the
            // lowest part of the model.
            int modelY = panelY + this.getPanelHeight() + 6;
            guiGraphics.m_280588_(panelX + 10, panelY + 6, panelX + modelColumn - 6, panelY + this.getPanelHeight() - 10);
            InventoryScreen.m_274545_(
               guiGraphics,
               modelX,
               modelY,
               this.getModelScale(),
               modelX - mouseX,
               modelY - 75 - mouseY,
               livingEntity
            );
            guiGraphics.m_280618_();
         }
      }
   }

   /**
    * Takes 90% of f_96543_ clamped to 280..620, but never more than f_96543_ - 24 and never less
    * than 180. Example: f_96543_=400 gives 360.
    */
   private int getPanelWidth() {
      int available = Math.max(180, this.f_96543_ - 24);
      return Math.min(available, Math.max(Math.min(280, available), Math.min(620, this.f_96543_ * 9 / 10)));
   }

   private int getPanelX() {
      return (this.f_96543_ - this.getPanelWidth()) / 2;
   }

   private int getPanelY() {
      // Bottom-anchored with an 18 px margin.
      return this.f_96544_ - this.getPanelHeight() - 18;
   }

   private int getPanelHeight() {
      // A third of f_96544_ within 126..172. Example: 300 gives 100, raised to 126.
      return Math.max(126, Math.min(172, this.f_96544_ / 3));
   }

   private int getModelColumnWidth() {
      // A quarter of the panel within 96..132; a 360 px panel gives 96.
      return Math.max(96, Math.min(132, this.getPanelWidth() / 4));
   }

   /**
    * A third of the panel within 104..144; a 360 px panel gives 120.
    */
   private int getButtonWidth() {
      return Math.max(104, Math.min(144, this.getPanelWidth() / 3));
   }

   private int getModelScale() {
      // A third of the panel height within 34..54; a 126 px panel gives 42.
      return Math.max(34, Math.min(54, this.getPanelHeight() / 3));
   }

   public void m_7379_() {
      this.sendClosePacket();
      super.m_7379_();
   }

   public void m_7861_() {
      this.sendClosePacket();
      super.m_7861_();
   }

   /**
    * Guarded by closePacketSent so the server gets the close packet once, even when both m_7379_
    * and m_7861_ run.
    */
   private void sendClosePacket() {
      if (!this.closePacketSent) {
         this.closePacketSent = true;
         NetworkHandler.INSTANCE.sendToServer(new CloseNPCGuiPacket(this.entityId));
      }
   }

   public boolean m_7043_() {
      return false;
   }

   /**
    * Removes one character at a time until text plus "..." fits; if nothing fits, only "..." is
    * returned.
    */
   private String fitButtonText(String text, int maxWidth) {
      if (this.f_96547_.m_92895_(text) <= maxWidth) {
         return text;
      } else {
         String ellipsis = "...";
         int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);

         String fitted;
         for(fitted = text; !fitted.isEmpty() && this.f_96547_.m_92895_(fitted) + ellipsisWidth > maxWidth; fitted = fitted.substring(0, fitted.length() - 1)) {
         }

         return fitted + ellipsis;
      }
   }

   /**
    * RESULT has no list of its own; its Back button follows resultReturnPage.
    */
   public enum Page {
      MAIN,
      INQUIRY,
      CHAT,
      TRADE,
      RESULT
   }

   /**
    * Flat button with an optional item icon, drawn with the screen's font and clipped to the list
    * band when isListWidget matches it.
    */
   private class IconButton extends AbstractButton {
      private final ItemStack icon;
      private final Runnable action;

      IconButton(int x, int y, int width, int height, Component message, ItemStack icon, Runnable action) {
         super(x, y, width, height, message);
         this.icon = icon;
         this.action = action;
      }

      public void m_5691_() {
         this.action.run();
      }

      /**
       * List rows that are scrolled out of view stay in the widget list, so clicks outside the
       * visible band are rejected here.
       */
      public boolean m_6375_(double mouseX, double mouseY, int button) {
         if (NPCScreen.this.isListWidget(this) && !NPCScreen.this.isInListArea(mouseX, mouseY)) {
            return false;
         } else {
            return super.m_6375_(mouseX, mouseY, button);
         }
      }

      protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
         boolean clipped = NPCScreen.this.isListWidget(this);
         if (clipped) {
            // Clips row drawing to the visible list band, so partly scrolled rows are cut off at
            // its edges.
            guiGraphics.m_280588_(NPCScreen.this.getListX(), NPCScreen.this.getListY(), NPCScreen.this.getListX() + NPCScreen.this.getListWidth(), NPCScreen.this.getListBottom());
         }

         int left = this.m_252754_();
         int top = this.m_252907_();
         int right = left + this.m_5711_();
         int bottom = top + this.m_93694_();
         // Colors depend on f_93623_ and on m_198029_; inactive buttons always get the grey set.
         int background = this.f_93623_ ? (this.m_198029_() ? 0xFFE0C77F : 0xFFC19A52) : 0xFF4A4338;
         int inner = this.f_93623_ ? (this.m_198029_() ? 0xFF5F4728 : 0xFF332514) : 0xFF25201B;
         int textColor = this.f_93623_ ? -1 : 0xFF8A8173;
         guiGraphics.m_280509_(left, top, right, bottom, background);
         guiGraphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, inner);
         int textX = left + 7;
         int textWidth = this.m_5711_() - 12;
         // A non-empty icon gets a 20 px box on the left, and the label then shifts to left+27
         // with 30 px less width.
         if (!this.icon.m_41619_()) {
            guiGraphics.m_280509_(left + 2, top + 2, left + 22, bottom - 2, 0x88201008);
            guiGraphics.m_280480_(this.icon, left + 4, top + 2);
            guiGraphics.m_280370_(NPCScreen.this.f_96547_, this.icon, left + 4, top + 2);
            textX = left + 27;
            textWidth = this.m_5711_() - 30;
         }

         String text = NPCScreen.this.fitButtonText(this.m_6035_().getString(), textWidth);
         // Label is centred vertically: (22-8)/2 = 7 px for 22 px buttons, 5 px for 19 px rows.
         guiGraphics.m_280056_(NPCScreen.this.f_96547_, text, textX, top + (this.m_93694_() - 8) / 2, textColor, false);
         if (clipped) {
            guiGraphics.m_280618_();
         }
      }

      protected void m_168797_(NarrationElementOutput narration) {
         this.m_168802_(narration);
      }
   }

   /**
    * One trade row: offer is null for structure trades, and structureId is "" for custom offers.
    */
   private record TradeButtonEntry(String structureId, NPCTradeOffer offer) {
   }
}
