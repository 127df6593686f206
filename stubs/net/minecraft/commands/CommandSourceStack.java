// Stand-in for Minecraft: who runs a command (here: the player, or the console when null) and with which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    /** plumbing: a source for the player (null: the console) */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getServer */
    public MinecraftServer m_81377_() { return player == null ? null : player.m_20194_(); }

    /** sendSuccess */
    public void m_81354_(Component message, boolean broadcastToAdmins) {
        if (player != null) player.m_213846_(message);
        else System.out.println("[chat] " + message.getString());
    }

    /** sendSuccess (1.20 form) */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { m_81354_(message.get(), broadcastToAdmins); }
}
