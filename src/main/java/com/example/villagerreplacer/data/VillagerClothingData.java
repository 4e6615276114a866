/*
 * Stores a villager's four clothing slots in its persistent data, one string per fixed key, all
 * set by a single call.
 */
package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** The four clothing slots a villager wears; "" means nothing in that slot. */
public final class VillagerClothingData {
    public static final String HEAD = "dmz_clothing_head";
    public static final String CHEST = "dmz_clothing_chest";
    public static final String LEGS = "dmz_clothing_legs";
    public static final String FEET = "dmz_clothing_feet";

    private VillagerClothingData() {
    }

    /**
     * All four slots are written together, so no slot keeps its old value. Passing "" clears a
     * slot.
     */
    public static void setAll(Villager villager, String head, String chest, String legs, String feet) {
        CompoundTag tag = villager.getPersistentData();
        tag.m_128359_(HEAD, head);
        tag.m_128359_(CHEST, chest);
        tag.m_128359_(LEGS, legs);
        tag.m_128359_(FEET, feet);
    }
}
