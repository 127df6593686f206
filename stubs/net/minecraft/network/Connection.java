// Stand-in for Minecraft: the network connection of a player (one JVM: only a handle).
package net.minecraft.network;

public class Connection {
}
