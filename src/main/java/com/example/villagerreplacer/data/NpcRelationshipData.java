package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** A villager's relationship points toward each player, -100 to 100; -20 or less makes a rival. */
public final class NpcRelationshipData {
    public static final String KEY = "dmz_relationships";
    private static final double RIVAL_REACH = 32.0D;

    public enum Status { RIVAL, STRANGER, ACQUAINTANCE, FRIEND, CLOSE_FRIEND }

    public record State(Status status, int hearts) {
    }

    private NpcRelationshipData() {
    }

    public static void add(Villager villager, UUID player, int points) {
        CompoundTag all = villager.getPersistentData().m_128469_(KEY);
        String id = player.toString();
        // Clamped to -100 to 100: 90 + 30 gives 100.
        all.m_128405_(id, Math.max(-100, Math.min(100, all.m_128451_(id) + points)));
        villager.getPersistentData().m_128365_(KEY, all);
    }

    public static State get(Villager villager, UUID player) {
        int hearts = villager.getPersistentData().m_128469_(KEY).m_128451_(player.toString());
        // Bands: -20 or less is rival, -19 to 4 stranger, 5 to 19 acquaintance, 20 to 49 friend,
        // and 50 or more close friend.
        Status status = hearts <= -20 ? Status.RIVAL : hearts < 5 ? Status.STRANGER : hearts < 20 ? Status.ACQUAINTANCE
                : hearts < 50 ? Status.FRIEND : Status.CLOSE_FRIEND;
        return new State(status, hearts);
    }

    /** The nearest living rival player in the villager's level within 32 blocks, or null. */
    public static ServerPlayer rivalTarget(Villager villager) {
        if (!(villager.m_9236_() instanceof ServerLevel level)) return null;
        ServerPlayer nearest = null;
        for (String id : villager.getPersistentData().m_128469_(KEY).m_128431_()) {
            // Every key must be a UUID string, or UUID.fromString throws here.
            UUID uuid = UUID.fromString(id);
            // A player must be a rival, found in this level, alive, and within reach. The reach is
            // squared, 1024 for 32 blocks, to match the value it is compared with.
            if (get(villager, uuid).status() != Status.RIVAL || !(level.m_8791_(uuid) instanceof ServerPlayer player)
                    || !player.m_6084_() || villager.m_20280_(player) > RIVAL_REACH * RIVAL_REACH) continue;
            // Strict <, so on equal distance the player found first stays.
            if (nearest == null || villager.m_20280_(player) < villager.m_20280_(nearest)) nearest = player;
        }
        return nearest;
    }
}
