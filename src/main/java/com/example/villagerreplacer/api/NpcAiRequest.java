package com.example.villagerreplacer.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** What a provider answers: the villager, the player (null between villagers), prompt, history and message. */
public record NpcAiRequest(Villager npc, ServerPlayer player, String systemPrompt, List<NpcAiMessage> history,
        String message) {
}
