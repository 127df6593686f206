// Stand-in for Minecraft: narration target (narration is not done here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
