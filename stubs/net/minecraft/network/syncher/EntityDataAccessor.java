// Stand-in for Minecraft: the key of one synched entity value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }

    /** getId */
    public int m_135015_() { return id; }
}
