/*
 * Sends dying villagers to an afterlife dimension, records where players died, and keeps villagers
 * already in the afterlife from fighting. A villager that dies outside the afterlife is flagged,
 * saved to a tag and queued in PENDING_RESPAWNS. The server tick handler counts each queue entry
 * down and then recreates that villager in the preferred afterlife level. Players are not moved;
 * their return position and revive flag are stored and carried across the respawn clone. reviveNpc
 * recreates an afterlife entity at a given spot and removes the old one only after the new one has
 * been added.
 */
package com.example.villagerreplacer.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcOtherworldDeathEvents {
    /**
     * Keys in entity persistent data; the RETURN_* keys hold the dimension, position and rotation
     * where the entity died outside the afterlife.
     */
    public static final String OTHERWORLD_DEATH = "dmz_otherworld_death";
    public static final String REVIVE_ELIGIBLE = "dmz_otherworld_revive_eligible";
    public static final String RETURN_DIMENSION = "dmz_otherworld_return_dimension";
    public static final String RETURN_X = "dmz_otherworld_return_x";
    public static final String RETURN_Y = "dmz_otherworld_return_y";
    public static final String RETURN_Z = "dmz_otherworld_return_z";
    public static final String RETURN_Y_ROT = "dmz_otherworld_return_y_rot";
    public static final String RETURN_X_ROT = "dmz_otherworld_return_x_rot";
    public static final String HALO = "dmz_otherworld_halo";
    public static final ResourceKey<Level> OTHERWORLD = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("dragonminez", "otherworld")
    );
    public static final ResourceKey<Level> DMZPLUS_HEAVEN = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("dmzplus", "heaven")
    );

    /**
     * Fixed landing point used for the dragonminez otherworld; the heaven level uses its own spawn
     * instead.
     */
    private static final double OTHERWORLD_SPAWN_X = 0.036D;
    private static final double OTHERWORLD_SPAWN_Y = 41.3625D;
    private static final double OTHERWORLD_SPAWN_Z = 19.238D;
    /**
     * Saved villagers waiting to be recreated; sendNpcToOtherworld adds to it and
     * finishQueuedTransfers drains it.
     */
    private static final List<PendingRespawn> PENDING_RESPAWNS = new ArrayList<>();

    public static boolean isAfterlife(Level level) {
        // A null level counts as not in the afterlife.
        return level != null && (level.m_46472_().equals(OTHERWORLD) || level.m_46472_().equals(DMZPLUS_HEAVEN));
    }

    /**
     * Prefer the DMZ Plus heaven when that addon is installed. If the addon is
     * absent but its dimension JSON somehow exists, keep it reachable but never
     * make it the preferred death/respawn target.
     */
    public static ServerLevel preferredAfterlife(MinecraftServer server) {
        if (server == null) return null;
        if (ModList.get().isLoaded("dmzplus")) {
            ServerLevel heaven = server.m_129880_(DMZPLUS_HEAVEN);
            if (heaven != null) return heaven;
        }
        // Falls back to the otherworld level, which may itself be null if that dimension is not
        // loaded.
        return server.m_129880_(OTHERWORLD);
    }

    private NpcOtherworldDeathEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void sendNpcToOtherworld(LivingDeathEvent event) {
        // Players are only marked here: a death inside the afterlife clears eligibility, and a
        // death elsewhere saves the return point, then the method returns without queuing
        // anything.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player
                && player.m_9236_() instanceof ServerLevel currentPlayerLevel) {
            if (isAfterlife(currentPlayerLevel)) {
                player.getPersistentData().m_128379_(REVIVE_ELIGIBLE, false);
            } else {
                rememberReturn(player, currentPlayerLevel);
                player.getPersistentData().m_128379_(REVIVE_ELIGIBLE, true);
            }
            return;
        }
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }
        if (!(villager.m_9236_() instanceof ServerLevel currentLevel)) {
            return;
        }

        // A villager already marked as an afterlife death, or dying inside the afterlife, is not
        // transferred again; it dies for good and loses revive eligibility.
        if (villager.getPersistentData().m_128471_(OTHERWORLD_DEATH) || isAfterlife(currentLevel)) {
            villager.getPersistentData().m_128379_(REVIVE_ELIGIBLE, false);
            return;
        }
        // With no afterlife level available, the villager dies normally and no flags are written.
        if (preferredAfterlife(currentLevel.m_7654_()) == null) return;
        rememberReturn(villager, currentLevel);

        // The flags are set before saving, so they go into the tag's ForgeData and the recreated
        // villager keeps them.
        villager.getPersistentData().m_128379_(OTHERWORLD_DEATH, true);
        villager.getPersistentData().m_128379_(REVIVE_ELIGIBLE, true);
        villager.getPersistentData().m_128379_(HALO, true);
        CompoundTag entityTag = new CompoundTag();
        // The villager is queued only when saving reports success; otherwise it is not
        // transferred.
        if (villager.m_20223_(entityTag)) {
            // A delay of 10 means the respawn happens on the 10th server tick end after queuing.
            PENDING_RESPAWNS.add(new PendingRespawn(entityTag, 10));
        }
    }

    @SubscribeEvent
    public static void finishQueuedTransfers(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each delay drops by exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel otherworld = preferredAfterlife(event.getServer());
        // Without an afterlife level, queued entries stay put and their delays do not count down.
        if (otherworld == null) return;

        Iterator<PendingRespawn> iterator = PENDING_RESPAWNS.iterator();
        while (iterator.hasNext()) {
            PendingRespawn pending = iterator.next();
            // Pre-decrement: 10 goes to 9 on the first tick and reaches 0 on the tenth, which
            // triggers the respawn.
            if (--pending.delay > 0) {
                continue;
            }
            respawnInOtherworld(pending.entityTag, otherworld);
            // The entry is removed even if the respawn produced no entity, so a failed respawn is
            // not retried.
            iterator.remove();
        }
    }

    @SubscribeEvent
    public static void keepOtherworldNpcsPeaceful(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (!(villager.m_9236_() instanceof ServerLevel level) || !isAfterlife(level)) return;

        // The task text is lowercased so that keywords such as "confront" also match "Confronting
        // rival ..." written by NpcRelationshipEvents.
        String task = villager.getPersistentData().m_128461_("dmz_current_task").toLowerCase(Locale.ROOT);
        boolean combatTask = villager.m_5448_() != null || villager.m_5912_()
                || task.contains("rival") || task.contains("attack") || task.contains("fight")
                || task.contains("defend") || task.contains("subdu") || task.contains("catch")
                || task.contains("threat") || task.contains("confront");
        // These resets run on every tick in the afterlife, whether or not a combat task was found.
        villager.m_6710_(null);
        villager.m_6703_(null);
        villager.m_21335_(null);
        villager.m_21561_(false);
        // Only for a combat task are navigation stopped, the AI cooldown keys dropped and the task
        // blanked.
        if (combatTask) {
            villager.m_21573_().m_26573_();
            villager.getPersistentData().m_128473_("dmz_ai_attack_cooldown");
            villager.getPersistentData().m_128473_("dmz_ai_ki_cooldown");
            villager.getPersistentData().m_128359_("dmz_current_task", "");
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockOtherworldNpcAttacks(LivingAttackEvent event) {
        // The attack is judged by the entity that caused the damage source, and it is cancelled
        // whenever that entity is a villager standing in the afterlife.
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Villager villager)) return;
        if (!isAfterlife(villager.m_9236_())) return;

        event.setCanceled(true);
    }

    private static void rememberReturn(LivingEntity entity, ServerLevel level) {
        // The dimension is stored as its id string, position as doubles and rotation as floats.
        entity.getPersistentData().m_128359_(RETURN_DIMENSION, level.m_46472_().m_135782_().toString());
        entity.getPersistentData().m_128347_(RETURN_X, entity.m_20185_());
        entity.getPersistentData().m_128347_(RETURN_Y, entity.m_20186_());
        entity.getPersistentData().m_128347_(RETURN_Z, entity.m_20189_());
        entity.getPersistentData().m_128350_(RETURN_Y_ROT, entity.m_146908_());
        entity.getPersistentData().m_128350_(RETURN_X_ROT, entity.m_146909_());
    }

    @SubscribeEvent
    public static void retainPlayerOtherworldData(PlayerEvent.Clone event) {
        // Only clones caused by death copy data; other clones leave the new player without these
        // keys.
        if (!event.isWasDeath()) return;
        net.minecraft.nbt.CompoundTag oldData = event.getOriginal().getPersistentData();
        net.minecraft.nbt.CompoundTag newData = event.getEntity().getPersistentData();
        // Death replaces the player entity, so the return keys and REVIVE_ELIGIBLE are moved
        // across; keys missing on the old player stay missing.
        for (String key : new String[]{RETURN_DIMENSION, RETURN_X, RETURN_Y, RETURN_Z, RETURN_Y_ROT, RETURN_X_ROT, REVIVE_ELIGIBLE}) {
            if (oldData.m_128441_(key)) newData.m_128365_(key, oldData.m_128423_(key).m_6426_());
        }
    }

    private static void respawnInOtherworld(CompoundTag entityTag, ServerLevel otherworld) {
        // The saved tag still holds the dying state, so health and death and hurt timers are reset
        // before the entity is loaded.
        entityTag.m_128350_("Health", 20.0f);
        entityTag.m_128376_("DeathTime", (short) 0);
        entityTag.m_128376_("HurtTime", (short) 0);
        double x = OTHERWORLD_SPAWN_X;
        double y = OTHERWORLD_SPAWN_Y;
        double z = OTHERWORLD_SPAWN_Z;
        // For heaven the spot is the block centre above the world spawn; e.g. spawn (10, 64, -5)
        // with surface height 70 gives (10.5, 70.1, -4.5).
        if (otherworld.m_46472_().equals(DMZPLUS_HEAVEN)) {
            BlockPos spawn = otherworld.m_220360_();
            int surface = otherworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_123341_(), spawn.m_123343_());
            x = spawn.m_123341_() + 0.5D;
            y = Math.max(spawn.m_123342_(), surface) + 0.1D;
            z = spawn.m_123343_() + 0.5D;
        }

        // Effectively final copies so the lambda can capture the chosen position.
        final double targetX = x, targetY = y, targetZ = z;
        Entity respawned = EntityType.m_20645_(entityTag, otherworld, entity -> {
            // The position is overridden while the saved rotation is kept.
            entity.m_7678_(targetX, targetY, targetZ, entity.m_146908_(), entity.m_146909_());
            return entity;
        });
        if (respawned == null) return;

        // Motion is zeroed so that movement saved at the moment of death does not carry into the
        // new level.
        respawned.m_20334_(0.0D, 0.0D, 0.0D);
        respawned.f_19789_ = 0.0F;
        if (respawned instanceof LivingEntity living) {
            living.m_21153_(living.m_21233_());
            living.f_19802_ = 100;
        }
        otherworld.m_7967_(respawned);
    }

    public static LivingEntity reviveNpc(LivingEntity dead, ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        // Only entities currently in the afterlife can be revived; any failure returns null and
        // leaves the dead entity where it is.
        if (dead == null || destination == null || !isAfterlife(dead.m_9236_())) return null;
        CompoundTag tag = new CompoundTag();
        if (!dead.m_20223_(tag)) return null;
        // Health is written as the entity's maximum, at least 1, so the loaded copy is not dead on
        // arrival.
        tag.m_128350_("Health", Math.max(1.0f, dead.m_21233_()));
        tag.m_128376_("DeathTime", (short) 0);
        tag.m_128376_("HurtTime", (short) 0);
        // The afterlife markers are cleared and eligibility is set false in the saved data, so the
        // copy is not treated as an afterlife death.
        tag.m_128469_("ForgeData").m_128473_(OTHERWORLD_DEATH);
        tag.m_128469_("ForgeData").m_128473_(HALO);
        tag.m_128469_("ForgeData").m_128379_(REVIVE_ELIGIBLE, false);
        Entity reviving = EntityType.m_20645_(tag, destination, entity -> {
            entity.m_7678_(x, y, z, yRot, xRot);
            return entity;
        });
        if (!(reviving instanceof LivingEntity living)) return null;
        living.m_21153_(living.m_21233_());
        living.f_19802_ = 100;
        living.m_20334_(0.0D, 0.0D, 0.0D);
        living.f_19789_ = 0.0F;
        // The old entity is removed only once the new one has been added, so a failed add leaves
        // it in place.
        if (!destination.m_7967_(living)) return null;
        dead.m_146870_();
        return living;
    }

    /**
     * A saved villager tag paired with a countdown that finishQueuedTransfers changes in place.
     */
    private static final class PendingRespawn {
        private final CompoundTag entityTag;
        private int delay;

        private PendingRespawn(CompoundTag entityTag, int delay) {
            this.entityTag = entityTag;
            this.delay = delay;
        }
    }
}
