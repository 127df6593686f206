// Stand-in for Minecraft: a chat text with appended siblings and formatting codes.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? new Object[0] : args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }

    /** withStyle (several) */
    public MutableComponent m_130944_(ChatFormatting... format) { formats.addAll(List.of(format)); return this; }

    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /** append a literal */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /** plumbing: the formatting codes applied to this text */
    public List<ChatFormatting> getFormats() { return formats; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.m_128107_().getOrDefault(key, fallback != null ? fallback : key)));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** Fills %s (in order), %n$s (by position) and %% in a translated pattern. */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            if (pattern.charAt(i + 1) == '%') { out.append('%'); i++; continue; }
            if (pattern.charAt(i + 1) == 's') { out.append(arg(next++)); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && pattern.startsWith("$s", j)) {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    private String arg(int index) {
        // An argument index outside the arguments gives an empty string in this stub. In Minecraft
        // it is a format error.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() { return getString(); }
}
