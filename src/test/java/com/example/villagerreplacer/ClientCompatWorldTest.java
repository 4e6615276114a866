/*
 * Runs server-side compatibility checks in a started Host. It covers the Kaio planet gravity
 * field, registered when an operator places its template or structure, and the gravity direction
 * this gives to nearby players and villagers. It also covers the text describing a villager's
 * surroundings there, dimension temperatures read from a JSON config file, and Namek's thirst and
 * drinking rules. The tests tick between steps, because the gravity and temperature results only
 * change after ticks.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.KaioGravityZoneData;
import com.example.villagerreplacer.event.KaioGravityCompatEvents;
import gravitychanger.api.GravityChangerAPI;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import org.junit.jupiter.api.Test;
import toughasnails.api.potion.TANEffects;
import toughasnails.api.temperature.ITemperature;
import toughasnails.api.temperature.TemperatureHelper;
import toughasnails.api.temperature.TemperatureLevel;

class ClientCompatWorldTest {
    /**
     * Reads the current gravity direction from GravityChangerAPI's data for the entity.
     */
    private static Direction gravity(Entity e) { return GravityChangerAPI.getGravityData(e).getGravityDirection(); }

    /** A host where the player, an operator, has run the given place command for the planet template. */
    private static Host kaio(String command) { Host host = Host.start(); host.server.m_6846_().m_5749_(host.player().m_36316_()); host.command(command); return host; }

    /** Moves the entity, lets the field's checks run, and gives its gravity then. */
    private static Direction gravityAt(Host host, Entity e, double x, double y, double z, int ticks) {
        e.m_6027_(x, y, z);
        // The move happens first and then the ticks, so the returned gravity reflects checks made
        // at the new position.
        host.tick(ticks);
        return gravity(e);
    }

    @Test
    void kaioTemplateTurnsPlayerGravityTowardItsCentreAndBack() {
        Host host = Host.start();
        host.command("place template villager_replacer:plan-te-kaio ~-9 ~-70 ~-51");
        // Without operator rights, the placement records no field centre.
        assertEquals(List.of(), KaioGravityZoneData.get(host.level).centers(), "not an operator");
        host.server.m_6846_().m_5749_(host.player().m_36316_());
        host.command("place template villager_replacer:plan-te-kaio_old ~-9 ~-70 ~-51");
        // Even as an operator, an unknown template name records no centre.
        assertEquals(List.of(), KaioGravityZoneData.get(host.level).centers(), "no such template");
        host.command("place template villager_replacer:plan-te-kaio ~-9 ~-70 ~-51");
        ServerPlayer player = host.player();
        assertEquals(List.of(new BlockPos(60, 64, 4)), KaioGravityZoneData.get(host.level).centers());
        assertTrue(player.received.stream().anyMatch(m -> m.startsWith("Plan-te-Kaio gravity field registered")), player.received::toString);
        // Per the message, 19 ticks give nine checks and are not enough; the tick at 20 turns the
        // player's gravity east.
        host.tick(19);
        assertEquals(Direction.DOWN, gravity(player), "nine checks are not enough");
        host.tick(1);
        assertEquals(Direction.EAST, gravity(player));
        // At x -100, far outside the field, gravity returns to DOWN within two ticks.
        assertEquals(Direction.DOWN, gravityAt(host, player, -100, 64, 4.5, 2));
    }

    @Test
    void onlyShellVillagersTurnAndAnotherFaceNeedsAClearMargin() {
        Host host = kaio("/place structure villager_replacer:plan-te-kaio");
        assertEquals(List.of(new BlockPos(69, 134, 55)), KaioGravityZoneData.get(host.level).centers(), "no coordinates: the player's block");
        Villager shell = host.villager(10, 30), inner = host.villager(0, 0);
        // The inner villager is placed at y 120 below the centre at y 134, and it keeps DOWN
        // gravity and stays uncontrolled.
        inner.m_6027_(69.5, 120, 55.5);
        inner.m_20242_(true);
        shell.m_21573_().m_26519_(30, 64, 30, 0.0);
        host.tick(40);
        // After 40 ticks the villager on the shell has UP gravity, being on the underside.
        assertEquals(Direction.UP, gravity(shell), "on the underside");
        assertTrue(shell.m_21573_().m_26571_() && KaioGravityCompatEvents.controls(shell));
        assertEquals(Direction.DOWN, gravity(inner));
        assertFalse(KaioGravityCompatEvents.controls(inner));

        ServerPlayer player = host.player();
        player.m_20242_(true);
        assertEquals(Direction.EAST, gravityAt(host, player, 10, 134.5, 55.5, 20));
        // At y 67.5 the player keeps EAST; per the message, the bottom face's 0.95 is not clearly
        // ahead of 0.86.
        assertEquals(Direction.EAST, gravityAt(host, player, 10, 67.5, 55.5, 20), "bottom face 0.95 against 0.86: not clear");
        // Moving to x 40 at the same height gives the bottom face a clear lead, and gravity turns
        // UP.
        assertEquals(Direction.UP, gravityAt(host, player, 40, 67.5, 55.5, 20));
    }

    @Test
    void environmentDescribesUndersideDarkSideAndTime() {
        Host host = kaio("place template villager_replacer:plan-te-kaio 0 0 0");
        Villager v = host.villager(30, 30);
        v.m_6027_(69.5, 10, 51.5);
        // These calls read the description straight away, with no tick between moving the villager
        // and checking the text.
        assertTrue(KaioGravityCompatEvents.environmentDescription(v).contains("underside"));
        v.m_6027_(30, 62, 30);
        assertTrue(KaioGravityCompatEvents.environmentDescription(v).startsWith("They are currently in a dark part"));
        v.m_6027_(30, 64, 30);
        assertTrue(KaioGravityCompatEvents.environmentDescription(v).contains("under its local gravity"));
        v.m_6027_(-100, 64, 0);
        assertTrue(KaioGravityCompatEvents.environmentDescription(v).contains("daytime"));
        // Setting the day time to 18000 switches the description from daytime to nighttime.
        host.level.m_8615_(18000);
        assertTrue(KaioGravityCompatEvents.environmentDescription(v).contains("nighttime"));
    }

    private static ServerPlayer playerIn(Host host, String dimension) {
        ServerPlayer player = host.player();
        player.m_20242_(true);
        // The named dimension is added and the player is moved there. The method returns
        // host.player() fetched again rather than the earlier reference.
        player.m_8999_(host.server.addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension))), 0, 64, 0, 0, 0);
        return host.player();
    }

    private static void temperatures(String json) throws IOException {
        Path file = Host.GAME_DIR.resolve("config/villager_replacer/dimension_temperatures.json");
        // With no file present the base is the current time; otherwise it is the file's last
        // modification time. Each write then moves the time one second forward.
        long before = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : System.currentTimeMillis();
        Files.writeString(file, json);
        Files.setLastModifiedTime(file, FileTime.fromMillis(before + 1000));
    }

    @Test
    void temperatureFollowsTheDimensionFileEachSecond() throws IOException {
        Host host = Host.start();
        Path file = Host.GAME_DIR.resolve("config/villager_replacer/dimension_temperatures.json");
        // Deleting the file first means the defaults, including dmzplus:yardratt, are written out
        // again.
        Files.deleteIfExists(file);
        ITemperature temperature = TemperatureHelper.getTemperatureData(playerIn(host, "dragonminez:otherworld"));
        host.tick(20);
        // The otherworld dimension defaults to WARM, for both the current and the target level.
        assertEquals(TemperatureLevel.WARM, temperature.getLevel());
        assertEquals(TemperatureLevel.WARM, temperature.getTargetLevel());
        assertTrue(Files.readString(file).contains("dmzplus:yardratt"), "defaults written");
        // Uses the array form, a name with spaces, a capital letter and a backslash, the value
        // "cool", and a stray number entry. The result is COLD.
        temperatures("{\"Dimensions\": [{\"Dimension\": \" Dragonminez\\\\Otherworld \", \"Temp\": \"cool\"}, 7]}");
        host.tick(20);
        assertEquals(TemperatureLevel.COLD, temperature.getLevel(), "re-read; array form, alias and spelling");
    }

    @Test
    void lowercaseKeysAreReadABrokenFileFallsBackAndWithoutTheModNothingHappens() throws IOException {
        Host host = Host.start();
        // Lowercase "dimensions" in object form is also read, making the Nether HOT.
        temperatures("{\"dimensions\": {\"minecraft:the_nether\": {\"Temp\": \"hot\"}}}");
        ServerPlayer player = playerIn(host, "minecraft:the_nether");
        host.tick(20);
        assertEquals(TemperatureLevel.HOT, TemperatureHelper.getTemperatureData(player).getLevel());
        // Broken JSON makes the otherworld fall back to WARM.
        temperatures("{broken");
        player = playerIn(host, "dragonminez:otherworld");
        host.tick(20);
        assertEquals(TemperatureLevel.WARM, TemperatureHelper.getTemperatureData(player).getLevel(), "fallback on a parse failure");

        // This second host is started with "toughasnails", and the test expects NEUTRAL
        // temperature in the otherworld.
        Host without = Host.start("toughasnails");
        player = playerIn(without, "dragonminez:otherworld");
        without.tick(20);
        assertEquals(TemperatureLevel.NEUTRAL, TemperatureHelper.getTemperatureData(player).getLevel());
    }

    @Test
    void namekRemovesThirstAndNamekiansDrinkOnlyWater() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        // Applies thirst for 600 ticks, which stays active outside Namek.
        player.m_7292_(new MobEffectInstance(TANEffects.THIRST, 600));
        host.tick(20);
        assertTrue(player.m_21023_(TANEffects.THIRST), "not on namek");
        player = playerIn(host, "dragonminez:namek");
        host.tick(20);
        // On Namek the thirst effect is gone within 20 ticks.
        assertFalse(player.m_21023_(TANEffects.THIRST));

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42455_));
        player.m_6672_(InteractionHand.MAIN_HAND);
        assertTrue(player.m_6117_(), "a human drinks milk");
        player.m_5810_();
        // Switching the player's race to namekian through the stats capability makes the same item
        // refused.
        player.getCapability(StatsCapability.INSTANCE).ifPresent(s -> s.getCharacter().setRace("namekian"));
        player.m_6672_(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_());
        // The refusal is reported as the player's most recent message.
        assertEquals("Namekians can only drink water.", player.received.get(player.received.size() - 1));
        // A water potion is still allowed for a Namekian.
        player.m_21008_(InteractionHand.MAIN_HAND, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        player.m_6672_(InteractionHand.MAIN_HAND);
        assertTrue(player.m_6117_());
    }
}
