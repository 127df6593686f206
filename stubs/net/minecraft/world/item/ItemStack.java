// Stand-in for Minecraft: a stack of items with a count, an optional tag and a custom name.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component hoverName;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41774_(int amount) { m_41764_(count - amount); }
    public void m_41769_(int amount) { m_41764_(count + amount); }
    public int m_41741_() { return m_41720_().m_41459_(); }

    public CompoundTag m_41783_() { return tag; }
    public boolean m_41782_() { return tag != null; }
    /**
     * Replacing the tag keeps the name set by m_41714_, so m_41786_ still returns that name. In
     * the game the custom name lives only in the tag.
     */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Custom name if set (kept as the Component, its text also stored under display.Name), else the item's name. */
    public Component m_41786_() {
        if (hoverName != null) return hoverName;
        if (tag != null && tag.m_128441_("display") && tag.m_128469_("display").m_128441_("Name")) {
            return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        }
        return m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(Component name) {
        this.hoverName = name;
        CompoundTag display = m_41784_().m_128441_("display") ? tag.m_128469_("display") : new CompoundTag();
        // Stores the name as plain text, whereas the game stores it as JSON text.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.hoverName = hoverName;
        return copy;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public String toString() { return m_41613_() + " " + m_41720_(); }
}
