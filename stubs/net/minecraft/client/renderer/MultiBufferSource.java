// Stand-in for Minecraft: where render calls would put their vertices (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
