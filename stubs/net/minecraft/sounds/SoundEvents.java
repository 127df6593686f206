// Stand-in for Minecraft: the vanilla sound events the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /** VILLAGER_AMBIENT */
    public static final SoundEvent f_12503_ = SoundEvent.m_262824_(new ResourceLocation("entity.villager.ambient"));
    /** VILLAGER_HURT */
    public static final SoundEvent f_12506_ = SoundEvent.m_262824_(new ResourceLocation("entity.villager.hurt"));
}
