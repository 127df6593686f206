// Stand-in for Forge: targets for messages sent to clients.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    /** The one client in this JVM receives every message sent to a player or to all. */
    public PacketTarget with(Supplier<T> argument) { return new PacketTarget(); }

    public PacketTarget noArg() { return new PacketTarget(); }

    public static class PacketTarget {
        public NetworkDirection getDirection() { return NetworkDirection.PLAY_TO_CLIENT; }
    }
}
