/*
 * Implements a two-way teleport scroll whose state lives entirely in the stack's tag. create
 * writes a structure id and target coordinates, and the use handler runs only on the server and
 * alternates between two trips. The outgoing trip searches for a standing spot at the target
 * column, records where the player stood as a return point, sets the model data and teleports. The
 * return trip goes back to the recorded point, consumes one scroll outside creative mode and
 * clears the return flag. The tooltip reads the same keys, and every height chosen passes through
 * clampY's build-limit bounds.
 */
package com.mivinor.mynpc.trade;

import com.mivinor.mynpc.util.StructureNameHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class TeleportScrollItem extends Item {
    /**
     * Keys shared by create, the use handler and the tooltip; the use handler treats a stack as
     * valid only when TargetX is present, so create must always write it.
     */
    public static final String TAG_STRUCTURE = "Structure";
    public static final String TAG_X = "TargetX";
    public static final String TAG_Y = "TargetY";
    public static final String TAG_Z = "TargetZ";
    public static final String TAG_HAS_RETURN = "HasReturn";
    public static final String TAG_RETURN_X = "ReturnX";
    public static final String TAG_RETURN_Y = "ReturnY";
    public static final String TAG_RETURN_Z = "ReturnZ";
    /**
     * Written to CustomModelData while a return trip is pending, so the item can render
     * differently, and removed again once the player has returned.
     */
    private static final int USED_MODEL_DATA = 1;

    public TeleportScrollItem(Properties properties) {
        super(properties);
    }

    /**
     * Builds an outgoing scroll: the id is normalized first, e.g. "structure.minecraft.village"
     * becomes "minecraft:village". No return keys are written, so HasReturn reads as false and the
     * first use goes out.
     */
    public static ItemStack create(Item item, String structureId, BlockPos pos) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_STRUCTURE, StructureNameHelper.normalizeId(structureId));
        tag.m_128405_(TAG_X, pos.m_123341_());
        tag.m_128405_(TAG_Y, pos.m_123342_());
        tag.m_128405_(TAG_Z, pos.m_123343_());
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server moves the player and edits the tag; the client just reports success with
        // the stack unchanged.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag or no TargetX is rejected with a status message and left as is.
        if (tag == null || !tag.m_128441_(TAG_X)) {
            player.m_5661_(Component.m_237115_("item.mynpc.teleport_scroll.invalid"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // HasReturn picks the direction: true means an earlier use recorded a return point, so
        // this use goes back.
        boolean returning = tag.m_128471_(TAG_HAS_RETURN);
        int targetX = returning ? tag.m_128451_(TAG_RETURN_X) : tag.m_128451_(TAG_X);
        int targetY = returning ? tag.m_128451_(TAG_RETURN_Y) : tag.m_128451_(TAG_Y);
        int targetZ = returning ? tag.m_128451_(TAG_RETURN_Z) : tag.m_128451_(TAG_Z);
        // Going out, the stored TargetY is ignored and a standing height is searched at the target
        // column; going back, the recorded Y is only clamped, since the player stood there before.
        targetY = returning
                ? clampY(serverPlayer.m_284548_(), targetY)
                : prepareDestination(serverPlayer.m_284548_(), targetX, targetZ);
        // The return point is read before teleporting; read afterwards, it would record the
        // destination instead.
        if (!returning) {
            tag.m_128379_(TAG_HAS_RETURN, true);
            tag.m_128405_(TAG_RETURN_X, player.m_20183_().m_123341_());
            tag.m_128405_(TAG_RETURN_Y, player.m_20183_().m_123342_());
            tag.m_128405_(TAG_RETURN_Z, player.m_20183_().m_123343_());
            tag.m_128405_("CustomModelData", USED_MODEL_DATA);
        }
        // Adding 0.5 centres the player on the block column; yaw and pitch are kept.
        serverPlayer.m_8999_(serverPlayer.m_284548_(), targetX + 0.5D, targetY, targetZ + 0.5D, player.m_146908_(), player.m_146909_());
        // Velocity and fall distance are reset so a fall in progress does not turn into damage at
        // the destination.
        serverPlayer.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        serverPlayer.f_19789_ = 0.0F;
        // Only the return trip consumes a scroll, and not in creative; the tag edits below then
        // apply to whatever is left in the stack.
        if (returning && !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // A scroll left after the return (creative, or the rest of a stack) leads to the target again.
        if (returning) {
            tag.m_128379_(TAG_HAS_RETURN, false);
            tag.m_128473_("CustomModelData");
        }
        player.m_5661_(Component.m_237115_(returning ? "item.mynpc.teleport_scroll.returned" : "item.mynpc.teleport_scroll.used"), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Keeps y two blocks inside the build limits; with limits -64 and 320, a y of 400 becomes 318
     * and -70 becomes -62.
     */
    private static int clampY(net.minecraft.server.level.ServerLevel level, int y) {
        return Math.max(level.m_141937_() + 2, Math.min(level.m_151558_() - 2, y));
    }

    private static int findSafeTeleportY(net.minecraft.server.level.ServerLevel level, int x, int z) {
        // The heightmap ignores leaves, so the search starts at the top of terrain rather than on
        // tree canopies.
        int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return findSafeY(level, x, z, y);
    }

    // Loads the 3x3 chunks around the target so the height search sees real terrain.
    private static int prepareDestination(net.minecraft.server.level.ServerLevel level, int x, int z) {
        // Shifting by 4 gives the chunk coordinate, flooring for negatives: x = -1 lies in chunk
        // -1, x = 17 in chunk 1.
        int centerChunkX = x >> 4;
        int centerChunkZ = z >> 4;
        for (int chunkX = centerChunkX - 1; chunkX <= centerChunkX + 1; chunkX++) {
            for (int chunkZ = centerChunkZ - 1; chunkZ <= centerChunkZ + 1; chunkZ++) {
                // The true argument lets the call load or generate the chunk up to the given
                // status, so the heightmap and block reads below see real terrain.
                level.m_6522_(chunkX, chunkZ, net.minecraft.world.level.chunk.ChunkStatus.f_62326_, true);
            }
        }
        return findSafeTeleportY(level, x, z);
    }

    // Searches downward first, then upward; falls back to a height above sea level.
    private static int findSafeY(net.minecraft.server.level.ServerLevel level, int x, int z, int startY) {
        int minY = level.m_141937_() + 2;
        int maxY = level.m_151558_() - 2;
        // The heightmap value is normally the first free block above the top, so the downward scan
        // first tests one above it (below is air) and usually succeeds at startY itself.
        for (int y = clampY(level, startY + 1); y >= minY; y--) {
            if (isSafe(level, x, y, z)) {
                return y;
            }
        }
        // Reached only when no position at or below the start passes isSafe; scans upward from the
        // same start to the upper limit.
        for (int y = clampY(level, startY + 1); y <= maxY; y++) {
            if (isSafe(level, x, y, z)) {
                return y;
            }
        }
        // Last resort without a safe spot: e.g. sea level 63 and start 50 give max(51, 71) = 71,
        // then clamped.
        return clampY(level, Math.max(startY + 1, level.m_5736_() + 8));
    }

    /**
     * Feet and head must both be air, so water or plants at either spot fail; the block below must
     * pass the block-state test.
     */
    private static boolean isSafe(net.minecraft.server.level.ServerLevel level, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = feet.m_7494_();
        BlockPos below = feet.m_7495_();
        net.minecraft.world.level.block.state.BlockState belowState = level.m_8055_(below);
        return belowState.m_60804_(level, below)
                && level.m_8055_(feet).m_60795_()
                && level.m_8055_(head).m_60795_();
    }

    /**
     * Shows the localized structure name with a readable fallback, the stored target coordinates
     * (not the adjusted arrival height) and which direction the next use takes.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_STRUCTURE)) {
            tooltip.add(Component.m_237110_("item.mynpc.teleport_scroll.target",
                    Component.m_264568_(StructureNameHelper.translationKey(tag.m_128461_(TAG_STRUCTURE)), StructureNameHelper.fallbackName(tag.m_128461_(TAG_STRUCTURE)))).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("item.mynpc.teleport_scroll.coords",
                    tag.m_128451_(TAG_X), tag.m_128451_(TAG_Y), tag.m_128451_(TAG_Z)).m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_(tag.m_128471_(TAG_HAS_RETURN) ? "item.mynpc.teleport_scroll.tooltip.return" : "item.mynpc.teleport_scroll.tooltip.go").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.mynpc.teleport_scroll.empty").m_130940_(ChatFormatting.GRAY));
        }
    }
}
