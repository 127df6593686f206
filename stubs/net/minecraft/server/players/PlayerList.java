// Stand-in for Minecraft: the server's list of online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; }

    /** Plumbing: a player joins. */
    public void add(ServerPlayer player) { players.add(player); }
}
