/*
 * Every 40 game ticks on each server level outside the afterlife, living villagers within 32
 * blocks of any player are checked for a rival player from NpcRelationshipData. A villager with a
 * rival targets that player, records a confrontation task and walks toward them at speed 1.2.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcRelationshipData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcRelationshipEvents {
    private NpcRelationshipEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // The check uses level game time, so at 20 ticks per second it runs once every 2 seconds.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46467_() % 40L != 0L) return;
        if (NpcOtherworldDeathEvents.isAfterlife(level)) return;

        Set<UUID> handled = new HashSet<>();
        for (var player : level.m_6907_()) {
            for (Villager npc : level.m_6443_(Villager.class, player.m_20191_().m_82400_(32D), LivingEntity::m_6084_)) {
                // A villager near several players is processed only once per pass.
                if (!handled.add(npc.m_20148_())) continue;
                ServerPlayer target = NpcRelationshipData.rivalTarget(npc);
                if (target == null) continue;
                npc.m_6710_(target);
                npc.getPersistentData().m_128359_("dmz_current_task", "Confronting rival " + target.m_36316_().getName());
                npc.m_21573_().m_5624_(target, 1.2D);
            }
        }
    }
}
