/*
 * Makes cleric villagers heal nearby hurt players and non-thug villagers. A cleric checks once
 * every 20 ticks, outside its cooldown and only while it has no target. It then picks the nearest
 * patient within its bounding box expanded by 32 and walks toward that patient if farther than 4
 * blocks. Otherwise it heals the patient, plays effects and starts an 80-tick cooldown.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcClericHealingEvents {
    /**
     * Persistent-data key holding the game time before which the cleric won't heal again; an
     * absent key reads as 0.
     */
    private static final String NEXT_HEAL = "dmz_cleric_next_heal";
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        // The 20-tick check uses the entity id as its phase, so clerics spread their checks across
        // different ticks.
        if (!(event.getEntity() instanceof Villager cleric) || cleric.m_9236_().f_46443_ ||
                !(cleric.m_9236_() instanceof ServerLevel level) || cleric.m_5448_() != null ||
                VillagerCivilizationData.getJob(cleric) != VillagerJob.CLERIC ||
                cleric.f_19797_ % 20 != Math.floorMod(cleric.m_19879_(), 20) ||
                level.m_46467_() < cleric.getPersistentData().m_128454_(NEXT_HEAL)) return;
        // Nearest injured player or non-thug villager below 75% health
        LivingEntity patient = level.m_6443_(LivingEntity.class, cleric.m_20191_().m_82400_(32),
                        e -> e != cleric && e.m_6084_() && e.m_21223_() < e.m_21233_() * .75F &&
                                (e instanceof Player || (e instanceof Villager v && VillagerCombatData.getType(v) != VillagerCombatType.THUG)))
                .stream().min(Comparator.comparingDouble(cleric::m_20280_)).orElse(null);
        if (patient == null) return;
        // A squared distance of 16 means 4 blocks. While the cleric walks, no cooldown is set, so
        // it checks again on its next 20-tick turn and may switch to a closer patient.
        if (cleric.m_20280_(patient) > 16) {
            cleric.m_21573_().m_5624_(patient, .8);
            cleric.getPersistentData().m_128359_("dmz_current_task", "Going to heal " + patient.m_7755_().getString());
            return;
        }
        // Heals a fifth of max health but at least 3; for example, 20 max health heals 4 and 10
        // max health heals 3.
        patient.m_5634_(Math.max(3F, patient.m_21233_() * .2F));
        cleric.m_6674_(InteractionHand.MAIN_HAND);
        level.m_8767_(ParticleTypes.f_123750_, patient.m_20185_(), patient.m_20186_() + patient.m_20206_() * .7D, patient.m_20189_(), 6, .35D, .25D, .35D, .02D);
        level.m_5594_(null, patient.m_20183_(), SoundEvents.f_11772_, SoundSource.NEUTRAL, .65F, 1.35F);
        cleric.getPersistentData().m_128359_("dmz_current_task", "Healing " + patient.m_7755_().getString());
        // The cooldown starts only after a heal has been applied.
        cleric.getPersistentData().m_128356_(NEXT_HEAL, level.m_46467_() + 80);
    }
    private NpcClericHealingEvents() {}
}
