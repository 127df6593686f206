// Stand-in for Minecraft: the local difficulty at a spot (nothing here depends on it).
package net.minecraft.world;

public class DifficultyInstance {
}
