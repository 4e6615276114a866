package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/** Royal standing of a villager born to a king or leader. */
public final class VillagerRoyaltyData {
    public static final String PRINCE = "dmz_prince";

    private VillagerRoyaltyData() {
    }

    public static void markPrince(Villager villager, boolean value) {
        // Passing false stores false rather than removing the key.
        villager.getPersistentData().m_128379_(PRINCE, value);
    }
}
