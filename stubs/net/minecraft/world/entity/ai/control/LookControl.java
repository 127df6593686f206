// Stand-in for Minecraft: turns a mob's head and body toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt(entity, yMaxRotSpeed, xMaxRotAngle): at the entity's eyes */
    public void m_24960_(Entity entity, float yMax, float xMax) { m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); }

    /** setLookAt(x, y, z): turns at once */
    public void m_24946_(double x, double y, double z) {
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        if (dx * dx + dz * dz < 1.0E-8) return;
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        mob.m_146922_(yaw);
        mob.m_5616_(yaw);
        mob.f_20883_ = yaw;
        mob.m_146926_((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0D / Math.PI));
    }
}
