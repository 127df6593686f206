// Stand-in for Minecraft: chunk generation stages (only FULL is used).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) { this.name = name; }
    public String toString() { return name; }
}
