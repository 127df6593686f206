// Stand-in for Minecraft: an item type (name from its registry id, use, tooltip).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    public Item m_5456_() { return this; }
    public int m_41459_() { return maxStackSize; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Plumbing: the registry id, or null while unregistered. */
    public ResourceLocation getId() { return ForgeRegistries.ITEMS.getKey(this); }

    /** "item.<namespace>.<path>". */
    public String m_5524_() {
        ResourceLocation id = getId();
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** The translated name; falls back to the id's path in title case when the key is missing. */
    public Component m_41466_() {
        ResourceLocation id = getId();
        String path = id == null ? "unregistered" : id.m_135815_();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // Falls back to the id's path in title case, so dark_oak_log gives Dark Oak Log. The game
        // uses a plain translatable key with no fallback.
        return Component.m_264568_(m_5524_(), name.toString());
    }

    public Component m_7626_(ItemStack stack) { return m_41466_(); }

    public String toString() {
        ResourceLocation id = getId();
        return id == null ? "unregistered_item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}
