/*
 * Runs the server-side rules for two kinds of dragon balls: the three divine Raga balls and a
 * player's own created set of numbered Namekian balls. A right-click on a ball scans nearby blocks
 * for a full set, removes them and spawns a wish dragon. If the spawn fails, it puts the balls
 * back. Other handlers keep large balls as floating, leashable item entities, guard breaking,
 * placement and pickup, and drain stats while player balls are carried. State lives in player
 * persistent NBT, in block-entity persistent data and in the per-level dimension saved data. The
 * summon writes timers (storm ticks, restore time, respawn time) that the player tick handler
 * later reads and clears.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.network.DragonBallScalePacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlocks;
import com.example.villagerreplacer.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class RagaBallEvents {

    /**
     * Player-data counter of ticks spent carrying player balls, raised by 20 once per second and
     * removed when none are carried.
     */
    private static final String HOLD_TICKS = "villager_replacer_raga_hold_ticks";
    private static final String DATA_NAME = "villager_replacer_raga_balls";
    /**
     * UUID key in an item entity's persistent data naming the entity the floating ball follows;
     * followLeashes drops it when that entity is not in the same level.
     */
    private static final String LEASH_OWNER = "RagaLeashOwner";
    /**
     * Base Y that an unleashed floating ball bobs around, written by createBall and filled in by
     * followLeashes if absent.
     */
    private static final String HOVER_HEIGHT = "RagaHoverHeight";
    /**
     * Flag set on blocks, item stacks and item entities once a Raga ball has been broken; a Raga
     * block carrying it vanishes on the next break.
     */
    private static final String BROKEN_ONCE = "VillagerReplacerRagaBrokenOnce";
    /**
     * Ticks of ritual effects left after a summon; set to 200 on a successful spawn and counted
     * down by runLightningRitual.
     */
    private static final String STORM_TICKS = "villager_replacer_raga_lightning_ticks";
    /**
     * Day time saved just before a divine summon forces the time to 1000; runLightningRitual sets
     * it back on the last storm tick.
     */
    private static final String RESTORE_TIME = "villager_replacer_raga_restore_time";

    /**
     * Runs at highest priority so it can cancel the click before later listeners act on it. A
     * summon only happens when every ball number up to the required count is found nearby, so a
     * partial set lets the click fall through untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void summonThreeBallDragon(PlayerInteractEvent.RightClickBlock event) {
        // Registry id of the clicked block; a null id means the block is not registered and
        // nothing here applies.
        ResourceLocation clickedId = ForgeRegistries.BLOCKS.getKey(event.getLevel().m_8055_(event.getPos()).m_60734_());
        if (clickedId == null) return;
        // Divine balls match on path alone, in any namespace, while player balls must also be in
        // this mod's namespace; the two patterns never overlap.
        boolean divineRaga = clickedId.m_135815_().matches("raga_ball_[1-3]");
        boolean playerNamek = clickedId.m_135827_().equals("villager_replacer")
                && clickedId.m_135815_().matches("player_dragon_ball_[1-7]");
        if (!divineRaga && !playerNamek) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) return;
        // With a lead in hand, a player ball of scale 6 or more is lifted into a leashed item
        // entity instead of summoning; smaller balls return false there and continue to the summon
        // path.
        if (playerNamek && event.getItemStack().m_150930_(Items.f_42655_)
                && leashOversizedPlayerBall(event, level, player, clickedId)) return;

        if (divineRaga) {
            BlockEntity ragaBe = level.m_7702_(event.getPos());
            if (ragaBe != null) {
                // A missing key reads as an empty string, so balls placed without a recorded home
                // pass this check.
                String home = ragaBe.getPersistentData().m_128461_("VillagerReplacerRagaHomeDimension");
                if (!home.isBlank() && !home.equals(level.m_46472_().m_135782_().toString())) {
                    player.m_5661_(Component.m_237113_("These Raga Balls only answer in their owner's home dimension."), true);
                    return;
                }
                // The owner rule only applies when the block entity actually holds an owner UUID.
                if (ragaBe.getPersistentData().m_128403_("VillagerReplacerRagaOwner")
                        && !ragaBe.getPersistentData().m_128342_("VillagerReplacerRagaOwner").equals(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("Only the owner who placed these Raga Balls may summon their dragon."), true);
                    return;
                }
            }
        }

        if (playerNamek) {
            BlockEntity namedBall = level.m_7702_(event.getPos());
            // Shows the ball's stored set name on the action bar, with the number appended when
            // positive, e.g. "Sky Set  -  Ball 3"; unnamed balls show nothing.
            String ballName = namedBall == null ? "" : namedBall.getPersistentData().m_128461_("VillagerReplacerBallName");
            int number = namedBall == null ? 0 : namedBall.getPersistentData().m_128451_("VillagerReplacerBallNumber");
            if (!ballName.isBlank()) {
                player.m_5661_(Component.m_237113_(ballName + (number > 0 ? "  -  Ball " + number : "")), true);
            }
        }

        // Divine balls need a DragonMinez alignment of at least 100; a player without the stats
        // capability counts as not ready. The click is cancelled as SUCCESS so no other
        // interaction runs.
        if (divineRaga && !player.getCapability(StatsCapability.INSTANCE).map(stats -> stats.getResources().getAlignment() >= 100).orElse(false)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            player.m_5661_(Component.m_237113_("You Are Not Ready"), true);
            level.m_5594_(null, player.m_20183_(), ModSounds.NOT_READY_ROAR.get(),
                    SoundSource.HOSTILE, 2.5F, 0.8F);
            return;
        }
        // Reading a missing compound yields an empty tag, which the check below treats as having
        // no active created set.
        CompoundTag customSet = player.getPersistentData().m_128469_("NamekDragonBallSet");
        NamekDragonBallDimensionData dimensionData = NamekDragonBallDimensionData.forPlayer(level, player);
        if (playerNamek && customSet.m_128456_()) {
            player.m_5661_(Component.m_237113_("These Namekian Dragon Balls do not belong to an active created set."), true);
            return;
        }
        if (playerNamek && (!dimensionData.active() || !dimensionData.ownedBy(player.m_20148_()))) {
            player.m_5661_(Component.m_237113_("This Dragon Ball set has been retired or replaced."), true);
            return;
        }
        if (playerNamek && !customSet.m_128461_("Dimension").equals(level.m_46472_().m_135782_().toString())) {
            player.m_5661_(Component.m_237113_("These Dragon Balls only work in the dimension where they were created."), true);
            return;
        }
        // Divine summons always need 3 balls; player sets need their Count clamped to 1..20, so a
        // Count of 0 becomes 1 and 25 becomes 20. found has 21 slots so any number up to 20
        // indexes safely.
        int required = divineRaga ? 3 : Math.max(1, Math.min(20, customSet.m_128451_("Count")));
        boolean[] found = new boolean[21];
        List<BlockPos> positions = new ArrayList<>();
        BlockPos origin = event.getPos();
        // Scans a 65 x 7 x 65 box centred on the clicked ball, 29,575 positions in all, keeping
        // the first block seen for each ball number.
        for (BlockPos scan : BlockPos.m_121940_(origin.m_7918_(-32, -3, -32), origin.m_7918_(32, 3, 32))) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(scan).m_60734_());
            if (id == null) continue;
            String path = id.m_135815_();
            if ((divineRaga && !path.matches("raga_ball_[1-3]")) || (playerNamek && (!id.m_135827_().equals("villager_replacer") || !path.matches("player_dragon_ball_[1-7]")))) continue;
            BlockEntity candidateBe = level.m_7702_(scan);
            // Divine balls take their number from the path's last digit (raga_ball_2 gives 2).
            // Player balls read the number stored on their block entity, and a missing entity or
            // key gives 0, which fills found[0] but is never checked below.
            int number = divineRaga ? path.charAt(path.length() - 1) - '0'
                    : (candidateBe == null ? 0 : candidateBe.getPersistentData().m_128451_("VillagerReplacerBallNumber"));
            // Duplicates of a number and numbers above the required count are skipped. The
            // position is copied because the scan iterator reuses one mutable position object.
            if (number <= required && !found[number]) {
                found[number] = true;
                positions.add(scan.m_7949_());
            }
        }
        // Any missing number ends the handler without cancelling, so the click behaves normally.
        for (int number = 1; number <= required; number++) if (!found[number]) return;
        // Divine balls must also be spread out on roughly one level; see hasValidThreeBlockGaps
        // for the exact distances.
        if (divineRaga && !hasValidThreeBlockGaps(positions)) {
            player.m_5661_(Component.m_237113_("Leave a 3-block empty gap between every divine Raga Ball and keep them on the same level."), true);
            return;
        }
        if (divineRaga) {
            Advancement foundAll = level.m_7654_().m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "gods_pet"));
            if (foundAll != null) player.m_8960_().m_135988_(foundAll, "summoned_raga");
        }
        // From here the summon is committed; the click is consumed whether or not the dragon
        // appears.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Balls are removed before the dragon is spawned, their data kept; if spawning fails, the
        // branch below puts them back at the same positions with that data.
        List<CompoundTag> ballData = new ArrayList<>();
        for (BlockPos position : positions) {
            BlockEntity ballBe = level.m_7702_(position);
            // The ball's persistent data is copied before removal so it can be written back if the
            // dragon cannot be spawned; balls without a block entity record an empty tag.
            ballData.add(ballBe == null ? new CompoundTag() : ballBe.getPersistentData().m_6426_());
            level.m_7471_(position, false);
        }
        // Sets clear weather for 12000 ticks; runLightningRitual repeats this every 5 ticks while
        // the storm runs.
        level.m_8606_(12000, 0, false, false);
        if (divineRaga) {
            // The current day time is stored first so the jump to time 1000 can be undone when the
            // ritual ends.
            player.getPersistentData().m_128356_(RESTORE_TIME, level.m_46468_());
            level.m_8615_(1000L);
        }
        // Picks the dragon from the set's DragonType. "Porunga" in any case spawns the porunga
        // entity with wish id player_revival_porunga, "raga" becomes raga_dragon on the shenron
        // entity, "white_shenron" uses shenron with its own wish id, and a blank type falls to
        // shenron with player_revival_shenron.
        String selectedDragon = divineRaga ? "raga_dragon" : customSet.m_128461_("DragonType").toLowerCase();
        if (selectedDragon.equals("raga")) selectedDragon = "raga_dragon";
        boolean whiteStable = selectedDragon.equals("white_shenron");
        String registryDragon = whiteStable ? "shenron" : selectedDragon.contains("porunga") ? "porunga" : "shenron";
        String wishDefinition = whiteStable ? "white_shenron" : selectedDragon.equals("raga_dragon") ? "raga_dragon" : (playerNamek ? "player_revival_" + registryDragon : selectedDragon);
        // Looks up the entity type under the dragonminez namespace; a missing type or an entity
        // that is not a DragonWishEntity leads to the restore branch below.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", registryDragon));
        Entity created = type == null ? null : type.m_20615_(level);
        if (created instanceof DragonWishEntity dragon) {
            dragon.setDragonDefinitionId(wishDefinition);
            if (whiteStable) dragon.getPersistentData().m_128379_("VillagerReplacerStableWhiteDragon", true);
            dragon.setOwnerName(player.m_7755_().getString());
            dragon.setInvokingTime(level.m_46468_());
            dragon.setGrantedWish(false);
            // Places the dragon at the block centre one block above the clicked ball.
            dragon.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5, 0.0F, 0.0F);
            // Only after the level accepts the entity does the summon take effect: a player set is
            // marked inactive and its respawn is scheduled, the thunder sound plays and the ritual
            // timer starts.
            if (level.m_7967_(dragon)) {
                if (playerNamek) {
                    dimensionData.setActive(false);
                    // Respawn time uses game time, not day time, so the day-time jump above does
                    // not shift it; playerTick brings the balls back 1200 ticks later.
                    player.getPersistentData().m_128356_("NamekDragonBallRespawnAt", level.m_46467_() + 1200L);
                }
                level.m_5594_(null, origin, SoundEvents.f_11736_, SoundSource.AMBIENT, 2.0F, 0.7F);
                player.getPersistentData().m_128405_(STORM_TICKS, 200);
                if (divineRaga) {
                    Advancement foundAdvancement = level.m_7654_().m_129889_().m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "gods_pet"));
                    if (foundAdvancement != null) player.m_8960_().m_135988_(foundAdvancement, "summoned_raga");
                }
            } else created = null;
        }
        if (!(created instanceof DragonWishEntity)) {
            player.m_5661_(Component.m_237113_("The selected dragon could not be created; your Dragon Balls were restored."), true);
            // Restoration goes by list order, so the i-th position gets raga_ball_(i+1) or the (i
            // mod 7)-th player ball block, not necessarily the block that stood there before, with
            // the data that ball had.
            for (int i = 0; i < positions.size(); i++) {
                var restore = divineRaga
                        ? ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", "raga_ball_" + (i + 1)))
                        : ModBlocks.PLAYER_DRAGON_BALLS.get(Math.floorMod(i, 7)).get();
                // An unregistered restore block leaves the position empty, but any block entity
                // already present there still receives the saved data.
                if (restore != null) level.m_46597_(positions.get(i), restore.m_49966_());
                BlockEntity restoredBe = level.m_7702_(positions.get(i));
                if (restoredBe != null) { restoredBe.getPersistentData().m_128391_(ballData.get(i)); restoredBe.m_6596_(); }
            }
        }
    }

    /**
     * Every pair of balls must be within 2 blocks vertically and 6 to 14 blocks apart
     * horizontally, compared as squared distance 36..196. For example (0,64,0) and (6,64,0) gives
     * 36 and passes, (4,64,4) gives 32 and fails, and (10,64,10) gives 200 and fails. An empty
     * list is rejected.
     */
    private static boolean hasValidThreeBlockGaps(List<BlockPos> positions) {
        if (positions.isEmpty()) return false;
        for (int i = 0; i < positions.size(); i++) {
            for (int j = i + 1; j < positions.size(); j++) {
                BlockPos first = positions.get(i);
                BlockPos second = positions.get(j);
                if (Math.abs(first.m_123342_() - second.m_123342_()) > 2) return false;
                // Differences are widened to long before squaring so large coordinates cannot
                // overflow int.
                long dx = first.m_123341_() - second.m_123341_();
                long dz = first.m_123343_() - second.m_123343_();
                long horizontalDistanceSquared = dx * dx + dz * dz;
                if (horizontalDistanceSquared < 36L || horizontalDistanceSquared > 196L) return false;
            }
        }
        return true;
    }

    /**
     * Kills the attacking player outright when the target is a raga_dragon, matched either by
     * entity type path or by the wish definition id the summon assigns.
     */
    @SubscribeEvent
    public static void punishDragonAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if ((entityId != null && "raga_dragon".equals(entityId.m_135815_()))
                || (event.getEntity() instanceof DragonWishEntity dragon && "raga_dragon".equals(dragon.getDragonDefinitionId()))) attacker.m_6074_();
    }

    /**
     * Floating dragon-ball item entities are made invisible as they enter the level, so the plain
     * dropped-item model is not drawn.
     */
    @SubscribeEvent
    public static void hideVanillaGroundRender(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ItemEntity item && isMovableDragonBall(item)) item.m_6842_(true);
    }

    /**
     * Only creative players may pick up a floating dragon ball; everyone else is blocked.
     */
    @SubscribeEvent
    public static void preventSurvivalPickup(EntityItemPickupEvent event) {
        if (isMovableDragonBall(event.getItem()) && !event.getEntity().m_7500_()) event.setCanceled(true);
    }

    /**
     * Handles a player using a floating ball entity. A player ball needs a lead: the first use
     * leashes it and the next places it. For a Raga ball, the leash holder places it with an empty
     * hand, and a lead toggles or takes over the leash.
     */
    @SubscribeEvent
    public static void leashBall(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof ItemEntity ball) || !isMovableDragonBall(ball)) return;
        boolean holdingLead = event.getEntity().m_21205_().m_150930_(Items.f_42655_);
        CompoundTag tag = ball.getPersistentData();
        boolean playerBall = isNamekBall(ball.m_32055_());
        if (playerBall) {
            if (!holdingLead) return;
            event.setCanceled(true);
            // The event is cancelled on both sides, but only the server changes data.
            if (event.getLevel().f_46443_) return;
            // The cast is safe here because this line is only reached on the server side.
            if (tag.m_128403_(LEASH_OWNER)) placeMovablePlayerBall(ball, (ServerPlayer) event.getEntity());
            else {
                tag.m_128362_(LEASH_OWNER, event.getEntity().m_20148_());
                event.getEntity().m_5661_(Component.m_237113_("Oversized Dragon Ball leashed. Use the lead on it again to release and place it."), true);
            }
            return;
        }

        // An empty-hand use only acts for the player currently holding the leash; anyone else's
        // use passes through uncancelled.
        if (!holdingLead) {
            if (event.getLevel().f_46443_ || !tag.m_128403_(LEASH_OWNER) || !tag.m_128342_(LEASH_OWNER).equals(event.getEntity().m_20148_())) return;
            event.setCanceled(true);
            BlockPos place = ball.m_20183_();
            // If the ball's own block space cannot be replaced, the space one above is tried
            // instead, and only that one is checked again.
            if (!event.getLevel().m_8055_(place).m_247087_()) {
                place = place.m_7494_();
            }
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(ball.m_32055_().m_41720_());
            // The block is found under the same registry id as the ball's item; air or no block
            // means the item has no placeable form.
            Block block = itemId == null ? null : ForgeRegistries.BLOCKS.getValue(itemId);
            if (block == null || block == Blocks.f_50016_ || !event.getLevel().m_8055_(place).m_247087_()) {
                event.getEntity().m_5661_(Component.m_237113_("There is no clear block space to place this Raga Ball."), true);
                return;
            }
            event.getLevel().m_46597_(place, block.m_49966_());
            BlockEntity placed = event.getLevel().m_7702_(place);
            if (placed != null) {
                // A ball placed from a floating item is marked broken once, so the next break
                // destroys it, and it is bound to this player and dimension for summoning.
                placed.getPersistentData().m_128379_(BROKEN_ONCE, true);
                placed.getPersistentData().m_128362_("VillagerReplacerRagaOwner", event.getEntity().m_20148_());
                placed.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", event.getLevel().m_46472_().m_135782_().toString());
                placed.m_6596_();
            }
            ball.m_146870_();
            event.getEntity().m_5661_(Component.m_237113_("Raga Ball placed. Breaking it again will destroy it permanently."), true);
            return;
        }

        event.setCanceled(true);
        if (event.getLevel().f_46443_) return;
        // Using a lead again as the holder releases the leash; a lead from anyone else takes the
        // leash over.
        if (tag.m_128403_(LEASH_OWNER) && tag.m_128342_(LEASH_OWNER).equals(event.getEntity().m_20148_())) {
            tag.m_128473_(LEASH_OWNER);
            event.getEntity().m_5661_(Component.m_237113_("Raga Ball unleashed."), true);
        } else {
            tag.m_128362_(LEASH_OWNER, event.getEntity().m_20148_());
            event.getEntity().m_5661_(Component.m_237113_("Raga Ball leashed. It will follow you."), true);
        }
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Only the end phase of server levels drives leash following, once per level per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        followLeashes(level);
    }

    /**
     * Turns an oversized player ball into a floating leashed item. Balls under scale 6 return
     * false so the caller goes on to the summon. The block's data is copied onto both the item
     * stack and the entity, and the original position is stored so placement can move the recorded
     * entry.
     */
    private static boolean leashOversizedPlayerBall(PlayerInteractEvent.RightClickBlock event, ServerLevel level,
                                                    ServerPlayer player, ResourceLocation id) {
        BlockEntity be = level.m_7702_(event.getPos());
        int scale = be == null ? 0 : be.getPersistentData().m_128451_("VillagerReplacerBallScale");
        if (scale < 6) return false;
        CompoundTag saved = be == null ? new CompoundTag() : be.getPersistentData().m_6426_();
        // When the recorded ball owner is online, their current set's DataKey is added so the
        // release can find the right saved data even if the owner is offline later.
        if (saved.m_128403_("VillagerReplacerBallOwner")) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(saved.m_128342_("VillagerReplacerBallOwner"));
            if (owner != null) {
                String dataKey = owner.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey");
                if (!dataKey.isBlank()) saved.m_128359_("VillagerReplacerBallDataKey", dataKey);
            }
        }
        // Builds the stack from the block's item form, then copies the saved data into its tag.
        ItemStack stack = new ItemStack(level.m_8055_(event.getPos()).m_60734_().m_5456_());
        stack.m_41784_().m_128391_(saved.m_6426_());
        level.m_7471_(event.getPos(), false);
        // createBall makes a plain stack, which is then replaced with the tagged one so the stack
        // keeps its data.
        ItemEntity entity = createBall(level, event.getPos(), stack.m_41720_());
        entity.m_32045_(stack);
        entity.getPersistentData().m_128391_(saved);
        entity.getPersistentData().m_128362_(LEASH_OWNER, player.m_20148_());
        entity.getPersistentData().m_128356_("VillagerReplacerBallOriginalPos", event.getPos().m_121878_());
        level.m_7967_(entity);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_5661_(Component.m_237113_("Oversized Dragon Ball leashed. Use the lead on it again where you want it placed."), true);
        return true;
    }

    /**
     * Places a floating player ball back as a block, one space up if the current one cannot be
     * replaced, and refuses if neither works. The entity's data moves onto the new block entity
     * without the leash key, and the set's saved data is updated so respawns and syncing use the
     * new spot.
     */
    private static void placeMovablePlayerBall(ItemEntity ball, ServerPlayer player) {
        ServerLevel level = (ServerLevel) ball.m_9236_();
        CompoundTag tag = ball.getPersistentData();
        BlockPos place = ball.m_20183_();
        if (!level.m_8055_(place).m_247087_()) place = place.m_7494_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(ball.m_32055_().m_41720_());
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null || block == Blocks.f_50016_ || !level.m_8055_(place).m_247087_()) {
            player.m_5661_(Component.m_237113_("That position is occupied. Move the ball and release it again."), true);
            return;
        }
        level.m_46597_(place, block.m_49966_());
        BlockEntity be = level.m_7702_(place);
        if (be != null) {
            be.getPersistentData().m_128391_(tag.m_6426_());
            be.getPersistentData().m_128473_(LEASH_OWNER);
            be.m_6596_();
            // Sends a block update with flag 3 so clients refresh the placed ball and its data.
            level.m_7260_(place, level.m_8055_(place), level.m_8055_(place), 3);
        }
        String dataKey = tag.m_128461_("VillagerReplacerBallDataKey");
        NamekDragonBallDimensionData data;
        // Saved data is found by the stored DataKey on this level first; without one, the online
        // owner's data is used. If the owner is offline the position is not recorded.
        if (!dataKey.isBlank()) data = level.m_8895_().m_164861_(NamekDragonBallDimensionData::load,
                NamekDragonBallDimensionData::new, dataKey);
        else data = tag.m_128403_("VillagerReplacerBallOwner")
                ? java.util.Optional.ofNullable(level.m_7654_().m_6846_().m_11259_(tag.m_128342_("VillagerReplacerBallOwner")))
                .map(owner -> NamekDragonBallDimensionData.forPlayer(level, owner)).orElse(null) : null;
        if (data != null) {
            // A ball lifted from a block moves its old recorded entry; one without an original
            // position is added fresh with its scale.
            if (tag.m_128441_("VillagerReplacerBallOriginalPos")) data.move(BlockPos.m_122022_(tag.m_128454_("VillagerReplacerBallOriginalPos")), place);
            else data.record(place, tag.m_128451_("VillagerReplacerBallScale"));
        }
        ball.m_146870_();
        player.m_5661_(Component.m_237113_("Dragon Ball released and placed."), true);
    }

    /**
     * Runs when a player places a ball block. A Raga ball fixes the player's home dimension on
     * first placement and refuses placement anywhere else afterwards. A player ball is recorded in
     * the active owned set, stamped with scale and name, and announced to clients tracking the
     * chunk.
     */
    @SubscribeEvent
    public static void rememberCreatedBall(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_());
        if (id != null && id.m_135815_().matches("raga_ball_[1-3]")) {
            String dimension = level.m_46472_().m_135782_().toString();
            String home = player.getPersistentData().m_128461_("VillagerReplacerRagaHomeDimension");
            if (!home.isBlank() && !home.equals(dimension)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("Your Raga Balls can only be placed in their home dimension: " + home), true);
                return;
            }
            // The first Raga placement sets the player's home dimension; later placements only
            // compare against it.
            if (home.isBlank()) player.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", dimension);
            BlockEntity ragaBe = level.m_7702_(event.getPos());
            if (ragaBe != null) {
                ragaBe.getPersistentData().m_128362_("VillagerReplacerRagaOwner", player.m_20148_());
                ragaBe.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", dimension);
                // The broken-once flag moves from the placing item in either hand to the block, so
                // a ball broken once stays one break from vanishing.
                if (player.m_21205_().m_41784_().m_128471_(BROKEN_ONCE)
                        || player.m_21206_().m_41784_().m_128471_(BROKEN_ONCE)) ragaBe.getPersistentData().m_128379_(BROKEN_ONCE, true);
                ragaBe.m_6596_();
            }
            return;
        }
        if (id == null || !id.m_135827_().equals("villager_replacer")
                || !id.m_135815_().matches("player_dragon_ball_[1-7]")) return;
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(level, player);
        // Placements of player balls outside the player's own active set are not recorded.
        if (!data.active() || !data.ownedBy(player.m_20148_())) return;
        // Scale is clamped to 1..12, so a missing Scale of 0 becomes 1 and 15 becomes 12.
        int selectedScale = Math.max(1, Math.min(12, player.getPersistentData().m_128469_("NamekDragonBallSet").m_128451_("Scale")));
        data.record(event.getPos(), selectedScale);
        var blockEntity = level.m_7702_(event.getPos());
        if (blockEntity != null) {
            int scale = Math.max(1, Math.min(12, player.getPersistentData().m_128469_("NamekDragonBallSet").m_128451_("Scale")));
            blockEntity.getPersistentData().m_128405_("VillagerReplacerBallScale", scale);
            blockEntity.m_6596_();
            level.m_7260_(event.getPos(), event.getPlacedBlock(), event.getPlacedBlock(), 3);
            String name = player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("SetName");
            blockEntity.getPersistentData().m_128359_("VillagerReplacerBallName", name);
            // Every client tracking this chunk gets the scale and name so the block can render at
            // its size.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(event.getPos())),
                    new DragonBallScalePacket(event.getPos(), scale, name));
        }
    }

    /**
     * When a set's creator dies, the set is retired and the player's set tag is moved to
     * RetiredNamekDragonBallSet with a revoked flag; preserveRetirement may bring it back on
     * respawn.
     */
    @SubscribeEvent
    public static void retireSetOnCreatorDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The set's data lives in the level it was created in; the level of death is used when that one is not loaded.
        ResourceLocation setDimension = ResourceLocation.m_135820_(player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("Dimension"));
        ServerLevel setLevel = setDimension == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, setDimension));
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(setLevel == null ? player.m_284548_() : setLevel, player);
        if (!data.ownedBy(player.m_20148_())) return;
        data.retire();
        CompoundTag retired = player.getPersistentData().m_128469_("NamekDragonBallSet").m_6426_();
        if (!retired.m_128456_()) player.getPersistentData().m_128365_("RetiredNamekDragonBallSet", retired);
        player.getPersistentData().m_128473_("NamekDragonBallSet");
        player.getPersistentData().m_128379_("NamekDragonBallsRevoked", true);
    }

    /**
     * On respawn after death, copies the needed flags from the old player and tries to reactivate
     * the retired set. The first loaded level whose saved data for the retired DataKey, or the
     * default name, is inactive and owned by this player is reclaimed. Otherwise the set stays
     * revoked.
     */
    @SubscribeEvent
    public static void preserveRetirement(PlayerEvent.Clone event) {
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer revived)) return;
        var oldData = event.getOriginal().getPersistentData();
        if (oldData.m_128471_("GrantedNamekianDragonBallPower")) revived.getPersistentData().m_128379_("GrantedNamekianDragonBallPower", true);
        if (oldData.m_128471_("GrantedNamekianBlood")) revived.getPersistentData().m_128379_("GrantedNamekianBlood", true);
        if (oldData.m_128471_("DivineNamekianPower")) revived.getPersistentData().m_128379_("DivineNamekianPower", true);
        CompoundTag retired = oldData.m_128469_("RetiredNamekDragonBallSet").m_6426_();
        NamekDragonBallDimensionData reclaimable = null;
        for (ServerLevel candidate : revived.f_8924_.m_129785_()) {
            String key = retired.m_128461_("DataKey");
            NamekDragonBallDimensionData candidateData = candidate.m_8895_().m_164861_(NamekDragonBallDimensionData::load,
                    NamekDragonBallDimensionData::new, key.isBlank() ? "villager_replacer_namek_dragon_balls" : key);
            if (!candidateData.active() && candidateData.ownedBy(revived.m_20148_())) {
                reclaimable = candidateData;
                break;
            }
        }
        // The set returns only if a retired tag exists and some level still holds inactive data
        // owned by this player.
        if (!retired.m_128456_() && reclaimable != null) {
            revived.getPersistentData().m_128365_("NamekDragonBallSet", retired);
            revived.getPersistentData().m_128473_("NamekDragonBallsRevoked");
            reclaimable.setActive(true);
            revived.m_5661_(Component.m_237113_("Your Dragon Balls returned because nobody replaced your set."), false);
        } else {
            revived.getPersistentData().m_128379_("NamekDragonBallsRevoked", true);
            revived.getPersistentData().m_128473_("NamekDragonBallSet");
        }
    }

    private static void removeNamekBalls(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (isNamekBall(player.m_150109_().m_8020_(slot))) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }

    private static void restoreNamekBalls(ServerPlayer player, int count) {
        for (int number = 1; number <= count; number++) {
            Item item = ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(Math.floorMod(number - 1, 7)).get();
            if (item != null && item != Items.f_41852_) {
                ItemStack stack = new ItemStack(item);
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
    }

    private static void spawnPlanetaryRagaBall(ServerLevel level) {
        RagaBallData data = level.m_8895_().m_164861_(RagaBallData::load, RagaBallData::new, DATA_NAME);
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persistent = player.getPersistentData();
            long planetId = persistent.m_128454_("NoeaDeepSpacePlanetId");
            if (planetId == 0L) planetId = persistent.m_128454_("noea_deep_space_planet_id");
            if (planetId == 0L || data.planetSpawns.contains(planetId)) continue;
            Random seeded = new Random(planetId ^ 0x5241474142414c4cL);
            BlockPos land = findLand(level, player.m_20183_(), 24, 80);
            if (land == null) continue;
            ItemEntity entity = createBall(level, land, ballItems().get(seeded.nextInt(3)));
            entity.getPersistentData().m_128356_("RagaPlanetId", planetId);
            level.m_7967_(entity);
            data.planetSpawns.add(planetId);
            data.m_77762_();
        }
    }

    private static boolean isNamekianPlanet(CompoundTag playerData, long planetId) {
        long seed = playerData.m_128454_("NoeaDeepSpacePlanetSeed");
        int bodyKind = playerData.m_128451_("NoeaDeepSpacePlanetBodyKind");
        try {
            Class<?> encounters = Class.forName("com.butterjaffa.noeabosses.DeepSpaceEncounterService");
            Object faction = encounters.getMethod("factionForBody", long.class, int.class, long.class)
                    .invoke(null, seed, bodyKind, planetId);
            return faction instanceof Integer value && value == 1;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Runs per player on the server at end of tick. Every 10 ticks it moves leashed divine balls;
     * each tick it checks a due respawn and runs the ritual; every 40 ticks it sends ball sizes to
     * the client; every 20 ticks it updates the carrying drain.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        ServerPlayer player = (ServerPlayer) event.player;
        if (player.f_19797_ % 10 == 0) followDivineBalls(player);
        long respawnAt = player.getPersistentData().m_128454_("NamekDragonBallRespawnAt");
        // Respawn fires once game time reaches the stored tick. If the player is in another
        // dimension or no longer owns the set, the timer stays and is checked again each tick.
        if (respawnAt > 0L && player.m_284548_().m_46467_() >= respawnAt) {
            CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
            NamekDragonBallDimensionData respawnData = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
            if (!set.m_128456_() && set.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString())
                    && respawnData.ownedBy(player.m_20148_())) {
                int number = 1;
                int scale = Math.max(1, Math.min(12, set.m_128451_("Scale")));
                String name = set.m_128461_("SetName");
                // Recorded positions are refilled in order, numbered from 1, with the block
                // cycling through the seven ball blocks: number 9 gets the second block. It stops
                // after Count clamped to 1..20, so Count 3 with 5 positions refills only the first
                // 3.
                for (long packed : respawnData.positions()) {
                    BlockPos pos = BlockPos.m_122022_(packed);
                    Block block = ModBlocks.PLAYER_DRAGON_BALLS.get(Math.floorMod(number - 1, 7)).get();
                    if (block != null) {
                        player.m_284548_().m_46597_(pos, block.m_49966_());
                        BlockEntity be = player.m_284548_().m_7702_(pos);
                        if (be != null) {
                            be.getPersistentData().m_128405_("VillagerReplacerBallScale", scale);
                            be.getPersistentData().m_128359_("VillagerReplacerBallName", name);
                            be.getPersistentData().m_128405_("VillagerReplacerBallNumber", number);
                            be.getPersistentData().m_128379_("VillagerReplacerStableWhite", set.m_128461_("BallType").equalsIgnoreCase("Stable"));
                            be.m_6596_();
                        }
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DragonBallScalePacket(pos, scale, name));
                    }
                    number++;
                    if (number > Math.max(1, Math.min(20, set.m_128451_("Count")))) break;
                }
                respawnData.setActive(true);
                player.getPersistentData().m_128473_("NamekDragonBallRespawnAt");
                player.m_5661_(Component.m_237113_(name + " have respawned on their home world."), false);
            }
        }
        if (player.f_19797_ % 40 == 0) {
            NamekDragonBallDimensionData syncData = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
            for (long packed : syncData.positions()) {
                BlockPos pos = BlockPos.m_122022_(packed);
                // Only balls within 256 blocks (squared distance 65,536) are sent, every 40 ticks,
                // to the player alone.
                if (pos.m_123331_(player.m_20183_()) > 256.0 * 256.0) continue;
                var be = player.m_284548_().m_7702_(pos);
                String name = be == null ? "" : be.getPersistentData().m_128461_("VillagerReplacerBallName");
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new DragonBallScalePacket(pos, syncData.scaleAt(pos), name));
            }
        }
        runLightningRitual(player);
        if (event.player.f_19797_ % 20 != 0) return;
        int count = countHeld(player);
        CompoundTag tag = player.getPersistentData();
        if (count == 0) {
            tag.m_128473_(HOLD_TICKS);
            return;
        }
        // Ticks rise by 20 each second, so the activation message appears after 30 seconds of
        // carrying at exactly 600. Drain follows every 100 ticks, i.e. every 5 seconds.
        int ticks = tag.m_128451_(HOLD_TICKS) + 20;
        tag.m_128405_(HOLD_TICKS, ticks);
        String drain = tag.m_128469_("NamekDragonBallSet").m_128461_("DrainEffect");
        if (drain.isBlank()) drain = "Strength Drain";
        if (ticks == 600) player.m_5661_(Component.m_237113_("The Dragon Balls activate: " + drain + "."), true);
        if (ticks > 600 && ticks % 100 == 0) {
            String selectedDrain = drain;
            // Drain amount equals the held count of 1..7. Holding 3 balls lowers strength by 3
            // every 5 seconds, never below 1; a "Health" effect deals that many points of damage,
            // and an effect starting with "No" drains nothing.
            player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
                if (selectedDrain.startsWith("Energy")) data.getStats().setEnergy(Math.max(1, data.getStats().getEnergy() - count));
                else if (selectedDrain.startsWith("Ki")) data.getStats().setKiPower(Math.max(1, data.getStats().getKiPower() - count));
                else if (selectedDrain.startsWith("Health")) player.m_6469_(player.m_269291_().m_269425_(), count);
                else if (!selectedDrain.startsWith("No")) data.getStats().setStrength(Math.max(1, data.getStats().getStrength() - count));
            });
        }
    }

    /**
     * Raga balls are always removed by hand instead of broken normally, so no regular drops occur.
     * Creative players just remove them, a first survival break drops a floating tagged ball, and
     * a second one destroys it. Other ball blocks of scale 11 or more cannot be broken by
     * non-creative players.
     */
    @SubscribeEvent
    public static void protectDivineBall(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_());
        if (id != null && id.m_135815_().matches("raga_ball_[1-3]")) {
            event.setCanceled(true);
            BlockEntity ragaBe = level.m_7702_(event.getPos());
            // This literal key is the same one BROKEN_ONCE names.
            boolean brokenOnce = ragaBe != null && ragaBe.getPersistentData().m_128471_("VillagerReplacerRagaBrokenOnce");
            level.m_7471_(event.getPos(), false);
            if (event.getPlayer().m_7500_()) return;
            if (brokenOnce) {
                event.getPlayer().m_5661_(Component.m_237113_("The twice-broken Raga Ball vanished. It will not respawn."), true);
            } else {
                ItemStack dropped = new ItemStack(event.getState().m_60734_().m_5456_());
                // The flag goes on the stack tag, which rememberCreatedBall reads from the placing
                // hand, and on the entity data.
                dropped.m_41784_().m_128379_(BROKEN_ONCE, true);
                ItemEntity entity = createBall(level, event.getPos(), dropped.m_41720_());
                entity.m_32045_(dropped);
                entity.getPersistentData().m_128379_(BROKEN_ONCE, true);
                level.m_7967_(entity);
                event.getPlayer().m_5661_(Component.m_237113_("This Raga Ball has broken once. Leash it to move and replace it; another break destroys it."), true);
            }
            return;
        }
        if (event.getPlayer().m_7500_()) return;
        var be = level.m_7702_(event.getPos());
        if (be != null && be.getPersistentData().m_128451_("VillagerReplacerBallScale") >= 11) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237113_("Divine and Godlike Balls cannot be picked up. Right-click one to leash or place it."), true);
        }
    }

    /**
     * Moves each recorded ball whose block entity is divine-leashed to this player, scale 11 or
     * more, and more than 12 blocks away (squared 144) to the surface 8 blocks behind the player's
     * facing. Facing (1,0,0) at x 100 gives x 92. Unloaded positions and unusable surfaces are
     * skipped.
     */
    private static void followDivineBalls(ServerPlayer player) {
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
        for (long packed : data.positions()) {
        BlockPos oldPos = BlockPos.m_122022_(packed);
        if (!player.m_284548_().m_46805_(oldPos)) continue;
        BlockEntity oldBe = player.m_284548_().m_7702_(oldPos);
        if (oldBe == null) continue;
        CompoundTag tag = oldBe.getPersistentData();
        if (!tag.m_128403_("VillagerReplacerDivineLeash") || !tag.m_128342_("VillagerReplacerDivineLeash").equals(player.m_20148_())
                || tag.m_128451_("VillagerReplacerBallScale") < 11 || oldPos.m_123331_(player.m_20183_()) <= 12.0 * 12.0) continue;
        Vec3 look = player.m_20154_();
        int x = player.m_20183_().m_123341_() - (int) Math.round(look.f_82479_ * 8.0);
        int z = player.m_20183_().m_123343_() - (int) Math.round(look.f_82481_ * 8.0);
        BlockPos target = surface(player.m_284548_(), x, z);
        if (!validLand(player.m_284548_(), target) || target.equals(oldPos)) continue;
        // State and data are captured before removal so the new block gets the same data, and the
        // saved data records the move.
        BlockStateSnapshot snapshot = new BlockStateSnapshot(player.m_284548_().m_8055_(oldPos), tag.m_6426_());
        player.m_284548_().m_7471_(oldPos, false);
        player.m_284548_().m_46597_(target, snapshot.state());
        BlockEntity newBe = player.m_284548_().m_7702_(target);
        if (newBe != null) { newBe.getPersistentData().m_128391_(snapshot.data()); newBe.m_6596_(); }
        data.move(oldPos, target);
    }
    }

    /**
     * Stamps a picked-up player ball with the picker's current set name, clamped scale, stable
     * flag and the number from its path's last digit (player_dragon_ball_4 gives 4). Nothing
     * changes when the picker has no named set.
     */
    @SubscribeEvent
    public static void namePickedUpDragonBall(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(event.getItem().m_32055_().m_41720_());
        if (id == null || !id.m_135827_().equals("villager_replacer")
                || !id.m_135815_().matches("player_dragon_ball_[1-7]")) return;
        CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
        String name = set.m_128461_("SetName");
        if (name.isBlank()) return;
        String path = id.m_135815_();
        int number = path.charAt(path.length() - 1) - '0';
        event.getItem().m_32055_().m_41784_().m_128359_("VillagerReplacerBallName", name);
        event.getItem().m_32055_().m_41784_().m_128405_("VillagerReplacerBallScale", Math.max(1, Math.min(12, set.m_128451_("Scale"))));
        event.getItem().m_32055_().m_41784_().m_128405_("VillagerReplacerBallNumber", number);
        event.getItem().m_32055_().m_41784_().m_128379_("VillagerReplacerStableWhite", set.m_128461_("BallType").equalsIgnoreCase("Stable"));
    }

    /**
     * Counts the storm down once per tick. On its last tick a saved day time is restored plus 200.
     * On every remaining value divisible by 5 (200, 195 ... 5, 40 pulses) it refreshes clear
     * weather and plays the set's Effect: nothing for "Clear", flame or other particles, or by
     * default six visual-only lightning bolts.
     */
    private static void runLightningRitual(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int remaining = data.m_128451_(STORM_TICKS);
        if (remaining <= 0) return;
        data.m_128405_(STORM_TICKS, remaining - 1);
        if (remaining == 1 && data.m_128441_(RESTORE_TIME) && player.m_9236_() instanceof ServerLevel restoreLevel) {
            restoreLevel.m_8615_(data.m_128454_(RESTORE_TIME) + 200L);
            data.m_128473_(RESTORE_TIME);
        }
        // Weather and effects apply to whatever server level the player is in now, not necessarily
        // the summon level.
        if (remaining % 5 != 0 || !(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8606_(12000, 0, false, false);
        String worldEffect = data.m_128469_("NamekDragonBallSet").m_128461_("Effect");
        if (worldEffect.startsWith("Clear")) return;
        if (worldEffect.startsWith("Fire")) {
            level.m_8767_(ParticleTypes.f_123744_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 35, 3.0, 1.5, 3.0, 0.02);
            return;
        }
        if (worldEffect.startsWith("Particles")) {
            level.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 5.0, 3.0, 5.0, 0.03);
            return;
        }
        for (int i = 0; i < 6; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Each bolt lands 5 to 25 blocks from the player at a random angle, on the heightmap
            // surface.
            double distance = 5.0 + level.f_46441_.m_188500_() * 20.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(x + 0.5, y, z + 0.5);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }
    }

    /**
     * Counts player balls in the main inventory and offhand (armor slots are not checked), capped
     * at 7; stacks of 5 and 4 give 7.
     */
    private static int countHeld(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (isNamekBall(stack)) count += stack.m_41613_();
        for (ItemStack stack : player.m_150109_().f_35976_) if (isNamekBall(stack)) count += stack.m_41613_();
        return Math.min(7, count);
    }

    /**
     * Raga items are accepted from either the dragonminez or this mod's namespace.
     */
    private static boolean isRagaBall(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || (!id.m_135827_().equals("dragonminez") && !id.m_135827_().equals("villager_replacer"))) return false;
        return id.m_135815_().matches("raga_ball_[1-3]");
    }

    private static boolean isNamekBall(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("villager_replacer")
                && id.m_135815_().matches("player_dragon_ball_[1-7]");
    }

    private static List<Item> ballItems() {
        List<Item> resolved = new ArrayList<>(3);
        for (int number = 1; number <= 3; number++) {
            Item dmzBall = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dragonminez", "raga_ball_" + number));
            if (dmzBall != null && dmzBall != Items.f_41852_) resolved.add(dmzBall);
        }
        return resolved;
    }

    /**
     * Builds an invulnerable floating ball entity centred on the block, 0.2 above its base, and
     * records a hover base 1.15 above the block's Y for followLeashes.
     */
    private static ItemEntity createBall(ServerLevel level, BlockPos pos, Item item) {
        ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, new ItemStack(item));
        entity.m_149678_();
        entity.m_20331_(true);
        entity.m_32060_();
        entity.m_20242_(true);
        entity.getPersistentData().m_128347_(HOVER_HEIGHT, pos.m_123342_() + 1.15);
        return entity;
    }

    /**
     * Runs once per tick over every entity in the level. A leashed ball is pulled toward its owner
     * at min(0.45, 0.08 + 0.035 x distance), so 4 blocks gives 0.22 and the cap applies past about
     * 10.6. Within 2.5 blocks its speed is damped by 0.65. An unleashed ball bobs by 0.22 around
     * its hover base.
     */
    private static void followLeashes(ServerLevel level) {
        for (Entity raw : level.m_8583_()) {
            if (!(raw instanceof ItemEntity ball) || !isMovableDragonBall(ball)) continue;
            CompoundTag tag = ball.getPersistentData();
            ball.m_20242_(true);
            if (tag.m_128403_(LEASH_OWNER)) {
                Entity owner = level.m_8791_(tag.m_128342_(LEASH_OWNER));
                if (owner == null) {
                    tag.m_128473_(LEASH_OWNER);
                } else {
                    double distance = ball.m_20270_(owner);
                    if (distance > 2.5) {
                        // The pull aims 1.2 above the owner's feet, and marking the entity hurt
                        // forces the new velocity to be sent to clients.
                        Vec3 direction = owner.m_20182_().m_82520_(0.0, 1.2, 0.0).m_82546_(ball.m_20182_()).m_82541_();
                        ball.m_20256_(direction.m_82490_(Math.min(0.45, 0.08 + distance * 0.035)));
                        ball.f_19864_ = true;
                    } else {
                        ball.m_20256_(ball.m_20184_().m_82490_(0.65));
                    }
                }
            } else {
                if (!tag.m_128441_(HOVER_HEIGHT)) tag.m_128347_(HOVER_HEIGHT, ball.m_20186_());
                double targetY = tag.m_128459_(HOVER_HEIGHT) + Math.sin((level.m_46467_() + ball.m_19879_() * 7L) * 0.08) * 0.22;
                // Vertical correction is 18% of the gap, clamped to ±0.06, so a ball 0.5 below its
                // target rises at 0.06; horizontal speed decays by 0.82 each tick.
                double vertical = Math.max(-0.06, Math.min(0.06, (targetY - ball.m_20186_()) * 0.18));
                ball.m_20334_(ball.m_20184_().f_82479_ * 0.82, vertical, ball.m_20184_().f_82481_ * 0.82);
                ball.f_19864_ = true;
            }
            // Each ball chimes once every 80 ticks, offset by its id, and only while a player is
            // within 14 blocks of it.
            if ((level.m_46467_() + ball.m_19879_() * 13L) % 80L == 0L
                    && !level.m_45976_(ServerPlayer.class, ball.m_20191_().m_82400_(14.0)).isEmpty()) {
                level.m_5594_(null, ball.m_20183_(), ModSounds.RAGA_CELESTIAL_CHIME.get(),
                        SoundSource.AMBIENT, 1.35F, 0.96F + level.f_46441_.m_188501_() * 0.08F);
            }
        }
    }

    /**
     * Raga items always float; player balls float only at scale 6 or more, taking the larger of
     * the entity's and the stack's stored scale, with a missing value counting as 0.
     */
    private static boolean isMovableDragonBall(ItemEntity entity) {
        if (isRagaBall(entity.m_32055_())) return true;
        if (!isNamekBall(entity.m_32055_())) return false;
        return Math.max(entity.getPersistentData().m_128451_("VillagerReplacerBallScale"),
                entity.m_32055_().m_41784_().m_128451_("VillagerReplacerBallScale")) >= 6;
    }

    private static BlockPos findLand(ServerLevel level, BlockPos origin, int min, int max) {
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = min + level.f_46441_.m_188503_(max - min + 1);
            BlockPos pos = surface(level, origin.m_123341_() + (int) (Math.cos(angle) * distance),
                    origin.m_123343_() + (int) (Math.sin(angle) * distance));
            if (validLand(level, pos)) return pos;
        }
        return null;
    }

    private static BlockPos findNearbyLand(ServerLevel level, BlockPos previous) {
        for (int attempt = 0; attempt < 60; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = 10 + level.f_46441_.m_188503_(11);
            BlockPos pos = surface(level, previous.m_123341_() + (int) (Math.cos(angle) * distance),
                    previous.m_123343_() + (int) (Math.sin(angle) * distance));
            if (validLand(level, pos)) return pos;
        }
        return null;
    }

    /**
     * Returns the first position above the topmost motion-blocking, non-leaf block in that column.
     */
    private static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * Valid ground is inside the world border with no fluid at or below the position, air at the
     * position, and a block below whose top face is sturdy.
     */
    private static boolean validLand(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos) && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7495_()).m_76178_() && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    /**
     * Holds a ball's block state with a copy of its data while followDivineBalls moves it.
     */
    private record BlockStateSnapshot(BlockState state, CompoundTag data) {
    }

    private static final class RagaBallData extends SavedData {

        private boolean spawned;
        private final Set<Long> planetSpawns = new HashSet<>();

        private static RagaBallData load(CompoundTag tag) {
            RagaBallData data = new RagaBallData();
            data.spawned = tag.m_128471_("Spawned");
            for (long id : tag.m_128467_("PlanetSpawns")) data.planetSpawns.add(id);
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Spawned", spawned);
            tag.m_128388_("PlanetSpawns", planetSpawns.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }

    private RagaBallEvents() {
    }
}
