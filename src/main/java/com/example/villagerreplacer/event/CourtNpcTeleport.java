package com.example.villagerreplacer.event;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/** Moves villagers onto court seats for a trial and back to where they stood before it. */
public final class CourtNpcTeleport {
    private static final String TRIAL = "dmz_court_trial", X = "dmz_court_origin_x", Y = "dmz_court_origin_y", Z = "dmz_court_origin_z";
    private static final String TASK = "Taking courtroom position";

    private CourtNpcTeleport() {}

    /** Only the first place per trial is kept, so repeated seating does not overwrite it. */
    public static void move(Villager villager, BlockPos seat, UUID trialPlayer) {
        CompoundTag tag = villager.getPersistentData();
        // A different trial player restarts the record. A villager still marked from another trial
        // gets its current spot saved as the new origin.
        if (!tag.m_128403_(TRIAL) || !trialPlayer.equals(tag.m_128342_(TRIAL))) {
            tag.m_128362_(TRIAL, trialPlayer);
            // The exact coordinates are saved, not a block position, so restore puts the villager
            // back where it stood.
            tag.m_128347_(X, villager.m_20185_()); tag.m_128347_(Y, villager.m_20186_()); tag.m_128347_(Z, villager.m_20189_());
        }
        villager.m_6710_(null);
        villager.m_21573_().m_26573_();
        // Adding 0.5 centres the villager on the seat block horizontally. Y is the seat block's
        // own level.
        villager.m_6021_(seat.m_123341_() + 0.5D, seat.m_123342_(), seat.m_123343_() + 0.5D);
        tag.m_128359_("dmz_current_task", TASK);
    }

    /** Sends every loaded villager seated for this trial back; does nothing when none was moved. */
    public static void restore(ServerLevel level, UUID trialPlayer) {
        // A villager not reached by this loop keeps its trial marks and origin until a later
        // restore for the same player.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager)) continue;
            CompoundTag tag = villager.getPersistentData();
            if (!tag.m_128403_(TRIAL) || !trialPlayer.equals(tag.m_128342_(TRIAL))) continue;
            villager.m_21573_().m_26573_();
            villager.m_6021_(tag.m_128459_(X), tag.m_128459_(Y), tag.m_128459_(Z));
            // A task set by something else since seating is left as it is.
            if (TASK.equals(tag.m_128461_("dmz_current_task"))) tag.m_128359_("dmz_current_task", "Idle");
            // Clearing the marks lets the next trial save a fresh origin.
            tag.m_128473_(TRIAL); tag.m_128473_(X); tag.m_128473_(Y); tag.m_128473_(Z);
        }
    }
}
