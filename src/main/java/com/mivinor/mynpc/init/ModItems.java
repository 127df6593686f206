package com.mivinor.mynpc.init;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.trade.TeleportScrollItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MyNPC.MOD_ID);

    /**
     * One to a stack, since each scroll carries its own target and return point.
     */
    public static final RegistryObject<Item> TELEPORT_SCROLL = ITEMS.register("teleport_scroll",
            () -> new TeleportScrollItem(new Item.Properties().m_41487_(1)));

    /**
     * One egg item serves every definition; NPCSpawnEggHelper writes the NPC id into each stack.
     */
    public static final RegistryObject<Item> VILLAGE_GUIDE_SPAWN_EGG = ITEMS.register("village_guide_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CUSTOM_NPC, 0x5B8C3A, 0xE8D8A8, new Item.Properties()));

    private ModItems() { }
}
