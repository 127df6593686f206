// Stand-in for Minecraft: now and then walk to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    /** getPosition: a surface spot within 10 blocks */
    protected Vec3 m_7037_() {
        // Any column within 10 blocks on x and z can be picked, and the result is never null.
        // Minecraft's random position search also bounds the height and can fail.
        int x = mob.m_20183_().m_123341_() + mob.m_217043_().m_188503_(21) - 10;
        int z = mob.m_20183_().m_123343_() + mob.m_217043_().m_188503_(21) - 10;
        return Vec3.m_82539_(mob.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, mob.m_20183_().m_123342_(), z)));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(120) != 0) return false;
        wanted = m_7037_();
        return wanted != null;
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { mob.m_21573_().m_26519_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speedModifier); }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }
}
