/*
 * Runs villager behaviour end to end. Each test starts its own Host, places villagers (usually
 * with a job written straight into persistent data), ticks the server and then asserts on tasks,
 * inventories, health, blocks and dropped items. Tests share state only through Host's game
 * directory: raceRules, the race profile and the chat tests all rewrite config files there, and
 * each one restores its file in finally so later tests see the defaults. Waits go through
 * tickUntil, so a stuck behaviour fails with the villager's current task as the message instead of
 * hanging.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import org.junit.jupiter.api.Test;

class VillagerLifeTest {
    /**
     * Reading Host.GAME_DIR runs Host's static block first, and its chatConfig call creates this
     * directory, so raceRules can write here without creating it.
     */
    private static final Path CONFIG_DIR = Host.GAME_DIR.resolve("config/villager_replacer");

    /**
     * Writing the JOB key before the first tick fixes the job; adultsGetOneRolledJobAndBabiesNone
     * checks that such a job survives the roll.
     */
    private static Villager worker(Host host, double x, double z, VillagerJob job) {
        Villager v = host.villager(x, z);
        v.getPersistentData().m_128359_(VillagerCivilizationData.JOB, job.name());
        return v;
    }

    /**
     * Like Host.villager, but for any level and height, so villagers can be placed outside
     * host.level.
     */
    private static Villager spawn(ServerLevel level, double x, double y, double z) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_6027_(x, y, z);
        level.m_7967_(v);
        return v;
    }

    /**
     * Replaces any existing character data with a fresh one for the given race and gender.
     */
    private static void race(Villager v, String race, String gender) {
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace(race, gender));
    }

    /**
     * done is checked before each tick, so nothing ticks if it already holds; the return re-checks
     * it so a condition met on the last allowed tick still counts. Example: with max 3 and done
     * first true after the second tick, it ticks twice and returns true.
     */
    private static boolean tickUntil(Host host, int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        return done.getAsBoolean();
    }

    private static int count(Villager v, Item item) { return v.m_35311_().m_18947_(item); }

    /**
     * Used as the assertion message in waits, so a timeout reports what the villager was doing.
     */
    private static String task(Villager v) { return v.getPersistentData().m_128461_("dmz_current_task"); }

    private static List<Villager> villagers(Host host) {
        // The box spans -99 to 99 across and up to 199 in height, well past the 81-wide floor, so
        // every villager on it is counted, babies included.
        return host.level.m_6443_(Villager.class, new AABB(-99, -99, -99, 99, 199, 99), e -> true);
    }

    /** Writes npc_races.json and drops the cached copy, as a restart would. */
    private static void raceRules(String json) throws Exception {
        Files.writeString(CONFIG_DIR.resolve("npc_races.json"), json);
        // If the field is renamed, getDeclaredField throws and the test fails at this point rather
        // than running against stale rules.
        var cached = NpcRaceConfig.class.getDeclaredField("cached");
        cached.setAccessible(true);
        // The instance argument is null because the field is static.
        cached.set(null, null);
    }

    @Test
    void raceAndLooksComeOnceFromDimensionRulesAndPlanetNames() throws Exception {
        Host host = Host.start();
        // The rule lists two races for this dimension; the assertions below expect every villager
        // to get the second one.
        raceRules("{\"CustomRacePlanets\":[{\"Enabled\":true,\"Dimension\":\"minecraft:the_nether\",\"Races\":[\"dragonminez:tsufuru\",\"dragonminez:frost_demon\"]}]}");
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        try {
            // Six villagers, each of which must come out the same way.
            for (int i = 0; i < 6; i++) {
                Villager v = spawn(nether, i, 64, 0);
                Character c = VillagerCharacterData.get(v);
                assertEquals("frostdemon", c.getRaceName(), "the rule's unloaded race is skipped");
                // Hair id -1, and a body colour drawn from this fixed set of four.
                assertEquals(-1, c.getHairId());
                assertTrue(Set.of("#F4F7FF", "#D9E8FF", "#E7D5FF", "#BFD9FF").contains(c.getBodyColor()));
                // Adding the same villager again repeats the join handling; its race and hair
                // colour must not be rolled again.
                nether.m_7967_(v);
                assertEquals("frostdemon", VillagerCharacterData.displayRace(v), "joining again keeps race and looks");
                assertEquals(c.getHairColor(), VillagerCharacterData.get(v).getHairColor());
            }
            // No rule in the file names this new dimension, so the namekian result has to come
            // from the level itself.
            ServerLevel namek = host.server.addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dmzplus", "namek")));
            assertEquals("namekian", VillagerCharacterData.displayRace(spawn(namek, 0, 64, 0)));
        } finally {
            // Writes an empty object back so later tests in the JVM see no custom planets.
            raceRules("{}");
        }
    }

    @Test
    void overworldVillagersAreHumanUnlessAProfileLetsARaceSpawn() throws Exception {
        Host host = Host.start();
        // With no profile present, all ten overworld villagers must be human.
        for (int i = 0; i < 10; i++) assertEquals("human", VillagerCharacterData.displayRace(host.villager(i, -5)));
        Path profile = CONFIG_DIR.resolve("dragonminez_CUSTOM_races/majin.json");
        // The profile enables spawning for the race and turns clothes off; it is deleted in
        // finally.
        Files.writeString(profile, "{\"Race\":\"majin\",\"Enabled\":true,\"SpawnIn\":true,\"ClothesOn\":false,\"HairOn\":true}");
        try {
            List<String> races = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                Villager v = host.villager(i, 5);
                races.add(VillagerCharacterData.displayRace(v));
                boolean majin = races.get(i).equals("majin");
                // A majin must have the dmz_clothing_chest key and a human must not, checked on
                // each of the 30 villagers.
                assertEquals(majin, v.getPersistentData().m_128441_("dmz_clothing_chest"), "a clothes-off profile strips clothes");
            }
            // Both races must appear among the 30, so the profile adds majin without replacing
            // humans; the list is printed if either is missing.
            assertTrue(races.contains("majin") && races.contains("human"), races.toString());
        } finally {
            Files.delete(profile);
        }
    }

    @Test
    void adultsGetOneRolledJobAndBabiesNone() {
        Host host = Host.start();
        List<Villager> adults = IntStream.range(0, 30).mapToObj(i -> host.villager(i - 15, -6)).toList();
        Villager adult = adults.get(0), baby = host.villager(4, 3), farmer = worker(host, 5, 3, VillagerJob.FARMER);
        // Marked with m_6863_(true) before the first tick, so it never goes through adult job
        // handling.
        baby.m_6863_(true);
        host.tick(1);
        // Checked on all 30 adults, so no roll may land on any of these four ranks.
        for (Villager a : adults) assertFalse(Set.of(VillagerJob.KING, VillagerJob.LEADER, VillagerJob.ROYAL_GUARD, VillagerJob.CIVILIAN).contains(VillagerCivilizationData.getJob(a)), "no rank is rolled");
        VillagerJob job = VillagerCivilizationData.getJob(adult);
        assertFalse(baby.getPersistentData().m_128441_(VillagerCivilizationData.JOB));
        // Five more ticks must not roll the job a second time.
        host.tick(5);
        assertEquals(job, VillagerCivilizationData.getJob(adult));
        assertEquals(VillagerJob.FARMER, VillagerCivilizationData.getJob(farmer));
    }

    @Test
    void cookBuysSuppliesCooksThemAndSellsTheMeal() {
        Host host = Host.start();
        host.level.m_8615_(3000);
        // Adds a smelting recipe from f_42579_ to f_42580_; the f_42580_ the seller waits for is
        // the meal that comes out of it.
        host.server.m_129894_().add(new SmeltingRecipe(new ResourceLocation("test", "beef"), Ingredient.m_43929_(Items.f_42579_), new ItemStack(Items.f_42580_)));
        host.level.m_7731_(new BlockPos(12, 64, 12), Blocks.f_50619_.m_49966_(), 3);
        Villager cook = worker(host, 10, 10, VillagerJob.COOK), seller = worker(host, 20, 10, VillagerJob.CIVILIAN);
        // The seller starts with 10 of the recipe's input, which the cook buys.
        seller.m_35311_().m_19173_(new ItemStack(Items.f_42579_, 10));
        assertTrue(tickUntil(host, 2000, () -> count(seller, Items.f_42580_) > 0), task(cook));
        // Assumes the seller began with 64 of f_42616_: it gains what the cook paid and loses 2
        // for the meal. If the cook bought 4, the seller holds 64 + 4 - 2 = 66, and 66 - 64 + 2 =
        // 4.
        int bought = count(seller, Items.f_42616_) - 64 + 2;
        assertTrue(bought > 0 && bought % 4 == 0, "beef bought 4 at a time at 1, a steak sold at 2: " + bought);
        // The total only stays at 128 if trades just move f_42616_ between the two and none leaves
        // the pair.
        assertEquals(128, count(seller, Items.f_42616_) + count(cook, Items.f_42616_));
    }

    private static int dropped(Host host, Item item) {
        // Sums stack sizes, not entities, so one entity holding 2 counts as 2.
        return host.level.m_6443_(ItemEntity.class, new AABB(-99, -99, -99, 99, 199, 99), e -> e.m_32055_().m_150930_(item))
                .stream().mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    @Test
    void aCookWithAFullInventoryDropsTheMealsPaymentBesideIt() {
        Host host = Host.start();
        host.level.m_8615_(3000);
        Villager cook = worker(host, 10, 10, VillagerJob.COOK), customer = worker(host, 12, 10, VillagerJob.CIVILIAN);
        host.tick(1);
        // Slots 1 to 7 are filled and slot 0 is left as the cook has it, so the payment for the
        // meal has no room.
        cook.m_35311_().m_6836_(1, new ItemStack(Items.f_42580_, 8));
        for (int i = 2; i < 8; i++) cook.m_35311_().m_6836_(i, new ItemStack(Items.f_42655_));
        assertTrue(tickUntil(host, 300, () -> count(customer, Items.f_42580_) == 1), task(cook));
        // The 2 paid for the meal cannot fit, so all of it lies on the ground.
        assertEquals(2, dropped(host, Items.f_42616_), "a steak's price does not fit and is dropped");
    }

    @Test
    void toolJobsGatherWoodAndCraftTheirToolPricesLimitPurchases() {
        Host host = Host.start();
        Villager lumberjack = worker(host, -20, 0, VillagerJob.LUMBERJACK);
        // Two logs dropped two blocks along z from the lumberjack, for it to pick up.
        host.level.m_7967_(new ItemEntity(host.level, -20, 64, 2, new ItemStack(Items.f_41837_, 2)));
        host.tick(12);
        // After 12 ticks it has the wood but no table, so it is still searching.
        assertEquals("Looking for a crafting table", task(lumberjack));
        // The table goes six blocks along x from the lumberjack.
        host.level.m_7731_(new BlockPos(-26, 64, 0), Blocks.f_50091_.m_49966_(), 3);
        assertTrue(tickUntil(host, 400, () -> count(lumberjack, Items.f_42423_) == 1), task(lumberjack));
        // Started with 2 and crafted one axe, so exactly one log was used.
        assertEquals(1, count(lumberjack, Items.f_41837_), "3 units take a whole log");
        Villager smith = worker(host, 20, 0, VillagerJob.BLACKSMITH), seller = worker(host, 22, 0, VillagerJob.CIVILIAN);
        host.tick(1);
        // The asserts below need 5 left after this: two ingots at 2 each cost 4 and leave 1.
        smith.m_35311_().m_19170_(Items.f_42616_, 59);
        smith.m_35311_().m_19173_(new ItemStack(Items.f_42422_));
        seller.m_35311_().m_19173_(new ItemStack(Items.f_42416_, 10));
        // Slots 2 to 7 are filled so the seller has no room for its payment.
        for (int i = 2; i < 8; i++) seller.m_35311_().m_6836_(i, new ItemStack(Items.f_42655_));
        host.tick(200);
        assertEquals(2, count(smith, Items.f_42416_), "5 emeralds buy two ingots at 2");
        assertEquals(1, count(smith, Items.f_42616_));
        // Both payments of 2 land on the ground: 2 × 2 = 4.
        assertEquals(4, dropped(host, Items.f_42616_), "the full seller's payment is dropped");
        Villager packed = worker(host, -20, 6, VillagerJob.LUMBERJACK);
        host.tick(1);
        // Slot 1 holds 8 logs and slots 2 to 7 are filled, so a crafted axe has no free slot.
        packed.m_35311_().m_6836_(1, new ItemStack(Items.f_41837_, 8));
        for (int i = 2; i < 8; i++) packed.m_35311_().m_6836_(i, new ItemStack(Items.f_42655_));
        assertTrue(tickUntil(host, 400, () -> packed.m_21205_().m_150930_(Items.f_42423_)), task(packed));
        // 8 - 1 = 7 logs left, with the axe held in hand rather than stored.
        assertEquals(7, count(packed, Items.f_41837_), "a full inventory: the axe is held and one log spent");
    }

    /**
     * A plain block that stands in the world under the id registered below.
     */
    private static final Block CUTTING_BOARD = new Block(BlockBehaviour.Properties.m_284310_());

    @Test
    void cookCutsWithoutHeatAndBakesACakeFromItsIngredients() {
        // Registered before Host.start, so the block is in the registry when the mods load.
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new ResourceLocation("farmersdelight", "cutting_board"), CUTTING_BOARD);
        Host host = Host.start();
        host.level.m_8615_(3000);
        // The recipe id sits under the farmersdelight namespace, the same namespace as the block
        // placed later.
        host.server.m_129894_().add(new SmeltingRecipe(new ResourceLocation("farmersdelight", "cutting/wheat"), Ingredient.m_43929_(Items.f_42405_), new ItemStack(Items.f_42404_)));
        Villager cook = worker(host, 10, 10, VillagerJob.CHEF);
        for (Item item : new Item[]{Items.f_42405_, Items.f_42405_, Items.f_42405_, Items.f_42501_, Items.f_42501_, Items.f_42521_, Items.f_42455_, Items.f_42455_})
            cook.m_35311_().m_19173_(new ItemStack(item));
        // Slot 7 is overwritten with another f_42455_ after the eight items are added.
        cook.m_35311_().m_6836_(7, new ItemStack(Items.f_42455_));
        host.tick(40);
        // With no recipe applying yet, 40 ticks must produce one f_42502_ and leave 3 of f_42446_.
        assertEquals(1, count(cook, Items.f_42502_), "nothing to cook: a cake");
        assertEquals(3, count(cook, Items.f_42446_));
        cook.m_35311_().m_19173_(new ItemStack(Items.f_42405_));
        // The block goes one step diagonally from the cook; with one more f_42405_ in stock, the
        // recipe registered above must now yield one f_42404_.
        host.level.m_7731_(new BlockPos(11, 64, 11), CUTTING_BOARD.m_49966_(), 3);
        assertTrue(tickUntil(host, 400, () -> count(cook, Items.f_42404_) == 1), task(cook));
    }

    @Test
    void farmerHarvestsAndReplantsTheMatureCropOnlyWithMobGriefing() {
        Host host = Host.start();
        CropBlock wheat = (CropBlock) Blocks.f_50092_;
        Villager farmer = worker(host, 5, 5, VillagerJob.FARMER);
        BlockPos ripe = new BlockPos(9, 64, 5), green = new BlockPos(6, 64, 6);
        // Age 7 at the ripe spot and age 3 at the green one.
        host.level.m_7731_(ripe, wheat.m_52289_(7), 3);
        host.level.m_7731_(green, wheat.m_52289_(3), 3);
        // With the f_46132_ rule off, 200 ticks must leave the ripe crop untouched.
        host.server.m_129900_().m_46170_(GameRules.f_46132_).m_46246_(false, host.server);
        host.tick(200);
        assertEquals(wheat.m_52289_(7), host.level.m_8055_(ripe));
        host.server.m_129900_().m_46170_(GameRules.f_46132_).m_46246_(true, host.server);
        // With the rule on, the ripe spot must go back to age 0, while the green spot keeps age 3.
        assertTrue(tickUntil(host, 400, () -> host.level.m_8055_(ripe) == wheat.m_52289_(0)), task(farmer));
        assertEquals(wheat.m_52289_(3), host.level.m_8055_(green));
        // Only item entities within one block of the harvested spot count.
        List<ItemEntity> drops = host.level.m_6443_(ItemEntity.class, new AABB(ripe).m_82400_(1), e -> true);
        assertTrue(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(Items.f_42405_)), "wheat dropped");
    }

    @Test
    void fishermanFishesWithAGivenRodStoresTheCatchAndReturnsTheRod() {
        Host host = Host.start();
        host.level.m_8615_(3000);
        Villager fisher = worker(host, 0, 10, VillagerJob.FISHERMAN);
        BlockPos barrel = new BlockPos(3, 64, 10);
        host.level.m_7731_(barrel, Blocks.f_50618_.m_49966_(), 3);
        // A 3 by 3 patch at y 63 centred on x 0, z 20, ten blocks along z from the fisherman.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) host.level.m_7731_(new BlockPos(dx, 63, 20 + dz), Blocks.f_49990_.m_49966_(), 3);
        BarrelBlockEntity store = (BarrelBlockEntity) host.level.m_7702_(barrel);
        // Up to 1500 ticks for the first catch to reach the barrel's slot 0.
        assertTrue(tickUntil(host, 1500, () -> !store.m_8020_(0).m_41619_()), task(fisher));
        assertTrue(tickUntil(host, 40, () -> fisher.m_21205_().m_150930_(Items.f_42523_)), "the rod is back once any meal ends");
        // All 27 slots are filled with stacks of 64, so nothing more fits in the barrel.
        for (int i = 0; i < 27; i++) store.m_6836_(i, new ItemStack(Items.f_42655_, 64));
        fisher.m_35311_().m_19173_(new ItemStack(Items.f_42532_, 5));
        // It must hand over all 5 of f_42532_ and be back to fishing; what does not fit in the
        // barrel ends up on the ground.
        assertTrue(tickUntil(host, 600, () -> count(fisher, Items.f_42532_) == 0 && task(fisher).startsWith("Fishing")), task(fisher));
        // At least rather than exactly 5, since more catches may have been dropped alongside.
        assertTrue(dropped(host, Items.f_42532_) >= 5, "a full barrel: the catch is left beside it");
        host.level.m_8615_(12000);
        host.tick(10);
        // After the time is set to 12000, the hand must be empty within 10 ticks.
        assertTrue(fisher.m_21205_().m_41619_(), "the generated rod is taken back");
        Villager own = worker(host, -5, 10, VillagerJob.FISHER);
        own.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        // A FISHER with its own rod and a day off must not start fishing, and must keep the rod.
        own.getPersistentData().m_128379_("dmz_day_off", true);
        host.level.m_8615_(3000);
        host.tick(100);
        assertFalse(task(own).startsWith("Fishing"));
        assertTrue(own.m_21205_().m_150930_(Items.f_42523_), "its own rod stays");
    }

    @Test
    void clericHealsTheNearestHurtPlayer() {
        Host host = Host.start();
        Villager cleric = worker(host, 20, 20, VillagerJob.CLERIC);
        // Health 5; the expected result below is 5 + 20 / 5 = 9.
        host.player().m_21153_(5);
        assertTrue(tickUntil(host, 600, () -> host.player().m_21223_() > 5), task(cleric));
        assertEquals(9, host.player().m_21223_(), "a fifth of 20");
        // The task names the player Host joined, Steve.
        assertEquals("Healing Steve", task(cleric));
    }

    @Test
    void clericSkipsThugsAndTheLightlyHurt() {
        Host host = Host.start();
        Villager cleric = worker(host, 0, -20, VillagerJob.CLERIC);
        // The thug stands 13 blocks from the cleric and the healed villager 15, so the thug is
        // skipped because of its THUG type, not its distance.
        Villager light = worker(host, 1, -20, VillagerJob.CIVILIAN), thug = worker(host, 0, -33, VillagerJob.CIVILIAN);
        Villager hurt = worker(host, 0, -5, VillagerJob.CIVILIAN);
        thug.getPersistentData().m_128359_(VillagerCombatData.TYPE, "THUG");
        // 16 health counts as lightly hurt and must stay 16.
        light.m_21153_(16);
        thug.m_21153_(5);
        hurt.m_21153_(5);
        assertTrue(tickUntil(host, 400, () -> hurt.m_21223_() > 5), task(cleric));
        assertEquals(5, thug.m_21223_());
        assertEquals(16, light.m_21223_());
    }

    /** Ticks until two villagers talk, then at the game's pace until two lines arrive (at most 15 s). */
    private static List<String> talk(Host host) throws InterruptedException {
        // Two civilians two blocks apart, so they are close enough to talk.
        Villager a = worker(host, 2, 6, VillagerJob.CIVILIAN), b = worker(host, 4, 6, VillagerJob.CIVILIAN);
        assertTrue(tickUntil(host, 20000, () -> task(a).startsWith("Talking with")));
        long end = System.currentTimeMillis() + 15000;
        // Wall-clock bounded: stops at two lines or after 15 s, ticking every 50 ms; the callers
        // check how many lines arrived.
        while (host.player().received.size() < 2 && System.currentTimeMillis() < end) {
            host.tick(1);
            Thread.sleep(50);
        }
        // One conversation gives each side 5 points; iterator().next() throws if either has no
        // friendship entry.
        assertEquals(5, NpcFriendshipData.all(a).iterator().next().points());
        assertEquals(5, NpcFriendshipData.all(b).iterator().next().points());
        return host.player().received;
    }

    @Test
    void nearbyVillagersTalkWithScriptedLinesWhenTheModelIsOff() throws Exception {
        // The model is switched off for this test, and finally switches it back on so later tests
        // keep the setting from Host's static block.
        Host.chatConfig(false, "llama3.2:3b");
        try {
            List<String> lines = talk(Host.start());
            // A scripted line starts with the speaker prefix and has no "You say" in it.
            assertTrue(lines.size() >= 2 && lines.get(0).startsWith("Villager: ") && !lines.get(0).contains("You say"), lines.toString());
        } finally {
            Host.chatConfig(true, "llama3.2:3b");
        }
    }

    @Test
    void nearbyVillagersTalkWithTheModelsLinesWhenItIsOn() throws Exception {
        List<String> lines = talk(Host.start());
        // With the model on, the first line must start with this exact prefix, the opposite of
        // what the scripted test checks.
        assertTrue(lines.size() >= 2 && lines.get(0).startsWith("Villager: You say: \"Write exactly four"), lines.toString());
    }

    @Test
    void breedingGivesTheChildItsRaceParentsHalfSaiyanAndRoyalLine() {
        Host host = Host.start();
        Villager mother = host.villager(3, 3), king = host.villager(4, 3), namekian = host.villager(5, 3);
        race(mother, "human", "female");
        race(king, "saiyan", "male");
        race(namekian, "namekian", "male");
        // The job is written as the plain string KING.
        king.getPersistentData().m_128359_(VillagerCivilizationData.JOB, "KING");
        UUID kingdom = UUID.randomUUID();
        VillagerCivilizationData.setKingdom(king, kingdom);
        Villager child = EntityType.f_20492_.m_20615_(host.level);
        child.m_6863_(true);
        // post returns false when the event is not cancelled, so this pairing is allowed.
        assertFalse(MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(mother, king, child)));
        host.level.m_7967_(child);
        assertEquals("half_saiyan", VillagerCharacterData.displayRace(child));
        // The child shows as half_saiyan while its stored race is saiyan, and it is 50 percent
        // human.
        assertEquals("saiyan", VillagerCharacterData.get(child).getRaceName());
        assertEquals(mother.m_20148_(), child.getPersistentData().m_128342_(VillagerCharacterData.MOTHER_UUID));
        assertEquals(king.m_20148_(), child.getPersistentData().m_128342_(VillagerCharacterData.FATHER_UUID));
        assertEquals(50, VillagerCharacterData.geneticPercent(child, "human"));
        // The father is KING, so the child is flagged dmz_prince and gets his kingdom.
        assertTrue(child.getPersistentData().m_128471_("dmz_prince"));
        assertEquals(kingdom, VillagerCivilizationData.kingdom(child));
        // true means cancelled: a human mother with a namekian father gets no child.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(mother, namekian, EntityType.f_20492_.m_20615_(host.level))));
        // A parent that is itself a baby also cancels the birth.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(child, king, EntityType.f_20492_.m_20615_(host.level))));
    }

    private static Villager dueMother(Host host, UUID father, UUID player) {
        Villager mother = host.villager(3, 3);
        race(mother, "human", "female");
        CompoundTag tag = mother.getPersistentData();
        tag.m_128379_(VillagerPregnancyData.PREGNANT, true);
        // Setting the ticks to TERM_TICKS makes the birth fall due on the next tick; a null father
        // or player parent leaves that key unset.
        tag.m_128405_(VillagerPregnancyData.TICKS, VillagerPregnancyData.TERM_TICKS);
        if (father != null) tag.m_128362_(VillagerPregnancyData.FATHER, father);
        if (player != null) tag.m_128362_(VillagerPregnancyData.PLAYER_PARENT, player);
        return mother;
    }

    @Test
    void aDuePregnancyEndsInABirth() {
        Host host = Host.start();
        Villager father = host.villager(4, 3);
        race(father, "saiyan", "male");
        Villager mother = dueMother(host, father.m_20148_(), null);
        host.tick(1);
        Villager baby = villagers(host).stream().filter(Villager::m_6162_).findFirst().orElseThrow();
        assertEquals("half_saiyan", VillagerCharacterData.displayRace(baby));
        assertEquals(mother.m_20148_(), baby.getPersistentData().m_128342_(VillagerCharacterData.MOTHER_UUID));
        assertEquals(father.m_20148_(), baby.getPersistentData().m_128342_(VillagerCharacterData.FATHER_UUID));
        assertFalse(VillagerPregnancyData.isPregnant(mother));
        // After the birth the mother gets a cooldown above 23000.
        assertTrue(mother.getPersistentData().m_128451_(VillagerPregnancyData.COOLDOWN) > 23000);
    }

    @Test
    void aPlayerParentGivesItsRaceAnUnfitOrMissingFatherCancels() {
        Host host = Host.start();
        // Only runs if the player has the stats capability; otherwise the race is not set and the
        // namekian assertion fails.
        host.player().getCapability(StatsCapability.INSTANCE).ifPresent(s -> s.getCharacter().setRace("namekian"));
        dueMother(host, null, host.player().m_20148_());
        Villager woman = host.villager(5, 3);
        race(woman, "human", "female");
        // One mother's father is a woman and the other's father UUID matches no entity; neither
        // may give birth.
        Villager unfit = dueMother(host, woman.m_20148_(), null), orphan = dueMother(host, UUID.randomUUID(), null);
        host.tick(1);
        List<Villager> babies = villagers(host).stream().filter(Villager::m_6162_).toList();
        // Of the three due mothers, only the one with the player parent has a baby.
        assertEquals(1, babies.size());
        assertEquals("namekian", VillagerCharacterData.displayRace(babies.get(0)));
        assertEquals("Player: Steve", babies.get(0).getPersistentData().m_128461_(VillagerCharacterData.FATHER_NAME));
        assertFalse(VillagerPregnancyData.isPregnant(unfit) || VillagerPregnancyData.isPregnant(orphan));
    }

    @Test
    void namekiansHaveAChildAloneNowAndThenThatFollowsThem() {
        Host host = Host.start();
        Villager parent = worker(host, 6, 6, VillagerJob.CIVILIAN), human = worker(host, -6, 6, VillagerJob.CIVILIAN);
        race(parent, "namekian", "male");
        race(human, "human", "female");
        BooleanSupplier born = () -> villagers(host).size() > 2;
        for (int i = 0; i < 100 && !born.getAsBoolean(); i++) {
            // Pinned to the villager's own m_19879_ modulo 12000 before every tick, so the value
            // stays the same across the loop instead of advancing.
            parent.f_19797_ = parent.m_19879_() % 12000;
            human.f_19797_ = human.m_19879_() % 12000;
            host.tick(1);
        }
        Villager child = villagers(host).stream().filter(Villager::m_6162_).findFirst().orElseThrow();
        assertEquals("namekian", VillagerCharacterData.displayRace(child));
        assertEquals("male", VillagerCharacterData.get(child).getGender());
        assertEquals(parent.m_20148_(), child.getPersistentData().m_128342_(VillagerCharacterData.FATHER_UUID));
        for (int i = 0; i < 100; i++) {
            parent.f_19797_ = parent.m_19879_() % 12000;
            human.f_19797_ = human.m_19879_() % 12000;
            host.tick(1);
        }
        // Another 100 ticks leave three villagers: no second child, and none for the human.
        assertEquals(3, villagers(host).size(), "one child per cycle; none for a human");
        // Moves the parent 10 blocks along x away from the child.
        parent.m_6021_(16, 64, 6);
        double before = child.m_20280_(parent);
        host.tick(20);
        // Within 20 ticks the child must close in, so the value drops by more than 20.
        assertTrue(child.m_20280_(parent) < before - 20);
    }

    @Test
    void aHurtVillagerEatsFromItsInventoryAndHeals() {
        Host host = Host.start();
        Villager v = worker(host, 6, 6, VillagerJob.CIVILIAN);
        v.m_21153_(10);
        v.m_35311_().m_19173_(new ItemStack(Items.f_42406_, 2));
        host.tick(40);
        // 10 + 5 / 2 = 12.5, with one of the two items eaten.
        assertEquals(12.5F, v.m_21223_(), "half of bread's 5");
        assertEquals(1, count(v, Items.f_42406_));
        CompoundTag tag = v.getPersistentData();
        assertEquals(1, tag.m_128451_("dmz_ai_food_stock"));
        assertEquals(19, tag.m_128451_("dmz_ai_need_food"));
        // 12.5 of 20 is 62.5 percent, stored as 63.
        assertEquals(63, tag.m_128451_("dmz_ai_health_pct"));
    }

    @Test
    void aNamekianOnlyDrinksWater() {
        Host host = Host.start();
        Villager v = worker(host, 6, 6, VillagerJob.CIVILIAN);
        race(v, "namekian", "male");
        v.m_21153_(10);
        v.m_35311_().m_19173_(new ItemStack(Items.f_42406_));
        v.m_35311_().m_19173_(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        host.tick(2);
        // Two ticks in, the namekian is already drinking the potion rather than eating the other
        // item.
        assertEquals("Drinking Potion", task(v));
        host.tick(40);
        assertEquals(0, count(v, Items.f_42589_));
        // The potion is gone and the other item is untouched.
        assertEquals(1, count(v, Items.f_42406_));
    }

    @Test
    void aFlyerFliesToAFarTargetIsKnockedDownByAHitRecoversAndLands() {
        Host host = Host.start();
        Villager flyer = worker(host, 0, 10, VillagerJob.CIVILIAN), goal = worker(host, 0, 40, VillagerJob.CIVILIAN);
        Villager walker = worker(host, 5, 10, VillagerJob.CIVILIAN);
        // Only the flyer has the flight stat; the goal is 30 blocks along z.
        flyer.getPersistentData().m_128405_(VillagerStatsData.FLIGHT, 5);
        flyer.m_6710_(goal);
        walker.m_6710_(goal);
        host.tick(10);
        // Ten ticks in it must be flagged by m_20068_, above 64.3 and past z 12.
        assertTrue(flyer.m_20068_() && flyer.m_20186_() > 64.3 && flyer.m_20189_() > 12, flyer.m_20182_().toString());
        assertFalse(walker.m_20068_(), "without the flight stat nothing flies");
        // One point of damage with the goal as source clears both the flag and dmz_flying at once.
        flyer.m_6469_(host.level.m_269111_().m_269333_(goal), 1);
        assertFalse(flyer.m_20068_() || flyer.getPersistentData().m_128471_("dmz_flying"));
        host.tick(10);
        // Still grounded 10 ticks after the hit but flying again 10 ticks later, so recovery ends
        // between those two checks.
        assertFalse(flyer.m_20068_(), "grounded while it recovers");
        host.tick(10);
        assertTrue(flyer.m_20068_(), "flies again");
        flyer.m_6710_(null);
        host.tick(30);
        assertFalse(flyer.m_20068_());
        // With no target, it comes down within 30 ticks to exactly y 64, standing on the floor.
        assertEquals(64, flyer.m_20186_(), 1e-6);
    }

    @Test
    void aFlyerStuckAtAWallTakesToTheAir() {
        Host host = Host.start();
        // A wall 7 wide and 3 high at z 13, between the flyer at z 10.5 and the goal at z 16.5.
        for (int x = -3; x <= 3; x++) for (int y = 64; y <= 66; y++) host.level.m_7731_(new BlockPos(x, y, 13), Blocks.f_50069_.m_49966_(), 3);
        Villager flyer = worker(host, 0.5, 10.5, VillagerJob.CIVILIAN), goal = worker(host, 0.5, 16.5, VillagerJob.CIVILIAN);
        flyer.getPersistentData().m_128405_(VillagerStatsData.FLIGHT, 5);
        flyer.m_6710_(goal);
        flyer.m_21573_().m_5624_(goal, 1);
        boolean flew = false;
        // At most 45 ticks, stopping at the first tick with m_20068_ set; z below 13 shows it took
        // off on the near side of the wall.
        for (int i = 0; i < 45 && !flew; i++) { host.tick(1); flew = flyer.m_20068_(); }
        assertTrue(flew && flyer.m_20189_() < 13, "stopped by the wall, then lifted off");
    }

    @Test
    void aRoyalGuardFliesToADestinationMoreThan24BlocksAwayOrPastAWall() {
        Host host = Host.start();
        // A single column three high at x 10, z 13, on the straight path of the walled guard.
        for (int y = 64; y <= 66; y++) host.level.m_7731_(new BlockPos(10, y, 13), Blocks.f_50069_.m_49966_(), 3);
        // The far guard's destination lies 61 blocks along z, beyond the 24-block distance.
        Villager far = worker(host, 0.5, -25.5, VillagerJob.ROYAL_GUARD), walled = worker(host, 10.5, 10.5, VillagerJob.ROYAL_GUARD);
        for (Villager g : List.of(far, walled)) g.getPersistentData().m_128405_(VillagerStatsData.FLIGHT, 5);
        far.m_21573_().m_26519_(0.5, 64, 35.5, 1);
        walled.m_21573_().m_26519_(10.5, 64, 20.5, 1);
        host.tick(10);
        // Ten ticks in, the far guard must be flying and already past z -20.
        assertTrue(far.m_20068_() && far.m_20189_() > -20, far.m_20182_().toString());
        host.tick(50);
        // Sixty ticks in total; it must end within half a block of its destination.
        assertEquals(20.5, walled.m_20189_(), 0.5, "flew over the wall when stuck, then landed at its destination");
    }

    @Test
    void aVillagerChasesItsRivalPlayerNearbyButNotInTheAfterlife() {
        Host host = Host.start();
        // From the player at (0.5, 4.5), the rival is about 11 blocks away and the distant one
        // sqrt(29.5² + 25.5²), about 39, beyond 32.
        Villager rival = worker(host, 10, 10, VillagerJob.CIVILIAN), distant = worker(host, 30, 30, VillagerJob.CIVILIAN);
        NpcRelationshipData.add(rival, host.player().m_20148_(), -30);
        NpcRelationshipData.add(distant, host.player().m_20148_(), -30);
        host.tick(40);
        assertEquals(host.player(), rival.m_5448_());
        assertNull(distant.m_5448_(), "beyond 32 blocks");
        host.tick(10);
        // Ten more ticks must bring the returned value below 100.
        assertTrue(rival.m_20280_(host.player()) < 100);
        ServerLevel afterlife = host.server.addLevel(NpcOtherworldDeathEvents.OTHERWORLD);
        // A four-block strip at y 63 so the player and the ghost can stand in the new level.
        for (int z = 0; z <= 3; z++) afterlife.m_7731_(new BlockPos(0, 63, z), Blocks.f_50069_.m_49966_(), 3);
        host.player().m_8999_(afterlife, 0.5, 64, 0.5, 0, 0);
        Villager ghost = spawn(afterlife, 0.5, 64, 3.5);
        NpcRelationshipData.add(ghost, host.player().m_20148_(), -30);
        host.tick(80);
        // Three blocks from its rival with the same -30, the ghost still picks no target after 80
        // ticks.
        assertNull(ghost.m_5448_());
    }
}
