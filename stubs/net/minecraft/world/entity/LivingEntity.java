// Stand-in for Minecraft's LivingEntity: health, damage and death, hands, item use, effects, and the Forge tick event.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * No Forge heal event or armour is modelled: heal adds the amount directly, and hurt applies the
 * full amount with no armour or absorption reduction.
 */
public class LivingEntity extends Entity {
    private float health, maxHealth;
    private boolean dead;
    public int f_20919_;
    public float f_20883_, f_20885_;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp;
    protected final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private BlockPos sleepingPos;
    private boolean baby;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        maxHealth = health = type.maxHealth();
    }

    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0, Math.min(maxHealth, h)); }
    public float m_21233_() { return maxHealth; }
    public void setMaxHealth(float max) { maxHealth = max; health = Math.min(health, max); }
    /**
     * No Forge heal event is posted here, unlike Minecraft, where handlers can change or cancel
     * the amount.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    public boolean m_21224_() { return health <= 0; }
    public boolean m_6162_() { return baby; }
    public void m_6863_(boolean b) { baby = b; }
    @Override public void m_5616_(float r) { f_20885_ = r; }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; }
    /**
     * Only stores the player as last attacker; Minecraft keeps a separate last-hurt-by-player
     * record with its own timer.
     */
    public void m_21335_(Player p) { if (p != null) m_6703_(p); }
    public LivingEntity m_21214_() { return lastHurtMob; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() == null || m_9236_().f_46443_ || dead || health <= 0) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        if (m_20147_() && !source.bypassesInvulnerability()) return false;
        // During the cooldown all damage is refused, whereas Minecraft still applies the part
        // above the last hit.
        if (f_19802_ > 10 && !source.bypassesInvulnerability()) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0) return false;
        f_19802_ = 20;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
        }
        m_21153_(health - amount);
        if (health <= 0) m_6667_(source);
        return true;
    }

    @Override public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); }

    public void m_6667_(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            // A cancelled death leaves a sliver of health so the entity counts as alive;
            // Minecraft's die just returns.
            if (health <= 0) health = 0.0001F;
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops);
        // The drop list starts empty, so only event handlers add drops; no loot table or equipment
        // drops happen.
        if (!MinecraftForge.EVENT_BUS.post(event)) for (ItemEntity drop : event.getDrops()) m_9236_().m_7967_(drop);
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public void m_6674_(InteractionHand hand) {}

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start)) return;
        // A zero duration still starts use, finishing on the next tick; Minecraft does not start
        // use when the duration is zero or less.
        useItem = stack; usedHand = hand; useItemRemaining = start.getDuration();
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }

    private void completeUsingItem() {
        ItemStack copy = useItem.m_41777_();
        ItemStack result = useItem.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, 0, result);
        MinecraftForge.EVENT_BUS.post(finish);
        m_21008_(usedHand, finish.getResultStack());
        m_5810_();
    }

    /**
     * Replaces any existing instance and posts no Forge effect events; Minecraft merges with a
     * current effect and may refuse it.
     */
    public boolean m_7292_(MobEffectInstance e) { effects.put(e.m_19544_(), e); return true; }
    public boolean m_21195_(MobEffect e) { return effects.remove(e) != null; }
    public boolean m_21219_() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); }

    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5802_(BlockPos bed) { sleepingPos = bed; m_20124_(Pose.SLEEPING); }
    public void m_5796_() { if (sleepingPos != null) { sleepingPos = null; m_20124_(Pose.STANDING); } }
    /**
     * Always south, where Minecraft reads the bed block's facing.
     */
    public Direction m_21259_() { return sleepingPos == null ? null : Direction.SOUTH; }

    /** Straight-line sight between eyes, blocked by any solid block. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        double dist = from.m_82554_(to);
        if (dist > 128) return false;
        for (double d = .5; d < dist; d += .25) {
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(d / dist));
            if (m_9236_().solid(BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_))) return false;
        }
        return true;
    }

    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (m_213877_()) return;
        if (dead || health <= 0) {
            if (++f_20919_ >= 20 && !(this instanceof Player)) m_142687_(Removal.KILLED);
            return;
        }
        m_8107_();
        if (m_6117_() && --useItemRemaining <= 0) completeUsingItem();
        effects.values().removeIf(e -> e.tickDown() <= 0);
    }

    /** Per-tick AI step; mobs run their goals and navigation here. */
    protected void m_8107_() {}

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128379_("Baby", baby);
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet())
            if (!e.getValue().m_41619_()) tag.m_128365_("Slot_" + e.getKey().name(), e.getValue().m_41739_(new CompoundTag()));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        baby = tag.m_128471_("Baby");
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (tag.m_128441_("Slot_" + slot.name())) equipment.put(slot, ItemStack.m_41712_(tag.m_128469_("Slot_" + slot.name())));
    }
}
