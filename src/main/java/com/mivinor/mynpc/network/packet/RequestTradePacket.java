/*
 * Carries a trade the client asks an NPC for; on the server it checks the trade, charges the cost
 * and hands over the result, answering each outcome with a TradeResultPacket through sendResult. A
 * blank structure type means a custom trade from the NPC's list. Any other value is a structure
 * trade that sells a teleport scroll pointing at a structure found by
 * StructureLocator.findTradeResult. The handler checks in order that an NPC nearby offers these
 * terms, the structure is found, both items resolve and a scroll is not sold without a structure,
 * and only then takes payment; any earlier failure ends it before anything is taken.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.init.ModItems;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.structure.StructureLocator;
import com.mivinor.mynpc.trade.TeleportScrollItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class RequestTradePacket {
    private final String structureType;
    private final String costItem;
    private final int costCount;
    private final String resultItem;
    private final int resultCount;
    private final String successText;

    public RequestTradePacket(String structureType, String costItem, int costCount, String resultItem) {
        // Shorthand for a single result item and no custom success text, so the generic success
        // key is sent.
        this(structureType, costItem, costCount, resultItem, 1, "");
    }

    public RequestTradePacket(String structureType, String costItem, int costCount, String resultItem, int resultCount, String successText) {
        this.structureType = structureType;
        this.costItem = costItem;
        this.costCount = costCount;
        this.resultItem = resultItem;
        this.resultCount = resultCount;
        this.successText = successText == null ? "" : successText;
    }

    /**
     * Six fields in a fixed order that decode must read back identically.
     */
    public static void encode(RequestTradePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.structureType);
        buf.m_130070_(packet.costItem);
        buf.writeInt(packet.costCount);
        buf.m_130070_(packet.resultItem);
        buf.writeInt(packet.resultCount);
        buf.m_130070_(packet.successText);
    }

    public static RequestTradePacket decode(FriendlyByteBuf buf) {
        return new RequestTradePacket(buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readInt(), buf.m_130277_());
    }

    public static void handle(RequestTradePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Only a trade that an NPC within reach offers, on its terms, is made.
            if (player.m_9236_().m_6443_(CustomNPCEntity.class, player.m_20191_().m_82400_(8.0D), npc -> offers(NPCRegistry.get(npc.getNpcId()), packet)).isEmpty()) {
                // Sent when no CustomNPCEntity around the player offers exactly these terms.
                sendResult(player, packet.structureType, "gui.mynpc.trade.invalid_item");
                return;
            }
            boolean structureTrade = packet.structureType != null && !packet.structureType.isBlank();
            // The structure is looked up before any cost is taken, so a structure that is not
            // found costs the player nothing.
            StructureLocator.LocatedStructure structure = structureTrade ? StructureLocator.findTradeResult(player, packet.structureType) : null;
            if (structureTrade && structure == null) {
                sendResult(player, packet.structureType, "gui.mynpc.trade.not_found");
                return;
            }

            Item cost = getItem(packet.costItem);
            Item result = getItem(packet.resultItem);
            if (cost == null || result == null) {
                sendResult(player, packet.structureType, "gui.mynpc.trade.invalid_item");
                return;
            }
            // This guard also means structure is never null when a scroll is built below.
            if (!structureTrade && result == ModItems.TELEPORT_SCROLL.get()) {
                sendResult(player, packet.structureType, "gui.mynpc.trade.scroll_requires_structure");
                return;
            }
            // Players with f_35937_ set skip the cost entirely.
            if (!player.m_150110_().f_35937_ && !removeItems(player, cost, packet.costCount)) {
                sendResult(player, packet.structureType, "gui.mynpc.trade.not_enough_items");
                return;
            }

            ItemStack reward;
            // A scroll gets the structure's id and position; any other result is a plain stack of
            // at least one item, so a resultCount of 0 still gives 1.
            reward = result == ModItems.TELEPORT_SCROLL.get()
                ? TeleportScrollItem.create(result, structure.structureId(), structure.pos())
                : new ItemStack(result, Math.max(1, packet.resultCount));
            // When m_36054_ returns false the reward is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(reward)) {
                player.m_36176_(reward, false);
            }

            if (structureTrade) {
                StructureLocator.sendGuideTarget(player, structure.structureId(), structure.pos());
                // The reply names the located structure's id rather than the requested type; a
                // blank successText falls back to the generic success key.
                sendResult(player, structure.structureId(), packet.successText == null || packet.successText.isBlank() ? "gui.mynpc.trade.success" : packet.successText);
            } else {
                // Custom trades reply with an empty structure id.
                sendResult(player, "", packet.successText == null || packet.successText.isBlank() ? "gui.mynpc.trade.success" : packet.successText);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    // A custom trade must be one of the definition's offers; a structure trade sells the scroll at
    // the price the NPC screen shows, the guide's five emeralds when no definition exists.
    private static boolean offers(NPCDefinition def, RequestTradePacket packet) {
        // A custom trade must match one offer on all four of cost item, cost count, result item
        // and result count; with no definition it is refused.
        if (packet.structureType == null || packet.structureType.isBlank()) {
            return def != null && def.customTrades.stream().anyMatch(offer -> offer.costItem.equals(packet.costItem) && offer.costCount == packet.costCount
                    && offer.resultItem.equals(packet.resultItem) && offer.resultCount == packet.resultCount);
        }
        // A definition without a per-structure entry falls back to its general tradeCostItem and
        // tradeCostCount.
        String costItem = def == null ? "minecraft:emerald" : def.structureTradeCostItems.getOrDefault(packet.structureType, def.tradeCostItem);
        int costCount = def == null ? 5 : def.structureTradeCostCounts.getOrDefault(packet.structureType, def.tradeCostCount);
        return costItem.equals(packet.costItem) && costCount == packet.costCount && "mynpc:teleport_scroll".equals(packet.resultItem);
    }

    /**
     * Returns null for a blank id, an id m_135820_ gives back as null, or one not in the item
     * registry; the handler reports each of these as invalid_item.
     */
    private static Item getItem(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        return id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    /**
     * Charges at least one item, so an amount of 0 or less still takes 1. It counts first and
     * removes only after that, so a short inventory loses nothing; e.g. required 4 with stacks of
     * 1 and 6 takes 1, then 3.
     */
    private static boolean removeItems(ServerPlayer player, Item item, int amount) {
        int required = Math.max(1, amount);
        int found = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) {
                continue;
            }
            found += stack.m_41613_();
        }
        if (found < required) {
            return false;
        }

        int remaining = required;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) {
                continue;
            }
            int taken = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(taken);
            remaining -= taken;
            if (remaining <= 0) {
                return true;
            }
        }
        return true;
    }

    /**
     * Replies to this player only; the second argument becomes the result's structureId.
     */
    private static void sendResult(ServerPlayer player, String structureType, String resultKey) {
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
            new TradeResultPacket(structureType, resultKey));
    }
}
