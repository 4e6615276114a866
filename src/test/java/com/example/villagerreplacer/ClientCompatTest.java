/*
 * Exercises client behaviour inside a started Host. Villagers dressed with a DMZ character are
 * synced to the client and drawn, and the tests check the recorded vertices per render type for
 * count, colour and position. Other tests place player and DMZ dragon balls and measure the width
 * they are drawn at. One renders item entities during the level pass, and one sends each network
 * message to check what reaches the client villager's tag and the player's chat. Most tests follow
 * the same steps: start a host, change server state, tick so the client catches up, then draw or
 * read the client copy.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.MainBlocks;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatResponsePacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;
import com.example.villagerreplacer.network.VillagerKiAnimationPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ClientCompatTest {
    /**
     * Each test looks up vertices by these render types in the drawn map, so lookups depend on the
     * same texture producing an equal render type.
     */
    private static final RenderType PARTS = RenderType.m_110473_(new ResourceLocation("dragonminez", "textures/entity/races/raceparts.png"));
    private static final RenderType BALL = RenderType.m_110473_(new ResourceLocation("dragonminez", "textures/block/dragonball.png"));

    /**
     * Builds a male character of the given race with the given head bone, tail flag and a pure
     * green body colour, then saves it on the villager. The green is what the tint check expects:
     * red 0 and green 255.
     */
    private static Villager dressed(Villager v, String race, String headBone, boolean tail) {
        Character c = VillagerCharacterData.createForRace(race, "male");
        c.setActiveHeadBone(headBone);
        c.setHasSaiyanTail(tail);
        c.setBodyColor("#00FF00");
        VillagerCharacterData.save(v, c);
        return v;
    }

    /** The client's copy after a tick, with the character sent when the player starts tracking it. */
    private static Villager clientCopy(Host host, Villager v) {
        // One tick lets the tracking sync reach the client. The client copy is then found under
        // the server entity's id.
        host.tick(1);
        return (Villager) Minecraft.m_91087_().f_91073_.m_6815_(v.m_19879_());
    }

    private static Map<RenderType, List<Vertex>> draw(Villager copy) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.m_91087_().m_91290_().render(copy, 0, 0, 0, 0F, 0F, new PoseStack(), buffers, 15728880);
        // Ending the batch flushes every buffer, so drawn() holds all vertices grouped by render
        // type.
        buffers.m_109911_();
        return buffers.drawn();
    }

    /**
     * y selects vertex y, otherwise x. orElseThrow makes the test fail on an empty list instead of
     * returning a default.
     */
    private static double max(List<Vertex> vs, boolean y) { return vs.stream().mapToDouble(v -> y ? v.y() : v.x()).max().orElseThrow(); }
    private static double min(List<Vertex> vs, boolean y) { return vs.stream().mapToDouble(v -> y ? v.y() : v.x()).min().orElseThrow(); }

    @Test
    void villagerDrawsItsRacePartsThroughTheDmzRenderer() {
        Host host = Host.start();
        Villager copy = clientCopy(host, dressed(host.villager(2, 2), "namekian", "antennae", true));
        Map<RenderType, List<Vertex>> drawn = draw(copy);
        // The halo-only case below draws 24 vertices, so 48 here means two parts of the same size:
        // antennae and tail.
        assertEquals(48, drawn.get(PARTS).size(), "antennae and tail; horns and halo hidden");
        assertTrue(drawn.get(PARTS).stream().allMatch(v -> v.red() == 0 && v.green() == 255), "tinted by the body colour");
        // The top of the parts reaches 2.25; the baby case checks against half of this height.
        assertEquals(2.25, max(drawn.get(PARTS), true), 1e-4);
        // The gold ring's render type is missing from the map entirely, not just left empty.
        assertNull(drawn.get(RenderType.m_110502_()), "no halo ring outside the afterlife");
    }

    @Test
    void afterlifeShowsTheHaloBoneAndTheGoldRing() {
        Host host = Host.start();
        // The otherworld level is added and the player is moved there first, so the player tracks
        // the villager spawned in that level.
        ServerLevel otherworld = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        host.player().m_20242_(true);
        host.player().m_8999_(otherworld, 0, 64, 0, 0, 0);
        Villager v = EntityType.f_20492_.m_20615_(otherworld);
        v.m_20242_(true);
        v.m_6027_(2, 64, 2);
        otherworld.m_7967_(v);
        Villager copy = clientCopy(host, dressed(v, "human", "", false));
        Map<RenderType, List<Vertex>> drawn = draw(copy);
        assertEquals(24, drawn.get(PARTS).size(), "the halo bone alone");
        List<Vertex> ring = drawn.get(RenderType.m_110502_());
        assertEquals(32, ring.size());
        // Every ring vertex sits 0.38 above the client copy's height, is full red, and lies within
        // 0.25 of x = 0.
        assertTrue(ring.stream().allMatch(p -> Math.abs(p.y() - (copy.m_20206_() + .38)) < 1e-4 && p.red() == 255 && Math.abs(p.x()) <= .25));
    }

    @Test
    void babiesDrawAtHalfSizeSleepersLieAndPartlessVillagersDrawNoParts() {
        Host host = Host.start();
        Villager v = dressed(host.villager(2, 2), "human", "antennae", false);
        Villager copy = clientCopy(host, v);
        v.m_6863_(true);
        host.tick(1);
        // As a baby, the top falls to 1.125, half of the adult 2.25.
        assertEquals(1.125, max(draw(copy).get(PARTS), true), 1e-4);
        v.m_6863_(false);
        v.m_5802_(v.m_20183_());
        host.tick(1);
        List<Vertex> lying = draw(copy).get(PARTS);
        // The check is on the client copy, which follows the server villager after each one-tick
        // sync.
        assertTrue(max(lying, true) < .8 && min(lying, false) < -1.8, "the head part lies level, off to one side");

        Villager human = clientCopy(host, dressed(host.villager(-2, 2), "human", "", false));
        // A human with no head bone draws nothing on the parts render type, so the key is absent
        // from the map.
        assertFalse(draw(human).containsKey(PARTS), "nothing wanted: no parts pass");
        Villager namekian = clientCopy(host, dressed(host.villager(-2, -2), "namekian", "", false));
        // By contrast, a Namekian with a blank head bone opens the parts render type but adds no
        // vertices, giving an empty list rather than a missing key.
        assertEquals(List.of(), draw(namekian).get(PARTS), "a Namekian passes but a blank head bone reveals nothing");
    }

    /**
     * Renders the client's block entity at pos with the renderer registered for type. It returns
     * only the BALL vertices, which are null if nothing used that texture.
     */
    private static <T extends BlockEntity> List<Vertex> drawBall(BlockEntityType<T> type, BlockPos pos) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        @SuppressWarnings("unchecked") T ball = (T) Minecraft.m_91087_().f_91073_.m_7702_(pos);
        Minecraft.m_91087_().blockEntityRenderers().renderer(type).m_6922_(ball, 0F, new PoseStack(), buffers, 15728880, 0);
        buffers.m_109911_();
        return buffers.drawn().get(BALL);
    }

    /**
     * The width is the spread of x across the ball's vertices.
     */
    private static double width(List<Vertex> ball) { return max(ball, false) - min(ball, false); }

    /**
     * Uses the 3-star item (index 2), tags it with a scale and an optional stable flag, and uses
     * it on the top face of the block at y 63. The ball therefore lands at y 64 and is drawn from
     * there.
     */
    private static List<Vertex> placeBall(Host host, int x, int scale, boolean stable) {
        ServerPlayer player = host.player();
        ItemStack stack = new ItemStack(ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(2).get());
        stack.m_41784_().m_128405_("VillagerReplacerBallScale", scale);
        if (stable) stack.m_41784_().m_128379_("VillagerReplacerStableWhite", true);
        player.f_8941_.m_7179_(player, host.level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(x, 64, 3), Direction.UP, new BlockPos(x, 63, 3), false));
        return drawBall(ModBlockEntities.PLAYER_DRAGON_BALL.get(), new BlockPos(x, 64, 3));
    }

    @Test
    void placedPlayerBallDrawsTheDmzBallAtItsScaleAndAStableBallByItsOwnTable() {
        Host host = Host.start();
        List<Vertex> ball = placeBall(host, 3, 6, false);
        // A plain ball is 0.25 wide, so a width of 0.75 at tier 6 is three times that.
        assertEquals(.75, width(ball), 1e-4, "tier 6 is 3 times the ball");
        // The centre on x stays at 0.5, the middle of the block, while the lowest vertex stays at
        // 0.
        assertEquals(.5, (max(ball, false) + min(ball, false)) / 2, 1e-4, "grown about the bottom centre");
        assertEquals(0, min(ball, true), 1e-4);
        // A stable ball with the same tier 6 draws at 0.25, the unscaled size.
        assertEquals(.25, width(placeBall(host, 5, 6, true)), 1e-4);
    }

    @Test
    void dmzBallsKeepTheirSizeUntilTheServerSendsAScale() {
        Host host = Host.start();
        BlockPos pos = new BlockPos(6, 64, -6);
        host.level.m_7731_(pos, MainBlocks.NAMEK_DRAGON_BALLS.get(0).get().m_49966_(), 3);
        // The DMZ Namek ball is drawn 0.25 wide while no scale is recorded.
        assertEquals(.25, width(drawBall(MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get(), pos)), 1e-4, "size 1, not tier 1");
        // Recording scale 9 for this position gives a width of 2.25 after 40 ticks, nine times
        // 0.25.
        NamekDragonBallDimensionData.forPlayer(host.level, host.player()).record(pos, 9);
        host.tick(40);
        assertEquals(2.25, width(drawBall(MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get(), pos)), 1e-4);
    }

    @Test
    void floatingRagaAndPlayerBallsDrawAtTheirSizeAfterTheEntities() {
        Host host = Host.start();
        ItemStack tagged = new ItemStack(ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(0).get());
        tagged.m_41784_().m_128405_("VillagerReplacerBallScale", 3);
        ItemEntity raga = new ItemEntity(host.level, 6.5, 64, .5, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("dragonminez", "raga_ball_2"))));
        host.level.m_7967_(raga);
        host.level.m_7967_(new ItemEntity(host.level, -6.5, 64, .5, tagged));
        host.level.m_7967_(new ItemEntity(host.level, .5, 64, -6.5, new ItemStack(MainBlocks.NAMEK_DRAGON_BALLS.get(0).get().m_5456_())));
        host.tick(1);
        Minecraft mc = Minecraft.m_91087_();
        // The main buffer source's record is cleared, so only vertices from the renderLevel call
        // below are counted.
        Map<RenderType, List<Vertex>> drawn = mc.m_91269_().m_110104_().drawn();
        drawn.clear();
        mc.renderLevel(new PoseStack(), 1F);
        // Only the raga ball and the tagged player ball appear, so the Namek ball item entity adds
        // no entry here.
        assertEquals(2, drawn.size(), "the plain dragon ball is not drawn again");
        List<Vertex> quad = drawn.get(RenderType.m_110473_(new ResourceLocation("dragonminez", "textures/item/raga_ball_2.png")));
        assertEquals(4, quad.size(), "drawn once, at the entities stage");
        // The nested hypot calls give the 3D distance between the first two corners, which is one
        // edge of the quad: 4 for the raga ball.
        assertEquals(4, Math.hypot(quad.get(1).x() - quad.get(0).x(), Math.hypot(quad.get(1).y() - quad.get(0).y(), quad.get(1).z() - quad.get(0).z())), 1e-4);
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        // The quad's mean height is the entity's y plus 0.2, measured relative to the camera's y.
        assertEquals(raga.m_20186_() + .2 - camera.f_82480_, quad.stream().mapToDouble(Vertex::y).average().orElseThrow(), 1e-4);
        // The 1-star item tagged with scale 3 draws with an edge of 0.4.
        quad = drawn.get(RenderType.m_110473_(new ResourceLocation("villager_replacer", "textures/item/player_dragon_ball_1.png")));
        assertEquals(.4, Math.hypot(quad.get(1).x() - quad.get(0).x(), Math.hypot(quad.get(1).y() - quad.get(0).y(), quad.get(1).z() - quad.get(0).z())), 1e-4);
    }

    @Test
    void chatRepliesSyncsAndAnimationsReachTheClientVillager() {
        Host host = Host.start();
        Minecraft mc = Minecraft.m_91087_();
        Villager v = dressed(host.villager(2, 2), "saiyan", "", true);
        CompoundTag levels = new CompoundTag();
        // Form level 1 is stored under "superforms", the group named as force_form's last
        // argument.
        levels.m_128405_("superforms", 1);
        v.getPersistentData().m_128365_("dmz_form_levels", levels);
        Villager copy = clientCopy(host, v);
        // Each assertion comes straight after its send with no tick, so these checks rely on the
        // host delivering packets at once.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(v.m_19879_(), "force_form", "super_saiyan", "superforms"));
        CompoundTag client = copy.getPersistentData();
        assertEquals("super_saiyan", client.m_128461_(VillagerCharacterData.ACTIVE_FORM));
        assertEquals("form.super_saiyan", client.m_128461_(VillagerMeleeAnimationPacket.ANIMATION));
        // The forced form also plays the 14-tick transformation animation, ending 14 ticks after
        // the client's game time.
        assertEquals(mc.f_91073_.m_46467_() + 14, client.m_128454_(VillagerMeleeAnimationPacket.UNTIL));
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(v.m_19879_(), "base_form", "", ""));
        // Here base_form removes the active form on the server. The following sync then drops the
        // key on the client, because the payload no longer contains it.
        assertFalse(client.m_128441_(VillagerCharacterData.ACTIVE_FORM), "a cleared form is cleared on the client");

        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> v), new VillagerKiAnimationPacket(v.m_19879_(), "ki.charge", true, 0));
        assertEquals("ki.charge", client.m_128461_(VillagerKiAnimationPacket.ANIMATION));
        // ticks 0 is raised to one tick by the handler.
        assertEquals(mc.f_91073_.m_46467_() + 1, client.m_128454_(VillagerKiAnimationPacket.UNTIL), "at least one tick");

        ServerPlayer player = host.player();
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(v.m_19879_(), "Kale", "Hello there."));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(v.m_19879_(), "Kale", " "));
        // The blank reply sent second adds no line, so the chat holds only the first reply.
        assertEquals(List.of("Kale: Hello there."), mc.f_91074_.chat);
    }
}
