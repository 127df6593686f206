// Stand-in for Minecraft: an entity with health, attributes, equipment and an attacker memory.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /** yBodyRot, yHeadRot */
    public float f_20883_, f_20885_;
    /** swinging, swingTime */
    public boolean f_20911_;
    public int f_20913_;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    /** getAttributeValue: from the type's supplier (AttributeSupplier.DEFAULTS), else the attribute's default */
    public double m_21133_(Attribute attribute) {
        // Reads the type's base value on every call; there is no per-entity attribute instance, so
        // modifiers never apply, unlike Minecraft.
        AttributeSupplier supplier = AttributeSupplier.DEFAULTS.get(m_6095_());
        return supplier != null ? supplier.m_22245_(attribute) : attribute.m_22082_();
    }

    /** getHealth, setHealth, getMaxHealth */
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    /** hurt: takes health, remembers a living attacker, plays the hurt sound; dies at 0 */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || !m_6084_()) return false;
        // The full amount is taken on every call; no armor, effects or invulnerability ticks
        // reduce or block it as in Minecraft.
        m_21153_(health - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        SoundEvent sound = m_7975_(source);
        if (sound != null) m_9236_().m_5594_(null, m_20183_(), sound, m_5720_(), 1.0F, 1.0F);
        // Death only discards the entity, with no death animation or drops as Minecraft has.
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    /** die */
    public void m_6667_(DamageSource source) { m_146870_(); }
    /** getHurtSound */
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    /** getSoundSource */
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    /** setLastHurtByMob, getLastHurtByMob, getLastHurtByMobTimestamp */
    public void m_6703_(LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTimestamp = f_19797_; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    /** getItemBySlot, setItemSlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** getItemInHand, setItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) { f_20911_ = true; f_20913_ = 0; }

    @Override
    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }

    /** hasLineOfSight: the flat world has nothing in the way */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20911_ && ++f_20913_ >= 6) { f_20911_ = false; f_20913_ = 0; }
        if (!m_213877_()) m_8107_();
    }

    /** aiStep */
    public void m_8107_() { }

    @Override
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128350_("Health", health); }

    @Override
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
}
