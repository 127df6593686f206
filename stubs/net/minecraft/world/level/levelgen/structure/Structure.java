// Stand-in for Minecraft: a structure type (one instance per registry id).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
