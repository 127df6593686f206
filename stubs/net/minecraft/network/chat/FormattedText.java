// Stand-in for Minecraft: text that can be laid out (here: only its plain string).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
