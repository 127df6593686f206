// Stand-in for Minecraft: an NBT compound (named tags, kept in insertion order).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so m_128431_ and toString list them in the order they were
     * put; Minecraft's compound keeps its tags in a HashMap, which has no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() { return TAG_COMPOUND; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public String m_7916_() { return toString(); }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** putString */
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }
    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag(TAG_DOUBLE, value)); }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }
    /** getCompound: an empty (detached) compound when missing */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the list when its elements have that type (or it is empty), else a new empty list */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains with a type id (99 = any number) */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.m_7060_() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** size */
    public int m_128440_() { return tags.size(); }

    /** merge: copies every entry of the other compound in, merging nested compounds */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    public int hashCode() { return tags.hashCode(); }
    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
