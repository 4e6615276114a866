/*
 * Handles villager reproduction on the server side of the event bus. Vanilla baby spawns between
 * two villagers get a race built from both parents. A per-entity tick moves pregnancies forward
 * and runs a slow asexual cycle for namekian and frostdemon villagers. Villagers flagged by
 * m_6162_ are steered toward a stored parent. Every birth path records parents and passes royal
 * status through inheritRoyalLine, and the pregnancy and asexual paths also store the parent UUID
 * that followParent reads.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerPregnancyEvents {
    /**
     * Persistent-data key holding the UUID of the villager a child walks after; it is written at
     * birth and read only by followParent.
     */
    private static final String CHILD_PARENT = "dmz_child_parent";

    private VillagerPregnancyEvents() {}

    @SubscribeEvent
    public static void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
        // Only pairs where both parents are villagers are handled; any other pair passes through
        // untouched.
        if (!(event.getParentA() instanceof Villager a) || !(event.getParentB() instanceof Villager b)) return;
        // If either parent fails canBreed, the whole spawn is cancelled rather than letting a
        // child through without character data.
        if (!VillagerCharacterData.canBreed(a) || !VillagerCharacterData.canBreed(b)) {
            event.setCanceled(true);
            return;
        }

        if (!(event.getChild() instanceof Villager child)) return;

        String hybridRace = VillagerCharacterData.childRace(VillagerCharacterData.get(a).getRaceName(), VillagerCharacterData.get(b).getRaceName());
        // A blank childRace result means this race pair has no child race, so no baby is spawned.
        if (hybridRace.isBlank()) {
            event.setCanceled(true);
            return;
        }

        // The gender is a coin flip drawn from the child's own random source.
        String gender = child.m_217043_().m_188499_() ? "male" : "female";
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(hybridRace, gender));
        VillagerCharacterData.recordParents(child, a, b);

        // Because && binds tighter than ||, this reads as (human and saiyan) or (saiyan and
        // human), so a human-saiyan pair is half-Saiyan in either order, while two saiyans give
        // false.
        boolean halfSaiyan = "human".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(a).getRaceName()))
                && "saiyan".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(b).getRaceName()))
                || "saiyan".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(a).getRaceName()))
                && "human".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(b).getRaceName()));
        VillagerCharacterData.markHalfSaiyan(child, halfSaiyan);

        inheritRoyalLine(child, a, b);
    }

    @SubscribeEvent
    public static void onVillagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager mother)) return;
        if (mother.m_9236_().m_5776_()) return;

        // Villagers for which m_6162_ is true only follow their parent and never reach the
        // breeding logic.
        if (mother.m_6162_()) {
            followParent(mother);
            return;
        }

        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.get(mother).getRaceName());
        // These two races return right after the asexual check, so canBreed and the pregnancy
        // timers are never consulted for them.
        if ("namekian".equals(race) || "frostdemon".equals(race)) {
            tryAsexualBirth((ServerLevel) mother.m_9236_(), mother, race);
            return;
        }
        // A villager that can no longer breed loses any pregnancy in progress.
        if (!VillagerCharacterData.canBreed(mother)) {
            if (VillagerPregnancyData.isPregnant(mother)) VillagerPregnancyData.cancel(mother);
            return;
        }

        VillagerPregnancyData.tickCooldown(mother);
        if (!(mother.m_9236_() instanceof ServerLevel level)) return;
        // Delivery happens only on the tick where tickPregnancy returns true.
        if (!VillagerPregnancyData.tickPregnancy(mother)) return;

        giveBirth(level, mother);
    }

    private static void giveBirth(ServerLevel level, Villager mother) {
        Villager father = null;
        ServerPlayer playerParent = null;

        UUID fatherId = VillagerPregnancyData.father(mother);
        // If the stored father UUID does not resolve to a Villager in this level, father stays
        // null.
        if (fatherId != null && level.m_8791_(fatherId) instanceof Villager v) father = v;

        UUID playerId = VillagerPregnancyData.playerParent(mother);
        if (playerId != null) playerParent = level.m_7654_().m_6846_().m_11259_(playerId);

        // Birth needs either a resolved player parent or a father that can breed and has gender
        // "male"; otherwise the pregnancy is cancelled.
        if (playerParent == null && (father == null || !VillagerCharacterData.canBreed(father) || !"male".equals(VillagerCharacterData.get(father).getGender()))) {
            VillagerPregnancyData.cancel(mother);
            return;
        }

        String motherRace = VillagerCharacterData.normalizeRace(VillagerCharacterData.get(mother).getRaceName());
        String fatherRace = playerParent != null
                ? VillagerCharacterData.playerRace(playerParent)
                : VillagerCharacterData.normalizeRace(VillagerCharacterData.get(father).getRaceName());
        // With a player parent, the child takes the player's race.
        String childRace = playerParent != null ? fatherRace : VillagerCharacterData.childRace(motherRace, fatherRace);
        if (childRace.isBlank()) {
            VillagerPregnancyData.cancel(mother);
            return;
        }
        Villager baby = EntityType.f_20492_.m_20615_(level);
        // This returns without finish or cancel, so the pregnancy data is left as it was.
        if (baby == null) return;

        baby.m_7678_(mother.m_20185_(), mother.m_20186_(), mother.m_20189_(), mother.m_146908_(), 0);
        baby.m_6863_(true);
        baby.m_6518_(level, level.m_6436_(baby.m_20183_()), MobSpawnType.BREEDING, null, null);

        String gender = baby.m_217043_().m_188499_() ? "male" : "female";
        VillagerCharacterData.save(baby, VillagerCharacterData.createForRace(childRace, gender));
        // When a player parent exists, father may be null here, and that null is passed on to
        // recordParents and inheritRoyalLine.
        VillagerCharacterData.recordParents(baby, mother, father);
        if (playerParent != null) VillagerCharacterData.recordPlayerParent(baby, playerParent);

        // With a player parent, fatherRace is the player's race, so a human mother and a saiyan
        // player also give a half-Saiyan child.
        boolean halfSaiyan = ("human".equals(motherRace) && "saiyan".equals(fatherRace))
                || ("saiyan".equals(motherRace) && "human".equals(fatherRace));
        VillagerCharacterData.markHalfSaiyan(baby, halfSaiyan);
        baby.getPersistentData().m_128362_(CHILD_PARENT, mother.m_20148_());

        inheritRoyalLine(baby, mother, father);
        // The baby is added to the level before finish clears the mother's pregnancy.
        level.m_7967_(baby);
        VillagerPregnancyData.finish(mother);
    }

    private static void tryAsexualBirth(ServerLevel level, Villager parent, String race) {
        // Slow cycle: checked once every 12000 ticks, staggered by entity id.
        if ((parent.f_19797_ % 12000) != Math.floorMod(parent.m_19879_(), 12000)) return;
        if (parent.getPersistentData().m_128454_("dmz_asexual_child_next") > level.m_46467_()) return;
        // A further random gate on the parent's random source thins out births even on eligible
        // ticks.
        if (parent.m_217043_().m_188503_(8) != 0) return;

        Villager child = EntityType.f_20492_.m_20615_(level);
        if (child == null) return;

        child.m_7678_(parent.m_20185_(), parent.m_20186_(), parent.m_20189_(), parent.m_146908_(), 0);
        child.m_6863_(true);
        child.m_6518_(level, level.m_6436_(child.m_20183_()), MobSpawnType.BREEDING, null, null);

        // Namekian children are always male, while frostdemon children get a coin-flip gender.
        String gender = "namekian".equals(race) ? "male" : (child.m_217043_().m_188499_() ? "male" : "female");
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(race, gender));
        VillagerCharacterData.recordParents(child, parent, null);
        child.getPersistentData().m_128362_(CHILD_PARENT, parent.m_20148_());
        // The egg flag is true only for namekian children.
        child.getPersistentData().m_128379_("dmz_namekian_egg_child", "namekian".equals(race));
        // 240000 ticks equals 20 passes of the 12000-tick check cycle.
        parent.getPersistentData().m_128356_("dmz_asexual_child_next", level.m_46467_() + 240000L);
        level.m_7967_(child);
    }

    private static void followParent(Villager child) {
        if (!child.getPersistentData().m_128403_(CHILD_PARENT) || !(child.m_9236_() instanceof ServerLevel level)) return;
        // Following stops when the stored UUID no longer resolves to a Villager or that villager
        // fails m_6084_.
        if (!(level.m_8791_(child.getPersistentData().m_128342_(CHILD_PARENT)) instanceof Villager parent) || !parent.m_6084_()) return;
        // Navigation starts only above the 9.0 threshold, so a child already close to its parent
        // keeps its own AI.
        if (child.m_20280_(parent) > 9.0D) child.m_21573_().m_5624_(parent, 1.0D);
    }

    private static void inheritRoyalLine(Villager child, Villager first, Villager second) {
        // The first parent wins when both are leaders, and only that parent's kingdom and king are
        // copied.
        Villager royal = isLeader(first) ? first : (isLeader(second) ? second : null);
        if (royal == null) return;

        VillagerRoyaltyData.markPrince(child, true);
        UUID kingdom = VillagerCivilizationData.kingdom(royal);
        // A null kingdom or king is skipped, so the child keeps any value it already had.
        if (kingdom != null) VillagerCivilizationData.setKingdom(child, kingdom);
        UUID king = VillagerCivilizationData.king(royal);
        if (king != null) VillagerCivilizationData.setKing(child, king);
    }

    private static boolean isLeader(Villager villager) {
        if (villager == null) return false;
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        // The dmz_village_leader flag counts as leadership whatever the job is.
        return job == VillagerJob.KING || job == VillagerJob.LEADER || villager.getPersistentData().m_128471_("dmz_village_leader");
    }
}
