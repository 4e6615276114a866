package com.example.villagerreplacer.data;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** A villager's temperament, rolled once, and whether it follows a player's orders. */
public final class NpcPersonalityData {
    public static final String KEY = "dmz_personality";

    public enum Type { FRIENDLY, GULLIBLE, CAUTIOUS, STUBBORN }

    private NpcPersonalityData() {
    }

    public static Type get(Villager villager) {
        try {
            // Any stored string that is not a Type name rolls a new type and stores it, so later
            // calls return that same type.
            return Type.valueOf(villager.getPersistentData().m_128461_(KEY));
        } catch (IllegalArgumentException unset) {
            // Each of the four types is equally likely.
            Type rolled = Type.values()[villager.m_217043_().m_188503_(Type.values().length)];
            villager.getPersistentData().m_128359_(KEY, rolled.name());
            return rolled;
        }
    }

    /**
     * Squad members obey their owner; others need relationship points by temperament, twice as many
     * for a severe order (attack, protect).
     */
    public static boolean obeys(Villager villager, ServerPlayer player, boolean severe) {
        // Checked first, so a squad member's owner needs no points, and no personality is rolled
        // for that villager.
        if (VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) return true;
        int needed = switch (get(villager)) {
            case GULLIBLE -> 0;
            case FRIENDLY -> 5;
            case CAUTIOUS -> 20;
            case STUBBORN -> 50;
        };
        // A severe order needs twice the points. CAUTIOUS needs 20 hearts, or 40 for a severe
        // order. GULLIBLE needs 0, so negative hearts still refuse.
        return NpcRelationshipData.get(villager, player.m_20148_()).hearts() >= (severe ? needed * 2 : needed);
    }
}
