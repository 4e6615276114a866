/*
 * Keeps a compound in each villager's persistent data that maps another villager's UUID string to
 * points. add clamps the new total into 0 to MAX. all turns every stored entry into a Friend whose
 * status comes from fixed thresholds.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** Friendship points a villager holds toward other villagers, 0 to 100, and the status they give. */
public final class NpcFriendshipData {
    public static final String KEY = "dmz_friends";
    /**
     * Upper bound for points; the lower bound of 0 is applied in add.
     */
    public static final int MAX = 100;

    public record Friend(UUID id, String status, int points) {
    }

    private NpcFriendshipData() {
    }

    /** Adds points from self toward other only. */
    public static void add(Villager self, Villager other, int points) {
        CompoundTag friends = self.getPersistentData().m_128469_(KEY);
        String id = other.m_20148_().toString();
        friends.m_128405_(id, Math.max(0, Math.min(MAX, friends.m_128451_(id) + points)));
        // Writes the compound back so that a newly created one is attached to the villager's data.
        self.getPersistentData().m_128365_(KEY, friends);
    }

    public static Collection<Friend> all(Villager villager) {
        CompoundTag friends = villager.getPersistentData().m_128469_(KEY);
        List<Friend> out = new ArrayList<>();
        for (String id : friends.m_128431_()) {
            int points = friends.m_128451_(id);
            // Keys are parsed back as UUIDs, matching what add writes.
            out.add(new Friend(UUID.fromString(id), status(points), points));
        }
        return out;
    }

    /**
     * 100 gives Best Friend, 60 to 99 gives Close Friend, 30 to 59 gives Friend, and anything
     * lower is Acquaintance; for example, 59 reads as Friend.
     */
    private static String status(int points) {
        if (points >= MAX) return "Best Friend";
        if (points >= 60) return "Close Friend";
        if (points >= 30) return "Friend";
        return "Acquaintance";
    }
}
