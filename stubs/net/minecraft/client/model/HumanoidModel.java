// Stand-in for Minecraft: a humanoid model whose right arm swings with the attack time.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    /**
     * A reduced pose: the real model also handles crouching, riding, held-item arm poses and idle
     * arm sway, which are left out here.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * (float) Math.PI / 180F;
        f_102808_.f_104203_ = headPitch * (float) Math.PI / 180F;
        float walk = (float) Math.cos(limbSwing * 0.6F) * limbSwingAmount;
        f_102811_.f_104203_ = -walk; f_102812_.f_104203_ = walk;
        f_102813_.f_104203_ = walk; f_102814_.f_104203_ = -walk;
        f_102811_.f_104204_ = f_102810_.f_104204_ = f_102811_.f_104205_ = 0;
        if (f_102608_ > 0) {
            // Raise the right arm and bring it down across the body over one swing.
            float swing = (float) Math.sin(f_102608_ * Math.PI);
            f_102810_.f_104204_ = swing * 0.2F;
            f_102811_.f_104203_ -= swing * 1.5F;
            f_102811_.f_104204_ = f_102810_.f_104204_;
            f_102811_.f_104205_ = -swing * 0.3F;
        }
    }
}
