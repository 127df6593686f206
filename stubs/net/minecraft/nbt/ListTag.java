// Stand-in for Minecraft: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte m_7060_() { return TAG_LIST; }

    /** getElementType: 0 while empty */
    public int m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.list.add(tag.m_6426_());
        return copy;
    }

    public String m_7916_() { return toString(); }

    private boolean fits(Tag tag) { return tag != null && (list.isEmpty() || tag.m_7060_() == m_7264_()); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag remove(int i) { return list.remove(i); }

    @Override public void add(int i, Tag tag) {
        if (!fits(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? "null" : tag.m_7060_()) + " to list of " + m_7264_());
        list.add(i, tag);
    }

    @Override public Tag set(int i, Tag tag) {
        // With one element, this stub lets `set` put in a tag of any type. Minecraft throws unless
        // the new tag's type matches the list's element type.
        if (tag == null || (list.size() > 1 && tag.m_7060_() != m_7264_())) throw new UnsupportedOperationException("Trying to set tag of type " + (tag == null ? "null" : tag.m_7060_()) + " in list of " + m_7264_());
        return list.set(i, tag);
    }

    /** getString: "" when out of range or not a string */
    public String m_128778_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getCompound: an empty compound when out of range or not a compound */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt */
    public int m_128775_(int i) {
        // This stub gives the int value of any numeric element. Minecraft returns 0 unless the
        // element is an int tag.
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsNumber().intValue() : 0;
    }

    @Override public String toString() { return list.toString(); }
}
