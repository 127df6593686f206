/*
 * Registers the mod's single creative tab, with the teleport scroll as its icon. Its contents are
 * the scroll followed by one spawn egg for each definition that NPCRegistry holds when the
 * contents are built.
 */
package com.mivinor.mynpc.init;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.item.NPCSpawnEggHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    /**
     * Entries only register once this register is added to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MyNPC.MOD_ID);

    /**
     * The scroll, then one spawn egg for each loaded definition, read when the tab is shown.
     */
    public static final RegistryObject<CreativeModeTab> MYNPC_TAB = TABS.register("mynpc", () -> CreativeModeTab.m_257815_()
            .m_257941_(Component.m_237115_("itemGroup.mynpc"))
            .m_257737_(() -> new ItemStack(ModItems.TELEPORT_SCROLL.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_(ModItems.TELEPORT_SCROLL.get());
                for (NPCDefinition definition : NPCRegistry.all()) {
                    // Each stack is the same egg item, but it carries the definition's id in its
                    // tag, so each egg spawns a different NPC.
                    output.m_246342_(NPCSpawnEggHelper.create(definition));
                }
            })
            .m_257652_());

    private ModCreativeTabs() { }
}
