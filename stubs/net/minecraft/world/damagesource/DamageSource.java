// Stand-in for Minecraft: what caused some damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, Entity entity) { this.msgId = msgId; this.entity = entity; }

    /** getMsgId */
    public String m_19385_() { return msgId; }
    /** getEntity: the entity responsible */
    public Entity m_7639_() { return entity; }

    @Override public String toString() { return msgId; }
}
