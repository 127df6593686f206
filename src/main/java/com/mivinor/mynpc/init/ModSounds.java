package com.mivinor.mynpc.init;

import com.mivinor.mynpc.MyNPC;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Configured sounds outside the registry are built from their id by CustomNPCEntity, so nothing is
 * registered here yet.
 */
public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MyNPC.MOD_ID);

    private ModSounds() { }
}
