package com.example.villagerreplacer.data;

import java.util.Locale;

/** A villager's work; CIVILIAN is the default for villagers without one. */
public enum VillagerJob {
    /**
     * Jobs are stored by name(), so a renamed or removed constant reads back as CIVILIAN.
     */
    CHEF, COOK, BUTCHER, ALCHEMIST, DOCTOR, HERBOLOGIST, HORTICULTURIST, BOTANIST, FARMER, MINER,
    ARMORER, WEAPONSMITH, TOOLSMITH, BLACKSMITH, LUMBERJACK, CLERIC, FISHERMAN, FISHER,
    ROYAL_GUARD, KING, LEADER, CIVILIAN;

    /** ROYAL_GUARD gives "Royal Guard". */
    public String displayName() {
        StringBuilder out = new StringBuilder();
        for (String word : name().toLowerCase(Locale.ROOT).split("_")) {
            if (out.length() > 0) out.append(' ');
            // No constant has an empty part between underscores, so charAt(0) always has a
            // character.
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
