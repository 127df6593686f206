// Stand-in for Minecraft: a chat text (literal or translatable), resolved through Language when read.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    /** The plain text, with translation keys resolved through the current Language. */
    String getString();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() { return FormattedCharSequence.forward(getString()); }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, null, new Object[0]); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, null, args); }

    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) { return new MutableComponent(null, key, fallback, new Object[0]); }

    static MutableComponent translatable(String key) { return m_237115_(key); }

    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    static MutableComponent translatableWithFallback(String key, String fallback) { return m_264568_(key, fallback); }
}
