// Stand-in for Minecraft: a rectangular widget with a message, active/visible flags and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x, y;
    protected int width, height;
    private Component message;
    private boolean focused;
    protected boolean f_93622_;
    public boolean f_93623_ = true, f_93624_ = true;
    /** Mapped name of f_93623_; a false written here is folded into f_93623_ by isActive(). */
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    /** Plumbing: the widget's active state under both names. */
    public boolean isActive() {
        if (!active) { f_93623_ = false; active = true; }
        // Visibility is not checked here, while Minecraft's isActive also requires the widget to
        // be visible.
        return f_93623_;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }
    public void m_93674_(int width) { this.width = width; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public boolean m_198029_() { return f_93622_ || focused; }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }

    protected boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override public boolean m_5953_(double mx, double my) { return isActive() && f_93624_ && inside(mx, my); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = inside(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // No click sound plays here; Minecraft plays the press sound before calling onClick.
        if (button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mx, double my) {}

    protected abstract void m_168797_(NarrationElementOutput narration);

    protected void m_168802_(NarrationElementOutput narration) {}
}
