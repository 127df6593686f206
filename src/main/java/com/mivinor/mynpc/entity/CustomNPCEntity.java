/*
 * A configurable NPC mob that takes its settings from NPCRegistry under a synced id. When a player
 * interacts with it on the server, it merges the definition's structure, chat and trade settings
 * with any per-entity structure list, then sends them all to that player in one OpenNPCGuiPacket
 * while its AI is frozen. On spawn it may roll a random structure list, sets a home position and
 * radius, and equips random gear. The home, id, custom structure list and freeze countdown are
 * saved to and loaded from NBT. Four nested goals keep it near home, fight by stepping back from
 * close targets, and pick nearby visible non-creeper monsters as targets.
 */
package com.mivinor.mynpc.entity;

import com.mivinor.mynpc.config.ModConfig;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.OpenNPCGuiPacket;
import com.mivinor.mynpc.structure.StructureLocator;
import com.mivinor.mynpc.world.NPCStructureSpawner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

public class CustomNPCEntity extends PathfinderMob {
    /**
     * Ticks written into the synced counter on each attack; tick lowers it by one per tick on the
     * server, so clients reading getAttackAnimationTicks see it run from 7 down to 0.
     */
    public static final int ATTACK_ANIMATION_DURATION = 7;
    /**
     * Synced so both sides resolve the same definition, for example in getSkinId; getNpcId reads
     * this entry, not the npcId field.
     */
    private static final EntityDataAccessor<String> DATA_NPC_ID =
            SynchedEntityData.m_135353_(CustomNPCEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_ANIMATION_TICKS =
            SynchedEntityData.m_135353_(CustomNPCEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Kept in step with DATA_NPC_ID by setNpcId, but every lookup in the shown code goes through
     * the synced entry instead.
     */
    private String npcId = "default";
    /**
     * When non-blank, getSkinId returns this in place of the definition's skin; an empty string
     * means no preview.
     */
    private String previewSkin = "";
    /**
     * Per-entity override: when non-empty it replaces the definition's known structures in
     * interactions, and it is the only structure list written to NBT.
     */
    private final List<String> customKnownStructures = new ArrayList<>();
    /**
     * The origin means "unset": getHomePos and spawn setup treat it as having no home and fall
     * back to the current position.
     */
    private BlockPos homePos = BlockPos.f_121853_;
    private int homeRadius = 32;
    /**
     * Ticks left before tick re-enables the AI; 0 means no freeze is pending.
     */
    private int interactionFreezeTicks;

    public CustomNPCEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Only the non-client instance sets "npc" here, which also writes the synced entry; a
        // client instance shows "default" until synced data arrives.
        if (!level.m_5776_()) {
            setNpcId("npc");
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, 3.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, Creeper.class, 8.0F, 1.0D, 1.25D));
        this.f_21345_.m_25352_(2, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(3, new BackstepMeleeGoal(this, 1.05D));
        this.f_21345_.m_25352_(4, new ReturnHomeGoal(this, 1.0D));
        this.f_21345_.m_25352_(5, new HomeRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearbyHostileTargetGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The constructor's setNpcId writes to these entries, so they must be defined first.
        this.f_19804_.m_135372_(DATA_NPC_ID, "default");
        this.f_19804_.m_135372_(DATA_ATTACK_ANIMATION_TICKS, 0);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // All work happens off the client; the other side returns straight away with the
        // side-dependent result at the end.
        if (!this.m_9236_().m_5776_()) {
            NPCDefinition def = NPCRegistry.get(getNpcId());
            List<String> knownStructures = new ArrayList<>();
            List<String> chatStructures = new ArrayList<>();
            ArrayList<String> chatLines = new ArrayList<>();
            HashMap<String, String> structureChatLines = new HashMap<>();
            HashMap<String, Double> structureChatChances = new HashMap<>();
            // Fallbacks used when no definition is registered for this id.
            String npcNameKey = "entity.mynpc.village_guide";
            double structureHintChance = 0.35D;
            String tradeCostItem = "minecraft:emerald";
            int tradeCostCount = 5;
            String tradeResultItem = "mynpc:teleport_scroll";
            if (def != null) {
                // The list and map fields copied here with addAll and putAll must be non-null,
                // because those calls reject null; only chatStructures is null-checked.
                knownStructures.addAll(def.knownStructures);
                if (def.chatStructures != null && !def.chatStructures.isEmpty()) {
                    chatStructures.addAll(def.chatStructures);
                }
                chatLines.addAll(def.chatLines);
                structureHintChance = def.structureHintChance;
                structureChatLines.putAll(def.structureChatLines);
                structureChatChances.putAll(def.structureChatChances);
                npcNameKey = def.name;
                tradeCostItem = def.tradeCostItem;
                tradeCostCount = def.tradeCostCount;
                tradeResultItem = def.tradeResultItem;
            }
            // Example: the definition knows [a, b], has no chat structures, and the custom list is
            // [c]; both lists become [c]. If the definition had chat structures [x], known becomes
            // [c] and chat stays [x].
            if (!customKnownStructures.isEmpty()) {
                knownStructures.clear();
                knownStructures.addAll(customKnownStructures);
                if (chatStructures.isEmpty()) {
                    chatStructures.addAll(customKnownStructures);
                }
            }
            // Chat structures fall back to the known list, so a definition without its own chat
            // list hints about everything it knows.
            if (chatStructures.isEmpty()) {
                chatStructures.addAll(knownStructures);
            }
            // Ids are expanded per player by StructureLocator before display, and before the trade
            // filter below, so disabled trade ids must match the expanded forms.
            if (player instanceof ServerPlayer serverPlayer) {
                knownStructures = StructureLocator.expandStructureIdsForDisplay(serverPlayer, knownStructures);
                chatStructures = StructureLocator.expandStructureIdsForDisplay(serverPlayer, chatStructures);
            }
            // Facing, sound and freeze come before the packet, so the NPC is already still when
            // the screen opens.
            facePlayer(player);
            playConfiguredSound(def);
            freezeForInteraction();
            List<String> tradeStructures = getEffectiveTradeStructures(def, knownStructures);
            // A missing definition sends empty immutable lists and maps for every per-structure
            // setting, alongside the fallback trade values above.
            NetworkHandler.INSTANCE.sendTo(new OpenNPCGuiPacket(this.m_19879_(), getNpcId(), npcNameKey, knownStructures, chatLines, structureHintChance, chatStructures, structureChatLines, structureChatChances, def == null ? List.of() : def.disabledLocateStructures, def == null ? Map.of() : def.structureLocateTexts,
                    def == null ? Map.of() : def.structureLocateCostItems,
                    def == null ? Map.of() : def.structureLocateCostCounts, tradeCostItem, tradeCostCount, tradeResultItem, tradeStructures, def == null ? Map.of() : def.structureTradeCostItems,
                    def == null ? Map.of() : def.structureTradeCostCounts, def == null ? Map.of() : def.structureTradeResultItems,
                    def == null ? Map.of() : def.structureTradeBeforeTexts, def == null ? Map.of() : def.structureTradeAfterTexts,
                    def == null ? Map.of() : def.structureTradeWeights, def == null ? List.of() : def.customTrades),
                    ((ServerPlayer) player).f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both sides read the counter, but only the server lowers it; the synced write carries the
        // new value to clients.
        int attackTicks = getAttackAnimationTicks();
        if (!this.m_9236_().m_5776_() && attackTicks > 0) {
            this.f_19804_.m_135381_(DATA_ATTACK_ANIMATION_TICKS, attackTicks - 1);
        }
        // Pre-decrement: a counter of 1 becomes 0 on this tick and turns the AI back on. A counter
        // already at 0, as left by unfreezeFromInteraction, changes nothing.
        if (!this.m_9236_().m_5776_() && interactionFreezeTicks > 0 && --interactionFreezeTicks <= 0) {
            this.m_21557_(false);
        }
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // The inherited setup runs first; the steps below only add to it.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        NPCDefinition definition = NPCRegistry.get(getNpcId());
        // Rolls structures only on a ServerLevel with a definition and no custom list. The roll
        // also needs a positive min or max, or the id "npc" or "village_guide"; so "village_guide"
        // with min = max = 0 still rolls.
        if (level instanceof ServerLevel serverLevel && definition != null && customKnownStructures.isEmpty()
                && (definition.randomKnownStructureMin > 0 || definition.randomKnownStructureMax > 0 || isDefaultGuideId(definition.id))) {
            setKnownStructures(NPCStructureSpawner.randomStructureList(serverLevel, definition));
        }
        // Radius is max(24, config / 4), which setHomePos then clamps to 8..96: a config of 128
        // gives 32, 64 gives 16 and so 24, and 800 gives 200 and so 96.
        if (homePos == null || homePos.equals(BlockPos.f_121853_)) {
            setHomePos(m_20183_(), Math.max(24, ModConfig.NPC_SPAWN_CHECK_RADIUS.get() / 4));
        }
        // Gear is added only when the main hand is empty, so equipment already present is kept.
        if (m_6844_(EquipmentSlot.MAINHAND).m_41619_()) {
            equipRandomGear(level.m_213780_());
        }
        return data;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Marks the attack animation on the server and swings the main hand; the hit result comes
        // from the inherited attack.
        if (!this.m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(DATA_ATTACK_ANIMATION_TICKS, ATTACK_ANIMATION_DURATION);
        }
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        return super.m_7327_(target);
    }

    public int getAttackAnimationTicks() {
        return this.f_19804_.m_135370_(DATA_ATTACK_ANIMATION_TICKS);
    }

    // Stops the AI while a player has the NPC's screen open; released by tick() or unfreezeFromInteraction().
    private void freezeForInteraction() {
        // 1800 ticks, 90 seconds at the standard 20 ticks per second, after which tick restores
        // the AI even if unfreezeFromInteraction is never called.
        interactionFreezeTicks = 30 * 60;
        this.m_21557_(true);
    }

    public void unfreezeFromInteraction() {
        // Clearing the counter too keeps tick from toggling the AI again later.
        interactionFreezeTicks = 0;
        this.m_21557_(false);
    }

    private List<String> getEffectiveTradeStructures(NPCDefinition definition, List<String> knownStructures) {
        // Always returns a new list. Entries are removed by exact string match against
        // disabledTradeStructures.
        ArrayList<String> structures = new ArrayList<>(knownStructures);
        if (definition == null || definition.disabledTradeStructures == null || definition.disabledTradeStructures.isEmpty()) {
            return structures;
        }
        structures.removeIf(definition.disabledTradeStructures::contains);
        return structures;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("NpcId", getNpcId());
        // The origin is written when no home is set, and loading treats it as unset again.
        tag.m_128405_("HomeX", homePos.m_123341_());
        tag.m_128405_("HomeY", homePos.m_123342_());
        tag.m_128405_("HomeZ", homePos.m_123343_());
        tag.m_128405_("HomeRadius", homeRadius);
        ListTag structures = new ListTag();
        // Only the override list is saved; definition lists are read from the registry on each
        // use.
        for (String structure : customKnownStructures) {
            structures.add(StringTag.m_129297_(structure));
        }
        tag.m_128365_("KnownStructures", structures);
        // The game saves the AI-off flag, so the freeze countdown goes with it.
        tag.m_128405_("InteractionFreezeTicks", interactionFreezeTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing NpcId loads as "default", which setNpcId also syncs and renames for.
        setNpcId(tag.m_128441_("NpcId") ? tag.m_128461_("NpcId") : "default");
        if (tag.m_128441_("HomeX") && tag.m_128441_("HomeY") && tag.m_128441_("HomeZ")) {
            // A missing HomeRadius becomes 32, and setHomePos clamps any stored value.
            setHomePos(new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ")), tag.m_128441_("HomeRadius") ? tag.m_128451_("HomeRadius") : 32);
        }
        // Cleared first so a loaded list replaces the current one rather than appending to it.
        customKnownStructures.clear();
        if (tag.m_128441_("KnownStructures")) {
            // Tag type 8 selects string elements.
            ListTag structures = tag.m_128437_("KnownStructures", 8);
            for (int i = 0; i < structures.size(); i++) {
                customKnownStructures.add(structures.m_128778_(i));
            }
        }
        // A missing key reads as 0, so older saves load with no freeze pending.
        interactionFreezeTicks = tag.m_128451_("InteractionFreezeTicks");
        refreshName();
    }

    public String getNpcId() {
        return this.f_19804_.m_135370_(DATA_NPC_ID);
    }

    public void setNpcId(String id) {
        // null becomes "default"; the synced write lets clients look up the same definition.
        this.npcId = id != null ? id : "default";
        this.f_19804_.m_135381_(DATA_NPC_ID, this.npcId);
        refreshName();
    }

    public void setKnownStructures(List<String> structures) {
        // Stores a copy of the given elements; null just empties the override.
        customKnownStructures.clear();
        if (structures != null) {
            customKnownStructures.addAll(structures);
        }
    }

    public void setHomePos(BlockPos pos, int radius) {
        // A null pos means the current position. The radius is clamped, so 4 becomes 8 and 200
        // becomes 96, and the same pair is passed to the inherited m_21446_.
        homePos = pos == null ? m_20183_() : pos;
        homeRadius = Math.max(8, Math.min(96, radius));
        m_21446_(homePos, homeRadius);
    }

    public BlockPos getHomePos() {
        // Never returns the origin; without a home the NPC's current position acts as home, so the
        // home goals stay satisfied.
        return homePos != null && !homePos.equals(BlockPos.f_121853_) ? homePos : m_20183_();
    }

    public String getSkinId() {
        // Priority: preview skin, then the definition's skin, then "steve".
        if (previewSkin != null && !previewSkin.isBlank()) {
            return previewSkin;
        }
        NPCDefinition def = NPCRegistry.get(getNpcId());
        return def != null ? def.skin : "steve";
    }

    public void setPreviewSkin(String skin) {
        previewSkin = skin != null ? skin : "";
    }

    public void refreshName() {
        // Called after every id change and after loading.
        this.m_6593_(null);
        this.m_20340_(false);
    }

    public Component getNpcDisplayName() {
        NPCDefinition def = NPCRegistry.get(getNpcId());
        // The definition's name is used as a translation key; without a definition the entity
        // type's own name is shown.
        return def != null ? Component.m_237115_(def.name) : this.m_6095_().m_20676_();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        NPCDefinition def = NPCRegistry.get(getNpcId());
        return getConfiguredSound(def != null ? def.hurtSound : null, SoundEvents.f_12506_);
    }

    private void facePlayer(Player player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // Yaw from the horizontal offset: a player straight along +z gives atan2 = 90, so yaw 0; a
        // player along +x gives -90. Body and head rotations get the same value so the whole model
        // turns.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void playConfiguredSound(NPCDefinition def) {
        SoundEvent sound = getConfiguredSound(def != null ? def.sound : null, SoundEvents.f_12503_);
        // A null player argument plays the sound for everyone nearby at the NPC's block.
        this.m_9236_().m_5594_(null, this.m_20183_(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    private SoundEvent getConfiguredSound(String soundId, SoundEvent fallback) {
        // Resolution order: blank uses the fallback; next a registered sound; an unregistered id
        // in the mynpc namespace gets a new event built for it; any other unknown id uses the
        // fallback.
        if (soundId == null || soundId.isBlank()) {
            return fallback;
        }
        ResourceLocation id = parseSoundId(soundId);
        if (id == null) return fallback;
        SoundEvent configuredSound = ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (configuredSound != null) {
            return configuredSound;
        }
        return "mynpc".equals(id.m_135827_()) ? SoundEvent.m_262824_(id) : fallback;
    }

    private ResourceLocation parseSoundId(String soundId) {
        String value = soundId == null ? "" : soundId.trim();
        if (value.isBlank()) {
            return null;
        }
        // Ids without a namespace go to mynpc: "bell" becomes "mynpc:bell", while "minecraft:bell"
        // is kept as given.
        return ResourceLocation.m_135820_(value.contains(":") ? value : "mynpc:" + value);
    }

    private static boolean isDefaultGuideId(String id) {
        return "npc".equals(id) || "village_guide".equals(id);
    }

    private void equipRandomGear(RandomSource random) {
        // One of five weapons always goes in the main hand; each armor slot rolls separately among
        // three items.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(pick(random, Items.f_42420_, Items.f_42425_, Items.f_42383_, Items.f_42428_, Items.f_42386_)));
        equipArmorPiece(random, EquipmentSlot.HEAD, Items.f_42407_, Items.f_42464_, Items.f_42468_);
        equipArmorPiece(random, EquipmentSlot.CHEST, Items.f_42408_, Items.f_42465_, Items.f_42469_);
        equipArmorPiece(random, EquipmentSlot.LEGS, Items.f_42462_, Items.f_42466_, Items.f_42470_);
        equipArmorPiece(random, EquipmentSlot.FEET, Items.f_42463_, Items.f_42467_, Items.f_42471_);
        // The same 0.0 value is set for all five slots this method may fill.
        m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        m_21409_(EquipmentSlot.HEAD, 0.0F);
        m_21409_(EquipmentSlot.CHEST, 0.0F);
        m_21409_(EquipmentSlot.LEGS, 0.0F);
        m_21409_(EquipmentSlot.FEET, 0.0F);
    }

    private void equipArmorPiece(RandomSource random, EquipmentSlot slot, Item... items) {
        // nextFloat is uniform in [0, 1), so each slot is filled about 72% of the time.
        if (random.m_188501_() < 0.72F) {
            m_8061_(slot, new ItemStack(pick(random, items)));
        }
    }

    private static Item pick(RandomSource random, Item... items) {
        // Uniform choice; an empty array would fail in nextInt(0).
        return items[random.m_188503_(items.length)];
    }

    private static class HomeRandomStrollGoal extends RandomStrollGoal {
        private final CustomNPCEntity npc;

        HomeRandomStrollGoal(CustomNPCEntity npc, double speedModifier) {
            super(npc, speedModifier);
            this.npc = npc;
        }

        @Nullable
        @Override
        protected Vec3 m_7037_() {
            BlockPos home = npc.getHomePos();
            int radius = Math.max(8, npc.homeRadius);
            for (int i = 0; i < 12; i++) {
                int x = home.m_123341_() + npc.m_217043_().m_188503_(radius * 2 + 1) - radius;
                int z = home.m_123343_() + npc.m_217043_().m_188503_(radius * 2 + 1) - radius;
                int y = npc.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, home.m_123342_(), z)).m_123342_();
                BlockPos candidate = new BlockPos(x, y, z);
                if (candidate.m_123331_(home) <= radius * radius) {
                    return Vec3.m_82539_(candidate);
                }
            }
            return Vec3.m_82539_(home);
        }
    }

    private static class ReturnHomeGoal extends Goal {
        private final CustomNPCEntity npc;
        private final double speedModifier;
        private int cooldown;

        ReturnHomeGoal(CustomNPCEntity npc, double speedModifier) {
            this.npc = npc;
            this.speedModifier = speedModifier;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (npc.m_21525_() || npc.m_5448_() != null) {
                return false;
            }
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            cooldown = 40 + npc.m_217043_().m_188503_(40);
            BlockPos home = npc.getHomePos();
            int radius = Math.max(12, npc.homeRadius);
            return npc.m_20183_().m_123331_(home) > radius * radius;
        }

        @Override
        public boolean m_8045_() {
            if (npc.m_21525_() || npc.m_5448_() != null) {
                return false;
            }
            BlockPos home = npc.getHomePos();
            int closeRadius = Math.max(6, npc.homeRadius / 3);
            return npc.m_21573_().m_26572_() && npc.m_20183_().m_123331_(home) > closeRadius * closeRadius;
        }

        @Override
        public void m_8056_() {
            BlockPos home = npc.getHomePos();
            // Aims at the middle of the home block.
            npc.m_21573_().m_26519_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D, speedModifier);
        }

        @Override
        public void m_8041_() {
            // Stops the path so the NPC does not keep walking after another goal takes over.
            npc.m_21573_().m_26573_();
        }
    }

    private static class BackstepMeleeGoal extends Goal {
        private final CustomNPCEntity npc;
        private final double speedModifier;
        private int attackCooldown;
        private int pathUpdateCooldown;
        private int strafeSwitchCooldown;
        private float strafeSide = 0.0F;

        BackstepMeleeGoal(CustomNPCEntity npc, double speedModifier) {
            this.npc = npc;
            this.speedModifier = speedModifier;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = npc.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = npc.m_5448_();
            return target != null && target.m_6084_() && !npc.m_21525_();
        }

        @Override
        public void m_8056_() {
            // Sets an inherited flag for the fight; stop clears it again.
            npc.m_21561_(true);
        }

        @Override
        public void m_8041_() {
            npc.m_21561_(false);
            npc.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = npc.m_5448_();
            if (target == null) {
                return;
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            double distanceSqr = npc.m_20280_(target);
            double pressureDistanceSqr = 4.0D;
            if (distanceSqr > pressureDistanceSqr) {
                if (pathUpdateCooldown > 0) {
                    pathUpdateCooldown--;
                } else {
                    npc.m_21573_().m_5624_(target, speedModifier);
                    pathUpdateCooldown = 10;
                }
            } else {
                pathUpdateCooldown = 0;
                retreatFrom(target);
            }
            if (canAttack(target) && attackCooldown <= 0) {
                npc.m_7327_(target);
                attackCooldown = 12;
            }
        }

        // Backs away from a close target with a little sideways drift, unless that would leave the home area.
        private void retreatFrom(LivingEntity target) {
            // Post-decrement: a new side drift in [-0.225, 0.225) is picked every 20 to 39 ticks,
            // so backing off does not wobble each tick.
            if (strafeSwitchCooldown-- <= 0) {
                strafeSide = (npc.m_217043_().m_188501_() - 0.5F) * 0.45F;
                strafeSwitchCooldown = 20 + npc.m_217043_().m_188503_(20);
            }
            BlockPos home = npc.getHomePos();
            // A leash of max(12, radius + 8), 40 blocks for radius 32: beyond it the NPC walks
            // home instead of stepping back further.
            int maxRadius = Math.max(12, npc.homeRadius + 8);
            if (npc.m_20183_().m_123331_(home) > maxRadius * maxRadius) {
                npc.m_21573_().m_26519_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D, speedModifier);
                return;
            }
            // Navigation must stop first or the path would override the manual backward strafe set
            // below.
            npc.m_21573_().m_26573_();
            npc.m_21563_().m_24960_(target, 12.0F, 12.0F);
            npc.m_21566_().m_24988_(-1.2F, strafeSide);
        }

        private boolean canAttack(LivingEntity target) {
            // Needs line of sight as well as box overlap, so it never swings through walls.
            return npc.m_142582_(target) && inExpandedAttackBox(target);
        }

        private boolean inExpandedAttackBox(LivingEntity target) {
            // The NPC's box grows by 0.85 on every side, which gives reach without needing a path
            // into the target.
            AABB npcBox = combinedHitBox(npc).m_82400_(0.85D);
            return npcBox.m_82381_(combinedHitBox(target));
        }

        private AABB combinedHitBox(LivingEntity entity) {
            // A mounted entity gets the horizontal union of its own and its vehicle's boxes but
            // keeps its own height, so reaching the mount's footprint counts as reaching the
            // rider.
            Entity vehicle = entity.m_20202_();
            if (vehicle == null) {
                return entity.m_20191_();
            }
            AABB vehicleBox = vehicle.m_20191_();
            AABB entityBox = entity.m_20191_();
            return new AABB(
                    Math.min(entityBox.f_82288_, vehicleBox.f_82288_), entityBox.f_82289_, Math.min(entityBox.f_82290_, vehicleBox.f_82290_),
                    Math.max(entityBox.f_82291_, vehicleBox.f_82291_), entityBox.f_82292_, Math.max(entityBox.f_82293_, vehicleBox.f_82293_)
            );
        }
    }

    private static class NearbyHostileTargetGoal extends Goal {
        /**
         * Used for the search box and as a squared-distance limit (100) for keeping or dropping a
         * target.
         */
        private static final double TARGET_RANGE = 10.0D;
        private final CustomNPCEntity npc;
        private int scanCooldown;

        NearbyHostileTargetGoal(CustomNPCEntity npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            if (npc.m_21525_()) {
                return false;
            }
            LivingEntity current = npc.m_5448_();
            if (current != null && current.m_6084_() && npc.m_20280_(current) <= TARGET_RANGE * TARGET_RANGE) {
                return false;
            }
            if (scanCooldown > 0) {
                scanCooldown--;
                return false;
            }
            scanCooldown = 40 + npc.m_217043_().m_188503_(20);
            Monster target = findNearestHostile();
            if (target == null) {
                return false;
            }
            // Sets the target here, in the start check, because the goal has no other work; it
            // then runs while canContinueToUse holds.
            npc.m_6710_(target);
            return true;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = npc.m_5448_();
            // Drops out once the target dies, leaves 10 blocks, or the AI is off.
            return target != null && target.m_6084_() && !npc.m_21525_()
                    && npc.m_20280_(target) <= TARGET_RANGE * TARGET_RANGE;
        }

        private Monster findNearestHostile() {
            // Creepers are skipped, in line with the avoid goal, and monsters must be visible. The
            // nearest is chosen by squared distance, and a tie keeps the first one listed.
            List<Monster> monsters = npc.m_9236_().m_6443_(
                    Monster.class,
                    npc.m_20191_().m_82400_(TARGET_RANGE),
                    monster -> monster.m_6084_()
                            && !(monster instanceof Creeper)
                            && npc.m_142582_(monster)
            );
            Monster best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Monster monster : monsters) {
                double distance = npc.m_20280_(monster);
                if (distance < bestDistance) {
                    best = monster;
                    bestDistance = distance;
                }
            }
            return best;
        }
    }

}
