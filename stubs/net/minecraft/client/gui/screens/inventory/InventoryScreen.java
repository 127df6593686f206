// Stand-in for Minecraft: the inventory screen, only its entity preview drawer (recorded as text).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        g.m_280056_(net.minecraft.client.Minecraft.m_91087_().f_91062_, "[entity] " + entity.m_7755_().getString(), x, y - scale, 0xFFFFFFFF, false);
    }
}
