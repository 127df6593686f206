// Stand-in for Minecraft: a living entity with AI (goal selectors, straight-line navigation, move and look control).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Stands in for Minecraft's Mob with less behaviour: its AI step runs only the two selectors,
 * navigation and a strafe-only move control, with no physics, look-control tick or jump control,
 * and interacting skips leash handling.
 */
public abstract class Mob extends LivingEntity {
    /** goalSelector, targetSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final MoveControl moveControl = new MoveControl(this);
    private final PathNavigation navigation;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi, aggressive;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new PathNavigation(this, level);
        if (!level.m_5776_()) m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_).m_22268_(Attributes.f_22277_, 16.0D);
    }

    /** registerGoals */
    protected void m_8099_() { }

    /** getNavigation, getMoveControl, getLookControl */
    public PathNavigation m_21573_() { return navigation; }
    public MoveControl m_21566_() { return moveControl; }
    public LookControl m_21563_() { return lookControl; }

    /** isNoAi, setNoAi */
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** getTarget, setTarget */
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    /** setAggressive */
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    /** doHurtTarget: deals ATTACK_DAMAGE */
    public boolean m_7327_(Entity target) {
        // Deals only the ATTACK_DAMAGE attribute as damage, without the knockback, enchantment
        // bonus or fire that Minecraft's doHurtTarget adds.
        return target.m_6469_(new DamageSource("mob", this), (float) m_21133_(Attributes.f_22281_));
    }

    /** restrictTo */
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData spawnData, CompoundTag dataTag) {
        // Returns the spawn data as given, while Minecraft's version also adds a random
        // follow-range bonus and may make the mob left-handed.
        return spawnData;
    }

    /** setDropChance (nothing drops loot here) */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS;
    }

    /** aiStep: target goals, goals, navigation and move control, unless the AI is off */
    @Override
    public void m_8107_() {
        if (noAi || m_9236_().m_5776_()) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.m_7638_();
        moveControl.m_8126_();
    }
}
