package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** The crimes a player is charged with, each with how often it was committed. */
public final class NpcCrimeData {
    public static final String KEY = "dmz_crimes";

    private NpcCrimeData() {
    }

    /** For example "escaping village justice (2 times) and theft"; no record reads as disturbing the peace. */
    public static String summary(ServerPlayer player) {
        CompoundTag crimes = player.getPersistentData().m_128469_(KEY);
        List<String> parts = new ArrayList<>();
        for (String crime : crimes.m_128431_()) {
            int times = crimes.m_128451_(crime);
            // Counts of 0 or less are skipped, so such a crime does not appear in the summary.
            if (times > 0) parts.add(times > 1 ? crime + " (" + times + " times)" : crime);
        }
        if (parts.isEmpty()) return "disturbing the peace";
        if (parts.size() == 1) return parts.get(0);
        // Three crimes read "a, b and c", in the compound's key order.
        return String.join(", ", parts.subList(0, parts.size() - 1)) + " and " + parts.get(parts.size() - 1);
    }

    public static void add(ServerPlayer player, String crime) {
        CompoundTag crimes = player.getPersistentData().m_128469_(KEY);
        crimes.m_128405_(crime, crimes.m_128451_(crime) + 1);
        // Stored back under KEY after the increment, so the count is kept whether or not the tag
        // was already stored there.
        player.getPersistentData().m_128365_(KEY, crimes);
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(KEY);
    }
}
