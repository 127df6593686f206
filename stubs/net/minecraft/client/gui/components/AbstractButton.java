// Stand-in for Minecraft: a widget pressed by a click or Enter.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override public void m_5716_(double mx, double my) { m_5691_(); }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!isActive() || !f_93624_ || !m_93696_() || (key != 257 && key != 32 && key != 335)) return false;
        m_5691_();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws only a fill, without the message text that Minecraft's button renders on it.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, isActive() ? 0xFF6F6F6F : 0xFF2F2F2F);
    }
}
