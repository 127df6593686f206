// Stand-in for Minecraft: a screen holding widgets, routing mouse and key input to them and drawing them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Fills the whole screen with one flat translucent color, while the real screen draws a gradient
 * over the world, or a textured background when no world is loaded.
 */
public abstract class Screen implements Renderable {
    protected final Component f_96539_, title;
    public Minecraft f_96541_;
    public int f_96543_, width, f_96544_, height;
    protected Font f_96547_, font;
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = this.title = title; }

    public Component m_96636_() { return f_96539_; }

    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = font = minecraft.f_91062_;
        f_96543_ = this.width = width;
        f_96544_ = this.height = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    protected void m_7856_() { init(); }
    protected void init() {}

    public <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }
    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { return m_142416_(widget); }
    public <T extends Renderable> T m_169394_(T renderable) { f_169369_.add(renderable); return renderable; }
    public <T extends GuiEventListener> T m_7787_(T listener) { children.add(listener); return listener; }

    public void m_169413_() { f_169369_.clear(); children.clear(); }
    public void clearWidgets() { m_169413_(); }

    public List<? extends GuiEventListener> m_6702_() {
        for (GuiEventListener l : children) if (l instanceof AbstractWidget w) w.isActive();
        return children;
    }

    public GuiEventListener m_7222_() { return focused; }
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { render(g, mouseX, mouseY, partialTick); }
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(f_169369_)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }
    public void renderBackground(GuiGraphics g) { m_280273_(g); }

    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener l : new ArrayList<>(m_6702_())) {
            if (l.m_6375_(x, y, button)) {
                if (children.contains(l)) m_7522_(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }
    public boolean m_6348_(double x, double y, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(x, y, button);
    }
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }
    /**
     * Offers the scroll to each child under the pointer in turn until one accepts it, whereas the
     * real screen asks only the first child found under the pointer.
     */
    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener l : new ArrayList<>(m_6702_())) if (l.m_5953_(x, y) && l.m_6050_(x, y, delta)) return true;
        return false;
    }
    /**
     * Escape (GLFW key 256) closes the screen when m_6913_ allows it, as in the game, but there is
     * no Tab handling, so focus never moves between widgets by keyboard as it does on a real
     * screen.
     */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256 && m_6913_()) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }

    public boolean m_6913_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public void onClose() { m_7379_(); }
    public boolean m_7043_() { return isPauseScreen(); }
    public boolean isPauseScreen() { return true; }
    public void m_7861_() {}
    public void m_86600_() {}
}
