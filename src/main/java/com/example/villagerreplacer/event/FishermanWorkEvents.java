/*
 * Runs a fishing routine for villagers with the fisherman job, once every 10 ticks on the server.
 * On each pass a villager that is off shift or busy has its generated rod and fishing state
 * cleared; any other fisher works. Working first carries any caught fish to a barrel. It then
 * walks to a standing spot beside fishable water, casts, and later adds a random catch to its
 * inventory. The barrel and water positions and the catch timer are kept between passes in the
 * villager's persistent data, so the routine resumes after reloads. Each stored position is
 * checked again before use and searched anew once it fails.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishermanWorkEvents {

    /**
     * Keys in the villager's persistent data. WATER and BARREL hold positions packed into a long,
     * and NEXT_CATCH holds the game time of the bite, where 0 means no line is cast.
     */
    private static final String WATER = "dmz_fisher_water";
    private static final String BARREL = "dmz_fisher_barrel";
    private static final String NEXT_CATCH = "dmz_fisher_next_catch";
    private static final String GENERATED_ROD = "dmz_fisher_generated_rod";
    /**
     * Horizontal reach of the block search; nearest fixes the vertical reach at 6, so one scan
     * tests 65 × 13 × 65 = 54,925 positions.
     */
    private static final int SEARCH_RADIUS = 32;

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Acts only in the END phase, on server levels, and on ticks divisible by 10; the bubble
        // timing in work relies on this 10-tick step.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46467_() % 10L != 0L) {
            return;
        }
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager fisher) || !fisher.m_6084_() || fisher.m_6162_()) {
                continue;
            }
            VillagerJob job = VillagerCivilizationData.getJob(fisher);
            if (job != VillagerJob.FISHERMAN && job != VillagerJob.FISHER) {
                continue;
            }
            // finishShift runs on every pass while off shift or busy, so it must stay harmless
            // when repeated.
            if (!isWorkShift(level, fisher) || busy(fisher)) {
                finishShift(fisher);
                continue;
            }
            work(level, fisher);
        }
    }

    private static void work(ServerLevel level, Villager fisher) {
        // A remembered barrel is reused only while a barrel block still stands there; otherwise
        // readValid drops the key and the full scan runs.
        BlockPos barrel = readValid(fisher, BARREL, pos -> level.m_8055_(pos).m_60734_() instanceof BarrelBlock);
        if (barrel == null) {
            barrel = nearest(level, fisher.m_20183_(), SEARCH_RADIUS, pos -> level.m_8055_(pos).m_60734_() instanceof BarrelBlock);
            // write removes the key on a null result, so a failed search is repeated on the next
            // pass.
            write(fisher, BARREL, barrel);
        }
        // Unloading comes before fishing: a villager holding any catch walks to the barrel and
        // does no fishing until it has deposited.
        if (barrel != null && hasFish(fisher)) {
            // Compares squared distance, so 6.25 means within 2.5 blocks of the barrel centre.
            if (fisher.m_20275_(barrel.m_123341_() + 0.5D, barrel.m_123342_() + 0.5D, barrel.m_123343_() + 0.5D) > 6.25D) {
                fisher.m_21573_().m_26519_(barrel.m_123341_() + 0.5D, barrel.m_123342_(), barrel.m_123343_() + 0.5D, 0.65D);
                fisher.getPersistentData().m_128359_("dmz_current_task", "Carrying the catch to the barrel"); return;
            }
            // After a deposit the same pass goes on to fishing.
            depositFish(level, fisher, barrel);
        }
        BlockPos water = readValid(fisher, WATER, pos -> fishable(level, pos));
        if (water == null) {
            water = nearest(level, fisher.m_20183_(), SEARCH_RADIUS, pos -> fishable(level, pos));
            write(fisher, WATER, water);
        }
        if (water == null) { fisher.getPersistentData().m_128359_("dmz_current_task", "Looking for nearby fishing water"); return; }
        BlockPos shore = nearestShore(level, water, fisher.m_20183_());
        // With no standing block around the water, the water is forgotten so the next pass
        // searches again.
        if (shore == null) { fisher.getPersistentData().m_128473_(WATER); return; }
        // Squared distance again: the villager fishes once within 2 blocks of the shore spot.
        if (fisher.m_20275_(shore.m_123341_() + 0.5D, shore.m_123342_(), shore.m_123343_() + 0.5D) > 4.0D) {
            fisher.m_21573_().m_26519_(shore.m_123341_() + 0.5D, shore.m_123342_(), shore.m_123343_() + 0.5D, 0.65D);
            fisher.getPersistentData().m_128359_("dmz_current_task", "Walking to the fishing spot"); return;
        }
        equipRod(fisher);
        fisher.m_21573_().m_26573_();
        fisher.m_21563_().m_24946_(water.m_123341_() + 0.5D, water.m_123342_() + 0.25D, water.m_123343_() + 0.5D);
        fisher.getPersistentData().m_128359_("dmz_current_task", "Fishing with a rod");
        long now = level.m_46467_();
        long next = fisher.getPersistentData().m_128454_(NEXT_CATCH);
        // A zero timer means a fresh cast: the bite is set 100 to 280 ticks ahead, since the
        // random bound of 181 gives 0 to 180. For example, a cast at 1000 with a roll of 37 sets
        // 1137, and the catch lands on the 1140 pass.
        if (next == 0L) {
            fisher.m_6674_(InteractionHand.MAIN_HAND);
            level.m_5594_(null, fisher.m_20183_(), SoundEvents.f_11941_, SoundSource.NEUTRAL, 0.8F, 1.0F);
            fisher.getPersistentData().m_128356_(NEXT_CATCH, now + 100L + fisher.m_217043_().m_188503_(181));
            return;
        }
        if (now < next) {
            // Offsetting by entity id spreads the bubble particles of different fishers over the
            // 30-tick cycle instead of firing together.
            // Work runs only on ticks divisible by 10, so the offset is one of 0, 10 and 20.
            if (now % 30L == Math.floorMod(fisher.m_19879_(), 3) * 10L) {
                level.m_8767_(ParticleTypes.f_123795_, water.m_123341_() + 0.5D, water.m_123342_() + 0.6D, water.m_123343_() + 0.5D, 3, 0.2D, 0.05D, 0.2D, 0.02D);
            }
            return;
        }
        // The catch goes into the villager's inventory; anything that does not fit is dropped at
        // the villager.
        ItemStack catchStack = randomCatch(fisher);
        ItemStack remainder = fisher.m_35311_().m_19173_(catchStack);
        if (!remainder.m_41619_()) fisher.m_19983_(remainder);
        fisher.m_6674_(InteractionHand.MAIN_HAND);
        level.m_8767_(ParticleTypes.f_123769_, water.m_123341_() + 0.5D, water.m_123342_() + 0.7D, water.m_123343_() + 0.5D, 8, 0.3D, 0.1D, 0.3D, 0.08D);
        level.m_5594_(null, fisher.m_20183_(), SoundEvents.f_11939_, SoundSource.NEUTRAL, 1.0F, 0.95F + fisher.m_217043_().m_188501_() * 0.1F);
        // Resetting to 0 makes the next pass cast again.
        fisher.getPersistentData().m_128356_(NEXT_CATCH, 0L);
        fisher.getPersistentData().m_128359_("dmz_current_task", "Caught " + catchStack.m_41786_().getString());
    }

    /**
     * A roll in 0..99 gives the five catch items with chances of 55, 27, 10, 6 and 2 percent.
     */
    private static ItemStack randomCatch(Villager fisher) {
        int roll = fisher.m_217043_().m_188503_(100);
        if (roll < 55) return new ItemStack(Items.f_42526_);
        if (roll < 82) return new ItemStack(Items.f_42527_);
        if (roll < 92) return new ItemStack(Items.f_42528_);
        if (roll < 98) return new ItemStack(Items.f_42529_);
        return new ItemStack(Items.f_42532_);
    }

    /**
     * Does nothing when no container block entity stands at the position.
     */
    private static void depositFish(ServerLevel level, Villager fisher, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof Container barrel)) return;
        for (int slot = 0; slot < fisher.m_35311_().m_6643_(); slot++) {
            ItemStack stack = fisher.m_35311_().m_8020_(slot);
            // Each catch slot is emptied into the barrel; what a full barrel cannot take is dropped
            // beside it, so the villager is not sent back with it and fishes on.
            if (isCatch(stack)) { fisher.m_35311_().m_6836_(slot, ItemStack.f_41583_); fisher.m_19983_(insert(barrel, stack.m_41777_())); }
        }
        // Marks the barrel changed after its slots were edited directly.
        barrel.m_6596_(); fisher.m_6674_(InteractionHand.MAIN_HAND);
        fisher.getPersistentData().m_128359_("dmz_current_task", "Stored the catch in the barrel");
    }

    /**
     * Fills the container slot by slot and returns what is left, which is empty once everything
     * fit. An empty slot takes up to the stack's own maximum; a matching stack is topped up to the
     * smaller of the item's and the container's limits.
     */
    private static ItemStack insert(Container container, ItemStack stack) {
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack existing = container.m_8020_(i);
            // split takes the moved items out of the stack, so the loop stops once the stack is
            // empty.
            if (existing.m_41619_()) { int moved = Math.min(stack.m_41613_(), stack.m_41741_()); container.m_6836_(i, stack.m_41620_(moved)); }
            else if (ItemStack.m_150942_(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(existing.m_41741_(), container.m_6893_()) - existing.m_41613_());
                if (moved > 0) { existing.m_41769_(moved); stack.m_41774_(moved); }
            }
        }
        return stack;
    }

    /**
     * Moves whatever the villager held into its inventory and flags the rod as generated, so
     * finishShift knows it may take it away.
     */
    private static void equipRod(Villager fisher) {
        if (fisher.m_21205_().m_150930_(Items.f_42523_)) return;
        ItemStack old = fisher.m_21205_();
        if (!old.m_41619_()) {
            ItemStack remainder = fisher.m_35311_().m_19173_(old.m_41777_());
            if (!remainder.m_41619_()) fisher.m_19983_(remainder);
        }
        fisher.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        fisher.getPersistentData().m_128379_(GENERATED_ROD, true);
    }

    /**
     * Removes the rod only if it was flagged as generated and is still held. Clearing NEXT_CATCH
     * restarts a half-finished cast next shift; the barrel position is kept.
     */
    private static void finishShift(Villager fisher) {
        if (fisher.getPersistentData().m_128471_(GENERATED_ROD) && fisher.m_21205_().m_150930_(Items.f_42523_)) {
            fisher.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        fisher.getPersistentData().m_128473_(GENERATED_ROD); fisher.getPersistentData().m_128473_(NEXT_CATCH); fisher.getPersistentData().m_128473_(WATER);
    }

    private static boolean isWorkShift(ServerLevel level, Villager fisher) {
        // floorMod keeps the time of day in 0..23999 even for negative values; the shift is [2500,
        // 12000).
        long time = Math.floorMod(level.m_46468_(), 24000L);
        return time >= 2500L && time < 12000L && !fisher.getPersistentData().m_128471_("dmz_day_off");
    }

    private static boolean busy(Villager villager) {
        // Also treats the villager as busy when it has a target. None of the task texts written in
        // this class contain these words.
        String task = villager.getPersistentData().m_128461_("dmz_current_task").toLowerCase(); return task.contains("court") || task.contains("fight") || task.contains("defend") || task.contains("arrest") || task.contains("prisoner") || villager.m_5448_() != null;
    }

    private static boolean fishable(ServerLevel level, BlockPos pos) {
        // The water must pass both fluid checks and have air directly above it.
        return level.m_46805_(pos) && level.m_6425_(pos).m_205070_(FluidTags.f_13131_) && level.m_6425_(pos).m_76170_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Tests the 7 × 7 square one block above the water and returns the candidate closest to the
     * villager, or null.
     */
    private static BlockPos nearestShore(ServerLevel level, BlockPos water, BlockPos from) {
        BlockPos best = null; double bestDistance = Double.MAX_VALUE;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            BlockPos p = water.m_7918_(dx, 1, dz);
            // A shore block needs air at the spot and above it and a solid block below, one
            // level above the water, standing on the bank.
            if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7494_()).m_60795_() || !level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_())) continue;
            // Squared distance; on a tie the first candidate found is kept.
            double d = p.m_123331_(from); if (d < bestDistance) { bestDistance = d; best = p.m_7949_(); }
        }
        return best;
    }

    /**
     * Scans the box around center and returns the matching position nearest to it by squared
     * distance, or null if none matches.
     */
    private static BlockPos nearest(ServerLevel level, BlockPos center, int radius, Predicate<BlockPos> predicate) {
        BlockPos best = null; double bestDistance = Double.MAX_VALUE;
        for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
            // The loop's positions are reused objects, so the best one is copied before it is
            // kept.
            if (!predicate.test(cursor)) continue; double d = cursor.m_123331_(center); if (d < bestDistance) { bestDistance = d; best = cursor.m_7949_(); }
        }
        return best;
    }

    private static BlockPos readValid(Villager fisher, String key, Predicate<BlockPos> valid) {
        // Returns null when the key is absent; an invalid stored position also has its key
        // removed.
        if (!fisher.getPersistentData().m_128441_(key)) return null; BlockPos pos = BlockPos.m_122022_(fisher.getPersistentData().m_128454_(key));
        if (valid.test(pos)) return pos; fisher.getPersistentData().m_128473_(key); return null;
    }

    private static void write(Villager fisher, String key, BlockPos pos) {
        if (pos == null) fisher.getPersistentData().m_128473_(key); else fisher.getPersistentData().m_128356_(key, pos.m_121878_());
    }

    private static boolean hasFish(Villager fisher) {
        for (int i = 0; i < fisher.m_35311_().m_6643_(); i++) if (isCatch(fisher.m_35311_().m_8020_(i))) return true; return false;
    }

    private static boolean isCatch(ItemStack stack) {
        return stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42527_) || stack.m_150930_(Items.f_42528_) || stack.m_150930_(Items.f_42529_) || stack.m_150930_(Items.f_42532_);
    }

    private FishermanWorkEvents() {}
}
