package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/** Stores a villager's combat role; without one it is a civilian. */
public final class VillagerCombatData {
    public static final String TYPE = "dmz_combat_type";

    private VillagerCombatData() {
    }

    public static VillagerCombatType getType(Villager villager) {
        try {
            // Unknown or blank names fall back to CIVILIAN, so cycling from them goes to WARRIOR.
            return VillagerCombatType.valueOf(villager.getPersistentData().m_128461_(TYPE));
        } catch (IllegalArgumentException unknownOrBlank) {
            return VillagerCombatType.CIVILIAN;
        }
    }

    /** Moves to the next role, wrapping from the last back to the first. */
    public static void cycle(Villager villager) {
        VillagerCombatType[] types = VillagerCombatType.values();
        // With three roles the cycle runs CIVILIAN, WARRIOR, THUG, then back to CIVILIAN.
        villager.getPersistentData().m_128359_(TYPE, types[(getType(villager).ordinal() + 1) % types.length].name());
    }
}
