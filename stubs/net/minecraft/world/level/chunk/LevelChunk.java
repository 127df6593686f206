// Stand-in for Minecraft: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos, Map<Structure, LongSet> references) {
        super(pos, references);
    }
}
