/*
 * Makes FARMER villagers harvest and replant crops. At the end of server level ticks where
 * m_46467_ is a multiple of 10, and while a game rule holds, each FARMER villager that fails
 * m_6162_ takes one work step. A step keeps a target crop position in the villager's persistent
 * data and rescans for the nearest mature CropBlock at most once per 40. The villager walks toward
 * the target until close, then the block is broken and set to crop.m_52289_(0).
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class FarmerWorkEvents {
    /**
     * Persistent-data key holding the target position, packed by m_121878_ and read back with
     * BlockPos.m_122022_.
     */
    private static final String TARGET = "dmz_farmer_crop_target";
    /**
     * Persistent-data key holding the m_46467_ value of the last scan, used to space rescans at
     * least 40 apart.
     */
    private static final String LAST_SCAN = "dmz_farmer_last_scan";

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        // Work runs on every tenth count. With the 40 gap, a villager rescans at most every fourth
        // run.
        if (level.m_46467_() % 10L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager)
                    || VillagerCivilizationData.getJob(villager) != VillagerJob.FARMER
                    || villager.m_6162_()) continue;
            work(level, villager);
        }
    }

    private static void work(ServerLevel level, Villager villager) {
        // A missing key gives null, which forces a scan below.
        BlockPos target = villager.getPersistentData().m_128441_(TARGET)
                ? BlockPos.m_122022_(villager.getPersistentData().m_128454_(TARGET)) : null;
        if (target == null || !isMature(level, target)) {
            long now = level.m_46467_();
            if (now - villager.getPersistentData().m_128454_(LAST_SCAN) < 40L) return;
            // The time is stamped before scanning, so a scan that finds nothing still waits 40. On
            // a miss the stale target key is removed.
            villager.getPersistentData().m_128356_(LAST_SCAN, now);
            target = findMature(level, villager.m_20183_(), 12, 4);
            if (target == null) {
                villager.getPersistentData().m_128473_(TARGET);
                return;
            }
            villager.getPersistentData().m_128356_(TARGET, target.m_121878_());
        }

        // While m_20275_ to the block centre exceeds 5.0, the villager is sent toward the target
        // with 0.55 and the step ends.
        if (villager.m_20275_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5) > 5.0) {
            villager.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 0.55);
            villager.getPersistentData().m_128359_("dmz_current_task", "Walking to harvest crops");
            return;
        }

        BlockState state = level.m_8055_(target);
        // Maturity is checked again because the block may have changed during the walk. The target
        // key is cleared either way, so the next step picks a fresh target.
        if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
            level.m_46953_(target, true, villager);
            level.m_7731_(target, crop.m_52289_(0), 3);
            villager.m_6674_(InteractionHand.MAIN_HAND);
            villager.getPersistentData().m_128359_("dmz_current_task", "Harvested and replanted crops");
        }
        villager.getPersistentData().m_128473_(TARGET);
    }

    private static boolean isMature(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state);
    }

    /**
     * Scans a box of (2h+1) x (2v+1) x (2h+1) positions, 25x9x25 = 5625 for 12 and 4. It keeps the
     * mature crop with the smallest m_123331_ to centre, and the strict less-than keeps the first
     * one found on ties.
     */
    private static BlockPos findMature(ServerLevel level, BlockPos center, int horizontal, int vertical) {
        BlockPos best = null;
        double distance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-horizontal, -vertical, -horizontal),
                center.m_7918_(horizontal, vertical, horizontal))) {
            if (!isMature(level, pos)) continue;
            double candidate = pos.m_123331_(center);
            if (candidate < distance) {
                distance = candidate;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    private FarmerWorkEvents() {}
}
