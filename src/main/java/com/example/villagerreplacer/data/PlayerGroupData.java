package com.example.villagerreplacer.data;

import net.minecraft.server.level.ServerPlayer;

/** The named group (army, clan...) a player leads; it exists once it has a name. */
public final class PlayerGroupData {
    public static final String NAME = "dmz_group_name";
    public static final String TYPE = "dmz_group_type";

    private PlayerGroupData() {
    }

    public static boolean exists(ServerPlayer player) {
        // A name of only spaces counts as no group. The type alone never makes a group exist.
        return !name(player).isBlank();
    }

    public static String name(ServerPlayer player) {
        return player.getPersistentData().m_128461_(NAME);
    }

    public static String type(ServerPlayer player) {
        return player.getPersistentData().m_128461_(TYPE);
    }
}
