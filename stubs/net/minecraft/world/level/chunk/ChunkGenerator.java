// Stand-in for Minecraft: the chunk generator; here it only finds structures the host placed.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    /** Nearest placed structure of the set whose start chunk is within radius chunks (chessboard) of origin. */
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin, int radius, boolean skipKnown) {
        if (structures == null) return null;
        int ocx = origin.m_123341_() >> 4, ocz = origin.m_123343_() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerLevel.PlacedStructure placed : level.getPlacedStructures()) {
            Structure value = placed.holder().m_203334_();
            if (structures.m_203614_().noneMatch(h -> h.m_203334_() == value)) continue;
            BlockPos pos = placed.pos();
            if (Math.max(Math.abs((pos.m_123341_() >> 4) - ocx), Math.abs((pos.m_123343_() >> 4) - ocz)) > radius) continue;
            double dx = pos.m_123341_() - origin.m_123341_(), dz = pos.m_123343_() - origin.m_123343_();
            double dist = dx * dx + dz * dz;
            if (dist < bestDist) {
                bestDist = dist;
                best = Pair.of(pos, placed.holder());
            }
        }
        return best;
    }
}
