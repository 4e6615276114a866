// Stand-in for Minecraft's ItemEntity: a dropped stack with pick-up delay and lifetime; players touching it pick it up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay, age;
    private boolean unlimited;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6027_(x, y, z);
        item = stack;
        pickupDelay = 10;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }
    public void m_32010_(int delay) { pickupDelay = delay; }
    public void m_32060_() { pickupDelay = 0; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_149678_() { unlimited = true; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        if (item.m_41619_() || (!unlimited && ++age >= 6000)) m_146870_();
    }

    /**
     * Only the stack and pickup delay are saved; Minecraft also stores age, health and owner, so
     * here a loaded item's despawn clock restarts.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}
