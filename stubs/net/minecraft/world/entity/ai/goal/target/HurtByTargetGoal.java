// Stand-in for Minecraft: target the mob that last hurt this one.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class HurtByTargetGoal extends Goal {
    protected final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /** canUse: hurt again since the last start, by a living attacker that may be attacked */
    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (attacker == null || mob.m_21213_() == timestamp || !attacker.m_6084_()) return false;
        if (attacker instanceof Player player && player.m_150110_().f_35934_) return false;
        for (Class<?> ignored : toIgnoreDamage) if (ignored.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // The target is kept only while it lives and stays within follow range. Minecraft's target
        // goals also drop one that stays unseen or can no longer be attacked.
        LivingEntity target = mob.m_5448_();
        double range = mob.m_21133_(Attributes.f_22277_);
        return target != null && target.m_6084_() && mob.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(mob.m_21188_());
        timestamp = mob.m_21213_();
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }
}
