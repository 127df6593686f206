/*
 * Drives the client side of structure guiding. Two key mappings, registered on the mod bus by the
 * nested class, each send a request packet to the server and open the matching screen. Each client
 * tick reads the active target from ClientGuideData. Once the player is within the configured
 * horizontal distance, the target is marked visited locally and on the server, then cleared. While
 * a target is active, the overlay draws a turning arrow and optional name and distance lines.
 */
package com.mivinor.mynpc.client;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.client.guide.ClientGuideData;
import com.mivinor.mynpc.client.guide.GuideTarget;
import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.gui.NPCManagerScreen;
import com.mivinor.mynpc.gui.StructureGuideScreen;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.MarkGuideVisitedPacket;
import com.mivinor.mynpc.network.packet.RequestGuideTargetsPacket;
import com.mivinor.mynpc.network.packet.RequestNPCListPacket;
import com.mivinor.mynpc.util.StructureNameHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = MyNPC.MOD_ID, value = Dist.CLIENT)
public class ClientGuideEvents {
    public static final KeyMapping OPEN_GUIDE = new KeyMapping("key.mynpc.open_guide", GLFW.GLFW_KEY_G, "key.categories.mynpc");
    public static final KeyMapping OPEN_EDITOR = new KeyMapping("key.mynpc.open_editor", GLFW.GLFW_KEY_H, "key.categories.mynpc");

    private ClientGuideEvents() {}

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();

        // Loops while the mapping reports true, so each queued press sends its request before
        // opening the screen.
        while (OPEN_GUIDE.m_90859_()) {
            NetworkHandler.INSTANCE.sendToServer(new RequestGuideTargetsPacket());
            minecraft.m_91152_(new StructureGuideScreen());
        }

        while (OPEN_EDITOR.m_90859_()) {
            NetworkHandler.INSTANCE.sendToServer(new RequestNPCListPacket());
            minecraft.m_91152_(new NPCManagerScreen());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Running only in the END phase makes the arrival check happen once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;

        GuideTarget target = ClientGuideData.getActiveTarget();
        if (target == null) return;

        BlockPos pos = target.pos();
        int arrivalDistance = ModConfig.GUIDE_ARRIVAL_DISTANCE.get();
        // The distance is rounded first, so 5.4 blocks already counts as arrived for an arrival
        // distance of 5.
        if (getHorizontalDistance(minecraft.f_91074_, pos) <= arrivalDistance) {
            ClientGuideData.markVisited(target);
            NetworkHandler.INSTANCE.sendToServer(new MarkGuideVisitedPacket(target.structureId()));
            ClientGuideData.clearActiveTarget();
            minecraft.f_91074_.m_5661_(Component.m_237115_("guide.mynpc.arrived"), true);
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;

        GuideTarget target = ClientGuideData.getActiveTarget();
        if (target == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int configuredX = (Integer) ModConfig.GUIDE_ARROW_X.get();
        // A non-negative GUIDE_ARROW_X is used as is. A negative one centers the arrow: with
        // m_85445_ at 400 and an offset of 10, centerX is 210.
        int centerX = configuredX >= 0
                ? configuredX
                : minecraft.m_91268_().m_85445_() / 2 + (Integer) ModConfig.GUIDE_ARROW_X_OFFSET.get();
        int y = (Integer) ModConfig.GUIDE_ARROW_Y.get();
        float angle = getArrowAngle(minecraft.f_91074_, target.pos());

        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(centerX, y, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));
        // Only this draw sits between the pose calls that take centerX, y and the angle, so only
        // the arrow turns.
        guiGraphics.m_280653_(minecraft.f_91062_, Component.m_237115_("guide.mynpc.arrow"), 0, -8, 0xFFFFD66B);
        poseStack.m_85849_();

        // Text starts 14 below y, and each shown line moves the next one down by 12.
        int textY = y + 14;
        if ((Boolean) ModConfig.GUIDE_SHOW_TRACKING_NAME.get()) {
            guiGraphics.m_280653_(minecraft.f_91062_, Component.m_237110_("guide.mynpc.tracking", getStructureName(target.structureId())), centerX, textY, 0xFFFFD66B);
            textY += 12;
        }
        if ((Boolean) ModConfig.GUIDE_SHOW_DISTANCE.get()) {
            guiGraphics.m_280653_(minecraft.f_91062_, Component.m_237110_("guide.mynpc.distance", getHorizontalDistance(minecraft.f_91074_, target.pos())), centerX, textY, 0xFFFFD66B);
        }
    }

    /**
     * Result in degrees before subtracting m_146908_: atan2(dz, dx) minus 90 gives 0 for a target
     * along +z and -90 for one along +x.
     */
    private static float getArrowAngle(net.minecraft.world.entity.player.Player player, BlockPos target) {
        double dx = target.m_123341_() + 0.5D - player.m_20185_();
        double dz = target.m_123343_() + 0.5D - player.m_20189_();
        double targetYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0D;
        return (float) (targetYaw - player.m_146908_());
    }

    /**
     * Measures to the block's center and ignores height: player at x 0.5, z 0.5 and block (3, y,
     * 4) gives dx 3, dz 4, so 5.
     */
    private static int getHorizontalDistance(net.minecraft.world.entity.player.Player player, BlockPos target) {
        double dx = target.m_123341_() + 0.5D - player.m_20185_();
        double dz = target.m_123343_() + 0.5D - player.m_20189_();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    private static Component getStructureName(String structureId) {
        return Component.m_264568_(StructureNameHelper.translationKey(structureId), StructureNameHelper.fallbackName(structureId));
    }

    @Mod.EventBusSubscriber(modid = MyNPC.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {
        /**
         * Key mappings are registered on the mod bus, so this separate subscriber handles it.
         */
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(OPEN_GUIDE);
            event.register(OPEN_EDITOR);
        }
    }
}
