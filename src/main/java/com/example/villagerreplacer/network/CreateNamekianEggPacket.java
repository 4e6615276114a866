package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;

import net.minecraft.server.level.ServerPlayer;

/** Namekian helpers shared by the packets and events. */
public final class CreateNamekianEggPacket {
    private CreateNamekianEggPacket() {}

    /** True when the player's DMZ race (StatsCapability, "human" without it) is Namekian. */
    public static boolean isNamekian(ServerPlayer player) {
        // Substring match, so any race name containing "namek", such as "namekian", counts as
        // Namekian.
        return VillagerCharacterData.playerRace(player).contains("namek");
    }
}
