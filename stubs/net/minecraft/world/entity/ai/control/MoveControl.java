// Stand-in for Minecraft: moves a mob directly (strafing relative to where it faces).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class MoveControl {
    protected final Mob mob;
    private float forward, sideways;
    private boolean strafing;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** strafe(forward, sideways): applied on this tick's move control step */
    public void m_24988_(float forward, float sideways) { this.forward = forward; this.sideways = sideways; strafing = true; }

    /** tick */
    public void m_8126_() {
        if (!strafing) return;
        strafing = false;
        double len = Math.max(1.0D, Math.sqrt(forward * forward + sideways * sideways));
        double speed = mob.m_21133_(Attributes.f_22279_) / len;
        double f = forward * speed, s = sideways * speed;
        double yaw = Math.toRadians(mob.m_146908_()), sin = Math.sin(yaw), cos = Math.cos(yaw);
        PathNavigation.moveOnSurface(mob, mob.m_20185_() + s * cos - f * sin, mob.m_20189_() + f * cos + s * sin);
    }
}
