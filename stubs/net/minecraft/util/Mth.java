// Stand-in for Minecraft: small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp (float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp (int) */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    /** clamp (double) */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    /** sqrt */
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    /** sin / cos */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    /**
     * Sine and cosine call Math directly, unlike Minecraft, which reads a precomputed table, so
     * results can differ slightly.
     */
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** wrapDegrees: into [-180, 180) */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
    /** lerp */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
}
