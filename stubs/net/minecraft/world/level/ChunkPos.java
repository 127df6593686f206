// Stand-in for Minecraft: a chunk's x/z coordinates (16x16 block columns).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { this.f_45578_ = x; this.f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }
    public int m_151390_() { return (f_45578_ << 4) + 8; }
    public int m_151393_() { return (f_45579_ << 4) + 8; }

    public boolean equals(Object o) { return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_; }
    /**
     * The game mixes x and z with its own formula, so these hashes differ from the game's.
     */
    public int hashCode() { return Long.hashCode(m_45588_()); }
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
