// Stand-in for Minecraft: a server-side level accessor (used by mob spawn setup).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
