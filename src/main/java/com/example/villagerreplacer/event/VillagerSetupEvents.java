/*
 * Handles three Forge events for villagers. When one joins a server level, it gets a random race
 * and combat goals. On each server-side living tick, its combat cooldown and needs are ticked.
 * When a player starts tracking a villager, that player is sent a sync packet built from the
 * villager's current data. The first two handlers ignore client-side levels.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.ai.VillagerNeedsAI;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Gives a villager its race and combat goals when it joins a server level, ticks its cooldowns and needs, and sends its state to a player who starts tracking it. */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerSetupEvents {
    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Runs on every join, including when a villager is loaded again, so initializeRandomRace
        // and install are called again each time the same villager joins.
        if (!(event.getEntity() instanceof Villager villager) || !(event.getLevel() instanceof ServerLevel)) return;
        VillagerCharacterData.initializeRandomRace(villager);
        VillagerCombatAI.install(villager);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || !(villager.m_9236_() instanceof ServerLevel level)) return;
        VillagerCombatAI.tickCooldown(villager);
        VillagerNeedsAI.tick(level, villager);
    }

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof Villager villager) || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Goes only to the player who just started tracking, so a client that newly sees the
        // villager receives its current state.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }

    private VillagerSetupEvents() {}
}
