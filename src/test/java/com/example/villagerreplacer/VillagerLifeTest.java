package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import org.junit.jupiter.api.Test;

class VillagerLifeTest {
    private static Villager worker(Host host, double x, double z, VillagerJob job) {
        Villager v = host.villager(x, z);
        v.getPersistentData().m_128359_(VillagerCivilizationData.JOB, job.name());
        return v;
    }

    private static boolean tickUntil(Host host, int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return true;
            host.tick(1);
        }
        return done.getAsBoolean();
    }

    private static int count(Villager v, net.minecraft.world.item.Item item) { return v.m_35311_().m_18947_(item); }

    @Test
    void jobsAndEconomy() {
        Host host = Host.start();
        host.level.m_8615_(3000);
        Villager adult = host.villager(-10, -10);
        host.tick(1);
        assertTrue(adult.getPersistentData().m_128441_(VillagerCivilizationData.JOB));
        assertEquals(64, count(adult, Items.f_42616_));
        Villager cook = worker(host, 10, 10, VillagerJob.COOK);
        Villager seller = worker(host, 20, 10, VillagerJob.CIVILIAN);
        seller.m_35311_().m_19173_(new ItemStack(Items.f_42579_, 10));
        assertTrue(tickUntil(host, 400, () -> count(cook, Items.f_42579_) > 0), cook.getPersistentData().m_128461_("dmz_current_task"));
        System.out.println("cook: " + cook.m_35311_().m_18947_(Items.f_42579_) + " emeralds " + count(cook, Items.f_42616_) + " seller " + count(seller, Items.f_42616_));
        host.server.m_129894_().add(new SmeltingRecipe(new ResourceLocation("test", "beef"), Ingredient.m_43929_(Items.f_42579_), new ItemStack(Items.f_42580_)));
        host.level.m_7731_(new BlockPos(12, 64, 12), Blocks.f_50619_.m_49966_(), 3);
        assertTrue(tickUntil(host, 600, () -> count(cook, Items.f_42580_) > 0), cook.getPersistentData().m_128461_("dmz_current_task"));
        Villager lumberjack = worker(host, -20, 0, VillagerJob.LUMBERJACK);
        host.level.m_7967_(new ItemEntity(host.level, -20, 64, 1, new ItemStack(Items.f_41837_, 2)));
        host.level.m_7731_(new BlockPos(-25, 64, 0), Blocks.f_50091_.m_49966_(), 3);
        assertTrue(tickUntil(host, 400, () -> count(lumberjack, Items.f_42423_) > 0), lumberjack.getPersistentData().m_128461_("dmz_current_task"));
        System.out.println("lumber logs " + count(lumberjack, Items.f_41837_));
    }

    @Test
    void farmer() {
        Host host = Host.start();
        Villager farmer = worker(host, 5, 5, VillagerJob.FARMER);
        BlockPos crop = new BlockPos(9, 64, 5);
        host.level.m_7731_(crop, ((CropBlock) Blocks.f_50092_).m_52289_(7), 3);
        assertTrue(tickUntil(host, 400, () -> host.level.m_8055_(crop) == ((CropBlock) Blocks.f_50092_).m_52289_(0)), farmer.getPersistentData().m_128461_("dmz_current_task"));
        assertEquals(2, host.level.m_6443_(ItemEntity.class, new net.minecraft.world.phys.AABB(crop).m_82400_(2), e -> true).size());
    }

    @Test
    void fisherman() {
        Host host = Host.start();
        host.level.m_8615_(3000);
        Villager fisher = worker(host, 0, 10, VillagerJob.FISHERMAN);
        BlockPos barrel = new BlockPos(3, 64, 10);
        host.level.m_7731_(barrel, Blocks.f_50618_.m_49966_(), 3);
        BlockPos water = new BlockPos(0, 64, 20);
        host.level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        for (int i = 0; i < 30; i++) { host.tick(10); System.out.println(fisher.getPersistentData().m_128461_("dmz_current_task") + " " + fisher.m_20182_() + " " + fisher.m_35311_().m_8020_(0)+ fisher.m_21205_()); }
        assertTrue(tickUntil(host, 2000, () -> !((BarrelBlockEntity) host.level.m_7702_(barrel)).m_8020_(0).m_41619_()), fisher.getPersistentData().m_128461_("dmz_current_task"));
        host.level.m_8615_(13000);
        host.tick(10);
        assertTrue(fisher.m_21205_().m_41619_());
    }

    @Test
    void cleric() {
        Host host = Host.start();
        Villager cleric = worker(host, 20, 20, VillagerJob.CLERIC);
        host.player().m_21153_(5);
        assertTrue(tickUntil(host, 600, () -> host.player().m_21223_() > 5), cleric.getPersistentData().m_128461_("dmz_current_task"));
    }

    @Test
    void ambientTalk() {
        Host.chatConfig(false, "llama3.2:3b");
        Host host = Host.start();
        Villager a = host.villager(2, 6), b = host.villager(4, 6);
        long end = System.currentTimeMillis() + 20000;
        assertTrue(tickUntil(host, 100000, () -> host.player().received.size() >= 2 || System.currentTimeMillis() > end) && host.player().received.size() >= 2);
        System.out.println(host.player().received);
        assertEquals(5, NpcFriendshipData.all(a).iterator().next().points());
        Host.chatConfig(true, "llama3.2:3b");
    }

    @Test
    void breedingAndPregnancy() {
        Host host = Host.start();
        Villager mother = host.villager(3, 3), father = host.villager(4, 3);
        VillagerCharacterData.save(mother, VillagerCharacterData.createForRace("human", "female"));
        VillagerCharacterData.save(father, VillagerCharacterData.createForRace("saiyan", "male"));
        mother.getPersistentData().m_128379_(VillagerPregnancyData.PREGNANT, true);
        mother.getPersistentData().m_128405_(VillagerPregnancyData.TICKS, 24000);
        mother.getPersistentData().m_128362_(VillagerPregnancyData.FATHER, father.m_20148_());
        int before = host.level.allEntities().size();
        host.tick(1);
        assertEquals(before + 1, host.level.allEntities().size());
    }

    @Test
    void rival() {
        Host host = Host.start();
        Villager v = host.villager(10, 10);
        NpcRelationshipData.add(v, host.player().m_20148_(), -30);
        host.tick(41);
        assertEquals(host.player(), v.m_5448_());
    }

    @Test
    void flight() {
        Host host = Host.start();
        Villager flyer = host.villager(0, 10), goal = host.villager(20, 30);
        flyer.getPersistentData().m_128405_(com.example.villagerreplacer.data.VillagerStatsData.FLIGHT, 5);
        flyer.m_6710_(goal);
        for (int i = 0; i < 20; i++) { host.tick(2); System.out.println(flyer.m_20182_() + " " + flyer.m_20068_() + " " + flyer.getPersistentData().m_128471_("dmz_flying") + " " + flyer.m_5448_()); }
        flyer.m_6469_(host.level.m_269111_().m_269333_(goal), 1);
        for (int i = 0; i < 20; i++) { host.tick(2); System.out.println(flyer.m_20182_() + " " + flyer.m_20068_() + " " + flyer.getPersistentData().m_128471_("dmz_flying")+ " " + flyer.m_5448_()); }
    }

    @Test
    void needs() {
        Host host = Host.start();
        Villager v = host.villager(6, 6);
        v.m_21153_(10);
        v.m_35311_().m_19173_(new ItemStack(Items.f_42406_, 2));
        host.tick(40);
        System.out.println(v.m_21223_() + " " + count(v, Items.f_42406_) + " " + v.getPersistentData());
    }

    @Test
    void asexual() {
        Host host = Host.start();
        Villager v = host.villager(6, 6);
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("namekian", "male"));
        int before = host.level.allEntities().size();
        for (int i = 0; i < 100 && host.level.allEntities().size() == before; i++) { v.f_19797_ = v.m_19879_() % 12000 - 1; host.tick(1); }
        System.out.println(host.level.allEntities());
    }
}
