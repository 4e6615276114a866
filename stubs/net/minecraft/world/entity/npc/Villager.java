// Stand-in for Minecraft's Villager: a mob with an 8-slot inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final SimpleContainer inventory = new SimpleContainer(8);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public SimpleContainer m_35311_() { return inventory; }

    /**
     * Writes each non-empty slot under its own key; Minecraft stores the inventory as one list
     * under "Inventory".
     */
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        for (int i = 0; i < inventory.m_6643_(); i++)
            if (!inventory.m_8020_(i).m_41619_()) tag.m_128365_("Inv" + i, inventory.m_8020_(i).m_41739_(new CompoundTag()));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        for (int i = 0; i < inventory.m_6643_(); i++)
            inventory.m_6836_(i, tag.m_128441_("Inv" + i) ? ItemStack.m_41712_(tag.m_128469_("Inv" + i)) : ItemStack.f_41583_);
    }
}
