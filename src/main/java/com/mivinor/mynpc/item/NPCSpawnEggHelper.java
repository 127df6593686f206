package com.mivinor.mynpc.item;

import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.init.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class NPCSpawnEggHelper {
    private NPCSpawnEggHelper() { }

    /**
     * The id goes into EntityTag, which the spawn egg applies to the NPC it spawns. The egg applies it
     * after the spawn has rolled known structures for the constructor's default id, so an empty
     * KnownStructures list goes with it and the NPC uses its own definition's. The name is a
     * custom hover name, so it stays on the stack's tag; a name with a dot is a translation key,
     * as in MyNPC.displayText, and a blank one keeps the item's own name.
     */
    public static ItemStack create(NPCDefinition definition) {
        ItemStack stack = new ItemStack(ModItems.VILLAGE_GUIDE_SPAWN_EGG.get());
        CompoundTag entityTag = new CompoundTag();
        entityTag.m_128359_("NpcId", definition.id);
        entityTag.m_128365_("KnownStructures", new ListTag());
        stack.m_41784_().m_128365_("EntityTag", entityTag);
        String name = definition.spawnEggName;
        if (name != null && !name.isBlank()) {
            stack.m_41714_(name.contains(".") ? Component.m_237115_(name) : Component.m_237113_(name));
        }
        return stack;
    }
}
