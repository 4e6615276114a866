package com.example.villagerreplacer.data;

/** A villager's combat role, in the order that cycling walks through. */
public enum VillagerCombatType {
    /**
     * cycle() steps by ordinal, so reordering these constants changes the cycle.
     */
    CIVILIAN("Civilian"), WARRIOR("Warrior"), THUG("Thug");

    private final String displayName;

    VillagerCombatType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
