// Stand-in for Minecraft: renders one kind of entity; here render only runs the name-tag step.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract ResourceLocation m_5478_(T entity);

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_7755_(), pose, buffers, light);
    }

    /**
     * Always false here, so the name tag step never runs, while the real renderer decides from the
     * entity.
     */
    protected boolean m_6512_(T entity) { return false; }

    /**
     * Prints the name to standard output instead of drawing a tag.
     */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light) {
        System.out.println("[nametag] " + name.getString());
    }
}
