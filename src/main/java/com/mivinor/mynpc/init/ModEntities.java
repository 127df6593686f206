package com.mivinor.mynpc.init;

import com.mivinor.mynpc.MyNPC;
import com.mivinor.mynpc.entity.CustomNPCEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribed on the mod bus on both sides, since a dedicated server needs the attributes too.
 */
@Mod.EventBusSubscriber(modid = MyNPC.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MyNPC.MOD_ID);

    /**
     * Player-sized, so skins and armour fit the player model the renderer uses.
     */
    public static final RegistryObject<EntityType<CustomNPCEntity>> CUSTOM_NPC = ENTITIES.register("custom_npc",
            () -> EntityType.Builder.m_20704_(CustomNPCEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20712_("custom_npc"));

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Builds the attribute set from createAttributes and binds it to CUSTOM_NPC.
        event.put(CUSTOM_NPC.get(), CustomNPCEntity.createAttributes().m_22265_());
    }

    private ModEntities() { }
}
