// Stand-in for Minecraft: an NBT string.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(value);
    }

    public byte m_7060_() { return TAG_STRING; }
    public StringTag m_6426_() { return this; }
    public String m_7916_() { return value; }
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    public int hashCode() { return value.hashCode(); }
    /**
     * This stub always uses double quotes. Minecraft switches to single quotes when the first
     * quote in the text is a double quote.
     */
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
