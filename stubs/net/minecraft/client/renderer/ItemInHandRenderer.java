// Stand-in for Minecraft: the held-item renderer handed to item layers.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
