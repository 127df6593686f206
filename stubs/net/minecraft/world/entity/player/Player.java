// Stand-in for Minecraft: a player (name, inventory, abilities, dropped items, attacking).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Forge: the compound of the persistent data that is copied to the respawned player */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Plumbing: every stack this player dropped, in order. */
    public final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    /** getInventory, getAbilities */
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }

    /** getName */
    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    /** The main hand is the selected hotbar slot. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.m_36056_() : super.m_6844_(slot); }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.f_35977_, stack);
        else super.m_8061_(slot, stack);
    }

    /** drop(stack, includeThrowerName): the stack lands at the player's feet */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return;
        dropped.add(stack);
        System.out.println("[drop] " + stack.m_41613_() + " " + stack.m_41720_());
    }

    /** Plumbing: attack (a left click on the entity): hurts it by this player's attack damage, as this player. */
    public boolean attack(Entity target) {
        return target.m_6469_(new DamageSource("player", this), (float) m_21133_(Attributes.f_22281_));
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) { }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { return !abilities.f_35934_ && super.m_6469_(source, amount); }

    /** die: the player comes back at once where it stands, with full health */
    @Override
    public void m_6667_(DamageSource source) {
        System.out.println("[chat] " + name + " died");
        m_21153_(m_21233_());
    }

    @Override
    public SoundSource m_5720_() { return SoundSource.PLAYERS; }
}
