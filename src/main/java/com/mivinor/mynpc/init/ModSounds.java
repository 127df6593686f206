package com.mivinor.mynpc.init;

import com.mivinor.mynpc.MyNPC;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The mod's sound register, added to the mod bus. Configured sounds are built from their ids by
 * CustomNPCEntity, so they need no entry here.
 */
public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MyNPC.MOD_ID);

    private ModSounds() { }
}
