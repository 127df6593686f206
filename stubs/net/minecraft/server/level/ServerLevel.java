// Stand-in for Minecraft: the server's (flat) level: chunks, placed structures, entities.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Plumbing: a structure start placed by the host. */
    public record PlacedStructure(Holder<Structure> holder, BlockPos pos) {}

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Map<Long, Map<Structure, LongSet>> references = new HashMap<>();
    private final List<PlacedStructure> placed = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }
    public RegistryAccess m_9598_() { return server.m_206579_(); }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public Iterable<Entity> m_8583_() { return getAllEntities(); }

    // ---- chunks ----
    public boolean m_7232_(int cx, int cz) { return chunks.containsKey(ChunkPos.m_45589_(cx, cz)); }

    public LevelChunk m_6325_(int cx, int cz) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(cx, cz));
        return chunk != null ? chunk : loadChunk(cx, cz);
    }

    public ChunkAccess m_6522_(int cx, int cz, ChunkStatus status, boolean create) {
        // This stub ignores the requested status and always gives a full chunk. Minecraft returns
        // the chunk at that generation status.
        return create ? m_6325_(cx, cz) : chunks.get(ChunkPos.m_45589_(cx, cz));
    }

    /** Plumbing: loads (or reloads) a chunk and posts ChunkEvent.Load. */
    public LevelChunk loadChunk(int cx, int cz) {
        long key = ChunkPos.m_45589_(cx, cz);
        LevelChunk chunk = chunks.computeIfAbsent(key,
                k -> new LevelChunk(new ChunkPos(cx, cz), references.computeIfAbsent(k, r -> new HashMap<>())));
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        return chunk;
    }

    // ---- structures ----
    /** Plumbing: records a start of the structure at (x, 64, z) in chunk (x >> 4, z >> 4). */
    public void placeStructure(ResourceLocation id, int x, int z) {
        Registry<Structure> registry = m_9598_().m_175515_(Registries.f_256944_);
        Holder<Structure> holder = registry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown structure: " + id));
        placed.add(new PlacedStructure(holder, new BlockPos(x, m_5736_() + 1, z)));
        long start = ChunkPos.m_45589_(x >> 4, z >> 4);
        references.computeIfAbsent(start, r -> new HashMap<>())
                .computeIfAbsent(holder.m_203334_(), s -> new LongOpenHashSet()).add(start);
    }

    public List<PlacedStructure> getPlacedStructures() { return placed; }
}
