package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A mother's pregnancy: ticks counted up to the term, the father and any player parent, then a
 * cooldown counted down after the birth.
 */
public final class VillagerPregnancyData {
    public static final String PREGNANT = "dmz_pregnant";
    public static final String TICKS = "dmz_pregnancy_ticks";
    public static final String FATHER = "dmz_pregnancy_father";
    public static final String PLAYER_PARENT = "dmz_pregnancy_player";
    public static final String COOLDOWN = "dmz_pregnancy_cooldown";
    /**
     * Both counts are in ticks. 24000 ticks is one Minecraft day.
     */
    public static final int TERM_TICKS = 24000;
    public static final int COOLDOWN_TICKS = 24000;

    private VillagerPregnancyData() {
    }

    public static boolean isPregnant(Villager mother) {
        return mother.getPersistentData().m_128471_(PREGNANT);
    }

    public static void cancel(Villager mother) {
        CompoundTag tag = mother.getPersistentData();
        // The cooldown is left alone, so cancelling neither starts nor clears one.
        tag.m_128473_(PREGNANT);
        tag.m_128473_(TICKS);
        tag.m_128473_(FATHER);
        tag.m_128473_(PLAYER_PARENT);
    }

    public static void tickCooldown(Villager mother) {
        int cooldown = mother.getPersistentData().m_128451_(COOLDOWN);
        // The count stops at 0 and never goes negative.
        if (cooldown > 0) mother.getPersistentData().m_128405_(COOLDOWN, cooldown - 1);
    }

    /** Counts one tick; true from the tick the term is reached until finish or cancel. */
    public static boolean tickPregnancy(Villager mother) {
        if (!isPregnant(mother)) return false;
        // Capped at the term, so the count stays at 24000 however late finish comes, and the
        // method keeps returning true.
        int ticks = Math.min(TERM_TICKS, mother.getPersistentData().m_128451_(TICKS) + 1);
        mother.getPersistentData().m_128405_(TICKS, ticks);
        return ticks >= TERM_TICKS;
    }

    public static UUID father(Villager mother) {
        CompoundTag tag = mother.getPersistentData();
        return tag.m_128403_(FATHER) ? tag.m_128342_(FATHER) : null;
    }

    public static UUID playerParent(Villager mother) {
        CompoundTag tag = mother.getPersistentData();
        return tag.m_128403_(PLAYER_PARENT) ? tag.m_128342_(PLAYER_PARENT) : null;
    }

    /** Ends a pregnancy with a birth and starts the cooldown. */
    public static void finish(Villager mother) {
        // cancel clears the pregnancy fields first. The cooldown is then set to the full 24000
        // ticks.
        cancel(mother);
        mother.getPersistentData().m_128405_(COOLDOWN, COOLDOWN_TICKS);
    }
}
