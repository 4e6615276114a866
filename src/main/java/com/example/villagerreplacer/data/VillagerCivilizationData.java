package com.example.villagerreplacer.data;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** A villager's job and the kingdom and king it belongs to, kept in its persistent data. */
public final class VillagerCivilizationData {
    public static final String JOB = "dmz_job";
    public static final String KINGDOM = "dmz_kingdom";
    public static final String KING = "dmz_king";
    // Ranks of rule are appointed, never rolled.
    private static final List<VillagerJob> ROLLED = List.copyOf(EnumSet.complementOf(
            EnumSet.of(VillagerJob.KING, VillagerJob.LEADER, VillagerJob.ROYAL_GUARD, VillagerJob.CIVILIAN)));

    private VillagerCivilizationData() {
    }

    /** Gives a villager without a job a random one, once (its caller passes adults only). */
    public static void initialize(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        if (tag.m_128441_(JOB)) return;
        // The pick is uniform over the 18 rolled jobs. ROLLED follows declaration order because
        // EnumSet iterates by ordinal. The job is stored by enum name, so renaming a constant
        // turns saved jobs into CIVILIAN when read back.
        tag.m_128359_(JOB, ROLLED.get(villager.m_217043_().m_188503_(ROLLED.size())).name());
    }

    public static VillagerJob getJob(Villager villager) {
        try {
            // A blank or unknown stored name reads as CIVILIAN instead of throwing.
            return VillagerJob.valueOf(villager.getPersistentData().m_128461_(JOB));
        } catch (IllegalArgumentException unknownOrBlank) {
            return VillagerJob.CIVILIAN;
        }
    }

    public static UUID kingdom(Villager villager) {
        // Null when no kingdom is stored.
        return villager.getPersistentData().m_128403_(KINGDOM) ? villager.getPersistentData().m_128342_(KINGDOM) : null;
    }

    public static void setKingdom(Villager villager, UUID kingdom) {
        villager.getPersistentData().m_128362_(KINGDOM, kingdom);
    }

    public static UUID king(Villager villager) {
        return villager.getPersistentData().m_128403_(KING) ? villager.getPersistentData().m_128342_(KING) : null;
    }

    public static void setKing(Villager villager, UUID king) {
        villager.getPersistentData().m_128362_(KING, king);
    }
}
