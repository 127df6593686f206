/*
 * Carries a player's request to locate a structure type, together with the price the player
 * expects to pay. On the server it runs only when a nearby NPC asks that same price and the player
 * can pay it. The handler first checks the CustomNPCEntity instances found around the player
 * through asks, then charges the price through payLocateCost, and only then hands the request to
 * StructureLocator.locate. If either check fails, a LocateMessagePacket with the
 * not_enough_payment key goes back instead.
 */
package com.mivinor.mynpc.network.packet;

import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.structure.StructureLocator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RequestLocatePacket {
    private final String structureType;
    /**
     * Never null: the constructor turns a null cost item into an empty string.
     */
    private final String costItem;
    private final int costCount;

    public RequestLocatePacket(String structureType) {
        // Takes the price from ModConfig, the same values asks falls back to when an NPC has no
        // definition or no entry for the structure.
        this(structureType, ModConfig.LOCATE_COST_ITEM.get(), ModConfig.LOCATE_COST_COUNT.get());
    }

    public RequestLocatePacket(String structureType, String costItem, int costCount) {
        this.structureType = structureType;
        this.costItem = costItem == null ? "" : costItem;
        this.costCount = costCount;
    }

    public static void encode(RequestLocatePacket packet, FriendlyByteBuf buf) {
        // Written as structure type, cost item, cost count; decode reads them back in exactly this
        // order.
        buf.m_130070_(packet.structureType);
        buf.m_130070_(packet.costItem);
        buf.writeInt(packet.costCount);
    }

    public static RequestLocatePacket decode(FriendlyByteBuf buf) {
        return new RequestLocatePacket(buf.m_130277_(), buf.m_130277_(), buf.readInt());
    }

    public static void handle(RequestLocatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before queuing; the null check and all world and inventory access
        // happen inside the queued work.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Only the price that an NPC within reach asks is taken.
            if (player.m_9236_().m_6443_(CustomNPCEntity.class, player.m_20191_().m_82400_(8.0D), npc -> asks(NPCRegistry.get(npc.getNpcId()), packet)).isEmpty()
                    || !payLocateCost(player, packet.costItem, packet.costCount)) {
                // A price no nearby NPC asks and a failed payment both end here with the same key,
                // and because of the || the payment is only tried once an NPC has matched.
                NetworkHandler.INSTANCE.sendTo(
                    new LocateMessagePacket(packet.structureType, "gui.mynpc.locate.not_enough_payment"),
                    player.f_8906_.f_9742_,
                    NetworkDirection.PLAY_TO_CLIENT);
                return;
            }
            // Reached only after the cost has been taken.
            StructureLocator.locate(player, packet.structureType);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Recomputes the NPC's price for the packet's structure: the definition's per-structure item
     * and count, else the ModConfig defaults, which are also used when def is null; both must
     * equal what the packet carries, so only a price an NPC actually asks passes.
     */
    private static boolean asks(NPCDefinition def, RequestLocatePacket packet) {
        String costItem = def == null ? ModConfig.LOCATE_COST_ITEM.get() : def.structureLocateCostItems.getOrDefault(packet.structureType, ModConfig.LOCATE_COST_ITEM.get());
        int costCount = def == null ? ModConfig.LOCATE_COST_COUNT.get() : def.structureLocateCostCounts.getOrDefault(packet.structureType, ModConfig.LOCATE_COST_COUNT.get());
        return costItem.equals(packet.costItem) && costCount == packet.costCount;
    }

    private static boolean payLocateCost(ServerPlayer player, String costItem, int costCount) {
        // Clamps the count to 0..64: a cost of 100 charges 64, and 0 or a negative count costs
        // nothing.
        int count = Math.max(0, Math.min(64, costCount));
        // Players with f_35937_ set also pay nothing.
        if (count <= 0 || player.m_150110_().f_35937_) {
            return true;
        }

        // A blank item falls back to the configured cost item; a null from m_135820_ or an id
        // missing from the item registry fails the payment.
        ResourceLocation itemId = ResourceLocation.m_135820_(costItem == null || costItem.isBlank() ? ModConfig.LOCATE_COST_ITEM.get() : costItem);
        Item item = itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId) ? null : ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null) {
            return false;
        }

        // First pass only counts, so nothing is removed unless the whole price is there; e.g.
        // stacks of 3 and 5 against a count of 6 give found 8.
        int found = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) {
                continue;
            }
            found += stack.m_41613_();
        }
        if (found < count) {
            return false;
        }

        // Second pass takes from matching stacks in inventory order: with the 3 and 5 above it
        // takes 3, then 3, leaving 2 in the second stack.
        int remaining = count;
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
}
