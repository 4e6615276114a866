/*
 * Keeps one non-negative notoriety score and the latest reason string in a player's persistent
 * data.
 */
package com.example.villagerreplacer.data;

import net.minecraft.server.level.ServerPlayer;

/** How notorious a player is with the villages, and the reason for the latest rise. */
public final class NpcNotorietyData {
    public static final String KEY = "dmz_notoriety";
    public static final String REASON = "dmz_notoriety_reason";

    private NpcNotorietyData() {
    }

    public static int get(ServerPlayer player) {
        // Any stored negative value reads as 0.
        return Math.max(0, player.getPersistentData().m_128451_(KEY));
    }

    public static void add(ServerPlayer player, int amount, String reason) {
        // A negative amount lowers the score but never below 0 (3 plus -5 gives 0), and the reason
        // is overwritten even then.
        player.getPersistentData().m_128405_(KEY, Math.max(0, get(player) + amount));
        player.getPersistentData().m_128359_(REASON, reason);
    }

    public static void clear(ServerPlayer player) {
        // Removes both the score and the reason, so get reads 0 afterwards.
        player.getPersistentData().m_128473_(KEY);
        player.getPersistentData().m_128473_(REASON);
    }
}
