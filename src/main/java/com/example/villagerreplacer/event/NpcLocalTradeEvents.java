/*
 * Drives a small village economy on every server level tick. Each villager gets a one-time stock
 * of the currency item, lumberjacks pick up dropped wood, cooks turn stored ingredients into food
 * at nearby stations and sell it, and other trades buy job supplies from the nearest villager that
 * holds them. Tool-using jobs that lack a tool first get wood, then craft a tool at a crafting
 * table before they trade again. All state lives in each villager's persistent data under string
 * keys, so work spread over many ticks resumes where it left off. Work is gated per villager by
 * tick offsets, a shared 100-tick trade cooldown and a busy check on the task text.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge bus so that levelTick receives level tick events; the class holds only
 * static members.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcLocalTradeEvents {

    /**
     * Persistent flag marking that the villager's starting currency has been handed out; once it
     * is true, initializeWallet does nothing.
     */
    private static final String WALLET = "dmz_wallet_initialized";
    /**
     * Persistent key holding the tick of the villager's last purchase or sale. Buying and meal
     * selling both write and read it, so they share one 100-tick cooldown.
     */
    private static final String LAST_TRADE = "dmz_last_local_trade";

    /**
     * Item tags used to sort stock; whether a stack matches depends only on what the tag data
     * lists for it.
     */
    private static final TagKey<Item> HERBS = itemTag("vital_herbs", "herbs");
    private static final TagKey<Item> CROPS = itemTag("forge", "crops");
    private static final TagKey<Item> VEGETABLES = itemTag("forge", "vegetables");
    private static final TagKey<Item> FRUITS = itemTag("forge", "fruits");
    private static final TagKey<Item> RAW_MEATS = itemTag("forge", "raw_meats");
    private static final TagKey<Item> SEEDS = itemTag("minecraft", "seeds");
    private static final TagKey<Item> LOGS = itemTag("minecraft", "logs");
    private static final TagKey<Item> PLANKS = itemTag("minecraft", "planks");
    /**
     * Persistent flag that makes levelTick run tickCrafting instead of trading. It is set by
     * levelTick or by a wood purchase, and cleared by tickCrafting.
     */
    private static final String CRAFTING = "dmz_local_trade_crafting";
    /**
     * Keys of a cooking job in progress. COOK_FINISH holds the tick at which the job completes and
     * is positive only while a job runs; clearCooking removes these keys together with the station
     * key.
     */
    private static final String COOK_FINISH = "dmz_chef_cook_finish";
    private static final String COOK_SLOT = "dmz_chef_cook_slot";
    private static final String COOK_RESULT = "dmz_chef_cook_result";
    private static final String COOK_INGREDIENT = "dmz_chef_cook_ingredient";

    /**
     * Handles only the END phase on server levels, so each level tick is processed once and client
     * levels never change inventories.
     */
    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();

        // Only villagers that pass the m_6084_ check and fail the m_6162_ check take part; sellers
        // and customers are filtered the same way.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager buyer)
                    || !buyer.m_6084_()
                    || buyer.m_6162_()) {
                continue;
            }

            // These steps run on every tick for every such villager: the one-time wallet, then
            // lumber pickup (which has its own tick gating), then reading the job.
            initializeWallet(buyer);
            collectLumberStock(level, buyer);
            VillagerCivilizationData.initialize(buyer);
            VillagerJob currentJob = VillagerCivilizationData.getJob(buyer);
            // Work is staggered across villagers by entity id
            if ((currentJob == VillagerJob.CHEF
                    || currentJob == VillagerJob.COOK
                    || currentJob == VillagerJob.BUTCHER)
                    && isWorkShift(level, buyer)
                    && now % 20L == Math.floorMod(buyer.m_19879_(), 20)) {
                // Example of the staggering: entity id 37 gives floorMod 17, so that villager
                // cooks only on ticks where now % 20 is 17. floorMod keeps negative ids in range,
                // so an id of -3 also gives 17.
                tickCooking(level, buyer);
            }
            if ((currentJob == VillagerJob.CHEF
                    || currentJob == VillagerJob.COOK)
                    && isWorkShift(level, buyer)
                    && now % 100L == Math.floorMod(buyer.m_19879_(), 100)) {
                // Chefs and cooks also try to sell once per 100 ticks at their own offset;
                // butchers cook but never sell here.
                sellCookedFood(level, buyer, now);
            }
            // The flag needs at least 3 wood units, the most tickCrafting spends. A villager with
            // less keeps trading and buys wood instead (see woodOnly in seekTrade).
            if (needsWorkTool(currentJob)
                    && !hasWorkTool(buyer, currentJob)
                    && woodUnits(buyer) >= 3) {
                buyer.getPersistentData().m_128379_(CRAFTING, true);
            }

            // While the crafting flag is set, the villager skips all trading this tick;
            // tickCrafting runs on each tick until it clears the flag.
            if (buyer.getPersistentData().m_128471_(CRAFTING)) {
                tickCrafting(level, buyer);
                continue;
            }

            // A purchase is tried at most once per 100 ticks per villager, at an offset of
            // floorMod(id, 100).
            if (now % 100L != Math.floorMod(buyer.m_19879_(), 100)) {
                continue;
            }

            // The cooldown also applies after the villager has sold something, because sellers get
            // LAST_TRADE too.
            if (now - buyer.getPersistentData().m_128454_(LAST_TRADE) < 100L) {
                continue;
            }

            // Lumberjacks and any job not listed in isPurchasingJob never buy.
            if (!isPurchasingJob(currentJob) || emeralds(buyer) <= 0 || busy(buyer)) {
                continue;
            }

            // A villager holding at least 8 wanted items stops buying, unless its job needs a tool
            // it lacks. For tool jobs, logs and planks count toward the 8 because wantedBy accepts
            // them.
            if (wantedStockCount(currentJob, buyer) >= 8
                    && (!needsWorkTool(currentJob)
                    || hasWorkTool(buyer, currentJob))) {
                continue;
            }

            seekTrade(level, buyer, currentJob, now);
        }
    }

    private static void initializeWallet(Villager villager) {
        if (villager.getPersistentData().m_128471_(WALLET)) {
            return;
        }

        villager.getPersistentData().m_128379_(WALLET, true);
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42616_, 64));
    }

    /**
     * Finds the nearest qualifying villager within a box grown by 32 around the buyer, walks to
     * it, and trades once it is close.
     */
    private static void seekTrade(
            ServerLevel level,
            Villager buyer,
            VillagerJob job,
            long now
    ) {
        // woodOnly holds when a tool job has no tool and fewer than 3 wood units. Then only
        // sellers with logs or planks qualify and only wood is bought, which lets the villager
        // reach the crafting threshold.
        boolean woodOnly = needsWorkTool(job)
                && !hasWorkTool(buyer, job)
                && woodUnits(buyer) < 3;
        // Candidates are ranked by m_20280_ from the buyer and the smallest wins; the result is
        // null when no villager matches.
        Villager seller = level.m_6443_(
                        Villager.class,
                        buyer.m_20191_().m_82400_(32.0D),
                        villager -> villager != buyer
                                && villager.m_6084_()
                                && !villager.m_6162_()
                                && (woodOnly
                                ? hasWoodStock(villager)
                                : hasWantedStock(job, villager))
                ).stream()
                .min(Comparator.comparingDouble(buyer::m_20280_))
                .orElse(null);

        // With no seller only the task text changes; the next attempt comes 100 ticks later.
        if (seller == null) {
            buyer.getPersistentData().m_128359_(
                    "dmz_current_task",
                    "Looking around town for job supplies"
            );
            return;
        }

        // Outside the 3.2 × 3.2 threshold the buyer only paths toward the seller and faces it.
        // LAST_TRADE is not written while walking, so the trade happens on the next attempt that
        // finds the seller in range.
        if (buyer.m_20280_(seller) > 3.2D * 3.2D) {
            buyer.m_21573_().m_5624_(seller, 0.85D);
            buyer.m_21563_().m_24960_(
                    seller,
                    30.0F,
                    30.0F
            );

            buyer.getPersistentData().m_128359_(
                    "dmz_current_task",
                    "Going to buy supplies from "
                            + seller.m_7755_().getString()
            );

            return;
        }

        executeTrade(buyer, seller, job, now, woodOnly);
    }

    /**
     * Buys from the first matching seller slot and stops there, so at most one slot and at most 4
     * items change hands per call.
     */
    private static void executeTrade(
            Villager buyer,
            Villager seller,
            VillagerJob job,
            long now,
            boolean woodOnly
    ) {
        for (int slot = 0;
             slot < seller.m_35311_().m_6643_();
             slot++) {
            ItemStack stock = seller.m_35311_().m_8020_(slot);
            if (woodOnly
                    ? !stock.m_204117_(LOGS) && !stock.m_204117_(PLANKS)
                    : !wantedBy(job, stock)) {
                continue;
            }

            // unitPrice never returns less than 1, so the division below is defined. Example: a
            // seller has 10 ingots at 2 each and the buyer holds 5 currency, giving min(4, min(10,
            // 5 / 2 = 2)) = 2 items for 4 currency.
            int unitPrice = unitPrice(stock);
            int quantity = Math.min(
                    4,
                    Math.min(
                            stock.m_41613_(),
                            emeralds(buyer) / unitPrice
                    )
            );

            // If the buyer cannot afford the first matching slot, the call ends without trying
            // cheaper slots further on.
            if (quantity <= 0) {
                return;
            }

            // The purchase is a copy, so the seller's stack shrinks only after the buyer's
            // inventory has taken the items.
            ItemStack purchase = stock.m_41777_();
            purchase.m_41764_(quantity);

            ItemStack remainder = buyer
                    .m_35311_()
                    .m_19173_(purchase);

            // Only what fit is paid for: 4 requested with 1 left over means 3 moved and 3 ×
            // unitPrice paid.
            int moved = quantity - remainder.m_41613_();
            if (moved <= 0) {
                return;
            }

            int payment = moved * unitPrice;
            buyer.m_35311_().m_19170_(
                    Items.f_42616_,
                    payment
            );

            // Payment that does not fit in the seller's inventory is dropped at its feet instead
            // of being lost.
            ItemStack unpaid = seller.m_35311_().m_19173_(
                    new ItemStack(Items.f_42616_, payment)
            );
            if (!unpaid.m_41619_()) {
                seller.m_19983_(unpaid);
            }

            // The seller's stack shrinks by the moved count only, which matches the payment.
            stock.m_41774_(moved);

            seller.m_35311_().m_6596_();
            buyer.m_35311_().m_6596_();

            // Both sides get the same trade time, so neither starts another purchase or sale for
            // 100 ticks.
            buyer.getPersistentData().m_128356_(
                    LAST_TRADE,
                    now
            );

            seller.getPersistentData().m_128356_(
                    LAST_TRADE,
                    now
            );

            buyer.getPersistentData().m_128359_(
                    "dmz_current_task",
                    "Bought job supplies"
            );

            seller.getPersistentData().m_128359_(
                    "dmz_current_task",
                    "Sold supplies to "
                            + buyer.m_7755_().getString()
            );
            // Buying wood for a tool job turns crafting on at once. If the total is still below
            // what tickCrafting spends, consumeWood fails there and the flag is cleared again.
            if (needsWorkTool(job)
                    && (purchase.m_204117_(LOGS) || purchase.m_204117_(PLANKS))) {
                buyer.getPersistentData().m_128379_(CRAFTING, true);
            }

            // Ends the path the buyer was following to reach the seller.
            buyer.m_21573_().m_26573_();
            return;
        }
    }

    /**
     * True as soon as any slot holds a stack that wantedBy accepts for the job; used to filter
     * sellers.
     */
    private static boolean hasWantedStock(
            VillagerJob job,
            Villager seller
    ) {
        for (int i = 0;
             i < seller.m_35311_().m_6643_();
             i++) {
            if (wantedBy(
                    job,
                    seller.m_35311_().m_8020_(i)
            )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds up item counts across wanted slots, not stacks or wood units, so a log counts as one
     * here even though woodUnits counts it as four.
     */
    private static int wantedStockCount(
            VillagerJob job,
            Villager villager
    ) {
        int count = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (wantedBy(job, stack)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
    /**
     * Serves as the seller filter in wood-only searches.
     */
    private static boolean hasWoodStock(Villager villager) {
        return woodUnits(villager) > 0;
    }

    // Wood measured in planks; a log counts as four
    private static int woodUnits(Villager villager) {
        // Example: 2 logs and 5 planks give 2 × 4 + 5 = 13 units.
        int units = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(PLANKS)) {
                units += stack.m_41613_();
            } else if (stack.m_204117_(LOGS)) {
                units += stack.m_41613_() * 4;
            }
        }
        return units;
    }

    /**
     * Decides whether a job buys a stack. Empty stacks and the currency item are never wanted, so
     * currency is never bought with currency.
     */
    private static boolean wantedBy(
            VillagerJob job,
            ItemStack stack
    ) {
        if (stack.m_41619_() || stack.m_150930_(Items.f_42616_)) {
            return false;
        }

        // An item with no registry key gets an empty namespace and path, so only the tag checks
        // can still match it.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String namespace = id == null ? "" : id.m_135827_();
        String path = id == null ? "" : id.m_135815_();
        // A herb is either in the herb tag or a vital_herbs item whose path ends in _seeds.
        boolean herb = stack.m_204117_(HERBS)
                || namespace.equals("vital_herbs") && path.endsWith("_seeds");
        boolean ingredient = herb
                || stack.m_204117_(CROPS)
                || stack.m_204117_(VEGETABLES)
                || stack.m_204117_(FRUITS)
                || stack.m_204117_(RAW_MEATS)
                || stack.m_204117_(SEEDS)
                || isDelightFood(namespace, path, stack);

        // Jobs without a case, including LUMBERJACK, want nothing. Tool jobs also take logs and
        // planks so they can craft their tool, and HERBOLOGIST accepts a _seeds path from any
        // namespace.
        return switch (job) {
            case CHEF, COOK, BUTCHER -> ingredient;
            case ALCHEMIST, DOCTOR -> herb;
            case HERBOLOGIST -> stack.m_204117_(SEEDS) || path.endsWith("_seeds");
            case HORTICULTURIST, BOTANIST, FARMER -> stack.m_204117_(SEEDS)
                    || path.endsWith("_seeds")
                    || stack.m_204117_(LOGS)
                    || stack.m_204117_(PLANKS);
            case MINER -> mineral(path, namespace)
                    || stack.m_204117_(LOGS)
                    || stack.m_204117_(PLANKS);
            case ARMORER, WEAPONSMITH, TOOLSMITH, BLACKSMITH -> smithMaterial(path)
                    || stack.m_204117_(LOGS)
                    || stack.m_204117_(PLANKS);
            default -> false;
        };
    }

    /**
     * Only vital_herbs items qualify: a vital_herbs path starting with green_slate matches, while
     * the same path under any other namespace does not.
     */
    private static boolean mineral(String path, String namespace) {
        return namespace.equals("vital_herbs") && (path.contains("aura_crystal")
                || path.startsWith("green_slate")
                || path.equals("blue_ice_shard")
                || path.equals("polished_shell")
        );
    }
    /**
     * Food from the listed namespaces counts as a cooking ingredient whatever its kind, while a
     * non-food item never does. Paths containing knife or stove are excluded even when they have
     * food properties.
     */
    private static boolean isDelightFood(
            String namespace,
            String path,
            ItemStack stack
    ) {
        if (stack.getFoodProperties(null) == null) {
            return false;
        }

        return switch (namespace) {
            case "farmersdelight",
                 "fruitsdelight",
                 "farmersrespite",
                 "mealmastery",
                 "mynethersdelight",
                 "nethersdelight",
                 "vanilladelight",
                 "vital_herbs",
                 "vintagedelight",
                 "vital_delight",
                 "crabbersdelight",
                 "brewinandchewin",
                 "aquaculturedelight",
                 "cavedelight" -> !path.contains("knife")
                    && !path.contains("stove");

            default -> false;
        };
    }

    /**
     * Matches on the path alone, in any namespace: a path ending in _ingot or _nugget, or a path
     * that is exactly coal, charcoal or diamond.
     */
    private static boolean smithMaterial(String path) {
        return path.endsWith("_ingot")
                || path.endsWith("_nugget")
                || path.equals("coal")
                || path.equals("charcoal")
                || path.equals("diamond");
    }

    /**
     * The checks run in order, so an item in the herb tag costs 3 even if its path also matches a
     * later rule. Everything else costs 1, which keeps the price between 1 and 4.
     */
    private static int unitPrice(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id == null ? "" : id.m_135815_();

        if (stack.m_204117_(HERBS)) {
            return 3;
        }

        if (path.contains("aura_crystal")
                || path.equals("diamond")) {
            return 4;
        }

        if (path.endsWith("_ingot")) {
            return 2;
        }

        return 1;
    }

    /**
     * Total count of the currency item over all inventory slots.
     */
    private static int emeralds(Villager villager) {
        return villager.m_35311_()
                .m_18947_(Items.f_42616_);
    }

    /**
     * The same set of jobs for which wantedBy has a case of its own.
     */
    private static boolean isPurchasingJob(VillagerJob job) {
        return switch (job) {
            case CHEF,
                 COOK,
                 BUTCHER,
                 ALCHEMIST,
                 DOCTOR,
                 HERBOLOGIST,
                 HORTICULTURIST,
                 BOTANIST,
                 FARMER,
                 MINER,
                 ARMORER,
                 WEAPONSMITH,
                 TOOLSMITH,
                 BLACKSMITH -> true;
            default -> false;
        };
    }

    /**
     * Substring test on the lowercased task text; a task containing any of these words blocks
     * buying, cooking and selling.
     */
    private static boolean busy(Villager villager) {
        String task = villager
                .getPersistentData()
                .m_128461_("dmz_current_task")
                .toLowerCase();

        return task.contains("court")
                || task.contains("defend")
                || task.contains("fight")
                || task.contains("hiding")
                || task.contains("arrest")
                || task.contains("prisoner");
    }

    /**
     * Builds an item tag key from a namespace and a path.
     */
    private static TagKey<Item> itemTag(
            String namespace,
            String path
    ) {
        return ItemTags.create(new ResourceLocation(namespace, path));
    }



    /**
     * Lumberjacks pick up logs and planks lying within a box grown by 3 around them, every 10
     * ticks at an offset of floorMod(id, 10).
     */
    private static void collectLumberStock(ServerLevel level, Villager villager) {
        if (VillagerCivilizationData.getJob(villager) != VillagerJob.LUMBERJACK
                || level.m_46467_() % 10L != Math.floorMod(villager.m_19879_(), 10)) {
            return;
        }
        List<ItemEntity> logs = level.m_6443_(ItemEntity.class,
                villager.m_20191_().m_82400_(3.0), item -> item.m_6084_()
                        && (item.m_32055_().m_204117_(LOGS) || item.m_32055_().m_204117_(PLANKS)));
        for (ItemEntity log : logs) {
            ItemStack source = log.m_32055_();
            // A copy goes into the inventory so that the item entity keeps its stack until the
            // moved count is known. Example: 16 logs with room for 10 moves 10 and leaves 6.
            ItemStack remainder = villager.m_35311_().m_19173_(source.m_41777_());
            int moved = source.m_41613_() - remainder.m_41613_();
            if (moved <= 0) {
                continue;
            }
            source.m_41774_(moved);
            if (source.m_41619_()) {
                log.m_146870_();
            } else {
                log.m_32045_(source);
            }
            villager.getPersistentData().m_128359_("dmz_current_task", "Stocking lumber for the village");
        }
    }

    /**
     * Runs on each tick while the crafting flag is set: it finds a crafting table within 18
     * blocks, walks there, spends wood and makes one job tool.
     */
    private static void tickCrafting(ServerLevel level, Villager villager) {
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        // The flag is dropped as soon as a tool exists or the job no longer needs one.
        if (!needsWorkTool(job) || hasWorkTool(villager, job)) {
            villager.getPersistentData().m_128379_(CRAFTING, false);
            return;
        }

        // The search runs on every tick from the villager's current position, so moving can switch
        // it to a closer table.
        BlockPos table = nearestCraftingTable(level, villager.m_20183_(), 18);
        if (table == null) {
            villager.getPersistentData().m_128359_("dmz_current_task", "Looking for a crafting table");
            return;
        }
        // Crafting happens within 3 blocks of the table centre. Farther away, the path is renewed
        // only when f_19797_ % 10 is 0, not on every tick.
        if (villager.m_20275_(table.m_123341_() + 0.5D, table.m_123342_(), table.m_123343_() + 0.5D) > 3.0D * 3.0D) {
            if (villager.f_19797_ % 10 == 0) {
                villager.m_21573_().m_26519_(table.m_123341_() + 0.5D, table.m_123342_(), table.m_123343_() + 0.5D, 0.9D);
            }
            villager.getPersistentData().m_128359_("dmz_current_task", "Taking lumber to a crafting table");
            return;
        }

        // A weaponsmith spends 2 units and every other tool job spends 3.
        int woodNeeded = job == VillagerJob.WEAPONSMITH ? 2 : 3;
        // Without enough wood the flag is cleared, which sends the villager back to buying wood.
        if (!consumeWood(villager, woodNeeded)) {
            villager.getPersistentData().m_128379_(CRAFTING, false);
            return;
        }

        // Picks the tool item by job. LUMBERJACK gets its own item, and MINER, TOOLSMITH and
        // BLACKSMITH fall to the default.
        Item toolItem = switch (job) {
            case HORTICULTURIST, BOTANIST, FARMER -> Items.f_42424_;
            case WEAPONSMITH -> Items.f_42420_;
            case LUMBERJACK -> Items.f_42423_;
            default -> Items.f_42422_;
        };
        ItemStack tool = new ItemStack(toolItem);
        // A tool that does not fit in the inventory is held in an empty main hand, where
        // hasWorkTool also looks, so no more wood is spent; with the hand busy it is dropped.
        ItemStack unstored = villager.m_35311_().m_19173_(tool);
        if (!unstored.m_41619_() && villager.m_21205_().m_41619_()) {
            villager.m_21008_(InteractionHand.MAIN_HAND, unstored);
        } else if (!unstored.m_41619_()) {
            villager.m_19983_(unstored);
        }
        // After a tool is made, the flag is cleared and the path stopped, so the next tick goes
        // back to the normal trading checks.
        villager.getPersistentData().m_128379_(CRAFTING, false);
        villager.getPersistentData().m_128359_("dmz_current_task", "Crafted a work tool; returning to work");
        villager.m_21573_().m_26573_();
    }

    /**
     * Has two modes, chosen by whether a finish tick is stored. While a job runs, the cook faces
     * its station and completes the job once the time is reached. Otherwise it looks for an
     * ingredient that a nearby station can turn into food and starts a 100-tick job.
     */
    private static void tickCooking(ServerLevel level, Villager cook) {
        if (busy(cook)) {
            return;
        }

        long finish = cook.getPersistentData().m_128454_(COOK_FINISH);
        if (finish > 0L) {
            // The station is read back from its packed long; without that key, the cook's own
            // position is used as the target.
            BlockPos station = cook.getPersistentData().m_128441_("dmz_chef_station")
                    ? BlockPos.m_122022_(cook.getPersistentData().m_128454_("dmz_chef_station"))
                    : cook.m_20183_();
            cook.m_21563_().m_24946_(station.m_123341_() + 0.5D, station.m_123342_() + 0.5D, station.m_123343_() + 0.5D);
            cook.m_6674_(InteractionHand.MAIN_HAND);
            if (level.m_46467_() % 20L == 0L) {
                level.m_8767_(ParticleTypes.f_123762_, station.m_123341_() + 0.5D, station.m_123342_() + 1.05D,
                        station.m_123343_() + 0.5D, 2, 0.15D, 0.05D, 0.15D, 0.01D);
            }
            // Before the finish tick, only the look, swing and particles happen.
            if (level.m_46467_() < finish) {
                cook.getPersistentData().m_128359_("dmz_current_task", "Cooking food in the village kitchen");
                return;
            }

            // The saved slot is checked against the inventory again, because the inventory may
            // have changed during the 100 ticks of cooking; it must still hold the saved ingredient.
            int slot = cook.getPersistentData().m_128451_(COOK_SLOT);
            ItemStack ingredient = slot >= 0 && slot < cook.m_35311_().m_6643_() && ItemStack.m_150942_(cook.m_35311_().m_8020_(slot),
                    ItemStack.m_41712_(cook.getPersistentData().m_128469_(COOK_INGREDIENT))) ? cook.m_35311_().m_8020_(slot) : ItemStack.f_41583_;
            // The result id was stored as text when cooking began; the lookup turns it back into
            // an item, and a missing or air result cancels the output.
            Item resultItem = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(cook.getPersistentData().m_128461_(COOK_RESULT)));
            // With a valid ingredient, exactly one item is used and one result made; a result that
            // does not fit is dropped at the cook's feet.
            if (!ingredient.m_41619_() && resultItem != null && resultItem != Items.f_41852_) {
                ingredient.m_41774_(1);
                ItemStack result = new ItemStack(resultItem);
                ItemStack remainder = cook.m_35311_().m_19173_(result);
                if (!remainder.m_41619_()) {
                    cook.m_19983_(remainder);
                }
                cook.m_35311_().m_6596_();
                cook.getPersistentData().m_128359_("dmz_current_task", "Cooked " + result.m_41786_().getString());
                level.m_5594_(null, station, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.35F, 1.7F);
            }
            // State is cleared even when the ingredient has vanished, so the lost ingredient ends
            // the job with no output rather than leaving it pending.
            clearCooking(cook);
            return;
        }

        // Each of these four scans covers 37 × 37 × 9 = 12,321 positions at radius 18, and all
        // four run on every call that looks for a new job.
        BlockPos furnace = nearestStation(level, cook.m_20183_(), 18, "furnace");
        BlockPos smoker = nearestStation(level, cook.m_20183_(), 18, "smoker");
        BlockPos stove = nearestStation(level, cook.m_20183_(), 18, "stove");
        BlockPos cuttingBoard = nearestStation(level, cook.m_20183_(), 18, "cutting_board");
        // Slots are tried in order, and the first slot that gets both a result and a station is
        // the one cooked.
        for (int slot = 0; slot < cook.m_35311_().m_6643_(); slot++) {
            ItemStack ingredient = cook.m_35311_().m_8020_(slot);
            if (ingredient.m_41619_()) {
                continue;
            }

            ItemStack result = ItemStack.f_41583_;
            BlockPos station = null;
            // Heat recipes prefer a smoker, then a stove, then a furnace; only one station kind is
            // tried.
            BlockPos hotStation = smoker != null ? smoker : stove != null ? stove : furnace;
            if (hotStation != null) {
                // The recipe is matched against a one-item copy, so the count in the slot does not
                // affect matching.
                SimpleContainer input = new SimpleContainer(ingredient.m_255036_(1));
                result = level.m_7465_().m_44015_(RecipeType.f_44108_, input, level)
                        .map(recipe -> recipe.m_8043_(level.m_9598_()).m_41777_())
                        .orElse(ItemStack.f_41583_);
                station = hotStation;
            }

            // The cutting board is only a fallback when no heat result was found. Any recipe whose
            // id path contains cutting and whose first ingredient accepts the stack qualifies, and
            // the first one in the recipe list's order wins.
            if (result.m_41619_() && cuttingBoard != null) {
                for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
                    ResourceLocation id = recipe.m_6423_();
                    if (id.m_135815_().contains("cutting") && !recipe.m_7527_().isEmpty()
                            && recipe.m_7527_().get(0).test(ingredient)) {
                        ItemStack candidate = recipe.m_8043_(level.m_9598_());
                        if (!candidate.m_41619_()) {
                            result = candidate.m_41777_();
                            station = cuttingBoard;
                            break;
                        }
                    }
                }
            }

            // Far from the station, the cook paths there and returns; the next call searches again
            // from its new, closer position.
            if (!result.m_41619_() && station != null) {
                if (cook.m_20275_(station.m_123341_() + 0.5D, station.m_123342_(), station.m_123343_() + 0.5D) > 3.2D * 3.2D) {
                    cook.m_21573_().m_26519_(station.m_123341_() + 0.5D, station.m_123342_(), station.m_123343_() + 0.5D, 0.85D);
                    cook.getPersistentData().m_128359_("dmz_current_task", "Preparing food at "
                            + level.m_8055_(station).m_60734_().m_49954_().getString());
                    return;
                }

                ResourceLocation resultId = ForgeRegistries.ITEMS.getKey(result.m_41720_());
                // A result with no registry key cannot be saved as text, so the next slot is tried
                // instead.
                if (resultId == null) {
                    continue;
                }

                // The saved slot, single-item ingredient and result id let completion check the
                // slot and rebuild the output 100 ticks later from persistent data alone.
                cook.getPersistentData().m_128405_(COOK_SLOT, slot);
                cook.getPersistentData().m_128365_(COOK_INGREDIENT, ingredient.m_255036_(1).m_41739_(new CompoundTag()));
                cook.getPersistentData().m_128359_(COOK_RESULT, resultId.toString());
                cook.getPersistentData().m_128356_(COOK_FINISH, level.m_46467_() + 100L);
                // The station is packed into a long with m_121878_ and unpacked with
                // BlockPos.m_122022_ on later calls.
                cook.getPersistentData().m_128356_("dmz_chef_station", station.m_121878_());
                cook.getPersistentData().m_128359_("dmz_current_task", "Started cooking " + result.m_41786_().getString());
                level.m_5594_(null, station, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.65F, 1.0F);
                return;
            }
        }

        // With no cookable slot, fixed counts of four items (3, 2, 1 and 3) are used up and two
        // results added. All four counts are checked first, so nothing is removed unless every one
        // is present.
        if (cook.m_35311_().m_18947_(Items.f_42405_) >= 3
                && cook.m_35311_().m_18947_(Items.f_42501_) >= 2
                && cook.m_35311_().m_18947_(Items.f_42521_) >= 1
                && cook.m_35311_().m_18947_(Items.f_42455_) >= 3) {
            cook.m_35311_().m_19170_(Items.f_42405_, 3);
            cook.m_35311_().m_19170_(Items.f_42501_, 2);
            cook.m_35311_().m_19170_(Items.f_42521_, 1);
            cook.m_35311_().m_19170_(Items.f_42455_, 3);
            cook.m_35311_().m_19173_(new ItemStack(Items.f_42502_));
            cook.m_35311_().m_19173_(new ItemStack(Items.f_42446_, 3));
            cook.getPersistentData().m_128359_("dmz_current_task", "Baked a cake");
        }
    }

    /**
     * A chef or cook sells one prepared meal to the nearest villager within 24 blocks that holds
     * currency. Nothing happens while busy, while a cooking job runs, or inside the shared
     * 100-tick cooldown.
     */
    private static void sellCookedFood(ServerLevel level, Villager chef, long now) {
        if (busy(chef) || chef.getPersistentData().m_128454_(COOK_FINISH) > 0L
                || now - chef.getPersistentData().m_128454_(LAST_TRADE) < 100L) {
            return;
        }

        // Only the first prepared-meal slot is offered.
        int foodSlot = -1;
        for (int i = 0; i < chef.m_35311_().m_6643_(); i++) {
            if (isPreparedMeal(chef.m_35311_().m_8020_(i))) {
                foodSlot = i;
                break;
            }
        }
        if (foodSlot < 0) {
            return;
        }

        Villager customer = level.m_6443_(Villager.class, chef.m_20191_().m_82400_(24.0),
                villager -> villager != chef && villager.m_6084_() && !villager.m_6162_() && emeralds(villager) > 0)
                .stream().min(Comparator.comparingDouble(chef::m_20280_)).orElse(null);
        if (customer == null) {
            chef.getPersistentData().m_128359_("dmz_current_task", "Waiting for customers at the kitchen");
            return;
        }
        // Outside the 3 × 3 threshold the chef walks toward the customer, and the sale happens on
        // a later call.
        if (chef.m_20280_(customer) > 3.0D * 3.0D) {
            chef.m_21573_().m_5624_(customer, 0.75D);
            chef.getPersistentData().m_128359_("dmz_current_task", "Taking fresh food to " + customer.m_7755_().getString());
            return;
        }

        ItemStack stock = chef.m_35311_().m_8020_(foodSlot);
        int price = mealPrice(stock);
        // A customer who cannot afford the price ends the call with no sale.
        if (emeralds(customer) < price) {
            return;
        }

        ItemStack sold = stock.m_255036_(1);
        // The meal must fit whole; otherwise nothing changes on either side, because the chef's
        // stack shrinks only after this check.
        ItemStack remainder = customer.m_35311_().m_19173_(sold);
        if (!remainder.m_41619_()) {
            return;
        }
        // Stock is reduced and payment taken only after delivery has worked.
        stock.m_41774_(1);
        customer.m_35311_().m_19170_(Items.f_42616_, price);
        // Payment that does not fit in the chef's inventory is dropped at its feet instead of
        // being lost.
        ItemStack unpaid = chef.m_35311_().m_19173_(new ItemStack(Items.f_42616_, price));
        if (!unpaid.m_41619_()) {
            chef.m_19983_(unpaid);
        }
        chef.m_35311_().m_6596_();
        customer.m_35311_().m_6596_();
        chef.getPersistentData().m_128356_(LAST_TRADE, now);
        customer.getPersistentData().m_128356_(LAST_TRADE, now);
        chef.getPersistentData().m_128359_("dmz_current_task", "Sold " + sold.m_41786_().getString() + " for "
                + price + " emerald" + (price == 1 ? "" : "s"));
        customer.getPersistentData().m_128359_("dmz_current_task", "Bought a meal from " + chef.m_7755_().getString());
        chef.m_6674_(InteractionHand.MAIN_HAND);
        level.m_5594_(null, chef.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.8F, 1.1F);
    }

    /**
     * A prepared meal is any food item except Items.f_42583_, raw-meat-tagged items, paths
     * starting raw_ or ending _seeds, and seeds- or crops-tagged items.
     */
    private static boolean isPreparedMeal(ItemStack stack) {
        if (stack.m_41619_() || stack.m_150930_(Items.f_42583_) || stack.m_204117_(RAW_MEATS)) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id == null ? "" : id.m_135815_();
        return stack.getFoodProperties(null) != null
                && !path.startsWith("raw_")
                && !path.endsWith("_seeds")
                && !stack.m_204117_(SEEDS)
                && !stack.m_204117_(CROPS);
    }

    /**
     * Price comes from the food's m_38744_ value, divided by 4 rounding up and clamped to 1
     * through 5: 1 gives (1 + 3) / 4 = 1, 6 gives 9 / 4 = 2, 20 gives 23 / 4 = 5, and 30 still
     * gives 5.
     */
    private static int mealPrice(ItemStack stack) {
        FoodProperties food = stack.getFoodProperties(null);
        return food == null ? 1 : Math.max(1, Math.min(5, (food.m_38744_() + 3) / 4));
    }

    /**
     * Removes every cooking key. Because the in-progress branch runs only while the finish value
     * is positive, the next call searches for a new job.
     */
    private static void clearCooking(Villager cook) {
        cook.getPersistentData().m_128473_(COOK_FINISH);
        cook.getPersistentData().m_128473_(COOK_SLOT);
        cook.getPersistentData().m_128473_(COOK_RESULT);
        cook.getPersistentData().m_128473_(COOK_INGREDIENT);
        cook.getPersistentData().m_128473_("dmz_chef_station");
    }

    /**
     * Time is taken modulo 24000, and the shift runs from 2500 inclusive to 12000 exclusive: 26000
     * gives 2000 (off shift) and 30000 gives 6000 (on shift). A dmz_day_off flag stops work
     * entirely.
     */
    private static boolean isWorkShift(ServerLevel level, Villager villager) {
        long time = Math.floorMod(level.m_46468_(), 24000L);
        return time >= 2500L && time < 12000L && !villager.getPersistentData().m_128471_("dmz_day_off");
    }

    /**
     * Returns the closest block in a box of ±radius horizontally and ±4 vertically whose registry
     * path contains pathPart, in any namespace; blast_furnace would match furnace. On ties the
     * first position found is kept, because the comparison is strict.
     */
    private static BlockPos nearestStation(ServerLevel level, BlockPos center, int radius, String pathPart) {
        BlockPos best = null;
        double distance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            if (id == null || !id.m_135815_().contains(pathPart)) {
                continue;
            }
            double d = pos.m_123331_(center);
            if (d < distance) {
                distance = d;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * Same scan for Blocks.f_50091_, but ±5 vertically: 37 × 37 × 11 = 15,059 positions at radius
     * 18, repeated on each tick while crafting.
     */
    private static BlockPos nearestCraftingTable(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double distance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -5, -radius),
                center.m_7918_(radius, 5, radius))) {
            if (!level.m_8055_(pos).m_60713_(Blocks.f_50091_)) {
                continue;
            }
            double d = pos.m_123331_(center);
            if (d < distance) {
                distance = d;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * Checks the total first, so nothing is removed when the villager is short of wood.
     */
    private static boolean consumeWood(Villager villager, int units) {
        int available = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(PLANKS)) {
                available += stack.m_41613_();
            } else if (stack.m_204117_(LOGS)) {
                available += stack.m_41613_() * 4;
            }
        }
        if (available < units) {
            return false;
        }

        // Planks are used first, then logs at four units each
        int left = units;
        for (int i = 0; i < villager.m_35311_().m_6643_() && left > 0; i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(PLANKS)) {
                int take = Math.min(left, stack.m_41613_());
                stack.m_41774_(take);
                left -= take;
            }
        }
        // Each log removes one item and covers up to 4 units, with nothing given back. Example:
        // needing 3 with 1 plank and 2 logs takes the plank, then one whole log.
        for (int i = 0; i < villager.m_35311_().m_6643_() && left > 0; i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(LOGS)) {
                stack.m_41774_(1);
                left -= Math.min(4, left);
            }
        }
        villager.m_35311_().m_6596_();
        return true;
    }
    /**
     * Eight jobs need a tool. LUMBERJACK never buys, so it crafts only from wood it has collected.
     */
    private static boolean needsWorkTool(VillagerJob job) {
        return job == VillagerJob.MINER
                || job == VillagerJob.LUMBERJACK
                || job == VillagerJob.TOOLSMITH
                || job == VillagerJob.BLACKSMITH
                || job == VillagerJob.WEAPONSMITH
                || job == VillagerJob.FARMER
                || job == VillagerJob.HORTICULTURIST
                || job == VillagerJob.BOTANIST;
    }

    /**
     * A tool is recognised by its registry path suffix in any namespace. The main hand is checked
     * first, then each slot, and any item whose path ends with the suffix counts.
     */
    private static boolean hasWorkTool(Villager villager, VillagerJob job) {
        String suffix = job == VillagerJob.WEAPONSMITH ? "_sword"
                : job == VillagerJob.LUMBERJACK ? "_axe"
                : job == VillagerJob.FARMER || job == VillagerJob.HORTICULTURIST || job == VillagerJob.BOTANIST
                ? "_hoe" : "_pickaxe";
        ResourceLocation held = ForgeRegistries.ITEMS.getKey(villager.m_21205_().m_41720_());
        if (held != null && held.m_135815_().endsWith(suffix)) {
            return true;
        }
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(villager.m_35311_().m_8020_(i).m_41720_());
            if (id != null && id.m_135815_().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Private so that no instances are made; only the static handlers are used.
     */
    private NpcLocalTradeEvents() {
    }
}
