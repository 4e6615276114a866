/*
 * Gives villagers server-side combat behaviour: choosing targets, following and defending an
 * owner, melee, fighting techniques, charged ki attacks and battle forms. install adds three
 * target goals and three movement goals to a villager, and tickCooldown is expected to run once
 * per villager tick to count down cooldowns and, every 20 ticks, drop lost targets and switch
 * forms. Most state lives in the villager's persistent data tags, so the static helpers and every
 * goal instance read and write the same values. Only SquadCombatGoal keeps per-instance state, for
 * a ki attack that is charging, and it fires once the charge countdown reaches zero.
 */
package com.example.villagerreplacer.ai;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiExplosionEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.init.entities.ki.OzaruFistEntity;
import com.dragonminez.common.init.entities.ki.SPDragonFistEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.event.VillageKiProtectionEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerKiAnimationPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Static holder only; the private constructor prevents instances.
 */
public final class VillagerCombatAI {
    private static final double WALK_SPEED = 0.6D;
    private static final double RUN_SPEED = 1.0D;
    /**
     * Records which villagers already have goals so install adds them once. Weak keys let a
     * removed villager be garbage-collected, and the synchronized wrapper guards concurrent
     * access.
     */
    private static final Map<Villager, Boolean> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Persistent-data keys. Both cooldowns drop by one per tickCooldown call. The hidden-target
     * and form-down counters grow by 20 per check, because they are only updated on every 20th
     * tick.
     */
    private static final String ATTACK_COOLDOWN = "dmz_ai_attack_cooldown";
    private static final String FLYING = "dmz_flying";
    private static final String KI_COOLDOWN = "dmz_ai_ki_cooldown";
    private static final String FORM_DOWN_IDLE_TICKS = "dmz_form_down_idle_ticks";
    private static final String BATTLE_FORM_SELECTED = "dmz_battle_form_selected";
    private static final String HIDDEN_TARGET_TICKS = "dmz_hidden_target_ticks";
    /**
     * Public key for the last combat dialogue line; a sibling key with the suffix "_time" holds
     * the level game time when it was written.
     */
    public static final String LAST_DIALOGUE_EVENT = "dmz_last_dialogue_event";
    private VillagerCombatAI(){}

    /**
     * Makes the villager fight a player who threatened it or its family. Babies join in only if
     * they carry the combat-child flag, and nothing happens in the afterlife level. The villager
     * leaves the threat's squad and stops following it if it was the follow owner, so the
     * owner-protection goals no longer shield that player. It then wakes, records why it fought,
     * and sets the player as both last attacker and target, so retaliation and the combat goal
     * pick it up.
     */
    public static void reactToThreat(Villager villager, ServerPlayer threat, boolean familyThreat){
        if(villager == null || threat == null || villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) return;
        if(NpcOtherworldDeathEvents.isAfterlife(villager.m_9236_())) return;
        CompoundTag data = villager.getPersistentData();
        if(VillagerCharacterData.isSquadMemberOf(villager, threat.m_20148_())) VillagerCharacterData.leaveSquad(villager);
        if(data.m_128403_("dmz_follow_owner") && threat.m_20148_().equals(data.m_128342_("dmz_follow_owner"))){
            data.m_128379_("dmz_following", false);
            data.m_128473_("dmz_follow_owner");
        }
        villager.m_5796_();
        data.m_128359_(LAST_DIALOGUE_EVENT, threat.m_36316_().getName() + (familyThreat ? " threatened to harm my child/family" : " directly threatened me") + ", so I attacked in defense.");
        data.m_128356_(LAST_DIALOGUE_EVENT + "_time", villager.m_9236_().m_46467_());
        villager.m_6703_(threat);
        villager.m_6710_(threat);
    }

    /**
     * A baby without the combat-child flag is rejected before it is recorded in INSTALLED, so a
     * later call can still install goals. Any other villager is recorded, and put returns non-null
     * on every later call, which stops goals being added twice.
     */
    public static void install(Villager villager){
        if(villager == null || villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) return;
        if(INSTALLED.put(villager, true) != null) return;
        // Lower numbers win. Targeting order is: retaliate against whoever hurt the villager, then
        // the owner's fights, then nearby threats. For movement, combat beats protecting the
        // owner, which beats following.
        villager.f_21346_.m_25352_(1, new HurtByTargetGoal(villager));
        villager.f_21346_.m_25352_(2, new SquadTargetGoal(villager));
        villager.f_21346_.m_25352_(3, new NearbyThreatGoal(villager));
        villager.f_21345_.m_25352_(1, new SquadCombatGoal(villager));
        villager.f_21345_.m_25352_(2, new ProtectOwnerGoal(villager));
        villager.f_21345_.m_25352_(3, new FollowOwnerGoal(villager));
    }

    /**
     * Cooldowns drop by one per call and stop at zero. Every 20th tick the slower checks run in a
     * fixed order. Clearing a lost target first means tryBattleForm then finds no target and
     * skips, and tryAutomaticFormDown starts counting idle time on the same pass.
     */
    public static void tickCooldown(Villager villager){
        int cooldown = villager.getPersistentData().m_128451_(ATTACK_COOLDOWN);
        if(cooldown > 0) villager.getPersistentData().m_128405_(ATTACK_COOLDOWN, cooldown - 1);
        int kiCooldown = villager.getPersistentData().m_128451_(KI_COOLDOWN);
        if(kiCooldown > 0) villager.getPersistentData().m_128405_(KI_COOLDOWN, kiCooldown - 1);

        if(villager.f_19797_ % 20 == 0){
            // A defensive child keeps a target only if it hurt the owner within the last 100
            // ticks; any other target, including none, is cleared and pathing stops.
            if(isDefensiveChild(villager) && !isRecentOwnerAttacker(villager, villager.m_5448_())){
                villager.m_6710_(null);
                villager.m_21573_().m_26573_();
            }
            forgetUnseenTarget(villager);
            tryBattleForm(villager);
            tryAutomaticFormDown(villager);
        }
    }

    /**
     * Keeps the target while it is visible or while it hit the villager within the last 100 ticks.
     * Otherwise the hidden counter grows by 20 each check. After two checks in a row (20, then 40)
     * the target is dropped, pathing stops and flying is turned off. A dead or missing target
     * resets the counter.
     */
    private static void forgetUnseenTarget(Villager villager){
        LivingEntity target = villager.m_5448_();
        if(target == null || !target.m_6084_()){
            villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
            return;
        }
        boolean recentlyHurt = target == villager.m_21188_() && villager.f_19797_ - villager.m_21213_() < 100;
        if(villager.m_21574_().m_148306_(target) || recentlyHurt){
            villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
            return;
        }
        int hidden = villager.getPersistentData().m_128451_(HIDDEN_TARGET_TICKS) + 20;
        villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, hidden);
        if(hidden >= 40){
            villager.m_6710_(null);
            villager.m_21573_().m_26573_();
            villager.getPersistentData().m_128379_(FLYING, false);
            villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
        }
    }

    /**
     * With no active form, resets the idle counter and re-arms battle-form selection only once
     * there is no live target, so a fight is not given a second roll. With a form and a live
     * target the counter resets. With no target it grows 20 per check, so on the fifth idle check
     * (20, 40, 60, 80, 100) the form is cleared, selection is re-armed and clients are synced.
     */
    private static void tryAutomaticFormDown(Villager villager){
        if(!(villager.m_9236_() instanceof ServerLevel) || villager.m_21224_()) return;
        String form = VillagerTrainingData.activeForm(villager);
        if(form == null || form.isBlank()){
            villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
            LivingEntity target = villager.m_5448_();
            if(target == null || !target.m_6084_()) villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, false);
            return;
        }

        LivingEntity target = villager.m_5448_();
        if(target != null && target.m_6084_()){
            villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
            return;
        }

        int idle = villager.getPersistentData().m_128451_(FORM_DOWN_IDLE_TICKS) + 20;
        villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, Math.min(idle, 200));
        if(idle >= 100){
            VillagerCharacterData.clearActiveForm(villager);
            villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
            villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, false);
            sync(villager);
        }
    }

    /**
     * Runs at most once per engagement while the selected flag is set. It gathers the forms placed
     * in HUD slots 1 to 3. It skips blank slots, entries the catalog does not know, stack entries,
     * and forms the villager has not learned, and removes duplicates by catalog key. One form is
     * then picked uniformly at random.
     */
    private static void tryBattleForm(Villager villager){
        if(!(villager.m_9236_() instanceof ServerLevel) || villager.m_21224_()) return;
        LivingEntity target = villager.m_5448_();
        if(target == null || !target.m_6084_()) return;
        if(villager.getPersistentData().m_128471_(BATTLE_FORM_SELECTED)) return;

        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> equipped = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for(int slot = 1; slot <= 3; slot++){
            String id = VillagerTrainingData.hudForm(villager, slot);
            String group = VillagerTrainingData.hudGroup(villager, slot);
            if(id.isBlank() || group.isBlank()) continue;
            DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, group, id);
            if(entry == null || entry.stack()) continue;
            if(!VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) continue;
            if(seen.add(entry.key())) equipped.add(entry);
        }
        // The flag is set even when nothing qualifies, so a villager without usable forms does not
        // rescan every 20 ticks during the same fight.
        villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, true);
        if(equipped.isEmpty()) return;

        DmzFormCatalog.Entry selected = equipped.get(villager.m_217043_().m_188503_(equipped.size()));
        VillagerCharacterData.setActiveForm(villager, selected.group(), selected.id());
        villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
        String animation = DmzFormCatalog.animation(race, selected.group(), selected.id());
        // Plays the catalog's transformation animation for 14 ticks on clients tracking the
        // villager, then syncs the new form.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14));
        sync(villager);
    }

    /**
     * Sends the villager's full sync payload to every client tracking it.
     */
    private static void sync(Villager villager){
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }

    /**
     * Takes the squad owner when the villager is in a squad and has that UUID, and the follow
     * owner otherwise. Returns null off the server, when no UUID is stored, or when that player is
     * not online.
     */
    private static ServerPlayer owner(Villager villager){
        if(!(villager.m_9236_() instanceof ServerLevel level)) return null;
        UUID id = VillagerCharacterData.isSquadMember(villager) && villager.getPersistentData().m_128403_("dmz_squad_owner") ? villager.getPersistentData().m_128342_("dmz_squad_owner") : villager.getPersistentData().m_128403_("dmz_follow_owner") ? villager.getPersistentData().m_128342_("dmz_follow_owner") : null;
        return id != null && level.m_7654_() != null ? level.m_7654_().m_6846_().m_11259_(id) : null;
    }

    /**
     * True when the target is the entity the owner last hit or the one that last hurt the owner;
     * no time limit is applied.
     */
    private static boolean isOwnerTarget(Villager villager, LivingEntity target){
        ServerPlayer owner = owner(villager);
        if(owner == null || target == null) return false;
        LivingEntity hurt = owner.m_21214_();
        LivingEntity hurtBy = owner.m_21188_();
        return target == hurt || target == hurtBy;
    }

    /**
     * Checks run in this order: afterlife level, a hiding civilian, an active thug-trial stage,
     * and then a missing, dead or self target. Defensive children may only target the owner's
     * recent attacker. Another villager is valid only when this villager is a thug and the other
     * is not. Spectators and the villager's own owner are never valid.
     */
    private static boolean isValidCombatTarget(Villager villager, LivingEntity target){
        if(NpcOtherworldDeathEvents.isAfterlife(villager.m_9236_())) return false;
        if(villager.getPersistentData().m_128471_("dmz_civilian_hiding")) return false;
        if(!villager.getPersistentData().m_128461_("dmz_thug_trial_stage").isBlank()) return false;
        if(target == null || !target.m_6084_() || target == villager) return false;
        if(isDefensiveChild(villager) && !isRecentOwnerAttacker(villager, target)) return false;
        if(target instanceof Villager other){
            return VillagerCombatData.getType(villager) == VillagerCombatType.THUG && VillagerCombatData.getType(other) != VillagerCombatType.THUG;
        }
        if(target instanceof Player player && player.m_5833_()) return false;
        if(target instanceof ServerPlayer serverPlayer && serverPlayer == owner(villager)) return false;
        return true;
    }

    /**
     * Prefers the entity the owner last hit over the one that last hurt the owner, falling back to
     * the second when the first fails validation. A defensive child considers only the attacker,
     * and only within the recency window.
     */
    private static LivingEntity chooseOwnerTarget(Villager villager){
        ServerPlayer owner = owner(villager);
        if(owner == null) return null;
        LivingEntity lastHurtBy = owner.m_21188_();
        if(isDefensiveChild(villager)) return isRecentOwnerAttacker(villager, lastHurtBy) ? lastHurtBy : null;
        LivingEntity lastHurt = owner.m_21214_();
        return isValidCombatTarget(villager, lastHurt) ? lastHurt : isValidCombatTarget(villager, lastHurtBy) ? lastHurtBy : null;
    }

    private static boolean isDefensiveChild(Villager villager){
        return villager.m_6162_() && villager.getPersistentData().m_128471_("dmz_combat_child") && owner(villager) != null;
    }

    /**
     * Recent means the owner's own tick count is at most 100 ticks past the moment it was last
     * hurt, about five seconds.
     */
    private static boolean isRecentOwnerAttacker(Villager villager, LivingEntity target){
        ServerPlayer owner = owner(villager);
        return owner != null && target != null && target.m_6084_() && target == owner.m_21188_() && owner.f_19797_ - owner.m_21213_() <= 100;
    }

    /**
     * Falls back to 2.0 when the owner has no stats capability or when reading it throws.
     */
    private static float ownerDamage(ServerPlayer owner){
        try{
            return owner.getCapability(StatsCapability.INSTANCE).map(VillagerCombatAI::calculateOwnerDamage).orElse(2.0F);
        }catch(Throwable ignored){
            return 2.0F;
        }
    }

    /**
     * Example: strength 40, strike power 20 and ki power 100 give 2 + (40 + 20 + 35) / 20 = 6.75.
     * The result never drops below 2.0, even with negative stats.
     */
    private static float calculateOwnerDamage(StatsData data){
        int str = data.getStats().getStrength();
        int strike = data.getStats().getStrikePower();
        int ki = data.getStats().getKiPower();
        return Math.max(2.0F, 2.0F + ((str + strike + (ki * 0.35F)) / 20.0F));
    }

    /**
     * Moves a squad member or follower back to its owner when no live target holds its attention.
     */
    private static final class FollowOwnerGoal extends Goal {
        private final Villager villager;
        FollowOwnerGoal(Villager villager){this.villager=villager;this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));}
        @Override public boolean m_8036_(){if(NpcOtherworldDeathEvents.isAfterlife(villager.m_9236_())) return false;
            // Starting requires squad membership or the following flag, no live target, and an
            // owner in the same level more than 3 blocks away (9 is 3 squared). Continuing drops
            // the membership check but keeps the rest.
            if(!VillagerCharacterData.isSquadMember(villager) && !villager.getPersistentData().m_128471_("dmz_following")) return false;if(villager.m_5448_()!=null && villager.m_5448_().m_6084_()) return false;ServerPlayer o=owner(villager);return o!=null && o.m_9236_()==villager.m_9236_() && villager.m_20280_(o)>9.0D;}
        @Override public boolean m_8045_(){if(NpcOtherworldDeathEvents.isAfterlife(villager.m_9236_())) return false;if(villager.m_5448_()!=null && villager.m_5448_().m_6084_()) return false;ServerPlayer o=owner(villager);return o!=null && o.m_9236_()==villager.m_9236_() && villager.m_20280_(o)>9.0D;}
        /**
         * Beyond 64 blocks it teleports next to the owner, offset by one block on x and z. It
         * flies when the owner is more than 3 blocks higher or over 12 blocks away; otherwise it
         * walks, turning gravity back on. It switches to run speed past 16 blocks.
         */
        @Override public void m_8037_(){ServerPlayer o=owner(villager);if(o==null) return;double d=villager.m_20280_(o);if(d>64.0D*64.0D){villager.m_6021_(o.m_20185_()+1,o.m_20186_(),o.m_20189_()+1);villager.m_21573_().m_26573_();return;}if(o.m_20186_()>villager.m_20186_()+3.0D || d>12.0D*12.0D){villager.getPersistentData().m_128379_(FLYING,true);villager.m_20242_(true);moveInAir(villager,o);}else{villager.getPersistentData().m_128379_(FLYING,false);villager.m_20242_(false);villager.m_21573_().m_5624_(o,d>16.0D*16.0D?RUN_SPEED:WALK_SPEED);}villager.m_21563_().m_24960_(o,20.0F,20.0F);}
        /**
         * Each call keeps 80% of the current velocity and adds 0.20 of the unit direction toward a
         * point 0.6 above the owner's feet. Repeated calls settle at 0.2 / 0.2 = 1.0 block per
         * tick along that direction, and each axis is clamped to ±1.45. The hurt-marked flag makes
         * the new velocity reach clients.
         */
        private static void moveInAir(LivingEntity e,Entity t){double dx=t.m_20185_()-e.m_20185_();double dy=(t.m_20186_()+0.6D)-e.m_20186_();double dz=t.m_20189_()-e.m_20189_();double l=Math.sqrt(dx*dx+dy*dy+dz*dz);if(l<0.001D)return;Vec3 m=e.m_20184_();e.m_20334_(clamp(m.f_82479_*0.80D+(dx/l)*0.20D,-1.45D,1.45D),clamp(m.f_82480_*0.80D+(dy/l)*0.20D,-1.45D,1.45D),clamp(m.f_82481_*0.80D+(dz/l)*0.20D,-1.45D,1.45D));e.f_19812_=true;}
    }

    /**
     * Starts when the owner's last attacker is a valid target and sets it as the villager's target
     * in start. It keeps going while that target stays valid and within 48 blocks. Its move and
     * look flags keep FollowOwnerGoal from running, and the higher-priority SquadCombatGoal can
     * take them once the target is set.
     */
    private static final class ProtectOwnerGoal extends Goal {private final Villager villager;ProtectOwnerGoal(Villager villager){this.villager=villager;this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));}@Override public boolean m_8036_(){if(!VillagerCharacterData.isSquadMember(villager)) return false;ServerPlayer o=owner(villager);if(o==null) return false;LivingEntity t=o.m_21188_();return isValidCombatTarget(villager,t);}@Override public boolean m_8045_(){LivingEntity t=villager.m_5448_();return isValidCombatTarget(villager,t)&&villager.m_20280_(t)<48.0D*48.0D;}@Override public void m_8056_(){ServerPlayer o=owner(villager);if(o!=null && isValidCombatTarget(villager,o.m_21188_())) villager.m_6710_(o.m_21188_());}}

    /**
     * Uses no flags, so it runs beside the movement goals. While running, each tick re-points the
     * target at the owner's current fight, so squad members switch targets as the owner does.
     */
    private static final class SquadTargetGoal extends Goal {private final Villager villager;SquadTargetGoal(Villager villager){this.villager=villager;this.m_7021_(EnumSet.noneOf(Flag.class));}@Override public boolean m_8036_(){if(!VillagerCharacterData.isSquadMember(villager)) return false;LivingEntity t=chooseOwnerTarget(villager);return isValidCombatTarget(villager,t);}@Override public boolean m_8045_(){if(!VillagerCharacterData.isSquadMember(villager)) return false;LivingEntity t=chooseOwnerTarget(villager);return isValidCombatTarget(villager,t);}@Override public void m_8056_(){LivingEntity t=chooseOwnerTarget(villager);if(t!=null) villager.m_6710_(t);}@Override public void m_8037_(){LivingEntity t=chooseOwnerTarget(villager);if(t!=null && t.m_6084_()) villager.m_6710_(t);}}

    /**
     * Squad members leave this goal alone while the owner has a valid fight of its own. Once
     * started, it holds the target while it stays valid and within 32 blocks.
     */
    private static final class NearbyThreatGoal extends Goal {private final Villager villager;NearbyThreatGoal(Villager villager){this.villager=villager;this.m_7021_(EnumSet.noneOf(Flag.class));}@Override public boolean m_8036_(){if(VillagerCharacterData.isSquadMember(villager)){LivingEntity t=chooseOwnerTarget(villager);if(isValidCombatTarget(villager,t)) return false;}return findThreat()!=null;}@Override public boolean m_8045_(){LivingEntity t=villager.m_5448_();return isValidCombatTarget(villager,t)&&villager.m_20280_(t)<32.0D*32.0D;}@Override public void m_8056_(){LivingEntity t=findThreat();if(t!=null) villager.m_6710_(t);}
        /**
         * The search radius is 24 blocks with ki_sense, 18 for warriors and 12 otherwise. It is
         * applied as a box grown on every axis, so corners reach further. Candidates must be valid
         * and in line of sight. Monsters qualify for every type, thugs also take players not in
         * creative or spectator mode and villagers, and everyone else only the owner's targets.
         * The nearest by squared distance wins.
         */
        private LivingEntity findThreat(){VillagerCombatType type=VillagerCombatData.getType(villager);
            double range=VillagerTrainingData.hasSkill(villager,"ki_sense")?24.0D:type==VillagerCombatType.WARRIOR?18.0D:12.0D;
            AABB box=villager.m_20191_().m_82400_(range);
            return villager.m_9236_().m_6443_(LivingEntity.class, box, e->{if(!isValidCombatTarget(villager,e)) return false;if(!villager.m_21574_().m_148306_(e)) return false;if(e instanceof Monster) return type != VillagerCombatType.THUG || e != villager;if(type==VillagerCombatType.THUG && e instanceof Player p) return !p.m_7500_() && !p.m_5833_();if(type==VillagerCombatType.THUG && e instanceof Villager) return true;return isOwnerTarget(villager,e);}).stream().min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);}}

    /**
     * Limits v to the range [min, max].
     */
    private static double clamp(double v,double min,double max){return Math.max(min, Math.min(max, v));}

    /**
     * Chases, flies to, punches and blasts the current target. Per-instance fields hold the ki
     * attack that is charging.
     */
    private static final class SquadCombatGoal extends Goal {
        private final Villager villager;
        /**
         * Melee countdown; it only drops while the target is within punching range.
         */
        private int attackTime;
        /**
         * Above zero the villager stands still while charging; when it reaches zero the stored
         * skill fires at the entity with kiTargetId.
         */
        private int kiChargeTicks;
        private int kiTargetId = -1;
        private String chargedKiSkill = "";
        /**
         * Runs while the target is valid and within 48 blocks. Stopping drops any pending charge
         * and clears flying and no-gravity, so the villager does not stay hovering after a fight.
         */
        SquadCombatGoal(Villager villager){this.villager=villager;this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));}@Override public boolean m_8036_(){return isValidCombatTarget(villager,villager.m_5448_());}@Override public boolean m_8045_(){LivingEntity t=villager.m_5448_();return isValidCombatTarget(villager,t)&&villager.m_20280_(t)<48.0D*48.0D;}@Override public void m_8056_(){attackTime=0;clearKiCharge();}@Override public void m_8041_(){clearKiCharge();villager.getPersistentData().m_128379_(FLYING,false);villager.m_20242_(false);}
        /**
         * Charging overrides everything else. Movement comes next: fly when the target is over 2
         * blocks higher or beyond 16 blocks, otherwise run on foot. A ki attack is tried between 4
         * and 28 blocks (16 is 4 squared) and ends the tick if it starts. Within 3.2 blocks (10.24
         * squared) it melees, waiting 36 ticks after a technique and 14 after a punch.
         */
        @Override public void m_8037_(){LivingEntity t=villager.m_5448_();if(!isValidCombatTarget(villager,t)) return;villager.m_21563_().m_24960_(t,30.0F,30.0F);double d=villager.m_20280_(t);if(kiChargeTicks>0){villager.m_21573_().m_26573_();if(--kiChargeTicks==0) releaseChargedKi();return;}if(t.m_20186_()>villager.m_20186_()+2.0D || d>16.0D*16.0D){villager.getPersistentData().m_128379_(FLYING,true);flyTowardTarget(villager,t);}else{villager.getPersistentData().m_128379_(FLYING,false);villager.m_20242_(false);villager.m_21573_().m_5624_(t,RUN_SPEED);}if(d>16.0D && d<=28.0D*28.0D && tryKiAttack(villager,t)) return;if(d<=3.2D*3.2D){if(attackTime>0) attackTime--;if(attackTime<=0){if(tryFightingTechnique(villager,t)) attackTime=36;else{performOwnerPunch(villager,t);attackTime=14;}}}}
        /**
         * Damage comes from the owner's stats, or from the villager's own stats when there is no
         * owner online. Each punch flips a stored flag, so left and right animations alternate.
         */
        private static void performOwnerPunch(Villager villager,LivingEntity target){if(!(villager.m_9236_() instanceof ServerLevel level)) return;ServerPlayer owner=owner(villager);float damage=owner==null?fallbackDamage(villager):ownerDamage(owner);villager.m_6674_(InteractionHand.MAIN_HAND);boolean left=!villager.getPersistentData().m_128471_("dmz_punch_left");villager.getPersistentData().m_128379_("dmz_punch_left",left);String animation=left?"combat.one_handed_punch_left":"combat.one_handed_punch_right";NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 12));target.m_6469_(level.m_269111_().m_269333_(villager),damage);}
        /**
         * Picks the first learned of three techniques in fixed order, then uses it on a 1-in-4
         * roll (nextInt(4) returns 0). When it returns false, the caller throws a normal punch
         * instead.
         */
        private static boolean tryFightingTechnique(Villager villager, LivingEntity target){
            if(!(villager.m_9236_() instanceof ServerLevel level)) return false;
            String skill=null;
            if(VillagerTrainingData.hasSkill(villager,"dragon_fist")) skill="dragon_fist";
            else if(VillagerTrainingData.hasSkill(villager,"oozaru_fist")) skill="oozaru_fist";
            else if(VillagerTrainingData.hasSkill(villager,"super_god_fist")) skill="super_god_fist";
            if(skill==null || villager.m_217043_().m_188503_(4)!=0) return false;
            float damage=fallbackDamage(villager);
            villager.getPersistentData().m_128405_("dmz_special_move_ticks",42);
            switch(skill){
                // Both fist entities scale the villager's own fallback damage, by 2.5 and 2.25.
                case "dragon_fist": new SPDragonFistEntity(level,villager).setupDragonFist(villager,damage*2.5F,1.0F); sendMelee(villager,"combat.one_handed_punch_right",18); break;
                case "oozaru_fist": new OzaruFistEntity(level,villager).setupOzaruFist(villager,damage*2.25F,1.0F); sendMelee(villager,"combat.two_handed_smash",22); break;
                default:
                    // Any other technique is a direct hit. Clearing invulnerability lets it land
                    // even right after a punch; it deals double damage.
                    target.f_19802_=0; target.m_6469_(level.m_269111_().m_269333_(villager),damage*2.0F);
                    // Knockback uses the 3D direction to the target scaled to 1.25, but the
                    // vertical part is replaced with a fixed 0.35 lift.
                    Vec3 impulse=target.m_20182_().m_82546_(villager.m_20182_()).m_82541_().m_82490_(1.25D); target.m_20334_(impulse.f_82479_,0.35D,impulse.f_82481_); target.f_19812_=true;
                    sendMelee(villager,"combat.one_handed_punch_right",16); break;
            }
            return true;
        }
        private static void sendMelee(Villager villager,String animation,int duration){NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, duration));}
        /**
         * Won't start during the ki cooldown, or inside the home village unless the target is an
         * allowed village ki target. It stores the skill and the target's entity id and starts a
         * looping cast animation two ticks longer than the charge. The cooldown is set to charge +
         * 5 so no second charge can begin; fireKiAttack replaces it on release. Kamehameha: charge
         * 22, animation 24, interim cooldown 27.
         */
        private boolean tryKiAttack(Villager villager,LivingEntity target){if(villager.getPersistentData().m_128451_(KI_COOLDOWN)>0) return false;if(!(villager.m_9236_() instanceof ServerLevel level)) return false;if(VillageKiProtectionEvents.isInsideHomeVillage(villager) && !VillageKiProtectionEvents.isAllowedVillageKiTarget(target)) return false;String skill=chooseKiSkill(villager,target);if(skill==null) return false;chargedKiSkill=skill;kiTargetId=target.m_19879_();kiChargeTicks=chargeTicks(skill);sendKiAnimation(villager,castAnimation(skill),true,kiChargeTicks+2);villager.getPersistentData().m_128405_(KI_COOLDOWN,kiChargeTicks+5);return true;}
        /**
         * Looks the target up by id again at release; if it is gone or no longer valid, the charge
         * is dropped without firing. Otherwise it faces the target's eye height: a target straight
         * along +z gives atan2(dz, 0) = 90°, so yaw 0, and a higher target gives negative pitch.
         */
        private void releaseChargedKi(){if(!(villager.m_9236_() instanceof ServerLevel level)){clearKiCharge();return;}Entity e=level.m_6815_(kiTargetId);if(!(e instanceof LivingEntity target)||!isValidCombatTarget(villager,target)){clearKiCharge();return;}villager.m_21563_().m_24960_(target,30.0F,30.0F);double dx=target.m_20185_()-villager.m_20185_(),dz=target.m_20189_()-villager.m_20189_(),dy=target.m_20188_()-villager.m_20188_();double horizontal=Math.sqrt(dx*dx+dz*dz);float yaw=(float)(Math.toDegrees(Math.atan2(dz,dx))-90.0D),pitch=(float)-Math.toDegrees(Math.atan2(dy,horizontal));villager.m_146922_(yaw);villager.m_5616_(yaw);villager.m_146926_(pitch);fireKiAttack(villager,chargedKiSkill);clearKiCharge();}
        /**
         * Damage starts from owner or own stats, scaled by 1.25 + kiDamage / 100, never below 3,
         * and ki_boost adds a further 25%. Speed is 1 - min(0.35, kiControl / 300), so never below
         * 0.65. Example: base 6 and kiDamage 50 give 10.5; kamehameha doubles it to 21, and
         * kiControl 60 gives speed 0.8. An unknown skill returns early, leaving the interim
         * cooldown in place. Branches cover spirit bomb, kamehameha, lasers (speed at least 1.1),
         * explosions, other waves, then plain blasts; the skill's cooldown is stored last.
         */
        private static void fireKiAttack(Villager villager,String skill){if(!(villager.m_9236_() instanceof ServerLevel level)) return;VillagerStatsData.Values stats=VillagerStatsData.get(villager);ServerPlayer owner=owner(villager);float base=owner==null?fallbackDamage(villager):ownerDamage(owner),damage=Math.max(3.0F,base*(1.25F+stats.kiDamage()/100.0F));if(VillagerTrainingData.hasSkill(villager,"ki_boost")) damage*=1.25F;float speed=Math.max(0.65F,1.0F-Math.min(0.35F,stats.kiControl()/300.0F));boolean wave=false;int cooldown=35,animDuration=7,core=0x4FD8FF,outer=0x8FE8FF;switch(skill){case "big_bang_attack":damage*=1.75F;cooldown=85;wave=false;core=0x4D8CFF;outer=0xB9D8FF;break;case "galick_gun":damage*=1.65F;cooldown=75;wave=true;core=0xA05CFF;outer=0xE7C7FF;break;case "kamehameha":damage*=2.0F;cooldown=95;wave=true;core=0x55AFFF;outer=0xFFFFFF;break;case "dodonpa":case "ki_laser":case "laser":damage*=1.55F;cooldown=70;wave=false;core=0xFF625A;outer=0xFFFFFF;break;case "masenko":damage*=1.45F;cooldown=65;wave=true;core=0xFFD34D;outer=0xFFF2A8;break;case "destructo_disc":damage*=1.6F;cooldown=80;wave=false;core=0xFFE85A;outer=0xFFFFFF;break;case "final_flash":damage*=2.45F;cooldown=120;wave=true;core=0xFFE34D;outer=0xFFFFFF;break;case "special_beam_cannon":damage*=2.15F;cooldown=105;wave=false;core=0xFF62E6;outer=0xFFFFFF;break;case "spirit_bomb":damage*=3.0F;cooldown=150;wave=true;core=0x7EEBFF;outer=0xFFFFFF;animDuration=10;break;case "explosion":case "ki_explosion":case "final_explosion":damage*=2.2F;cooldown=120;wave=false;core=0xFFE36A;outer=0xFFFFFF;break;case "ki_wave":damage*=1.35F;cooldown=55;wave=true;break;case "ki_blast":damage*=1.0F;cooldown=35;wave=false;break;default:return;}if(skill.equals("spirit_bomb")){KiBlastEntity sphere=new KiBlastEntity((EntityType)MainEntities.KI_BLAST.get(),level);VillageKiProtectionEvents.markIfVillageProtected(villager,sphere);sphere.setupKiGenkiPlayer(villager,damage,Math.max(0.65F,speed));sphere.fireHability(45);sendKiAnimation(villager,fireAnimation(skill,false),false,animDuration);}else if(skill.equals("kamehameha")){KiWaveEntity wave2=new KiWaveEntity(level,villager);wave2.setupKiHamePlayer(villager,damage,speed,0.9F);VillageKiProtectionEvents.markIfVillageProtected(villager,wave2);level.m_7967_(wave2);wave2.fireHability(35);sendKiAnimation(villager,fireAnimation(skill,true),false,animDuration);}else if(skill.equals("special_beam_cannon")||skill.equals("ki_laser")||skill.equals("laser")||skill.equals("dodonpa")){KiLaserEntity laser=new KiLaserEntity(level,villager);if(skill.equals("special_beam_cannon"))laser.setupKiMakkankosanpoPlayer(villager,damage,Math.max(1.1F,speed));else if(skill.equals("dodonpa"))laser.setupKiDodonpaPlayer(villager,damage,Math.max(1.1F,speed));else laser.setupKiLaserPlayer(villager,damage,Math.max(1.1F,speed),core,outer,0xFFFFFF);VillageKiProtectionEvents.markIfVillageProtected(villager,laser);level.m_7967_(laser);laser.fireHability(45);sendKiAnimation(villager,fireAnimation(skill,true),false,animDuration);}else if(skill.equals("ki_explosion")||skill.equals("explosion")||skill.equals("final_explosion")){KiExplosionEntity explosion=new KiExplosionEntity(level,villager);explosion.setupExplosionPlayer(villager,damage,7.0F,core,outer,0xFFFFFF);VillageKiProtectionEvents.markIfVillageProtected(villager,explosion);level.m_7967_(explosion);explosion.fireHability(30);sendKiAnimation(villager,"ki.explosion_fire",false,18);}else if(wave){KiWaveEntity wave2=new KiWaveEntity(level,villager);wave2.setupKiWavePlayer(villager,damage,speed,core,outer,0.85F);VillageKiProtectionEvents.markIfVillageProtected(villager,wave2);level.m_7967_(wave2);wave2.fireHability(30);sendKiAnimation(villager,fireAnimation(skill,true),false,animDuration);}else{KiBlastEntity blast=new KiBlastEntity((EntityType)MainEntities.KI_BLAST.get(),level);VillageKiProtectionEvents.markIfVillageProtected(villager,blast);blast.setupKiBlastPlayer(villager,damage,speed,core,outer,0xFFFFFF,0.72F);blast.fireHability(20);sendKiAnimation(villager,fireAnimation(skill,false),false,animDuration);}villager.getPersistentData().m_128405_(KI_COOLDOWN,cooldown);}
        /**
         * Leaves the goal in a state where no charge is pending.
         */
        private void clearKiCharge(){kiChargeTicks=0;kiTargetId=-1;chargedKiSkill="";}
        /**
         * Charge lengths run from 36 ticks for spirit bomb down to 12 for lasers, blasts,
         * explosions and ki_wave. Skills without their own animation fall back to the kamehameha
         * fire for waves and the barrage animations otherwise.
         */
        private static int chargeTicks(String skill){switch(skill){case "spirit_bomb":return 36;case "final_flash","special_beam_cannon":return 26;case "galick_gun","kamehameha":return 22;case "big_bang_attack","destructo_disc","masenko":return 18;default:return 12;}}private static String castAnimation(String skill){switch(skill){case "kamehameha":return "ki.kameha_cast";case "galick_gun":return "ki.galick_cast";case "masenko":return "ki.masenko_cast";case "final_flash":return "ki.finalflash_cast";case "special_beam_cannon":return "ki.makkako_cast";case "big_bang_attack":return "ki.bigbang_cast";case "destructo_disc":return "ki.kienzan_cast";case "spirit_bomb": return "ki.large_ball_cast";default:return "ki.barrage_cast";}}private static String fireAnimation(String skill, boolean wave){switch(skill){case "kamehameha":return "ki.kameha_fire";case "galick_gun":return "ki.galick_fire";case "masenko":return "ki.masenko_fire";case "final_flash":return "ki.finalflash_fire";case "special_beam_cannon":return "ki.makkako_fire";case "big_bang_attack":return "ki.bigbang_fire";case "destructo_disc":return "ki.kienzan_fire";case "spirit_bomb": return "ki.large_ball_fire";default:return wave?"ki.kameha_fire":"ki.barrage_fire";}}
        /**
         * Needs kiControl above zero. The list order only fixes the order of candidates; a learned
         * skill is then picked uniformly at random. Spirit bomb is left out under 18 blocks and
         * final flash under 10, so at close range only the remaining skills can appear.
         */
        private static String chooseKiSkill(Villager villager,LivingEntity target){if(VillagerStatsData.get(villager).kiControl()<=0) return null;String[] priority={"spirit_bomb","final_flash","kamehameha","special_beam_cannon","ki_laser","laser","dodonpa","ki_explosion","explosion","final_explosion","galick_gun","masenko","big_bang_attack","destructo_disc","ki_wave","ki_blast"};double distance=villager.m_20280_(target);java.util.List<String> available=new java.util.ArrayList<>();for(String id:priority){if(!VillagerTrainingData.hasSkill(villager,id)) continue;if(id.equals("spirit_bomb") && distance<18.0D*18.0D) continue;if(id.equals("final_flash") && distance<10.0D*10.0D) continue;available.add(id);}return available.isEmpty()?null:available.get(villager.m_217043_().m_188503_(available.size()));}private static void sendKiAnimation(Villager villager,String animation,boolean loop,int duration){NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),new VillagerKiAnimationPacket(villager.m_19879_(),animation,loop,duration));}
        /**
         * Example: strength 30 and strike power 10 give 2 + 40 / 20 = 4.0; the result is never
         * below 2.0.
         */
        private static float fallbackDamage(Villager villager){VillagerStatsData.Values s=VillagerStatsData.get(villager);return Math.max(2.0F,2.0F+(s.strength()+s.strikePower())/20.0F);}
        /**
         * Aims at the target's mid-height, keeping 78% of the current velocity and adding 0.24 of
         * the unit direction. Repeated calls settle near 0.24 / 0.22 ≈ 1.09 blocks per tick, and
         * each axis is clamped to ±1.6. Gravity stays off until the walking branch or stop turns
         * it back on.
         */
        private static void flyTowardTarget(LivingEntity attacker,Entity target){double dx=target.m_20185_()-attacker.m_20185_();double dy=(target.m_20186_()+target.m_20206_()*0.5D)-attacker.m_20186_();double dz=target.m_20189_()-attacker.m_20189_();double length=Math.sqrt(dx*dx+dy*dy+dz*dz);if(length<0.001D) return;double x=dx/length;double y=dy/length;double z=dz/length;Vec3 m=attacker.m_20184_();attacker.m_20334_(clamp(m.f_82479_*0.78D+x*0.24D,-1.6D,1.6D),clamp(m.f_82480_*0.78D+y*0.24D,-1.6D,1.6D),clamp(m.f_82481_*0.78D+z*0.24D,-1.6D,1.6D));attacker.m_20242_(true);attacker.f_19812_=true;}
    }
}
