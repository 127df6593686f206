// Stand-in for Minecraft: the value type of a synched entity value (one JVM: nothing to encode).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
