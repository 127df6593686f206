// Stand-in for Minecraft: a player's 36 inventory slots (0-8 the hotbar) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items */
    public final List<ItemStack> f_35974_ = Arrays.asList(new ItemStack[36]);
    /** selected */
    public int f_35977_;

    public Inventory(Player player) {
        f_35974_.replaceAll(s -> ItemStack.f_41583_);
    }

    /** getContainerSize, getItem, setItem, getSelected */
    public int m_6643_() { return f_35974_.size(); }
    public ItemStack m_8020_(int slot) { return f_35974_.get(slot); }
    public void m_6836_(int slot, ItemStack stack) { f_35974_.set(slot, stack); }
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** add: merges into stacks of the same item and tag (selected slot first), then takes free slots;
     *  true when anything was taken; what stays in the given stack did not fit */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        for (int i = -1; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack here = f_35974_.get(i < 0 ? f_35977_ : i);
            if (!here.m_41619_() && here != stack && ItemStack.m_150942_(here, stack)) {
                int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                if (moved > 0) { here.m_41769_(moved); stack.m_41774_(moved); }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                f_35974_.set(i, placed);
                stack.m_41774_(placed.m_41613_());
            }
        }
        return stack.m_41613_() < before;
    }

    /** contains: a stack of the same item and tag */
    public boolean m_36063_(ItemStack stack) {
        return f_35974_.stream().anyMatch(s -> !s.m_41619_() && ItemStack.m_150942_(s, stack));
    }
}
