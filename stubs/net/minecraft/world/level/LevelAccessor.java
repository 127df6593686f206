// Stand-in for Minecraft: a level as seen by world code (blocks, random).
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public interface LevelAccessor extends BlockGetter {
    RandomSource m_213780_();
}
