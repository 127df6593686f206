// Stand-in for Minecraft: a spawn egg; using it spawns its entity type in front of the player.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
    }

    protected EntityType<?> getDefaultType() { return defaultType; }

    /** The type named by EntityTag.id, else the egg's own type. */
    public EntityType<?> m_43228_(CompoundTag tag) {
        if (tag != null && tag.m_128441_("EntityTag")) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128441_("id")) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(entityTag.m_128461_("id")));
                if (type != null) return type;
            }
        }
        return getDefaultType();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Always spawns on the surface two blocks ahead of the player's facing, so yaw 0 gives z +
        // 2. In the game, this call spawns only when the player is aiming at a water source.
        double yaw = Math.toRadians(player.m_146908_());
        int x = (int) Math.floor(player.m_20185_() - Math.sin(yaw) * 2.0D);
        int z = (int) Math.floor(player.m_20189_() + Math.cos(yaw) * 2.0D);
        BlockPos pos = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
        Entity entity = m_43228_(stack.m_41783_()).m_20615_(serverLevel);
        if (entity == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        entity.m_7678_(x + 0.5D, pos.m_123342_(), z + 0.5D, serverLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(serverLevel, serverLevel.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, null);
        }
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("EntityTag")) {
            // As the game does: save the entity, merge EntityTag over it, load it back.
            CompoundTag data = entity.m_20240_(new CompoundTag());
            data.m_128391_(tag.m_128469_("EntityTag"));
            entity.m_20258_(data);
        }
        serverLevel.m_7967_(entity);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
