// Stand-in for Minecraft: a chunk with its position and structure references.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class ChunkAccess {
    protected final ChunkPos pos;
    private final Map<Structure, LongSet> references;

    protected ChunkAccess(ChunkPos pos, Map<Structure, LongSet> references) {
        this.pos = pos;
        this.references = references;
    }

    public ChunkPos m_7697_() { return pos; }
    /** Structure -> packed chunk positions of the starts this chunk belongs to. */
    public Map<Structure, LongSet> m_62769_() { return references; }
}
