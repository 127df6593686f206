// Stand-in for Minecraft: the one client instance (player, level, open screen, font, window).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player f_91074_;
    public Level f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window(427, 240);
    private ResourceManager resourceManager;

    public static Minecraft m_91087_() { return INSTANCE; }

    /**
     * Only swaps the screen, calling removed on the old one and init on the new; Minecraft's
     * setScreen also puts a title or death screen in place of null.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager manager) { resourceManager = manager; }
}
