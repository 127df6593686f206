// Stand-in for Minecraft: flee from the nearest entity of a type that comes within a distance.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeedModifier, sprintSpeedModifier;
    private T toAvoid;
    private double fleeX, fleeZ;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    /** canUse: an entity to avoid is within maxDist; the flee spot lies 8-15 blocks farther away from it */
    @Override
    public boolean m_8036_() {
        toAvoid = mob.m_9236_().m_6443_(avoidClass, mob.m_20191_().m_82400_(maxDist),
                e -> e != mob && e.m_6084_() && mob.m_20280_(e) <= maxDist * maxDist && mob.m_142582_(e))
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        if (toAvoid == null) return false;
        // Once a threat is found, this stub always succeeds and heads straight away from it.
        // Minecraft's goal instead gives up when no reachable spot lies farther from the threat,
        // and by default it ignores creative and spectator players.
        double dx = mob.m_20185_() - toAvoid.m_20185_(), dz = mob.m_20189_() - toAvoid.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) {
            double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0D;
            dx = Math.cos(angle); dz = Math.sin(angle); len = 1.0D;
        }
        double away = 8 + mob.m_217043_().m_188503_(8);
        fleeX = mob.m_20185_() + dx / len * away;
        fleeZ = mob.m_20189_() + dz / len * away;
        return true;
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { mob.m_21573_().m_26519_(fleeX, mob.m_20186_(), fleeZ, walkSpeedModifier); }

    @Override
    public void m_8041_() { toAvoid = null; }

    @Override
    public void m_8037_() {
        mob.m_21573_().m_26517_(mob.m_20280_(toAvoid) < 49.0D ? sprintSpeedModifier : walkSpeedModifier);
    }
}
