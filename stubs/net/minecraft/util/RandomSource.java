// Stand-in for Minecraft: a random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create (random seed) */
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    /** create (given seed) */
    static RandomSource m_216335_(long seed) {
        // Wraps java.util.Random and offers only these draws; Minecraft's random source also has
        // setSeed and fork, which this stub lacks.
        Random random = new Random(seed);
        return new RandomSource() {
            public int m_188502_() { return random.nextInt(); }
            public int m_188503_(int bound) {
                if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
                return random.nextInt(bound);
            }
            public long m_188505_() { return random.nextLong(); }
            public boolean m_188499_() { return random.nextBoolean(); }
            public float m_188501_() { return random.nextFloat(); }
            public double m_188500_() { return random.nextDouble(); }
            public double m_188583_() { return random.nextGaussian(); }
        };
    }

    /** nextInt() */
    int m_188502_();
    /** nextInt(bound): 0 (inclusive) to bound (exclusive) */
    int m_188503_(int bound);
    /** nextLong */
    long m_188505_();
    /** nextBoolean */
    boolean m_188499_();
    /** nextFloat */
    float m_188501_();
    /** nextDouble */
    double m_188500_();
    /** nextGaussian */
    double m_188583_();

    /** nextIntBetweenInclusive */
    default int m_216332_(int min, int max) { return min + m_188503_(max - min + 1); }
}
