// Stand-in for Minecraft: the pose stack, a stack of translate/scale/z-rotation states.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Plumbing: one state (translation, scale, summed z rotation in degrees). */
    public static final class Pose {
        public float tx, ty, tz, sx = 1, sy = 1, sz = 1, zDegrees;
        Pose copy() {
            Pose p = new Pose();
            p.tx = tx; p.ty = ty; p.tz = tz; p.sx = sx; p.sy = sy; p.sz = sz; p.zDegrees = zDegrees;
            return p;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose()); }

    public void m_85836_() { stack.push(stack.peek().copy()); }
    public void m_85849_() { stack.pop(); }
    public void m_252880_(float x, float y, float z) {
        Pose p = stack.peek();
        p.tx += x * p.sx; p.ty += y * p.sy; p.tz += z * p.sz;
    }
    public void m_85841_(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x; p.sy *= y; p.sz *= z;
    }
    public void m_252781_(Axis.Turn turn) {
        if (turn.z() != 0) stack.peek().zDegrees += turn.degrees() * Math.signum(turn.z());
    }
    /** Plumbing: the current state. */
    public Pose last() { return stack.peek(); }
}
