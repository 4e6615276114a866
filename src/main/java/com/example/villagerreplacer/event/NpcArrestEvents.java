/*
 * Runs a staged arrest, trial and sentence for a player, keeping its entire state in the player's
 * persistent tag under the keys declared below. beginSubdual starts the trial, and the per-tick
 * handler then advances the stage string through SUBDUE, ESCORT, GATHER and COURT and on to PRISON
 * or EXECUTE, resetting START at each step so every stage times itself. The chosen judge and guard
 * are stored as UUIDs and looked up again each tick; if either cannot be found, the trial is
 * cleared. Escaping the village during subdue or escort turns the player into an outcast, and
 * guards later recapture the outcast straight into the gathering stage. clearTrial undoes the
 * trial and is reached from timeouts, a completed prison term, respawn, pardons and outcast
 * escapes, while banishToNether removes the trial keys itself.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.NpcNotorietyData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcArrestEvents {
    /**
     * Public tag keys on the player. STAGE holds SUBDUE, ESCORT, GATHER, COURT, PRISON or EXECUTE,
     * and an absent stage reads as blank, which means no trial. START and UNTIL are game-time
     * ticks, and OUTCAST persists after a trial ends.
     */
    public static final String JUDGE = "dmz_trial_judge", ESCORT = "dmz_trial_escort", START = "dmz_trial_start", STAGE = "dmz_trial_stage", UNTIL = "dmz_trial_until", OUTCAST = "dmz_village_outcast";
    /**
     * The player's position before being moved into the court, saved once per trial so it can be
     * restored when the trial is cleared.
     */
    private static final String RETURN_X = "dmz_trial_return_x", RETURN_Y = "dmz_trial_return_y", RETURN_Z = "dmz_trial_return_z", HAS_RETURN = "dmz_trial_has_return";
    private NpcArrestEvents() { }

    /**
     * Starts a trial unless one is already in progress. The judge is the nearest judge-tagged
     * adult within 96 blocks, or the reporter if there is none. The guard is the nearest guard, or
     * that judge, so the two stored officials can be the same villager.
     */
    public static void beginSubdual(ServerPlayer player, Villager reporter) {
        if (player.getPersistentData().m_128441_(STAGE)) return;
        Villager judge = findOfficial(player, "dmz_village_judge", reporter);
        Villager guard = findOfficial(player, "dmz_village_guard", judge);
        var data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        data.m_128362_(JUDGE, judge.m_20148_()); data.m_128362_(ESCORT, guard.m_20148_());
        // The deadline is 20 * 90 = 1800 ticks, which is 90 seconds. ESCORT, GATHER and COURT do
        // not move it, so those stages all share this one deadline.
        data.m_128359_(STAGE, "SUBDUE"); data.m_128356_(START, now); data.m_128356_(UNTIL, now + 20L * 90L);
        // Only guard-tagged officials within 48 blocks are set to target the player; judges are
        // not.
        for (Villager v : officials(player)) if (v.getPersistentData().m_128471_("dmz_village_guard")) { v.m_6710_(player); v.getPersistentData().m_128359_("dmz_current_task", "Subduing prisoner"); }
        player.m_213846_(Component.m_237113_(guard.m_7755_().getString() + ": Stop resisting! You are under arrest.").m_130940_(ChatFormatting.RED));
    }

    /**
     * Stops all damage to a prisoner. During subdue it caps damage so health never drops below a
     * floor of max(2, 20% of max health). For example, with 20 max health the floor is 4; at 10
     * health an 8-damage hit becomes min(8, 10 - 4) = 6. At or below the floor, damage becomes 0.
     */
    @SubscribeEvent
    public static void protectFromDeath(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String stage = player.getPersistentData().m_128461_(STAGE);
        if ("PRISON".equals(stage)) { event.setCanceled(true); return; }
        if (!"SUBDUE".equals(stage)) return;
        float floor = Math.max(2.0F, player.m_21233_() * 0.20F);
        event.setAmount(Math.max(0.0F, Math.min(event.getAmount(), player.m_21223_() - floor)));
    }

    /**
     * Advances the trial once per server tick, in the END phase. A blank stage only runs the
     * outcast check.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        var data = player.getPersistentData(); String stage = data.m_128461_(STAGE);
        if (stage.isBlank()) { if (data.m_128471_(OUTCAST)) tickOutcast(player); return; }
        long now = player.m_284548_().m_46467_(); long age = now - data.m_128454_(START);
        // Any stage except PRISON ends the trial once UNTIL has passed. Prison instead ends
        // through its own check against the prison deadline.
        if (now > data.m_128454_(UNTIL) && !stage.equals("PRISON")) { clear(player); return; }
        // Leaving the village area while being subdued or escorted counts as an escape.
        if ((stage.equals("SUBDUE") || stage.equals("ESCORT")) && !player.m_284548_().m_8802_(player.m_20183_())) { becomeOutcast(player); return; }
        Villager judge = get(player, JUDGE), guard = get(player, ESCORT);
        // A despawned, unloaded or dead official (the UUID lookup fails) ends the trial rather
        // than leaving it stuck.
        if (judge == null || guard == null) { clear(player); return; }
        if (stage.equals("SUBDUE")) {
            // Subdue continues while the guard is more than 3.1 blocks away (squared distance
            // 9.61), the player has over 25% health, and less than 200 ticks (10 s) have passed.
            // Any one of these failing moves the trial to escort.
            if (guard.m_20280_(player) > 3.1D * 3.1D && player.m_21223_() > player.m_21233_() * 0.25F && age < 200L) return;
            // Every judge and guard within 48 blocks stops attacking.
            for (Villager v : officials(player)) standDown(v, player);
            // The stored judge and guard, who may be the reporter, and whoever defends the threatened villager stop too.
            standDown(judge, player); standDown(guard, player); for (Villager v : player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(48.0D), v -> v.m_5448_() == player && v.getPersistentData().m_128461_("dmz_current_task").startsWith("Defending "))) standDown(v, player);
            // The guard carries an item during the escort. It is removed on arrival and again in
            // clearTrial or banishToNether.
            guard.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42655_));
            data.m_128359_(STAGE, "ESCORT"); data.m_128356_(START, now);
            player.m_213846_(Component.m_237113_(guard.m_7755_().getString() + ": You're coming with us. The Judge will decide your punishment.").m_130940_(ChatFormatting.GOLD));
        } else if (stage.equals("ESCORT")) {
            // The escort heads for the nearest court's "courtanchor" marker, or otherwise to the
            // judge's current block. Sprinting is switched off every tick in this and each later
            // stage.
            player.m_6858_(false); CourtSavedData.Court court = court(player); BlockPos ordered = court != null && court.marker("courtanchor") != null ? court.marker("courtanchor") : judge.m_20183_();
            // The path is re-issued every 10 ticks so the guard keeps following as positions
            // change.
            if (age % 10L == 0L) guard.m_21573_().m_26519_(ordered.m_123341_() + 0.5D, ordered.m_123342_(), ordered.m_123343_() + 0.5D, 1.05D);
            // Arrival means the guard is within 4 blocks of the target (squared distance 16), or
            // 600 ticks (30 s) have passed. The guard then stops and empties its hand, the court
            // is prepared and seated, and gathering starts.
            if (guard.m_20275_(ordered.m_123341_() + 0.5D, ordered.m_123342_(), ordered.m_123343_() + 0.5D) < 16.0D || age > 600L) { guard.m_21573_().m_26573_(); guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); prepareCourt(player, judge, court); data.m_128359_(STAGE, "GATHER"); data.m_128356_(START, now); announce(player, judge, "Everyone, take your assigned places! Court is now in session.", ChatFormatting.GOLD); seatCourt(player, judge); }
        } else if (stage.equals("GATHER")) {
            // Gathering has no timer of its own and waits for crowdReady. The crowd is re-seated
            // every 20 ticks so latecomers get places.
            player.m_6858_(false); if (age % 20L == 0L) seatCourt(player, judge); if (crowdReady(player, judge)) { data.m_128359_(STAGE, "COURT"); data.m_128356_(START, now); announce(player, judge, "The court is assembled. We will now hear the charges.", ChatFormatting.GOLD); }
        } else if (stage.equals("COURT")) {
            // Pulls the player back to the "player" marker whenever they drift more than 2 blocks
            // from it (squared distance 4).
            player.m_6858_(false); CourtSavedData.Court court = court(player); if (court != null && court.marker("player") != null && player.m_20275_(court.marker("player").m_123341_() + 0.5D, court.marker("player").m_123342_(), court.marker("player").m_123343_() + 0.5D) > 4.0D) { BlockPos zone = court.marker("player"); player.m_6021_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D); }
            // The charges are read 80 ticks (4 s) into the court stage. The exact comparison works
            // because age grows by one each tick.
            if (age % 20L == 0L) seatCourt(player, judge); if (age == 80L) announce(player, judge, "You stand accused of " + NpcCrimeData.summary(player) + ".", ChatFormatting.YELLOW);
            // Sentencing happens at 150 ticks. Notoriety of 6 or more means execution now, 4 to 5
            // means prison followed by execution, and below 4 means prison only.
            if (age == 150L) { int notoriety = NpcNotorietyData.get(player); if (notoriety >= 6) { announce(player, judge, "Your notoriety warrants immediate execution.", ChatFormatting.RED); beginExecution(player, judge, now); } else if (notoriety >= 4) { announce(player, judge, "You have five minutes in prison before execution.", ChatFormatting.RED); beginPrison(player, now, true); } else { announce(player, judge, "You are sentenced to three minutes in prison.", ChatFormatting.GOLD); beginPrison(player, now, false); } }
        } else if (stage.equals("PRISON")) {
            // Prison keeps the player within 2 blocks of the court's "player" marker. Damage is
            // cancelled throughout by protectFromDeath.
            player.m_6858_(false); CourtSavedData.Court court = court(player); if (court != null && court.marker("player") != null) { BlockPos cell = court.marker("player"); if (player.m_20275_(cell.m_123341_() + 0.5D, cell.m_123342_(), cell.m_123343_() + 0.5D) > 4.0D) player.m_6021_(cell.m_123341_() + 0.5D, cell.m_123342_(), cell.m_123343_() + 0.5D); }
            // At the end of the term, the prison flag decides between execution and release. The
            // flag is removed before execution so it cannot fire twice.
            if (now >= data.m_128454_(UNTIL)) { if (data.m_128471_("dmz_prison_execution")) { data.m_128473_("dmz_prison_execution"); announce(player, judge, "Your sentence is complete. Execution will proceed.", ChatFormatting.RED); beginExecution(player, judge, now); } else { player.m_213846_(Component.m_237113_("Your three-minute sentence is complete.").m_130940_(ChatFormatting.GREEN)); clear(player); } }
        } else if (stage.equals("EXECUTE")) {
            // Execution holds the player within 1 block of the marker, which is tighter than the
            // other stages.
            player.m_6858_(false); CourtSavedData.Court court = court(player); if (court != null && court.marker("player") != null) { BlockPos zone = court.marker("player"); if (player.m_20275_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D) > 1.0D) player.m_6021_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D); }
            // After a 2-second (40-tick) pause, the execution runs once, guarded by the started
            // flag. That flag also stops clearTrial from moving the player back afterwards.
            if (age >= 40L && !data.m_128471_("dmz_beacon_execution_started")) { data.m_128379_("dmz_beacon_execution_started", true); announce(player, judge, "The court has passed its final judgment.", ChatFormatting.RED); CourtNpcTeleport.restore(player.m_284548_(), player.m_20148_()); CourtBeaconExecutionEvents.execute(player); }
        }
    }

    /**
     * Used when no court structure is found. Spreads the villagers within 28 blocks of the judge
     * along an arc of radius 6 from angle 0.35π to 1.65π, leaving a gap toward +x. For example,
     * three villagers land at 0.35π, π and 1.65π, and a single villager at 0.35π.
     */
    private static void circle(ServerPlayer player, Villager judge) {
        List<Villager> crowd = player.m_284548_().m_6443_(Villager.class, judge.m_20191_().m_82400_(28.0D), v -> v != judge && v.m_6084_());
        int count = Math.max(1, crowd.size());
        for (int i = 0; i < crowd.size(); i++) {
            Villager v = crowd.get(i);
            double angle = Math.PI * 0.35D + (2.0D * Math.PI * 0.65D) * ((double) i / Math.max(1, count - 1));
            double x = judge.m_20185_() + Math.cos(angle) * 6.0D, z = judge.m_20189_() + Math.sin(angle) * 6.0D;
            v.m_6710_(null); v.m_21573_().m_26519_(x, judge.m_20186_(), z, 0.9D); v.getPersistentData().m_128359_("dmz_current_task", "Watching the trial");
        }
    }

    /**
     * Returns the court nearest the player's current block, or null. Every caller falls back to
     * the circle or skips the marker when it is null.
     */
    private static CourtSavedData.Court court(ServerPlayer player) { return CourtStructureEvents.nearest(player.m_284548_(), player.m_20183_()); }

    /**
     * Saves the return point before teleporting the player, so clearTrial can put them back. The
     * judge and player are moved only if their markers exist.
     */
    private static void prepareCourt(ServerPlayer player, Villager judge, CourtSavedData.Court court) {
        if (court == null) { circle(player, judge); return; }
        savePlayerReturn(player); BlockPos seat = court.marker("judge"), zone = court.marker("player");
        if (seat != null) CourtNpcTeleport.move(judge, seat, player.m_20148_());
        if (zone != null) player.m_6021_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D);
    }

    /**
     * Refreshes seats using villagers within 192 blocks of the court origin. Sorting by UUID keeps
     * each villager on the same seat across the 20-tick refreshes. Guards, royal guards and the
     * executioner are seated before the general crowd.
     */
    private static void seatCourt(ServerPlayer player, Villager judge) {
        CourtSavedData.Court court = court(player); if (court == null) { circle(player, judge); return; }
        List<Villager> crowd = player.m_284548_().m_6443_(Villager.class, new AABB(court.origin()).m_82400_(192.0D), v -> v != judge && v.m_6084_()); crowd.sort(Comparator.comparing(Villager::m_20148_)); Set<UUID> used = new HashSet<>();
        assignMarked(player, crowd, used, court, "dmz_village_guard", "guard", 4); assignMarked(player, crowd, used, court, "dmz_royal_guard", "royalguard", 2); assignOne(player, crowd, used, court.marker("excutioneer"), "dmz_court_executioner");
        // Fills "npc1", "npc2" and so on with the remaining villagers, stopping at the first
        // missing marker. Because i is incremented before the i > 32 check, at most npc1 to npc31
        // are used.
        int i = 1; for (Villager v : crowd) { if (used.contains(v.m_20148_())) continue; BlockPos seat = court.marker("npc" + i++); if (seat == null || i > 32) break; moveSeat(player, v, seat); used.add(v.m_20148_()); }
    }

    /**
     * The seat number grows only when a villager carrying the marker tag is found. If that
     * numbered marker is missing, the villager is skipped and the next one tries the following
     * number. For example, with max 4 the guards get guard1 to guard4.
     */
    private static void assignMarked(ServerPlayer player, List<Villager> crowd, Set<UUID> used, CourtSavedData.Court court, String marker, String role, int max) {
        int number = 1; for (Villager v : crowd) { if (number > max) break; if (used.contains(v.m_20148_()) || !v.getPersistentData().m_128471_(marker)) continue; BlockPos seat = court.marker(role + number++); if (seat == null) continue; moveSeat(player, v, seat); used.add(v.m_20148_()); }
    }

    private static void assignOne(ServerPlayer player, List<Villager> crowd, Set<UUID> used, BlockPos seat, String marker) {
        // Picks the first unused non-guard in UUID order. The executioner tag it sets stays on
        // that villager after the trial.
        if (seat == null) return; Villager selected = crowd.stream().filter(v -> !used.contains(v.m_20148_()) && !v.getPersistentData().m_128471_("dmz_village_guard")).findFirst().orElse(null);
        if (selected != null) { selected.getPersistentData().m_128379_(marker, true); moveSeat(player, selected, seat); used.add(selected.m_20148_()); }
    }

    private static void moveSeat(ServerPlayer player, Villager v, BlockPos seat) {
        // The stored seat coordinates are what crowdReady measures against.
        v.getPersistentData().m_128405_("dmz_court_seat_x", seat.m_123341_()); v.getPersistentData().m_128405_("dmz_court_seat_y", seat.m_123342_()); v.getPersistentData().m_128405_("dmz_court_seat_z", seat.m_123343_()); CourtNpcTeleport.move(v, seat, player.m_20148_());
    }

    /**
     * Without a court, the crowd is ready when every villager near the judge is within 9 blocks
     * (squared distance 81). With a court, it is ready when every villager within 72 blocks whose
     * task is "Taking courtroom position" is within 1.5 blocks (squared 2.25) of its stored seat
     * centre.
     */
    private static boolean crowdReady(ServerPlayer player, Villager judge) {
        CourtSavedData.Court court = court(player);
        if (court == null) {
            List<Villager> crowd = player.m_284548_().m_6443_(Villager.class, judge.m_20191_().m_82400_(28.0D), v -> v != judge && v.m_6084_());
            for (Villager v : crowd) if (v.m_20280_(judge) > 81.0D) return false;
            return true;
        }
        List<Villager> assigned = player.m_284548_().m_6443_(Villager.class, new AABB(court.origin()).m_82400_(72.0D), v -> v != judge && v.m_6084_() && "Taking courtroom position".equals(v.getPersistentData().m_128461_("dmz_current_task")));
        for (Villager v : assigned) { var tag = v.getPersistentData(); if (v.m_20275_(tag.m_128451_("dmz_court_seat_x") + 0.5D, tag.m_128451_("dmz_court_seat_y"), tag.m_128451_("dmz_court_seat_z") + 0.5D) > 2.25D) return false; }
        return true;
    }

    /**
     * Runs only while the outcast is inside a village and only every 5th tick. Every guard within
     * 48 blocks targets the player, and the first one within 1.5 blocks makes the capture.
     */
    private static void tickOutcast(ServerPlayer player) {
        if (!player.m_284548_().m_8802_(player.m_20183_()) || player.f_19797_ % 5 != 0) return;
        List<Villager> guards = player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(48.0D), v -> v.m_6084_() && v.getPersistentData().m_128471_("dmz_village_guard"));
        for (Villager guard : guards) {
            guard.m_6710_(player); guard.getPersistentData().m_128359_("dmz_current_task", "Catching returning outcast");
            if (guard.m_20280_(player) <= 2.25D) { captureOutcast(player, guard); return; }
        }
    }

    /**
     * Skips subdue and escort and goes straight to gathering, with a 2400-tick (2-minute)
     * deadline. If no judge is within 96 blocks, the catching guard also acts as judge.
     */
    private static void captureOutcast(ServerPlayer player, Villager guard) {
        Villager judge = findOfficial(player, "dmz_village_judge", guard); var data = player.getPersistentData(); data.m_128362_(JUDGE, judge.m_20148_()); data.m_128362_(ESCORT, guard.m_20148_()); data.m_128359_(STAGE, "GATHER"); data.m_128356_(START, player.m_284548_().m_46467_()); data.m_128356_(UNTIL, player.m_284548_().m_46467_() + 2400L); for (Villager v : officials(player)) v.m_6710_(null); prepareCourt(player, judge, court(player)); announce(player, judge, "The outcast has been caught. Everyone, take your courtroom places!", ChatFormatting.RED); seatCourt(player, judge);
    }

    private static void becomeOutcast(ServerPlayer player) {
        // Records the escape as a crime and adds one notoriety, then clears the trial with
        // clearOutcast false, so the crimes and the new outcast flag survive.
        NpcCrimeData.add(player, "escaping village justice"); NpcNotorietyData.add(player, 1, "escaped arrest"); player.getPersistentData().m_128379_(OUTCAST, true);
        player.m_213846_(Component.m_237113_("You escaped the arrest and are now an Outcast. Guards will arrest you if they physically catch you inside the village.").m_130940_(ChatFormatting.DARK_RED)); clearTrial(player, false);
    }

    private static void announce(ServerPlayer player, Villager judge, String text, ChatFormatting color) { player.m_213846_(Component.m_237113_(judge.m_7755_().getString() + ": " + text).m_130940_(color)); }
    /**
     * Chooses the living, non-baby villager carrying the given tag that is closest to the player
     * within a 96-block box, or the fallback if there is none.
     */
    private static Villager findOfficial(ServerPlayer player, String marker, Villager fallback) { return player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(96.0D), v -> v.m_6084_() && !v.m_6162_() && v.getPersistentData().m_128471_(marker)).stream().min(java.util.Comparator.comparingDouble(player::m_20280_)).orElse(fallback); }
    /**
     * Living villagers tagged as guard or judge within 48 blocks of the player.
     */
    private static List<Villager> officials(ServerPlayer player) { return player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(48.0D), v -> v.m_6084_() && (v.getPersistentData().m_128471_("dmz_village_guard") || v.getPersistentData().m_128471_("dmz_village_judge"))); }
    /** Stops attacking the player and forgets it as its attacker, so the revenge goal does not pick it up again. */
    private static void standDown(Villager v, ServerPlayer player) { v.m_6710_(null); if (v.m_21188_() == player) v.m_6703_(null); }
    /**
     * Resolves a stored UUID in the player's current level. It returns null when the key is
     * absent, the entity is not loaded there, or it is not a villager.
     */
    private static Villager get(ServerPlayer player, String key) { if (!player.getPersistentData().m_128403_(key)) return null; var entity = player.m_284548_().m_8791_(player.getPersistentData().m_128342_(key)); return entity instanceof Villager v ? v : null; }

    /**
     * During any trial stage, the player's attacks on anything other than a villager are
     * cancelled.
     */
    @SubscribeEvent
    public static void blockAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || player.getPersistentData().m_128461_(STAGE).isBlank()) return;
        if (!(event.getEntity() instanceof Villager)) event.setCanceled(true);
    }

    /**
     * Respawning wipes the whole trial, including outcast status and recorded crimes.
     */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) { if (event.getEntity() instanceof ServerPlayer player) clear(player); }

    /**
     * Normalises the message before matching: lowercase, strip everything but letters and spaces,
     * and collapse runs of spaces. For example, "FREE   me!!" becomes "free me". Returns false so
     * the message is handled elsewhere when it is not a freedom request or there is no trial.
     */
    public static boolean handleFreedomRequest(ServerPlayer player, Villager npc, int entityId, String message) {
        String normal = message.toLowerCase(Locale.ROOT).replaceAll("[^a-z ]", "").replaceAll("\\s+", " ").trim(); if (!normal.contains("free me") || player.getPersistentData().m_128461_(STAGE).isBlank()) return false;
        Villager judge = get(player, JUDGE); if (judge == null) judge = npc;
        // Permission level 2 or higher ends the trial. Otherwise the request itself triggers
        // execution. Either way, the reply is sent as an NPC chat packet for the given entity id.
        if (player.m_20310_(2)) { String reply = "The server confirms your authority. You are free to go."; sendReply(player, judge, entityId, reply); clear(player); }
        else { String reply = "You hold no such authority. Execute him."; sendReply(player, judge, entityId, reply); beginExecution(player, judge, player.m_284548_().m_46467_()); }
        return true;
    }

    /**
     * In an afterlife dimension, the player is sent to the Nether instead. Otherwise execution
     * gets its own fresh 90-second deadline, after which the general timeout clears the trial.
     */
    private static void beginExecution(ServerPlayer player, Villager judge, long now) {
        if (NpcOtherworldDeathEvents.isAfterlife(player.m_284548_())) { banishToNether(player, judge, "Heaven has no execution chamber. The wicked are cast into Hell."); return; }
        // The started flag is cleared so the beacon step runs fresh, and the deadline restarts.
        var data = player.getPersistentData(); data.m_128359_(STAGE, "EXECUTE"); data.m_128356_(START, now); data.m_128356_(UNTIL, now + 20L * 90L); data.m_128473_("dmz_beacon_execution_started");
        CourtSavedData.Court court = court(player); if (court != null && court.marker("player") != null) { BlockPos zone = court.marker("player"); player.m_6021_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D); }
        judge.m_6710_(null);
    }

    /**
     * The term is 6000 ticks (5 minutes) when execution follows and 3600 ticks (3 minutes)
     * otherwise. Villagers moved for the court are restored as soon as prison begins.
     */
    private static void beginPrison(ServerPlayer player, long now, boolean execution) {
        if (NpcOtherworldDeathEvents.isAfterlife(player.m_284548_())) { banishToNether(player, get(player, JUDGE), "There are no prisons in Heaven. Your sentence is exile to Hell."); return; }
        var data = player.getPersistentData(); data.m_128359_(STAGE, "PRISON"); data.m_128356_(START, now); data.m_128356_(UNTIL, now + (execution ? 6000L : 3600L)); data.m_128379_("dmz_prison_execution", execution);
        CourtSavedData.Court court = court(player); if (court != null && court.marker("player") != null) { BlockPos zone = court.marker("player"); player.m_6021_(zone.m_123341_() + 0.5D, zone.m_123342_(), zone.m_123343_() + 0.5D); }
        CourtNpcTeleport.restore(player.m_284548_(), player.m_20148_());
    }

    /**
     * If the Nether level is unavailable, the trial is cleared instead. Otherwise the trial keys
     * and return point are removed directly rather than through clearTrial, so the player is not
     * moved back and the outcast flag and crimes stay.
     */
    private static void banishToNether(ServerPlayer player, Villager judge, String message) {
        ServerLevel source = player.m_284548_(), nether = player.f_8924_.m_129880_(Level.f_46429_);
        if (nether == null) { player.m_213846_(Component.m_237113_("Hell could not be reached, so the sentence was suspended.").m_130940_(ChatFormatting.RED)); clear(player); return; }
        if (judge != null) announce(player, judge, message, ChatFormatting.DARK_RED); else player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.DARK_RED));
        Villager guard = get(player, ESCORT); if (guard != null) { guard.m_6710_(null); guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); }
        if (judge != null) judge.m_6710_(null);
        CourtNpcTeleport.restore(source, player.m_20148_());
        // Divides by 8, the Overworld-to-Nether coordinate scale. For example, x 800 becomes x
        // 100.
        double targetX = player.m_20185_() / 8.0D, targetZ = player.m_20189_() / 8.0D;
        BlockPos target = findNetherLanding(nether, net.minecraft.core.BlockPos.m_274561_(targetX, 64.0D, targetZ));
        var data = player.getPersistentData();
        data.m_128473_(JUDGE); data.m_128473_(ESCORT); data.m_128473_(START); data.m_128473_(STAGE); data.m_128473_(UNTIL); data.m_128473_("dmz_prison_execution"); data.m_128473_("dmz_beacon_execution_started"); clearPlayerReturn(player);
        player.m_8999_(nether, target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
        player.m_213846_(Component.m_237113_("You have been cast out of Heaven and sent to the Nether.").m_130940_(ChatFormatting.DARK_RED));
    }

    /**
     * Checks rings of radius 0, 4, 8 up to 24. Each ring samples the whole square on a 4-block
     * grid, such as dx in {-4, 0, 4} at radius 4. Each column is scanned from y 96 down to 32 for
     * air at the feet and head over a solid block. If nothing is found, it falls back to y 64 at
     * the origin.
     */
    private static BlockPos findNetherLanding(ServerLevel world, BlockPos origin) {
        for (int radius = 0; radius <= 24; radius += 4) for (int dx = -radius; dx <= radius; dx += Math.max(1, radius == 0 ? 1 : 4)) for (int dz = -radius; dz <= radius; dz += Math.max(1, radius == 0 ? 1 : 4)) for (int y = 96; y >= 32; y--) {
            BlockPos feet = new BlockPos(origin.m_123341_() + dx, y, origin.m_123343_() + dz);
            if (world.m_8055_(feet).m_60795_() && world.m_8055_(feet.m_7494_()).m_60795_() && world.m_8055_(feet.m_7495_()).m_60804_(world, feet.m_7495_())) return feet;
        }
        return new BlockPos(origin.m_123341_(), 64, origin.m_123343_());
    }
    /**
     * Returns the first living executioner-tagged villager within 64 blocks, in whatever order the
     * entity query returns them, or the fallback.
     */
    private static Villager findExecutioner(ServerPlayer player, Villager fallback) { return player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(64.0D), v -> v.m_6084_() && v.getPersistentData().m_128471_("dmz_court_executioner")).stream().findFirst().orElse(fallback); }
    private static void sendReply(ServerPlayer player, Villager judge, int id, String reply) { NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(id, judge.m_7755_().getString(), reply)); }

    private static void clear(ServerPlayer player) { clearTrial(player, true); }

    /**
     * A full pardon: notoriety, crimes, the pending execution and outcast status are all wiped.
     * Officials still targeting the player are then released.
     */
    public static void releaseAndForgive(ServerPlayer player) {
        NpcNotorietyData.clear(player); NpcCrimeData.clear(player); player.getPersistentData().m_128473_("dmz_prison_execution"); clearTrial(player, true);
        for (Villager v : officials(player)) if (v.m_5448_() == player) v.m_6710_(null);
    }

    /**
     * The shared teardown. It empties the guard's hand and stops its targeting, resets and syncs
     * the judge's active form, and returns court villagers. The player is moved back to their
     * saved spot unless an execution has already started. Crimes and the outcast flag are kept
     * only when clearOutcast is false.
     */
    private static void clearTrial(ServerPlayer player, boolean clearOutcast) {
        Villager guard = get(player, ESCORT), judge = get(player, JUDGE);
        if (guard != null) { guard.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); guard.m_6710_(null); }
        if (judge != null) { VillagerCharacterData.clearActiveForm(judge); sync(judge); }
        CourtNpcTeleport.restore(player.m_284548_(), player.m_20148_());
        var data = player.getPersistentData(); boolean executed = data.m_128471_("dmz_beacon_execution_started"); if (!executed) restorePlayer(player); else clearPlayerReturn(player);
        if (clearOutcast) { NpcCrimeData.clear(player); data.m_128473_(OUTCAST); }
        data.m_128473_(JUDGE); data.m_128473_(ESCORT); data.m_128473_(START); data.m_128473_(STAGE); data.m_128473_(UNTIL); data.m_128473_("dmz_beacon_execution_started");
    }

    /**
     * An existing saved point is never overwritten, so the player's first pre-court position is
     * the one restored.
     */
    private static void savePlayerReturn(ServerPlayer player) { var data = player.getPersistentData(); if (data.m_128471_(HAS_RETURN)) return; data.m_128347_(RETURN_X, player.m_20185_()); data.m_128347_(RETURN_Y, player.m_20186_()); data.m_128347_(RETURN_Z, player.m_20189_()); data.m_128379_(HAS_RETURN, true); }
    private static void restorePlayer(ServerPlayer player) { var data = player.getPersistentData(); if (!data.m_128471_(HAS_RETURN)) return; player.m_6021_(data.m_128459_(RETURN_X), data.m_128459_(RETURN_Y), data.m_128459_(RETURN_Z)); clearPlayerReturn(player); }
    private static void clearPlayerReturn(ServerPlayer player) { var data = player.getPersistentData(); data.m_128473_(RETURN_X); data.m_128473_(RETURN_Y); data.m_128473_(RETURN_Z); data.m_128473_(HAS_RETURN); }
    /**
     * Sends the villager's refreshed data to the clients tracking it, so the cleared judge form
     * shows immediately.
     */
    private static void sync(Villager villager) { NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager))); }
}
