/*
 * Tests villager combat AI and the VillagerCommandPacket orders. Helpers spawn a test monster at y
 * 64, write skills, race and form levels into persistent data, send a command with an optional
 * form and group, count entities in a fixed box, and look up the client copy of a villager to
 * check syncing. Tests set tags, tick an exact number of times and then assert, so timings such as
 * the 12-tick charge, the 35-tick cooldown, 100 idle ticks before a form drops and the second
 * sight check are pinned by these counts.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.SPDragonFistEntity;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerCommandPacket;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Combat AI and villager command jobs. */
class CombatChatTest {
    /**
     * A test monster sized .6 by 1.95; the damage checks below start from 200 health.
     */
    static final EntityType<Monster> ZOMBIE = new EntityType<>(Monster::new, .6F, 1.95F, 200);

    /**
     * Spawns at the given x and z on y 64, the height the tests use as ground.
     */
    static Monster monster(ServerLevel level, double x, double z) {
        Monster m = ZOMBIE.m_20615_(level);
        m.m_6027_(x, 64, z);
        level.m_7967_(m);
        return m;
    }

    /** A monster at (x, 64, z) that the villager now targets. */
    static Monster attack(Villager v, double x, double z) {
        Monster m = monster((ServerLevel) v.m_9236_(), x, z);
        v.m_6710_(m);
        return m;
    }

    /**
     * The first extra argument is the form and the second the group; any that are missing are sent
     * as "".
     */
    static void cmd(Villager v, String command, String... formAndGroup) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(v.m_19879_(), command, formAndGroup.length > 0 ? formAndGroup[0] : "", formAndGroup.length > 1 ? formAndGroup[1] : ""));
    }

    static void learn(Villager v, String skill) {
        // The compound is written back after the new entry, so the skill is kept even when
        // dmz_skills did not exist before.
        CompoundTag s = v.getPersistentData().m_128469_("dmz_skills");
        s.m_128365_(skill, new CompoundTag());
        v.getPersistentData().m_128365_("dmz_skills", s);
    }

    static void saiyan(Villager v) {
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("saiyan", "male"));
        CompoundTag levels = new CompoundTag();
        levels.m_128405_("superforms", 1);
        v.getPersistentData().m_128365_("dmz_form_levels", levels);
    }

    /**
     * Counts entities of the given type in a box 99 blocks out on each side and 0 to 200 in
     * height, which covers every spawn in these tests.
     */
    static <T extends Entity> int count(Host host, Class<T> type) { return host.level.m_45976_(type, new AABB(-99, 0, -99, 99, 200, 99)).size(); }

    /**
     * Finds the same villager in the client world by its m_19879_ value, to check what was synced.
     */
    static Villager clientCopy(Villager v) { return (Villager) Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_()); }

    @Test
    void squadVillagerFollowsItsOwnerAndFightsItsAttackerWithKi() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        steve.getPersistentData().m_128359_("dmz_group_name", "Z Fighters");
        Villager v = host.villager(2.5, 2.5);
        cmd(v, "recruit");
        learn(v, "ki_blast");
        v.getPersistentData().m_128405_("dmz_stat_ki_control", 30);
        Monster zombie = monster(host.level, 10.5, 20.5);
        // Hurting steve with the zombie as the source is what turns the squad villager on that
        // zombie.
        steve.m_6469_(host.level.m_269111_().m_269333_(zombie), 1);
        host.tick(14);
        assertSame(zombie, v.m_5448_());
        // After 14 ticks the villager has charged for 12 and fired once, and the 35-tick cooldown
        // has already counted down to 34.
        assertEquals(1, count(host, KiBlastEntity.class), "charged 12 ticks, then fired");
        assertEquals(34, v.getPersistentData().m_128451_("dmz_ai_ki_cooldown"), "ki_blast cooldown 35, counting down");
        // Forty more ticks give the blast time to travel to the zombie about 18 blocks away.
        host.tick(40);
        assertTrue(zombie.m_21223_() < 200, "the blast hit");
    }

    @Test
    void followerWalksNearFliesWhenFarOrHighAndTeleportsBeyond64Blocks() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager v = host.villager(0.5, 10.5);
        cmd(v, "follow");
        host.tick(10);
        // Near its owner the villager walks, closing in along z with no motion set on it.
        assertTrue(v.m_20189_() < 10 && v.m_20184_().m_82556_() == 0, "walks");
        steve.m_6021_(0.5, 64, 30.5);
        host.tick(1);
        assertTrue(v.m_20184_().f_82481_ > 0, "flies to an owner more than 12 blocks away");
        // Clearing the motion makes sure the next check only sees motion added in the following
        // tick.
        v.m_20256_(Vec3.f_82478_);
        // The owner is placed 2 blocks away but 6 higher, which is more than the 3-block height
        // limit.
        steve.m_6021_(v.m_20185_(), 70, v.m_20189_() + 2);
        host.tick(1);
        assertTrue(v.m_20184_().f_82481_ > 0, "flies to an owner more than 3 blocks higher");
        v.getPersistentData().m_128405_("dmz_stat_flight", 1);
        host.tick(3);
        assertTrue(v.m_20068_() && v.m_20186_() > 64.5, "with the flight stat it stays airborne and climbs");
        // A jump of about 100 blocks passes 64, so the villager teleports to one block past the
        // owner on x and z: 101.5 and 5.5.
        steve.m_6021_(100.5, 64, 4.5);
        host.tick(1);
        assertEquals(101.5, v.m_20185_(), 1e-6);
        assertEquals(5.5, v.m_20189_(), 1e-6);
    }

    @Test
    void aFightingChildFliesToAFarTargetAndWalksWithGravityOnceItIsNear() {
        Host host = Host.start();
        // The child is created by hand so the child and dmz_combat_child flags are set before it
        // enters the level.
        Villager kid = EntityType.f_20492_.m_20615_(host.level);
        kid.m_6863_(true);
        kid.getPersistentData().m_128379_("dmz_combat_child", true);
        kid.m_6027_(0.5, 64, 0.5);
        host.level.m_7967_(kid);
        // The target is 30 blocks away, past the 16-block limit for flying.
        Monster zombie = attack(kid, 0.5, 30.5);
        host.tick(3);
        assertTrue(kid.m_20068_(), "flies to a target more than 16 blocks away");
        // With the target moved 2 blocks away, the child drops its flying flag and walks.
        zombie.m_6021_(kid.m_20185_(), 64, kid.m_20189_() + 2);
        host.tick(1);
        assertFalse(kid.m_20068_(), "walks to a near target on the ground");
        // Sending the target far away makes the child fly again, so the next check proves that
        // removing the target ends the flight.
        zombie.m_6021_(0.5, 64, 40.5);
        host.tick(3);
        zombie.m_146870_();
        host.tick(1);
        assertFalse(kid.m_20068_(), "nor floats once its target is gone");
    }

    @Test
    void fightPicksAnEquippedLearnedFormAndDropsItAfter100IdleTicks() {
        Host host = Host.start();
        Villager v = host.villager(2.5, 2.5);
        saiyan(v);
        // The form goes into slot 1 and one tick lets the order take effect before the fight
        // starts.
        cmd(v, "assign_form_slot_1", "super_saiyan", "superforms");
        host.tick(1);
        Monster zombie = attack(v, 2.5, 12.5);
        host.tick(20);
        assertEquals("super_saiyan", VillagerTrainingData.activeForm(v));
        assertEquals("super_saiyan", clientCopy(v).getPersistentData().m_128461_("dmz_active_form"), "synced to the client");
        zombie.m_146870_();
        // 99 idle ticks keep the form and the 100th drops it, on both the server and the client
        // copy.
        host.tick(99);
        assertEquals("super_saiyan", VillagerTrainingData.activeForm(v));
        host.tick(1);
        assertNull(VillagerTrainingData.activeForm(v));
        assertEquals("", clientCopy(v).getPersistentData().m_128461_("dmz_active_form"));
    }

    @Test
    void thugsAlsoTargetPlayersAndVillagersAndNothingTargetsInTheAfterlife() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager thug = host.villager(2.5, 2.5), warrior = host.villager(-2.5, 2.5);
        thug.getPersistentData().m_128359_("dmz_combat_type", "THUG");
        warrior.getPersistentData().m_128359_("dmz_combat_type", "WARRIOR");
        // In one tick the thug picks steve, the survival player, first.
        host.tick(1);
        assertSame(steve, thug.m_5448_());
        assertNull(warrior.m_5448_(), "a warrior leaves players and villagers alone");
        // With its target cleared and steve in creative, the thug's next pick is the warrior
        // villager.
        thug.m_6710_(null);
        steve.m_143403_(GameType.CREATIVE);
        host.tick(1);
        assertSame(warrior, thug.m_5448_(), "a creative player is skipped");

        ServerLevel otherworld = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        // A block is placed under the spawn point because the new level starts empty.
        otherworld.m_7731_(new BlockPos(0, 63, 0), Blocks.f_50440_.m_49966_(), 3);
        Villager dead = EntityType.f_20492_.m_20615_(otherworld);
        dead.m_6027_(0.5, 64, 0.5);
        otherworld.m_7967_(dead);
        dead.getPersistentData().m_128359_("dmz_combat_type", "THUG");
        // A monster is placed right next to the thug, yet nothing in this level gets a target.
        monster(otherworld, 2.5, 0.5);
        host.tick(3);
        assertNull(dead.m_5448_());
    }

    @Test
    void aTargetOutOfSightIsForgottenAtTheSecondCheck() {
        Host host = Host.start();
        Villager v = host.villager(0.5, -20.5);
        // A stone wall at x 12, y 64 to 67, z -23 to -18 stands between the villager at x 0.5 and
        // the zombie at x 14.5.
        for (int y = 64; y < 68; y++) for (int z = -23; z < -17; z++) host.level.m_7731_(new BlockPos(12, y, z), Blocks.f_50069_.m_49966_(), 3);
        Monster zombie = attack(v, 14.5, -20.5);
        // The target is kept through 20 ticks and dropped on the 21st, the second sight check.
        host.tick(20);
        assertSame(zombie, v.m_5448_());
        host.tick(1);
        assertNull(v.m_5448_());
    }

    @Test
    void meleePunchesWithStatDamageAndSometimesUsesAKnownTechnique() {
        Host host = Host.start();
        Villager v = host.villager(0.5, -10.5);
        v.getPersistentData().m_128405_("dmz_stat_strength", 30);
        v.getPersistentData().m_128405_("dmz_stat_strike_power", 30);
        Monster zombie = attack(v, 2.5, -10.5);
        host.tick(1);
        // Damage is 2 + (30 + 30) / 20 = 5, so the 200-health monster is left with 195.
        assertEquals(195, zombie.m_21223_(), 1e-4, "2 + (30 + 30) / 20");
        learn(v, "dragon_fist");
        // The technique is used only sometimes, so up to 600 ticks are allowed and the loop stops
        // at the first dragon fist.
        for (int i = 0; i < 600 && count(host, SPDragonFistEntity.class) == 0; i++) host.tick(1);
        assertEquals(1, count(host, SPDragonFistEntity.class));
    }

    @Test
    void recruitNeedsAGroupThenTheVillagerJoinsTheArmyAndIsSynced() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager v = host.villager(2.5, 2.5);
        host.tick(1);
        cmd(v, "recruit");
        // Without a group name the recruit order only sends this message and sets nothing.
        assertEquals("Create and name a group before recruiting NPCs.", steve.received.get(steve.received.size() - 1));
        assertFalse(v.getPersistentData().m_128471_("dmz_army_recruited"));
        steve.getPersistentData().m_128359_("dmz_group_name", "Red Ribbon");
        steve.getPersistentData().m_128359_("dmz_group_type", "army");
        cmd(v, "recruit");
        CompoundTag d = v.getPersistentData();
        // A successful recruit sets three things at once: the army flag, squad membership under
        // steve and following.
        assertTrue(d.m_128471_("dmz_army_recruited") && VillagerCharacterData.isSquadMemberOf(v, steve.m_20148_()) && d.m_128471_("dmz_following"));
        assertEquals("Red Ribbon/army", d.m_128461_("dmz_group_name") + "/" + d.m_128461_("dmz_group_type"));
        assertEquals("Villager joined your army.", steve.received.get(steve.received.size() - 1));
    }

    @Test
    void commandsFromAfarToAStrangersChildOrToAnotherPlayersSoldierAreRefused() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        steve.getPersistentData().m_128359_("dmz_group_name", "Z");
        // One villager is too far away, one is a child whose father is a stranger, and one is
        // owned by another player; each is refused for a different reason.
        Villager far = host.villager(0.5, 13.5), child = host.villager(2.5, 2.5), soldier = host.villager(-2.5, 2.5);
        child.m_6863_(true);
        child.getPersistentData().m_128362_("dmz_father_uuid", UUID.randomUUID());
        soldier.getPersistentData().m_128362_("dmz_army_owner", UUID.randomUUID());
        // Every order goes to each of the three villagers, and none of them may change state.
        for (String c : List.of("recruit", "follow", "invite_squad", "claim_planet", "dismiss_army", "day_off"))
            for (Villager v : List.of(far, child, soldier)) cmd(v, c);
        for (Villager v : List.of(far, child, soldier)) {
            CompoundTag d = v.getPersistentData();
            assertFalse(d.m_128471_("dmz_following") || d.m_128471_("dmz_army_claim_order") || VillagerCharacterData.isSquadMember(v));
        }
        assertFalse(far.getPersistentData().m_128471_("dmz_day_off") || child.getPersistentData().m_128471_("dmz_day_off") || soldier.getPersistentData().m_128471_("dmz_day_off"));
        // dismiss_army from anyone but the owner keeps the dmz_army_owner tag in place.
        assertTrue(soldier.getPersistentData().m_128403_("dmz_army_owner"), "only its owner dismisses it");
        CompoundTag sd = soldier.getPersistentData();
        saiyan(soldier);
        sd.m_128379_("dmz_following", true);
        soldier.m_6710_(steve);
        // Form, role and stay orders are refused as well, even though the soldier can use
        // super_saiyan.
        for (String c : List.of("stay", "force_form", "cycle_combat", "assign_form_slot_1")) cmd(soldier, c, "super_saiyan", "superforms");
        assertTrue(sd.m_128471_("dmz_following") && soldier.m_5448_() == steve, "another's soldier keeps following and its target");
        assertEquals("", VillagerTrainingData.hudForm(soldier, 1) + sd.m_128461_("dmz_active_form") + sd.m_128461_("dmz_combat_type"), "and its forms and role");
        // base_form is refused too, so a form already set on the soldier stays active.
        VillagerCharacterData.setActiveForm(soldier, "superforms", "super_saiyan");
        cmd(soldier, "base_form");
        assertEquals("super_saiyan", sd.m_128461_("dmz_active_form"));
        // Once steve is recorded as the father, the same follow order is obeyed.
        child.getPersistentData().m_128362_("dmz_father_uuid", steve.m_20148_());
        cmd(child, "follow");
        assertTrue(child.getPersistentData().m_128471_("dmz_following"), "a child obeys its father");
    }

    @Test
    void ordersSetFollowingSquadRoleDayOffFormsAndArmyOrders() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager v = host.villager(2.5, 2.5);
        CompoundTag d = v.getPersistentData();
        saiyan(v);
        host.tick(1);
        cmd(v, "follow");
        assertEquals("Villager is now following you.", steve.received.get(steve.received.size() - 1));
        cmd(v, "stay");
        assertFalse(d.m_128471_("dmz_following") || d.m_128441_("dmz_follow_owner"));
        cmd(v, "invite_squad");
        assertTrue(VillagerCharacterData.isSquadMemberOf(v, steve.m_20148_()));
        cmd(v, "leave_squad");
        assertFalse(VillagerCharacterData.isSquadMember(v));
        v.m_6710_(steve);
        List<String> roles = new java.util.ArrayList<>();
        // Starting from the default role, three cycles give WARRIOR, THUG, CIVILIAN, and cycling
        // also clears the target steve set above.
        for (int i = 0; i < 3; i++) { cmd(v, "cycle_combat"); roles.add(d.m_128461_("dmz_combat_type")); }
        assertEquals(List.of("WARRIOR", "THUG", "CIVILIAN"), roles);
        assertNull(v.m_5448_());
        cmd(v, "day_off");
        assertTrue(d.m_128471_("dmz_day_off"));
        // super_saiyan_2 needs more than form level 1, so both the slot assignment and force_form
        // leave nothing set.
        cmd(v, "assign_form_slot_2", "super_saiyan_2", "superforms");
        cmd(v, "force_form", "super_saiyan_2", "superforms");
        assertEquals("", VillagerTrainingData.hudForm(v, 2) + d.m_128461_("dmz_active_form"), "not learned");
        cmd(v, "assign_form_slot_2", "super_saiyan", "superforms");
        assertEquals("superforms:super_saiyan", VillagerTrainingData.hudGroup(v, 2) + ":" + VillagerTrainingData.hudForm(v, 2));
        steve.getPersistentData().m_128359_("dmz_group_name", "Z");
        // With a group name in place, recruiting succeeds, which lets the army orders that follow
        // take effect.
        cmd(v, "recruit");
        cmd(v, "claim_planet");
        assertTrue(d.m_128471_("dmz_army_claim_order"));
        // Dismissing removes the army owner and the squad membership together.
        cmd(v, "dismiss_army");
        assertFalse(d.m_128441_("dmz_army_owner") || VillagerCharacterData.isSquadMember(v));
    }
}
