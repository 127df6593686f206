// Stand-in for Minecraft: poses a living entity's model each frame (rotation, scale, setupAnim, layers).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadow) {
        super(context);
        f_115290_ = model;
        f_114477_ = shadow;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }
    @Override public M m_7200_() { return f_115290_; }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Attack time is zeroed every frame instead of taken from the entity's swing progress as
        // in the game, so the arm swing in setupAnim never plays.
        f_115290_.f_102608_ = 0;
        float bodyRot = entity.m_146908_();
        float age = partialTick;
        m_7523_(entity, pose, age, bodyRot, partialTick);
        pose.m_85841_(-1, -1, 1);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0, -1.501F, 0);
        // Limb swing and head angles are passed as zero, and the model itself is never drawn.
        f_115290_.m_6973_(entity, 0, 0, age, 0, 0);
        for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, 0, 0, partialTick, age, 0, 0);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    protected void m_7523_(T entity, PoseStack pose, float age, float bodyRot, float partialTick) {
        pose.m_252781_(new Axis.Turn(0, 1, 0, 180F - bodyRot));
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}
}
