/*
 * Reads a villager's five trained stats from its persistent data into one immutable record;
 * nothing here writes them.
 */
package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/** A villager's trained combat stats; a missing stat is 0 (untrained). */
public final class VillagerStatsData {
    public static final String STRENGTH = "dmz_stat_strength";
    public static final String STRIKE_POWER = "dmz_stat_strike_power";
    public static final String KI_DAMAGE = "dmz_stat_ki_damage";
    public static final String KI_CONTROL = "dmz_stat_ki_control";
    public static final String FLIGHT = "dmz_stat_flight";

    public record Values(int strength, int strikePower, int kiDamage, int kiControl, int flight) {
    }

    private VillagerStatsData() {
    }

    /**
     * Each record field reads its own key as an int, in the same order as the record's components.
     * Adding a stat means adding both a key and a component.
     */
    public static Values get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        return new Values(tag.m_128451_(STRENGTH), tag.m_128451_(STRIKE_POWER), tag.m_128451_(KI_DAMAGE),
                tag.m_128451_(KI_CONTROL), tag.m_128451_(FLIGHT));
    }
}
