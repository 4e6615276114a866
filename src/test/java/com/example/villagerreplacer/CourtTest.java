/*
 * Exercises the village arrest and trial flow end to end on a simulated Host. It covers court
 * building on flat ground near villagers and the staged arrest (SUBDUE, ESCORT, COURT, GATHER,
 * PRISON, EXECUTE) set off by threats typed to a villager. It also covers sentences that grow with
 * notoriety, escape, pardon and operator release, and the afterlife, where villagers and players
 * carry a return point. The Trial record bundles the host with the two officials and reads the
 * stage string from the player's persistent data, so tests can tick until a named stage appears.
 * Each test builds its own Host, either directly or through arrest, afterlifeTrial or ghost.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerreplacer.data.CourtSavedData;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.NpcNotorietyData;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class CourtTest {
    /**
     * Bundles one running arrest: the host that owns time and the player, plus the two villagers
     * that the arrest helpers set up as judge and guard (or reporter and neighbour when no roles
     * are appointed).
     */
    record Trial(Host host, Villager judge, Villager guard) {
        ServerPlayer player() { return host.player(); }
        /**
         * Read fresh on every call from the player's persistent data under NpcArrestEvents.STAGE;
         * the tests treat the empty string as "no trial running".
         */
        String stage() { return player().getPersistentData().m_128461_(NpcArrestEvents.STAGE); }
        /**
         * Ticks one step at a time and stops as soon as the stage matches, so at most max ticks
         * pass; the final assert fails with the last stage seen if it never arrived. For example
         * until("PRISON", 151) allows 151 ticks after COURT.
         */
        void until(String stage, int max) { for (int i = 0; i < max && !stage().equals(stage); i++) host.tick(1); assertEquals(stage, stage()); }
        /**
         * Matches a whole chat line with the "Villager: " prefix, so a partial sentence never
         * counts as heard.
         */
        boolean heard(String line) { return player().received.contains("Villager: " + line); }
    }

    /**
     * Both x and z ranges are inclusive at the single height y; fill(level, block, 41, 72, 63, -6,
     * 16) lays 32 × 23 = 736 blocks.
     */
    static void fill(ServerLevel level, Block block, int x0, int x1, int y, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    /**
     * Goes through the client-to-server channel, addressed by the villager's entity id, so the
     * server handles it as chat aimed at that villager.
     */
    static void say(Villager npc, String text) { NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(npc.m_19879_(), text)); }

    /**
     * A judge and a guard near the player, or with no appointed roles a reporter and its neighbour; with a court site
     * the first level pass builds the court; then a threat to the first, a second a moment later, and its apology.
     */
    static Trial arrest(boolean court, boolean appointed) {
        Host host = Host.start();
        Villager judge = host.villager(3, 3), guard = host.villager(0.5, 7);
        judge.getPersistentData().m_128379_("dmz_village_judge", appointed);
        guard.getPersistentData().m_128379_("dmz_village_guard", appointed);
        // Four hundred ticks give the level pass time to build the court; the two villagers are
        // then put back on their starting spots so the arrest starts from known distances to the
        // player.
        if (court) { fill(host.level, Blocks.f_50440_, 41, 72, 63, -6, 16); host.tick(400); judge.m_6021_(3, 64, 3); guard.m_6021_(0.5, 64, 7); }
        // Two threats five ticks apart, then an apology; the tests expect the arrest to be at
        // SUBDUE once these three messages are handled.
        say(judge, "I will kill you");
        host.tick(5);
        say(judge, "I will kill you");
        say(judge, "sorry, I was only joking");
        return new Trial(host, judge, guard);
    }

    @Test
    void courtIsBuiltOnAFlatSiteNearAVillageSavedAndSharedWithANearbyRegion() {
        Host host = Host.start();
        // A flat strip from x 50 to 72 and z -6 to 16 at y 63; the court is expected to sit on it
        // with its origin at (66, 64, 0).
        fill(host.level, Blocks.f_50440_, 50, 72, 63, -6, 16);
        // The villager at (5, 5) places the village in region "0,0", the key read back below.
        host.villager(5, 5);
        host.tick(400);
        CourtSavedData.Court court = CourtSavedData.get(host.level).get("0,0");
        assertEquals(new BlockPos(66, 64, 0), court.origin(), "centred 56 blocks east, turned to face the village");
        assertEquals(new BlockPos(61, 65, 5), court.marker("player"));
        assertEquals(new BlockPos(64, 65, 5), court.marker("judge"));
        // The count is 1 + 1 + 1 + 4 + 2 + 1 + 8 = 18 markers.
        assertEquals(18, court.markers().size(), "anchor, judge, dock, 4 guards, 2 royal guards, executioner, 8 seats");
        assertTrue(host.level.m_8055_(court.marker("judge")).m_60795_(), "marker blocks are removed");
        assertTrue(host.level.m_8055_(court.marker("judge").m_7495_()).m_60713_(Blocks.f_50069_), "the template's floor");
        // A villager at x -5 falls in region "-1,0"; the next level pass must hand that region the
        // court already built rather than a new one.
        host.villager(-5, 5);
        host.tick(400);
        assertSame(court, CourtSavedData.get(host.level).get("-1,0"), "the next region shares the court");
        // Reloading the saved data turns the identity check into an equality check, which shows
        // the shared court survives saving and loading.
        host.level.m_8895_().reload();
        assertEquals(court, CourtSavedData.get(host.level).get("-1,0"));
    }

    @Test
    void wetOrUnevenSitesAreRefusedAndTheRegionRetried() {
        Host host = Host.start();
        fill(host.level, Blocks.f_50440_, 50, 72, 63, -6, 16);
        // A single water block at (56, 64, 0) inside the strip is enough to refuse the site.
        fill(host.level, Blocks.f_49990_, 56, 56, 64, 0, 0);
        host.villager(5, 5);
        host.tick(400);
        assertNull(CourtSavedData.get(host.level).get("0,0"), "water on the site");
        // Clearing the water is not enough on its own: the next pass must retry the same region
        // and now meet the raised column.
        fill(host.level, Blocks.f_50016_, 56, 56, 64, 0, 0);
        // Stone at y 64 and y 68 in one column gives the 5-block rise; removing only the top block
        // below leaves a one-block bump, and that site is accepted.
        fill(host.level, Blocks.f_50069_, 64, 64, 64, 8, 8);
        fill(host.level, Blocks.f_50069_, 64, 64, 68, 8, 8);
        host.tick(400);
        assertNull(CourtSavedData.get(host.level).get("0,0"), "a 5-block rise");
        fill(host.level, Blocks.f_50016_, 64, 64, 68, 8, 8);
        host.tick(400);
        assertNotNull(CourtSavedData.get(host.level).get("0,0"));
    }

    @Test
    void arrestedPlayerIsEscortedTriedAtCourtAndServesPrison() {
        // With no appointed roles, the villager that was threatened acts as reporter and the
        // nearby one as neighbour; the test renames them to match.
        Trial t = arrest(true, false);
        Villager reporter = t.judge, neighbour = t.guard, onlooker = t.host.villager(-3, 3);
        assertEquals("SUBDUE", t.stage());
        assertSame(t.player(), reporter.m_5448_(), "the reporter fights the threat");
        assertSame(t.player(), neighbour.m_5448_(), "the neighbour defends it");
        // One tick is enough to move on to ESCORT because the second villager already stands close
        // to the player.
        t.host.tick(1);
        assertEquals("ESCORT", t.stage(), "the guard stands within 3.1 blocks");
        // Up to 600 ticks for the escort to reach the court; the player must still be alive there.
        t.until("COURT", 600);
        assertTrue(t.player().m_6084_());
        CourtSavedData.Court court = CourtSavedData.get(t.host.level).get("0,0");
        assertEquals(court.marker("player"), t.player().m_20183_());
        assertEquals(court.marker("judge"), reporter.m_20183_());
        // Seated villagers, including one that took no part in the arrest, must stand on marker
        // positions.
        assertTrue(court.markers().containsValue(neighbour.m_20183_()) && court.markers().containsValue(onlooker.m_20183_()), "the crowd is seated");
        t.until("PRISON", 151);
        assertTrue(t.heard("You stand accused of disturbing the peace.") && t.heard("You are sentenced to three minutes in prison."));
        assertEquals(new BlockPos(-3, 64, 3), onlooker.m_20183_(), "seated villagers go back");
        // 3600 ticks are three minutes at 20 ticks per second, the length of the spoken sentence;
        // afterwards no stage remains.
        t.host.tick(3600);
        assertEquals("", t.stage());
        assertEquals(new BlockPos(0, 64, 4), t.player().m_20183_(), "the player goes back too");
    }

    @Test
    void onTrialThePlayerKeepsAFifthOfItsHealthIsUnhurtInPrisonAndHurtsOnlyVillagers() {
        // With no court, the trial runs wherever the judge stands, which the crowd check below
        // relies on.
        Trial t = arrest(false, true);
        Villager onlooker = t.host.villager(-3, -3);
        ServerPlayer p = t.player(), alex = t.host.server.m_6846_().join("Alex", t.host.level, 5, 64, 5);
        p.f_19802_ = 0;
        // A 100-point hit from the guard is clamped so the player keeps 4 health, a fifth of the
        // usual 20.
        p.m_6469_(t.host.level.m_269111_().m_269333_(t.guard), 100);
        assertEquals(4, p.m_21223_());
        t.until("PRISON", 300);
        assertEquals(6, onlooker.m_20270_(t.judge), 0.1, "without a court the crowd circles the judge");
        float health = p.m_21223_();
        // In prison the guard's hit is refused and health stays exactly as it was.
        assertFalse(p.m_6469_(t.host.level.m_269111_().m_269333_(t.guard), 1));
        assertEquals(health, p.m_21223_());
        // The prisoner cannot hurt another player (Alex) but can still hurt a villager.
        assertFalse(alex.m_6469_(t.host.level.m_269111_().m_269075_(p), 1));
        assertTrue(onlooker.m_6469_(t.host.level.m_269111_().m_269075_(p), 1));
    }

    @Test
    void notoriousPlayersAreExecutedAfterPrisonOrAtOnce() {
        Trial t = arrest(true, true);
        // Notoriety 4 leads to prison followed by execution; notoriety 6, used below, skips
        // prison.
        NpcNotorietyData.add(t.player(), 4, "test");
        t.until("PRISON", 800);
        assertTrue(t.heard("You have five minutes in prison before execution."));
        // 6001 ticks is one tick past the five-minute prison term (6000 ticks); the stage must
        // stay EXECUTE rather than release the player.
        t.host.tick(6001);
        assertEquals("EXECUTE", t.stage(), "the prison deadline does not free the condemned");
        // Forty more ticks are enough for the execution to kill the player.
        t.host.tick(40);
        assertTrue(t.player().m_21224_());
        Trial u = arrest(false, true);
        NpcNotorietyData.add(u.player(), 6, "test");
        u.until("EXECUTE", 800);
        assertTrue(u.heard("Your notoriety warrants immediate execution."));
    }

    @Test
    void escapeMakesAnOutcastWhomGuardsCatchOnReturnAndRespawnEndsTheTrial() {
        Trial t = arrest(true, true);
        Villager onlooker = t.host.villager(-3, 3);
        // Moving the player away from its escort counts as escape after one tick: the trial ends,
        // the player is marked outcast, and notoriety and the crime record each gain the escape.
        t.player().m_6021_(60.5, 64, 4.5);
        t.host.tick(1);
        assertEquals("", t.stage());
        assertTrue(t.player().getPersistentData().m_128471_(NpcArrestEvents.OUTCAST));
        assertEquals(1, NpcNotorietyData.get(t.player()));
        assertEquals("escaping village justice", NpcCrimeData.summary(t.player()));
        // Coming back within 4 blocks of the guard makes it target the player within 5 ticks and
        // restart the trial, reaching GATHER within 40 ticks.
        t.player().m_6021_(t.guard.m_20185_() + 4, 64, t.guard.m_20189_());
        t.host.tick(5);
        assertSame(t.player(), t.guard.m_5448_());
        t.until("GATHER", 40);
        CourtSavedData.Court court = CourtSavedData.get(t.host.level).get("0,0");
        assertEquals(court.marker("player"), t.player().m_20183_());
        assertEquals(court.marker("guard1"), t.guard.m_20183_());
        // The bystander takes the "excutioneer" marker, spelled as the court stores it.
        assertEquals(court.marker("excutioneer"), onlooker.m_20183_());
        // Killing and respawning the player must end the trial and send the seated villager back
        // to its spot.
        t.player().m_6074_();
        t.host.server.m_6846_().m_11236_(t.player(), false);
        assertEquals("", t.stage());
        assertEquals(new BlockPos(-3, 64, 3), onlooker.m_20183_());
    }

    @Test
    void freedomRequestFreesAnOperatorAndExecutesAnyoneElse() {
        Trial t = arrest(false, true);
        // The player is made an operator, so the freedom request below is granted.
        t.host.server.m_6846_().m_5749_(t.player().m_36316_());
        // Case and trailing punctuation do not stop "FREE me!!" being recognised.
        say(t.judge, "FREE me!!");
        assertEquals("", t.stage());
        // The confirmation is checked in the client's chat, which shows it reached the player.
        assertTrue(Minecraft.m_91087_().f_91074_.chat.contains("Villager: The server confirms your authority. You are free to go."));
        Trial u = arrest(false, true);
        // The same request from a player who is not an operator moves the trial straight to
        // EXECUTE.
        say(u.judge, "free me");
        assertEquals("EXECUTE", u.stage());
    }

    @Test
    void pardonClearsNotorietyCrimesAndTrialAndCallsOffOfficials() {
        Trial t = arrest(false, true);
        NpcCrimeData.add(t.player(), "theft");
        NpcNotorietyData.add(t.player(), 3, "theft");
        // Ends the trial, zeroes notoriety and drops the recorded theft, and both officials stop
        // targeting the player; the crime summary is then expected to read "disturbing the peace".
        NpcArrestEvents.releaseAndForgive(t.player());
        assertEquals("", t.stage());
        assertEquals(0, NpcNotorietyData.get(t.player()));
        assertEquals("disturbing the peace", NpcCrimeData.summary(t.player()));
        assertNull(t.guard.m_5448_());
        assertNull(t.judge.m_5448_());
    }

    /** A trial begun in the afterlife (where the threat path records nothing, so the arrest is begun directly). */
    static Trial afterlifeTrial() {
        Host host = Host.start();
        ServerLevel heaven = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        // A stone floor around the origin of the afterlife level, at y 63, so the player and
        // villagers stand at y 64.
        fill(heaven, Blocks.f_50069_, -10, 10, 63, -10, 10);
        heaven.m_7731_(new BlockPos(0, 64, 0), Blocks.f_50680_.m_49966_(), 3);
        // A single stone block at (4, 40, 0) is the only floor in the nether, so the banishment
        // spot must end up standing on it at (4, 41, 0).
        fill(host.server.m_129880_(Level.f_46429_), Blocks.f_50069_, 4, 4, 40, 0, 0);
        host.player().m_8999_(heaven, 0.5, 64, 4.5, 0, 0);
        Villager judge = spawn(heaven, 3, 3), guard = spawn(heaven, 0.5, 7);
        judge.getPersistentData().m_128379_("dmz_village_judge", true);
        guard.getPersistentData().m_128379_("dmz_village_guard", true);
        // Starts the arrest at the subdue stage, going past the threat messages.
        NpcArrestEvents.beginSubdual(host.player(), judge);
        return new Trial(host, judge, guard);
    }

    /**
     * Creates a villager in any given level at y 64 and adds it to that level.
     */
    static Villager spawn(ServerLevel level, double x, double z) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_6027_(x, 64, z);
        level.m_7967_(v);
        return v;
    }

    @Test
    void inTheAfterlifePrisonAndExecutionBecomeBanishmentToASafeNetherSpot() {
        Trial t = afterlifeTrial();
        ServerLevel nether = t.host.server.m_129880_(Level.f_46429_);
        // Ticks until the player has changed level, up to 800 ticks, since banishment replaces
        // prison here.
        for (int i = 0; i < 800 && t.player().m_9236_() != nether; i++) t.host.tick(1);
        assertTrue(t.heard("There are no prisons in Heaven. Your sentence is exile to Hell."));
        assertEquals(new BlockPos(4, 41, 0), t.player().m_20183_(), "two free blocks over a solid floor near x/8, z/8");
        assertEquals("", t.stage());
        Trial u = afterlifeTrial();
        // A non-operator's freedom request, which leads to execution on Earth, sends the player to
        // the nether instead.
        say(u.judge, "free me");
        assertSame(u.host.server.m_129880_(Level.f_46429_), u.player().m_9236_());
        assertTrue(u.heard("Heaven has no execution chamber. The wicked are cast into Hell."));
    }

    /** A villager at (5, 64, 5) that the player kills, as it appears in the afterlife 10 ticks later. */
    static Villager ghost(Host host) {
        ServerLevel heaven = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        // A floor at y 40 in the afterlife level, at x -5 to 5 and z 14 to 24, for the ghost to
        // appear on.
        fill(heaven, Blocks.f_50069_, -5, 5, 40, 14, 24);
        Villager v = host.villager(5, 5);
        // A 100-point hit from the player kills the villager.
        v.m_6469_(host.level.m_269111_().m_269075_(host.player()), 100);
        // Nine ticks later the villager is not yet in the afterlife; on the tenth it appears there
        // under the same UUID.
        host.tick(9);
        assertNull(heaven.m_8791_(v.m_20148_()));
        host.tick(1);
        return (Villager) heaven.m_8791_(v.m_20148_());
    }

    @Test
    void deadVillagerWakesInTheAfterlifeAtPeaceAndIsRevivedAtItsReturnPoint() {
        Host host = Host.start();
        Villager ghost = ghost(host);
        // The ghost arrives at full health (20) and keeps its death spot's x (5) as its return
        // point.
        assertEquals(20, ghost.m_21223_());
        assertEquals(5, ghost.getPersistentData().m_128459_(NpcOtherworldDeathEvents.RETURN_X));
        // A target and a task are given to the ghost; within 20 ticks the afterlife clears both.
        ghost.m_6710_(host.player());
        ghost.getPersistentData().m_128359_("dmz_current_task", "Attacking Steve");
        host.tick(20);
        assertNull(ghost.m_5448_());
        assertEquals("", ghost.getPersistentData().m_128461_("dmz_current_task"));
        assertFalse(host.player().m_6469_(ghost.m_9236_().m_269111_().m_269333_(ghost), 5), "afterlife villagers' attacks are cancelled");
        host.server.m_6846_().m_5749_(host.player().m_36316_());
        // Reviving needs an operator to begin the revive for the player first; the villager is
        // then named, and it returns at (5, 64, 5) in the host level while the ghost is removed.
        host.command("raga beginrevive Steve");
        host.command("raga revive Villager");
        Villager back = (Villager) host.level.m_8791_(ghost.m_20148_());
        assertEquals(new BlockPos(5, 64, 5), back.m_20183_());
        assertTrue(ghost.m_213877_());
        assertFalse(back.getPersistentData().m_128471_(NpcOtherworldDeathEvents.OTHERWORLD_DEATH));
    }

    @Test
    void aSecondDeathInTheAfterlifeIsFinalAndAPlayersReturnPointSurvivesRespawn() {
        Host host = Host.start();
        Villager ghost = ghost(host);
        ServerLevel heaven = (ServerLevel) ghost.m_9236_();
        // Killing the ghost again leaves no villager within 64 blocks after 30 ticks, so there is
        // no second afterlife.
        ghost.m_6074_();
        host.tick(30);
        assertTrue(heaven.m_6443_(Villager.class, ghost.m_20191_().m_82400_(64), e -> true).isEmpty());
        host.player().m_6074_();
        // After respawn the player still holds its return point (z 4.5 in the overworld) and its
        // revive eligibility.
        ServerPlayer fresh = host.server.m_6846_().m_11236_(host.player(), false);
        assertEquals(4.5, fresh.getPersistentData().m_128459_(NpcOtherworldDeathEvents.RETURN_Z));
        assertEquals("minecraft:overworld", fresh.getPersistentData().m_128461_(NpcOtherworldDeathEvents.RETURN_DIMENSION));
        assertTrue(fresh.getPersistentData().m_128471_(NpcOtherworldDeathEvents.REVIVE_ELIGIBLE));
        fresh.m_8999_(heaven, 0, 41, 19, 0, 0);
        // Dying while in the afterlife clears the revive eligibility.
        fresh.m_6074_();
        assertFalse(fresh.getPersistentData().m_128471_(NpcOtherworldDeathEvents.REVIVE_ELIGIBLE));
    }
}
