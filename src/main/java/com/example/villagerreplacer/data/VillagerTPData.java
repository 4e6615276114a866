/*
 * Pools a villager's stored training points with the teaching player's points from
 * StatsCapability, and spends a cost from that pool, taking the villager's points first.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Training points for teaching a villager: its own points plus those of the player teaching it,
 * spent from the villager's first.
 */
public final class VillagerTPData {
    public static final String POINTS = "dmz_training_points";

    private VillagerTPData() {
    }

    public static float getEffective(Villager villager, ServerPlayer player) {
        return villager.getPersistentData().m_128457_(POINTS) + playerPoints(player);
    }

    /**
     * The pooled total is checked first, so a refused spend changes nothing. Example: own 3,
     * player 10 and cost 5 takes 3 from the villager, leaving 0, then 2 from the player, leaving
     * 8. A negative own balance pays nothing and is written back unchanged.
     */
    public static boolean spendEffective(Villager villager, ServerPlayer player, float cost) {
        if (getEffective(villager, player) < cost) return false;
        float own = villager.getPersistentData().m_128457_(POINTS);
        float fromOwn = Math.min(Math.max(0.0F, own), cost);
        villager.getPersistentData().m_128350_(POINTS, own - fromOwn);
        float rest = cost - fromOwn;
        if (rest > 0) {
            player.getCapability(StatsCapability.INSTANCE).ifPresent(cap -> {
                var resources = cap.getResources();
                resources.setTrainingPoints(Math.max(0.0F, resources.getTrainingPoints() - rest));
            });
            // Sent only when the player paid part of the cost, to push the player's new point
            // total to the player and to those tracking them.
            com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        }
        return true;
    }

    /**
     * A player without the capability counts as having 0 points.
     */
    private static float playerPoints(ServerPlayer player) {
        return player.getCapability(StatsCapability.INSTANCE)
                .map(cap -> cap.getResources().getTrainingPoints()).orElse(0.0F);
    }
}
