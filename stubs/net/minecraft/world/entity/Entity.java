// Stand-in for Minecraft: the base of every entity (id, type, level, position, rotation, names, save/load).
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    /** tickCount */
    public int f_19797_;
    /** fallDistance */
    public float f_19789_;
    /** entityData */
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() { }
    /** addAdditionalSaveData */
    public void m_7380_(CompoundTag tag) { }
    /** readAdditionalSaveData */
    public void m_7378_(CompoundTag tag) { }

    /** saveWithoutId: position, rotation, names, Forge data, then the additional data */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load: reads what saveWithoutId writes; missing keys leave the value as it is */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("PosX")) m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        if (tag.m_128441_("Yaw")) { yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch"); }
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("CustomNameVisible")) customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    /** Forge: data kept with the entity */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** level */
    public Level m_9236_() { return level; }
    /** setLevel */
    protected void m_284535_(Level level) { this.level = level; }
    /** getServer */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel s ? s.m_7654_() : null; }
    /** getId */
    public int m_19879_() { return id; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** getRandom */
    public RandomSource m_217043_() { return level.m_213780_(); }

    /** getX, getY, getZ, getEyeY */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + type.m_20679_() * 0.85D; }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    /** getYRot, setYRot, getXRot, setXRot */
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** setYHeadRot (living entities keep it) */
    public void m_5616_(float yHeadRot) { }
    /** setDeltaMovement: nothing moves by velocity here */
    public void m_20256_(Vec3 v) { }

    /** getBoundingBox: from the type's width and height */
    public AABB m_20191_() {
        double w = type.m_20678_() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + type.m_20679_(), z + w);
    }
    /** distanceToSqr */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** getVehicle: nothing is ridden here */
    public Entity m_20202_() { return null; }

    /** tick */
    public void m_8119_() { f_19797_++; }
    /** discard */
    public void m_146870_() { removed = true; }
    /** isRemoved */
    public boolean m_213877_() { return removed; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    /** hurt */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** interact: a player right-clicks this entity */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }

    /** getName: the custom name, else the type's name */
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    /** setCustomName */
    public void m_6593_(Component name) { customName = name; }
    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { customNameVisible = visible; }
}
