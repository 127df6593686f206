/*
 * Registers NPCRenderer for the CUSTOM_NPC entity type on the client mod bus, so every entity of
 * that type is drawn by it; get() is called when the renderer event fires.
 */
package com.mivinor.mynpc.client;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.entity.render.NPCRenderer;
import com.mivinor.mynpc.init.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MyNPC.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientHandler {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CUSTOM_NPC.get(), NPCRenderer::new);
    }
}
