// Stand-in for Minecraft: a kind of entity (factory, category, size, name).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** Plumbing: the vanilla types by path, for Bootstrap to register as minecraft:<path>. */
    public static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();
    /** PLAYER (players are not created through the type) */
    public static final EntityType<Player> f_20532_ = vanilla("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** CREEPER */
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));

    private static <T extends Entity> EntityType<T> vanilla(String path, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(path);
        VANILLA.put(path, type);
        return type;
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /** create: a new entity in that level (null for types that cannot be created so) */
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /** getWidth, getHeight */
    public float m_20678_() { return width; }
    public float m_20679_() { return height; }

    /** getDescriptionId: entity.<namespace>.<path> of the registry key */
    public String m_20675_() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? "entity." + key.m_135827_() + "." + key.m_135815_() : "entity.minecraft." + name;
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() { return m_20675_(); }

    /** The constructor a type uses to create its entities. */
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        /** createNothing */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>((type, level) -> null, category); }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /** build */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, width, height, name); }
    }
}
