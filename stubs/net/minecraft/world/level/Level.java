// Stand-in for Minecraft: a level (flat world: bedrock at -64, dirt, grass top at y=63, air above) with its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_("minecraft:overworld"));
    public static final int SURFACE_Y = 63;

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    /**
     * Always reports the server side here, even where the game would be on the client.
     */
    public boolean m_5776_() { return false; }
    public RandomSource m_213780_() { return f_46441_; }
    public int m_5736_() { return SURFACE_Y; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y > SURFACE_Y || y < m_141937_()) return BlockState.AIR;
        if (y == SURFACE_Y) return BlockState.GRASS_BLOCK;
        return y == m_141937_() ? BlockState.BEDROCK : BlockState.DIRT;
    }

    /** Height of the first free block above the surface at (x, z). */
    public int m_6924_(Heightmap.Types type, int x, int z) { return SURFACE_Y + 1; }

    /**
     * Always gives y = 64 for any x, z and heightmap type, since blocks are fixed by height here.
     */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Prints the sound id instead of playing the sound.
        System.out.println("[sound] " + sound.m_11660_());
    }

    // ---- entities ----
    public boolean m_7967_(Entity entity) {
        // A second entity with the same id replaces the first and still returns true. The game
        // rejects a duplicate UUID.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public Entity m_6815_(int id) { return entities.get(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T t = type.cast(entity);
                if (filter == null || filter.test(t)) found.add(t);
            }
        }
        return found;
    }

    /** Plumbing: takes the entity out of the level at once, as its chunk unloading does. */
    public void unload(Entity entity) {
        entity.m_146870_();
        entities.remove(entity.m_19879_());
    }

    /** Plumbing: every entity, in add order. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /** Plumbing: ticks every entity once, then drops the removed ones. */
    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        entities.values().removeIf(Entity::m_213877_);
    }
}
