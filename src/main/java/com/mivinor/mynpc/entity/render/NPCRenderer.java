/*
 * Draws CustomNPCEntity with a player-shaped model, plus an armour layer and a held-item layer.
 * The texture comes from the entity's skin id, resolved by getTexture, and falls back to the
 * bundled steve texture. The name drawn is the NPC's own display name. A nested model drives the
 * arm swing from the entity's attack-animation tick counter.
 */
package com.mivinor.mynpc.entity.render;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class NPCRenderer extends MobRenderer<CustomNPCEntity, PlayerModel<CustomNPCEntity>> {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("mynpc", "textures/entity/steve.png");

    public NPCRenderer(EntityRendererProvider.Context context) {
        // The model is built with slim set to false, and 0.5F is the shadow radius passed to
        // MobRenderer.
        super(context, new NPCPlayerModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()
        ));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(CustomNPCEntity entity) {
        // getTexture returns null only when the final lookup rejects a file name, so this fallback
        // covers that case.
        ResourceLocation texture = getTexture(entity.getSkinId());
        return texture != null ? texture : DEFAULT_TEXTURE;
    }

    @Override
    protected boolean m_6512_(CustomNPCEntity entity) {
        return false;
    }

    @Override
    protected void m_7649_(CustomNPCEntity entity, Component displayName, PoseStack poseStack,
                                 MultiBufferSource buffer, int packedLight) {
        // Passes entity.getNpcDisplayName() in place of the displayName argument, which is not
        // used.
        super.m_7649_(entity, entity.getNpcDisplayName(), poseStack, buffer, packedLight);
    }

    /**
     * Example: "mymod:guide" gives mymod:textures/entity/guide.png, "mymod:skins/a.png" keeps its
     * path as written, and "guide" or "guide.png" both give mynpc:textures/entity/guide.png.
     */
    private ResourceLocation getTexture(String skin) {
        if (skin == null || skin.isBlank() || "steve".equals(skin)) {
            return DEFAULT_TEXTURE;
        }
        if (skin.contains(":")) {
            ResourceLocation id = ResourceLocation.m_135820_(skin);
            // A namespaced string that fails to parse gives null here, and the default skin is
            // used.
            if (id == null) return DEFAULT_TEXTURE;
            String path = id.m_135815_();
            // A path already ending in ".png" is taken as a full texture path and does not get the
            // textures/entity/ prefix.
            if (!path.endsWith(".png")) {
                path = "textures/entity/" + path + ".png";
            }
            return ResourceLocation.fromNamespaceAndPath(id.m_135827_(), path);
        }
        String path = skin.endsWith(".png")
                ? "textures/entity/" + skin
                : "textures/entity/" + skin + ".png";
        // A file name that is no valid path (capitals, spaces) gives null, so the default skin shows.
        return ResourceLocation.m_214293_("mynpc", path);
    }

    /**
     * Built in the constructor with slim set to false.
     */
    private static class NPCPlayerModel extends PlayerModel<CustomNPCEntity> {
        NPCPlayerModel(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void m_6973_(CustomNPCEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch) {
            int attackTicks = entity.getAttackAnimationTicks();
            // While the counter is positive, progress is (duration - remaining) / duration,
            // clamped to 0..1. For example, a duration of 10 with 4 ticks left gives 0.6. Math.max
            // keeps any larger value already stored in the field.
            if (attackTicks > 0) {
                this.f_102608_ = Math.max(this.f_102608_, Mth.m_14036_((CustomNPCEntity.ATTACK_ANIMATION_DURATION - attackTicks) / (float) CustomNPCEntity.ATTACK_ANIMATION_DURATION, 0.0F, 1.0F));
            }
            // The field is set before delegating, so the value is in place when the superclass
            // method runs.
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
