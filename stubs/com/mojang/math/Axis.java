// Stand-in for Minecraft: a rotation axis that makes rotations by degrees.
package com.mojang.math;

public interface Axis {
    Axis f_252403_ = d -> new Turn(0, 0, 1, d);

    Turn m_252977_(float degrees);

    /** A rotation of some degrees around the axis (x, y, z); stands in for a quaternion. */
    record Turn(float x, float y, float z, float degrees) {}
}
