// Stand-in for Minecraft: an NBT number (byte, int, long, float or double by its type id).
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public byte m_7060_() { return id; }
    public NumericTag m_6426_() { return this; }
    public String m_7916_() { return value.toString(); }
    public Number getAsNumber() { return value; }
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    public int hashCode() { return value.hashCode() * 31 + id; }
    public String toString() {
        return value + switch (id) { case TAG_BYTE -> "b"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
    }
}
