// Stand-in for Minecraft: straight-line navigation along the surface (the flat world has no obstacles).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private boolean moving;
    private double targetX, targetZ, speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    /** moveTo(x, y, z, speedModifier) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x; targetZ = z; speedModifier = speed; moving = true;
        return true;
    }
    /** moveTo(entity, speedModifier): toward where the entity is now */
    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }
    /** isInProgress, isDone, stop, setSpeedModifier */
    public boolean m_26572_() { return moving; }
    public boolean m_26571_() { return !moving; }
    public void m_26573_() { moving = false; }
    public void m_26517_(double speed) { speedModifier = speed; }

    /** tick: one step of MOVEMENT_SPEED * modifier blocks toward the target, facing it */
    public void m_7638_() {
        if (!moving) return;
        double dx = targetX - mob.m_20185_(), dz = targetZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = mob.m_21133_(Attributes.f_22279_) * speedModifier;
        if (dist > 1.0E-4) mob.m_146922_((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F);
        if (dist <= step) {
            moveOnSurface(mob, targetX, targetZ);
            moving = false;
        } else {
            moveOnSurface(mob, mob.m_20185_() + dx / dist * step, mob.m_20189_() + dz / dist * step);
        }
    }

    /** Puts the entity at (x, z), standing on the surface there. */
    public static void moveOnSurface(Entity entity, double x, double z) {
        BlockPos top = entity.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(x, entity.m_20186_(), z));
        entity.m_6034_(x, top.m_123342_(), z);
    }
}
