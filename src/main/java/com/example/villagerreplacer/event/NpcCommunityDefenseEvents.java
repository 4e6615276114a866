/*
 * Turns nearby adult villagers against a player who threatened one of them. Each defender gets
 * combat goals, is pointed at the player, and gets a task label and a dialogue event stamped with
 * the current game time.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** Villagers near a threatened villager turn on the player who threatened it. */
public final class NpcCommunityDefenseEvents {
    private NpcCommunityDefenseEvents() {}

    /** Adults within 16 blocks join in, except those following or serving the threat. */
    public static void reactToSpokenThreat(ServerLevel level, Villager victim, ServerPlayer threat) {
        // Nothing happens in any level that isAfterlife reports.
        if (NpcOtherworldDeathEvents.isAfterlife(level)) return;
        UUID threatId = threat.m_20148_();
        String event = threat.m_36316_().getName() + " threatened " + victim.m_7755_().getString() + ", so I stepped in to defend them.";
        for (Villager defender : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(16.0D), v -> v != victim && v.m_6084_() && !v.m_6162_())) {
            var data = defender.getPersistentData();
            // Skips defenders in the threat's squad or following the threat. && binds tighter than
            // ||, so the follow owner is compared only when that key holds a UUID.
            if (VillagerCharacterData.isSquadMemberOf(defender, threatId)
                    || data.m_128403_("dmz_follow_owner") && threatId.equals(data.m_128342_("dmz_follow_owner"))) continue;
            VillagerCombatAI.install(defender);
            defender.m_6703_(threat);
            defender.m_6710_(threat);
            data.m_128359_("dmz_current_task", "Defending " + victim.m_7755_().getString());
            data.m_128359_(VillagerCombatAI.LAST_DIALOGUE_EVENT, event);
            // The time key is the event key plus _time, so readers must build it from the same
            // base.
            data.m_128356_(VillagerCombatAI.LAST_DIALOGUE_EVENT + "_time", level.m_46467_());
        }
    }
}
