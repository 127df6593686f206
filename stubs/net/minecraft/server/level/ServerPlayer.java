// Stand-in for Minecraft: the one player on the server (an op), with its connection and chat output.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;
    /** Plumbing: the permission level (4 = op). */
    public int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection());
    }

    @Override
    public MinecraftServer m_20194_() { return server; }
    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** sendSystemMessage */
    public void m_213846_(Component message) { System.out.println("[chat] " + message.getString()); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString()); }

    /** teleportTo(level, x, y, z, yRot, xRot) */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_284535_(level);
        m_7678_(x, y, z, yRot, xRot);
    }
}
