package com.example.villagerreplacer.network;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

/** Training helpers shared by the packets. */
public final class TrainVillagerPacket {
    private TrainVillagerPacket() {}

    /** Plays a form's transformation animation (14 ticks) on every client tracking the villager. */
    public static void playTransformation(Villager villager, String animation) {
        // A villager is not a player, so only the clients tracking it receive this. It plays at
        // speed 1.0 for 14 ticks.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14));
    }
}
