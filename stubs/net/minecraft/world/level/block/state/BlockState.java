// Stand-in for Minecraft: a block in the world (here only its id and whether it is air).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class BlockState {
    public static final BlockState AIR = new BlockState("minecraft:air", true);
    public static final BlockState GRASS_BLOCK = new BlockState("minecraft:grass_block", false);
    public static final BlockState DIRT = new BlockState("minecraft:dirt", false);
    public static final BlockState BEDROCK = new BlockState("minecraft:bedrock", false);

    private final String id;
    private final boolean air;

    public BlockState(String id, boolean air) { this.id = id; this.air = air; }

    public boolean m_60795_() { return air; }
    /** A full solid block (isRedstoneConductor): every non-air block of the flat world. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return !air; }
    public String toString() { return "Block{" + id + "}"; }
}
