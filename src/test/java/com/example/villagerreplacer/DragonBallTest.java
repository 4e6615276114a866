/*
 * Exercises the Dragon Ball features built on the dragonminez mod through a simulated Host. It
 * covers Raga Balls that only their owner can summon from, and the storm that follows. It covers
 * player-made sets, created from a screen or a packet after checks on race, skills, resources,
 * dimension and type, and balls moved by lead or leash or picked up and placed again. It also
 * covers respawn after a wish, set ownership across death, the raga wish commands, revival from
 * the afterlife, Namekian blood drops and the on-disk Raga pack. Each test gets a fresh Host,
 * player and nether from start; helpers place and click blocks, read received chat, check
 * advancements and build creators and sets in the nether.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.quest.Quest;
import com.dragonminez.common.quest.QuestRegistry;
import com.dragonminez.common.quest.Saga;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.client.ScaledDragonBallRenderer;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.network.CreateDragonBallSetPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DragonBallTest {
    private static final ItemStack EMPTY = ItemStack.f_41583_;
    private Host host;
    private ServerPlayer player;
    private ServerLevel nether;

    /**
     * Runs before each test, so no placed ball, set or flag carries over from one test to the
     * next.
     */
    @BeforeEach
    void start() {
        host = Host.start();
        player = host.player();
        nether = host.server.m_129880_(Level.f_46429_);
    }

    @Test
    void ragaBallsSummonTheDragonClearTheSkyAndRunTheStorm() {
        // Alignment 100 is what the summon needs; without it the next test hears "You Are Not
        // Ready".
        stats(player).getResources().setAlignment(100);
        ServerLevel level = host.level;
        level.m_8606_(0, 6000, true, true);
        // The three balls form a triangle at (10, 10), (18, 10) and (14, 17), all placed on the
        // floor at y 63.
        BlockPos[] balls = {place(player, "dragonminez:raga_ball_1", 10, 10), place(player, "dragonminez:raga_ball_2", 18, 10), place(player, "dragonminez:raga_ball_3", 14, 17)};
        // Taken before the summon, which changes the time; the storm later restores it plus the
        // 200 ticks that passed.
        long time = level.m_46468_();
        // Clicking any one ball consumes all three and sets the time to 1000 with no rain.
        assertEquals(InteractionResult.SUCCESS, click(player, balls[0], EMPTY));
        for (BlockPos ball : balls) assertTrue(level.m_8055_(ball).m_60795_());
        assertFalse(level.m_46471_());
        assertEquals(1000, level.m_46468_());
        DragonWishEntity dragon = dragon(level);
        assertEquals("raga_dragon", dragon.m_20240_(new CompoundTag()).m_128461_("DragonDefinition"));
        assertTrue(earned("gods_pet"));
        // The storm's first lightning bolt appears one tick after the summon.
        host.tick(1);
        assertTrue(level.allEntities().stream().anyMatch(LightningBolt.class::isInstance));
        // 1 + 199 ticks bring the storm to its end at time + 200.
        host.tick(199);
        assertEquals(time + 200, level.m_46468_(), "the storm ends by restoring the time");
        dragon.m_6469_(player.m_269291_().m_269075_(player), 1F);
        assertTrue(player.m_21224_(), "attacking the Raga dragon kills the attacker");
    }

    @Test
    void ragaSummonRefusesTheUnreadyOtherOwnersNarrowGapsAndOtherDimensions() {
        BlockPos first = place(player, "dragonminez:raga_ball_1", 10, 10);
        place(player, "dragonminez:raga_ball_2", 18, 10);
        BlockPos third = place(player, "dragonminez:raga_ball_3", 14, 17);
        // Alignment is not yet set, so the first refusal is the not-ready one, with its roar
        // sound.
        click(player, first, EMPTY);
        assertTrue(said(player, "You Are Not Ready"));
        assertTrue(host.level.playedSounds.contains(ModSounds.NOT_READY_ROAR.get()));
        ServerPlayer alex = host.server.m_6846_().join("Alex", host.level, 12, 64, 12);
        stats(alex).getResources().setAlignment(100);
        click(alex, first, EMPTY);
        assertTrue(said(alex, "Only the owner who placed these Raga Balls may summon their dragon."));
        stats(player).getResources().setAlignment(100);
        // Moving the third ball from (14, 17) to (14, 14) brings it too close to the others; the
        // refusal leaves the first ball in place.
        host.level.m_7471_(third, false);
        place(player, "dragonminez:raga_ball_3", 14, 14);
        click(player, first, EMPTY);
        assertTrue(said(player, "Leave a 3-block empty gap"));
        assertEquals("dragonminez:raga_ball_1", block(host.level, first));
        nether.m_7731_(new BlockPos(0, 63, 0), Blocks.f_50440_.m_49966_(), 3);
        // In the nether, placing a Raga Ball is undone at once and the player is told the home
        // dimension.
        player.m_8999_(nether, 0.5, 64, 0.5, 0, 0);
        place(player, "dragonminez:raga_ball_1", 0, 0);
        assertTrue(nether.m_8055_(new BlockPos(0, 64, 0)).m_60795_());
        assertTrue(said(player, "Your Raga Balls can only be placed in their home dimension: minecraft:overworld"));
    }

    @Test
    void creationScreenScattersAPaidSetWritesItsPackAndSendsItsScale() throws IOException {
        // Puts the player in the nether with 200 ENE and 2000 TP, and syncs those values to the
        // client so the screen sees them.
        creator(player, "namekian");
        Path ballset = Path.of("dragonballs", "player_" + player.m_20148_().toString().replace("-", ""), "definitions", "ballset.json");
        // Deleted first so that the read further down proves this run wrote the file.
        Files.deleteIfExists(ballset);
        Minecraft.m_91087_().pressKey(74);
        // One tick after the key press the creation screen is open; the first button whose label
        // starts with CREATE is pressed.
        host.tick(1);
        Minecraft.m_91087_().screen().m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().startsWith("CREATE"))
                .map(Button.class::cast).findFirst().orElseThrow().m_5691_();
        // Thirty percent is taken from each resource: 200 ENE − 60 = 140 and 2000 TP − 600 = 1400,
        // as asserted below.
        assertTrue(said(player, "Created and scattered 3 balls from 'My Dragon Balls' across this world. 30% ENE and TP consumed."));
        assertEquals("Namekian", player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("BallType"));
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(nether, player);
        assertEquals(3, data.positions().size());
        for (long packed : data.positions()) {
            BlockPos pos = BlockPos.m_122022_(packed);
            assertTrue(block(nether, pos).startsWith("villager_replacer:player_dragon_ball_"));
            // Each scattered ball must rest on the floor that creator laid at y 63.
            assertTrue(nether.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_), "on safe ground");
        }
        assertEquals(140, stats(player).getStats().getEnergy());
        assertEquals(1400F, stats(player).getResources().getTrainingPoints(), 0.01F);
        assertTrue(Files.readString(ballset).contains("\"display_name\": \"My Dragon Balls\""));
        assertTrue(earned("namekians_wrath"));
        BlockPos ball = BlockPos.m_122022_(data.positions().iterator().next());
        PoseStack pose = new PoseStack();
        // Pre-rendering one placed ball with a new pose stack and reading the first diagonal entry
        // shows the drawn scale: 0.4 for a ball made at scale 3.
        new ScaledDragonBallRenderer(null).preRender(pose, new DragonBallBlockEntity(ball, nether.m_8055_(ball)), null, null, null, false, 0, 0, 0, 1, 1, 1, 1);
        assertEquals(0.4F, pose.m_85850_().m_252922_().m00(), 1e-6, "the client draws the ball at scale 3");
    }

    @Test
    void creationAnswersEachFailedCheckAndGivesGrantedCreatorsStableBalls() {
        // A human creator with no blood; each send below repairs one failing check, so the answers
        // show the order the checks run in.
        creator(player, "human");
        send(player, 3, 3, "Namekian");
        assertTrue(last(player).startsWith("Only Namekians, players with Namekian blood"));
        player.getPersistentData().m_128379_("GrantedNamekianBlood", true);
        // Dropping ki_protection to 0 is enough to give the Ki Control answer.
        stats(player).getSkills().setSkillLevel("ki_protection", 0);
        send(player, 3, 3, "Namekian");
        assertTrue(last(player).startsWith("Dragon Ball creation requires Ki Control"));
        stats(player).getSkills().setSkillLevel("ki_protection", 1);
        // Scale 12 counts as Divine here and is refused in the nether.
        send(player, 3, 12, "Namekian");
        assertEquals("Divine Balls can only be created in an installed space dimension.", last(player));
        send(player, 3, 3, "God");
        assertTrue(last(player).startsWith("God Balls require every quest"));
        // With 50 ENE the minimum check fails even though TP is still 2000.
        stats(player).getStats().setEnergy(50);
        send(player, 3, 3, "Namekian");
        assertEquals("Dragon Ball creation requires at least 100 ENE and 1,000 TP.", last(player));
        stats(player).getStats().setEnergy(200);
        // Back in the host level, creation is refused as Earth.
        player.m_8999_(host.level, 0.5, 64, 4.5, 0, 0);
        send(player, 3, 3, "Namekian");
        assertEquals("Dragon Balls cannot be created on Earth or Namek.", last(player));
        player.m_8999_(nether, 0.5, 64, 0.5, 0, 0);
        send(player, 3, 3, "Namekian");
        CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
        // A human with granted blood gets a Stable set with white_shenron, whatever type it asked
        // for.
        assertEquals("Stable", set.m_128461_("BallType"));
        assertEquals("white_shenron", set.m_128461_("DragonType"));
        send(player, 3, 3, "Namekian");
        assertTrue(last(player).startsWith("You already own a Dragon Ball set."));
        // A Namekian in the same dimension meets the checks that depend on it being Namekian, and
        // finally the one-set-per-dimension rule.
        ServerPlayer alex = creator(host.server.m_6846_().join("Alex", nether, 0.5, 64, 0.5), "namekian");
        send(alex, 3, 3, "Stable");
        assertEquals("White Shenron is stable only for granted non-Namekian creators.", last(alex));
        send(alex, 3, 12, "Namekian");
        assertEquals("Godlike size requires Divine Namekian Power granted by Raga.", last(alex));
        send(alex, 3, 3, "Namekian");
        assertEquals("A player-created Dragon Ball set already belongs to this dimension.", last(alex));
    }

    @Test
    void godBallsNeedEverySagaQuestDoneUnderAnyOfItsIds() {
        creator(player, "namekian");
        Saga saga = new Saga("saiyan_saga");
        // Two quests, the first also known as "raditz"; only "saiyan_saga:1" is completed at
        // first, which is not enough.
        saga.getQuests().addAll(List.of(new Quest("saiyan_saga", 1, "raditz"), new Quest("saiyan_saga", 2, null)));
        QuestRegistry.register(saga);
        var done = stats(player).getPlayerQuestData().getCompletedQuestIds();
        done.add("saiyan_saga:1");
        send(player, 3, 3, "God");
        assertTrue(last(player).startsWith("God Balls require every quest"));
        done.add("saiyan_saga:2");
        send(player, 3, 3, "God");
        CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
        // A God set comes back with scale 11 although 3 was requested; joining the two values
        // checks both in one assert.
        assertEquals("God/11", set.m_128461_("BallType") + "/" + set.m_128451_("Scale"));
    }

    @Test
    void ownSetSummonsItsDragonAndItsBallsRespawnAMinuteLater() {
        // One scale-3 ball, so only can return its single position.
        NamekDragonBallDimensionData data = ownSet(1, 3);
        BlockPos ball = only(data);
        assertEquals(InteractionResult.SUCCESS, click(player, ball, EMPTY));
        assertTrue(nether.m_8055_(ball).m_60795_());
        assertEquals("player_revival_shenron", dragon(nether).m_20240_(new CompoundTag()).m_128461_("DragonDefinition"));
        // Summoning marks the set inactive until its balls return.
        assertFalse(data.active());
        // 1199 ticks is one short of a minute at 20 ticks per second; the ball reappears on tick
        // 1200 with its number 1.
        host.tick(1199);
        assertTrue(nether.m_8055_(ball).m_60795_());
        host.tick(1);
        assertEquals("villager_replacer:player_dragon_ball_1", block(nether, ball));
        assertEquals(1, nether.m_7702_(ball).getPersistentData().m_128451_("VillagerReplacerBallNumber"));
        assertTrue(said(player, "Steve's Dragon Balls have respawned on their home world."));
        assertTrue(data.active());
    }

    @Test
    void leadLiftsAnOversizedBallThatFollowsItsHolderAndIsPlacedAgain() {
        // Scale 6 is large enough that the lead lifts the ball into a floating item rather than
        // leaving a block.
        NamekDragonBallDimensionData data = ownSet(1, 6);
        BlockPos ball = only(data);
        click(player, ball, item("minecraft:lead"));
        assertTrue(nether.m_8055_(ball).m_60795_());
        ItemEntity floating = nether.allEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).findFirst().orElseThrow();
        // The player stands 10 blocks east; after 20 ticks the ball must be more than 3 blocks
        // closer.
        player.m_6027_(ball.m_123341_() + 10.5, 64, ball.m_123343_() + 0.5);
        float before = floating.m_20270_(player);
        host.tick(20);
        assertTrue(floating.m_20270_(player) < before - 3, "the ball follows its leash holder");
        player.m_6027_(floating.m_20185_(), 64, floating.m_20189_());
        // Two ticks standing on the floating ball do not pick it up.
        host.tick(2);
        assertTrue(floating.m_6084_(), "a survival player cannot pick a floating ball up");
        // Interacting with the floating ball places it back as a block, at a new recorded position
        // that keeps scale 6.
        player.m_36157_(floating, InteractionHand.MAIN_HAND);
        assertFalse(floating.m_6084_());
        BlockPos placed = only(data);
        assertFalse(placed.equals(ball), "the move is recorded");
        assertEquals(6, nether.m_7702_(placed).getPersistentData().m_128451_("VillagerReplacerBallScale"));
    }

    @Test
    void divineBallFollowsOnlyItsCreatorAndCannotBeBrokenInSurvival() {
        // A scale-11 set of two balls, which counts as Divine.
        NamekDragonBallDimensionData data = ownSet(2, 11);
        BlockPos ball = BlockPos.m_122022_(data.positions().iterator().next());
        assertFalse(player.f_8941_.m_9280_(ball));
        assertTrue(said(player, "Divine and Godlike Balls cannot be picked up."));
        ServerPlayer alex = host.server.m_6846_().join("Alex", nether, 0.5, 64, 0.5);
        click(alex, ball, EMPTY);
        assertTrue(said(alex, "Only this Divine Ball set's creator can guide it."));
        click(player, ball, EMPTY);
        assertTrue(said(player, "Divine Ball leashed. It will follow you."));
        // With the ball leashed and the creator 20 blocks east, after 10 ticks the ball is
        // expected at (x + 20, 64, z − 8), with the new position recorded.
        player.m_7678_(ball.m_123341_() + 20.5, 64, ball.m_123343_() + 0.5, 0, 0);
        host.tick(10);
        BlockPos behind = new BlockPos(ball.m_123341_() + 20, 64, ball.m_123343_() - 8);
        assertTrue(nether.m_8055_(ball).m_60795_());
        assertTrue(block(nether, behind).startsWith("villager_replacer:player_dragon_ball_"));
        assertTrue(data.positions().contains(behind.m_121878_()));
    }

    @Test
    void placedDivineBallKeepsTheCreatorItsItemNames() {
        ItemStack lifted = item("villager_replacer:player_dragon_ball_1");
        // The item carries a Divine scale and its creator's UUID, so the placed block must keep
        // that owner and refuse Alex.
        lifted.m_41784_().m_128405_("VillagerReplacerBallScale", 11);
        lifted.m_41784_().m_128362_("VillagerReplacerBallOwner", player.m_20148_());
        BlockPos at = new BlockPos(4, 64, 4);
        // Clicking the block below with the stack places the ball at (4, 64, 4).
        click(player, at.m_7495_(), lifted);
        ServerPlayer alex = host.server.m_6846_().join("Alex", host.level, 0.5, 64, 0.5);
        click(alex, at, EMPTY);
        assertTrue(said(alex, "Only this Divine Ball set's creator can guide it."));
    }

    @Test
    void ragaBallBreaksOnceIntoAFloatingBallThatIsLeashedPlacedBackAndThenVanishes() {
        BlockPos ball = place(player, "dragonminez:raga_ball_1", 10, 10);
        // The first break of a Raga Ball leaves a floating item tagged as broken once, instead of
        // a block.
        assertFalse(player.f_8941_.m_9280_(ball));
        ItemEntity floating = host.level.allEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).findFirst().orElseThrow();
        assertTrue(floating.m_20068_() && floating.getPersistentData().m_128471_("VillagerReplacerRagaBrokenOnce"));
        // With a lead in hand, interacting leashes the floating ball; with an empty hand, the same
        // interaction places it back where it floats, keeping the tag.
        player.m_21008_(InteractionHand.MAIN_HAND, item("minecraft:lead"));
        player.m_36157_(floating, InteractionHand.MAIN_HAND);
        assertEquals("Raga Ball leashed. It will follow you.", last(player));
        player.m_21008_(InteractionHand.MAIN_HAND, EMPTY);
        BlockPos at = floating.m_20183_();
        player.m_36157_(floating, InteractionHand.MAIN_HAND);
        assertEquals("dragonminez:raga_ball_1", block(host.level, at));
        assertTrue(host.level.m_7702_(at).getPersistentData().m_128471_("VillagerReplacerRagaBrokenOnce"));
        // A second break of a ball that carries the tag destroys it, leaving no live item behind.
        player.f_8941_.m_9280_(at);
        assertTrue(said(player, "The twice-broken Raga Ball vanished."));
        assertTrue(host.level.m_8055_(at).m_60795_());
        assertFalse(host.level.allEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.m_6084_()));
    }

    @Test
    void pickedUpBallIsLabelledWithItsNumberAndSummonsAgainWherePlaced() {
        BlockPos ball = only(ownSet(1, 3));
        // Breaking a small ball drops it; standing on the drop for 12 ticks picks it up, labelled
        // with its set name, scale and number.
        assertTrue(player.f_8941_.m_9280_(ball));
        player.m_6027_(ball.m_123341_() + 0.5, 64, ball.m_123343_() + 0.5);
        host.tick(12);
        ItemStack picked = player.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).findFirst().orElseThrow();
        CompoundTag label = picked.m_41783_();
        assertEquals("Steve's Dragon Balls", label.m_128461_("VillagerReplacerBallName"));
        assertEquals(3, label.m_128451_("VillagerReplacerBallScale"));
        assertEquals(1, label.m_128451_("VillagerReplacerBallNumber"));
        // Placed 3 blocks east of where it stood; the ball keeps number 1 and still summons,
        // because dragon throws if no dragon exists.
        BlockPos placed = new BlockPos(ball.m_123341_() + 3, 64, ball.m_123343_());
        click(player, placed.m_7495_(), picked);
        assertEquals(1, nether.m_7702_(placed).getPersistentData().m_128451_("VillagerReplacerBallNumber"));
        assertEquals(InteractionResult.SUCCESS, click(player, placed, EMPTY));
        dragon(nether);
    }

    @Test
    void holdingBallsForThirtySecondsStartsTheDrain() {
        // Holding the ball for 700 ticks covers the thirty seconds (600 ticks); strength falls
        // from 10 to 9 once the drain has begun.
        player.m_150109_().m_36054_(item("villager_replacer:player_dragon_ball_1"));
        stats(player).getStats().setStrength(10);
        host.tick(700);
        assertTrue(said(player, "The Dragon Balls activate: Strength Drain."));
        assertEquals(9, stats(player).getStats().getStrength());
    }

    @Test
    void ownersDeathRetiresTheSetAndRespawnReturnsItWithItsBallsUnlessTakenOver() {
        // Two scale-3 balls; their positions are kept to check they are still tracked after the
        // set returns.
        NamekDragonBallDimensionData data = ownSet(2, 3);
        var balls = data.positions();
        // The owner's death marks the set inactive; respawn gives it back because no one replaced
        // it.
        player.m_6074_();
        assertFalse(data.active());
        ServerPlayer revived = host.server.m_6846_().m_11236_(player, false);
        assertTrue(said(revived, "Your Dragon Balls returned because nobody replaced your set."));
        assertFalse(revived.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_());
        assertTrue(data.active() && data.ownedBy(revived.m_20148_()));
        assertEquals(balls, data.positions(), "the returned set still tracks its balls");
        revived.m_6074_();
        revived = host.server.m_6846_().m_11236_(revived, false);
        assertFalse(revived.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_(), "a death outside the set's dimension returns it too");
        assertTrue(data.active() && data.ownedBy(revived.m_20148_()));
        assertEquals(balls, data.positions());
        // The third death happens in the nether, and Alex creates a set there before the owner
        // respawns.
        revived.m_8999_(nether, 0.5, 64, 0.5, 0, 0);
        revived.m_6074_();
        // Alex's set takes over the dimension first, so the respawned owner is marked revoked and
        // gets no set back.
        send(creator(host.server.m_6846_().join("Alex", nether, 0.5, 64, 0.5), "namekian"), 1, 3, "Namekian");
        ServerPlayer again = host.server.m_6846_().m_11236_(revived, false);
        assertTrue(again.getPersistentData().m_128471_("NamekDragonBallsRevoked"));
        assertTrue(again.getPersistentData().m_128469_("NamekDragonBallSet").m_128456_());
    }

    @Test
    void wishCommandsGrantToOperatorsAndConsumeTheirWishFlags() {
        // Before the player is an operator, both commands return 0 and no revive wish is set.
        assertEquals(0, host.command("raga grantstats Steve"));
        assertEquals(0, host.command("raga beginrevive Steve"));
        assertFalse(player.getPersistentData().m_128471_("RagaReviveWish"), "only an operator or the wish grants the revive wish");
        host.server.m_6846_().m_5749_(player.m_36316_());
        stats(player).getStats().setStrength(5);
        // As an operator, grantstats raises strength by 100, from 5 to 105.
        assertEquals(1, host.command("raga grantstats Steve"));
        assertEquals(105, stats(player).getStats().getStrength());
        host.command("raga grantblood Steve");
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41784_().m_128471_("VillagerReplacerNamekianBloodBottle")));
        host.command("raga grantdivinepower Steve");
        assertTrue(player.getPersistentData().m_128471_("DivineNamekianPower"));
        // Granting Namekian creation power needs the granting player to be Namekian; after that it
        // waits for a target, and the next chat line naming Alex grants Alex and clears the wait.
        assertEquals(0, host.command("raga grantnamekpower Steve"));
        assertEquals("Only a Namekian may grant Namekian Dragon Ball creation power.", last(player));
        stats(player).getCharacter().setRace("namekian");
        assertEquals(1, host.command("raga grantnamekpower Steve"));
        assertTrue(player.getPersistentData().m_128471_("AwaitingNamekianPowerTarget"));
        ServerPlayer alex = host.server.m_6846_().join("Alex", host.level, 3, 64, 3);
        player.chat("Alex");
        assertTrue(alex.getPersistentData().m_128471_("GrantedNamekianDragonBallPower") && !player.getPersistentData().m_128471_("AwaitingNamekianPowerTarget"));
        // The kill and form commands need their wish flag; each successful use clears it, so the
        // second form command returns 0.
        assertEquals(0, host.command("raga kill Alex"));
        assertEquals("Choose the matching Raga wish first.", last(player));
        player.getPersistentData().m_128379_("RagaKillWish", true);
        assertEquals(1, host.command("raga kill Alex"));
        assertTrue(alex.m_21224_() && !player.getPersistentData().m_128441_("RagaKillWish"));
        player.getPersistentData().m_128379_("RagaFormWish", true);
        assertEquals(1, host.command("raga form super_saiyan"));
        assertEquals(1, stats(player).getSkills().getSkillLevel("super_saiyan"));
        assertEquals(0, host.command("raga form super_saiyan"), "the form wish was used up");
    }

    @Test
    void reviveWishBringsANamedVillagerOrPlayerBackFromTheAfterlife() {
        host.server.m_6846_().m_5749_(player.m_36316_());
        host.command("raga beginrevive Steve");
        // With no afterlife level yet, naming a target only reports that none is available.
        player.chat("Piccolo");
        assertEquals("No afterlife dimension is available.", last(player));
        ServerLevel otherworld = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        Villager ghost = EntityType.f_20492_.m_20615_(otherworld);
        ghost.m_6593_(Component.m_237113_("Piccolo"));
        // The villager's return point is written before it is added to the afterlife level.
        returnPoint(ghost, "minecraft:overworld", 5.5, 64, -7.5);
        otherworld.m_7967_(ghost);
        ServerPlayer alex = returnPoint(host.server.m_6846_().join("Alex", otherworld, 0, 64, 0), "minecraft:the_nether", 1.5, 70, 2.5);
        host.command("raga beginrevive Steve");
        // The name is matched regardless of case: "piccolo" finds the villager named "Piccolo" and
        // puts it at its exact return point.
        player.chat("piccolo");
        assertEquals("piccolo has returned from the afterlife.", last(player));
        Villager back = host.level.allEntities().stream().filter(e -> e instanceof Villager v && v.m_8077_()).map(Villager.class::cast).findFirst().orElseThrow();
        assertEquals(new Vec3(5.5, 64, -7.5), back.m_20182_());
        assertFalse(player.getPersistentData().m_128471_("RagaReviveWish"));
        host.command("raga beginrevive Steve");
        // A player is revived the same way: Alex is moved to the nether at its stored return
        // point.
        player.chat("Alex");
        assertSame(nether, alex.m_9236_());
        assertEquals(new Vec3(1.5, 70, 2.5), alex.m_20182_());
        host.command("raga beginrevive Steve");
        player.chat("Vegeta");
        assertEquals("Nobody alive named 'Vegeta' is in the afterlife.", last(player));
    }

    @Test
    void dyingNamekianMayDropBloodAndDrinkingItGrantsTheBlood() {
        // The roll always hits here, so a missing bottle can only come from the villager not being
        // Namekian.
        villagerWhoseRollHits().m_6469_(player.m_269291_().m_269075_(player), 1000F);
        assertFalse(host.level.allEntities().stream().anyMatch(ItemEntity.class::isInstance), "only Namekians bleed the bottle");
        Villager namekian = villagerWhoseRollHits();
        namekian.getPersistentData().m_128359_("dmz_race", "namekian");
        namekian.m_6469_(player.m_269291_().m_269075_(player), 1000F);
        ItemEntity bottle = host.level.allEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).findFirst().orElseThrow();
        assertTrue(earned("unmerciful"));
        // Using the bottle and ticking 40 times lets the drink finish and grant the blood.
        player.m_21008_(InteractionHand.MAIN_HAND, bottle.m_32055_());
        player.m_6672_(InteractionHand.MAIN_HAND);
        host.tick(40);
        assertTrue(player.getPersistentData().m_128471_("GrantedNamekianBlood"));
        assertTrue(said(player, "Namekian blood now runs through you."));
    }

    @Test
    void ragaPackRewritesItsManagedFilesAndKeepsAnEditedReadme() throws IOException {
        Path root = Path.of("dragonballs", "raga_balls");
        // The managed files are overwritten or deleted before start, so the assertions show that
        // start rewrites them.
        Files.writeString(root.resolve("definitions/ballset.json"), "{}");
        Files.deleteIfExists(root.resolve("assets/white_dragon.json"));
        // An edited README is left as it is; once it is deleted, the next start writes the default
        // text.
        Files.writeString(root.resolve("README.txt"), "my notes");
        Host.start();
        assertTrue(Files.readString(root.resolve("definitions/ballset.json")).contains("\"3\": \"raga_ball_3\""));
        assertTrue(Files.readString(root.resolve("assets/white_dragon.json")).contains("stable_white_shenron"));
        for (String dragon : List.of("player_revival_shenron", "player_revival_porunga")) {
            // For each revival dragon, the wish_count in its definition must equal the length of
            // the wishes array in its wishes file.
            int wishes = com.google.gson.JsonParser.parseString(Files.readString(root.resolve("definitions/" + dragon + "_wishes.json"))).getAsJsonObject().getAsJsonArray("wishes").size();
            assertTrue(Files.readString(root.resolve("definitions/" + dragon + ".json")).contains("\"wish_count\":" + wishes), "one wish slot per listed wish");
        }
        assertEquals("my notes", Files.readString(root.resolve("README.txt")));
        Files.delete(root.resolve("README.txt"));
        Host.start();
        assertTrue(Files.readString(root.resolve("README.txt")).startsWith("Raga Balls - installed by Villager Replacer"));
    }

    /**
     * Reads the player's dragonminez stats through the capability, giving null if it is absent.
     */
    private static StatsData stats(ServerPlayer p) { return p.getCapability(StatsCapability.INSTANCE).orElse(null); }

    private static ItemStack item(String id) { return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))); }

    /**
     * Returns the registry id of the block at pos as text, for example "dragonminez:raga_ball_1".
     */
    private static String block(Level level, BlockPos pos) { return String.valueOf(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_())); }

    /**
     * True if any chat line the player received contains text as a substring; last below returns
     * only the newest line and throws when none was received.
     */
    private static boolean said(ServerPlayer p, String text) { return p.received.stream().anyMatch(m -> m.contains(text)); }

    private static String last(ServerPlayer p) { return p.received.get(p.received.size() - 1); }

    /**
     * Looks up the villager_replacer advancement by id and reports whether the test's player has
     * completed it.
     */
    private boolean earned(String id) {
        var advancement = host.server.m_129889_().m_136041_(new ResourceLocation("villager_replacer", id));
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Asserts the set tracks exactly one ball and unpacks that ball's position.
     */
    private static BlockPos only(NamekDragonBallDimensionData data) {
        assertEquals(1, data.positions().size());
        return BlockPos.m_122022_(data.positions().iterator().next());
    }

    /**
     * The first wish dragon in the level; throws if none has been summoned, which several tests
     * use as the check.
     */
    private static DragonWishEntity dragon(Level level) {
        return level.allEntities().stream().filter(DragonWishEntity.class::isInstance).map(DragonWishEntity.class::cast).findFirst().orElseThrow();
    }

    /** The player's right click on a block with the stack in the main hand. */
    private static InteractionResult click(ServerPlayer p, BlockPos pos, ItemStack held) {
        // The stack is put in the main hand first, so hand-based checks see it; the hit is on the
        // top face at the block's centre.
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        return p.f_8941_.m_7179_(p, p.m_9236_(), held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private static BlockPos place(ServerPlayer p, String item, int x, int z) {
        // Clicks the floor at y 63 so the ball lands at y 64, the position returned.
        click(p, new BlockPos(x, 63, z), item(item));
        return new BlockPos(x, 64, z);
    }

    /** A Namekian-capable creator in the nether on a wide floor, with the stats creation asks for, known to the client. */
    private ServerPlayer creator(ServerPlayer p, String race) {
        // The floor is laid only once per host, when (0, 63, 0) is still air: 161 × 161 = 25,921
        // blocks from x and z −80 to 80.
        if (nether.m_8055_(new BlockPos(0, 63, 0)).m_60795_())
            for (int x = -80; x <= 80; x++) for (int z = -80; z <= 80; z++) nether.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 0);
        p.m_8999_(nether, 0.5, 64, 0.5, 0, 0);
        StatsData s = stats(p);
        s.getCharacter().setRace(race);
        // All four ki skills at level 1 and enough ENE and TP for creation; the sync packet lets
        // the client screen see these values.
        for (String skill : List.of("ki_control", "ki_manipulation", "ki_infusion", "ki_protection")) s.getSkills().setSkillLevel(skill, 1);
        s.getStats().setEnergy(200);
        s.getResources().setTrainingPoints(2000);
        com.dragonminez.common.network.NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(p), p);
        return p;
    }

    /** The player's own Namekian set of {@code count} balls at {@code scale}, created in the nether. */
    private NamekDragonBallDimensionData ownSet(int count, int scale) {
        send(creator(player, "namekian"), count, scale, "Namekian");
        return NamekDragonBallDimensionData.forPlayer(nether, player);
    }

    /** What the player's creation screen sends. */
    private void send(ServerPlayer p, int count, int scale, String type) {
        // The count, scale and type vary per test; the other fields are fixed, among them the
        // "Strength Drain" effect that the holding test hears.
        CreateDragonBallSetPacket msg = new CreateDragonBallSetPacket(count, scale, type, 3, "", "#FFFF00", "#FFFFFF", "", "Strength Drain", "Lightning", "shenron");
        // The host player's packet goes through the client channel; any other player's is handled
        // directly with a context made for that player.
        if (p == host.player()) NetworkHandler.CHANNEL.sendToServer(msg);
        else CreateDragonBallSetPacket.handle(msg, () -> new NetworkEvent.Context(p));
    }

    /**
     * Writes the four return-point keys that revival reads, then returns the entity so it can be
     * chained.
     */
    private static <T extends Entity> T returnPoint(T entity, String dimension, double x, double y, double z) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128359_("dmz_otherworld_return_dimension", dimension);
        tag.m_128347_("dmz_otherworld_return_x", x);
        tag.m_128347_("dmz_otherworld_return_y", y);
        tag.m_128347_("dmz_otherworld_return_z", z);
        return entity;
    }

    /** A villager whose random, each time it is asked for, is freshly seeded so that its first roll of 5000 is 0. */
    private Villager villagerWhoseRollHits() {
        // Tries seeds from 0 upward until a generator seeded with one returns 0 on its first draw
        // below 5000.
        long seed = 0;
        while (RandomSource.m_216335_(seed).m_188503_(5000) != 0) seed++;
        // Copied into a variable that is never reassigned, because the anonymous class can only
        // capture effectively final locals and seed changes in the loop.
        long hit = seed;
        return new Villager(EntityType.f_20492_, host.level) {
            // Returns a newly seeded generator on every call, so each time the villager asks for
            // its random it sees the same first roll of 0.
            @Override public RandomSource m_217043_() { return RandomSource.m_216335_(hit); }
        };
    }
}
