package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerStatsData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event subscriber that makes villagers fly. All flight state is kept in each villager's
 * persistent NBT data under the dmz_ keys below, so it is carried across ticks on the server.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerFlightEvents {
    private static final String FLYING = "dmz_flying";
    private static final String STUCK_TICKS = "dmz_flight_stuck_ticks";
    private static final String LAST_X = "dmz_flight_last_x";
    private static final String LAST_Y = "dmz_flight_last_y";
    private static final String LAST_Z = "dmz_flight_last_z";

    // Impact stun. A hit does not only stop the current frame:
    // it also grounds the villager for a short time so periodic attacks
    // cannot keep the AI suspended in the air indefinitely.
    private static final String IMPACT_RECOVERY_TICKS = "dmz_flight_impact_recovery";
    private static final String FORM_DOWN_COOLDOWN = "dmz_form_down_cooldown";

    private VillagerFlightEvents() {
    }

    /**
     * Runs at HIGH priority so the villager is grounded before later handlers see the hurt event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || villager.m_6162_()) {
            return;
        }

        CompoundTag tag = villager.getPersistentData();
        boolean flying = tag.m_128471_(FLYING);
        boolean noGravity = villager.m_20068_();

        // The flight flag may already be cleared while gravity is still
        // disabled; either one means the villager is airborne.
        if (!flying && !noGravity) {
            return;
        }

        villager.m_5796_();
        villager.m_20124_(Pose.STANDING);
        villager.m_146926_(0.0F);
        // 15 ticks = 0.75 seconds.
        tag.m_128405_(IMPACT_RECOVERY_TICKS, 15);
        tag.m_128379_(FLYING, false);
        villager.m_20242_(false);
        villager.m_146926_(0.0F);
        Vec3 motion = villager.m_20184_();
        // Upward speed is capped at 0.35 so the hit cannot launch the villager further up.
        // Downward speed is kept as it is.
        villager.m_20334_(motion.f_82479_, Math.min(motion.f_82480_, 0.35D), motion.f_82481_);
        villager.f_19812_ = true;
    }

    /**
     * Runs at LOWEST priority in the END phase so it sees the final AI state of the tick. Only
     * runs on the server level.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager) || villager.m_6162_()) {
                continue;
            }

            // While Kaio's gravity controls this villager, drop this mod's
            // flight state so it does not fight the levitation.
            if (KaioGravityCompatEvents.controls(villager)) {
                villager.getPersistentData().m_128379_(FLYING, false);
                if (villager.m_20068_()) {
                    villager.m_20242_(false);
                }
                continue;
            }

            CompoundTag tag = villager.getPersistentData();

            // Form-down after being hit. This deliberately ignores target,
            // squad and owner: a hit means land, then take off again only
            // if the AI still wants to fly.
            int recovery = tag.m_128451_(IMPACT_RECOVERY_TICKS);
            // Each tick decrements the counter and holds the villager grounded. From 15, the
            // villager stays down for 15 ticks before the state machine runs again.
            if (recovery > 0) {
                tag.m_128405_(IMPACT_RECOVERY_TICKS, recovery - 1);
                tag.m_128379_(FLYING, false);
                villager.m_20242_(false);
                villager.m_5796_();
                villager.m_20124_(Pose.STANDING);
                villager.m_146926_(0.0F);
                continue;
            }

            // Reset the pose before the main state machine whenever the
            // villager is flagged as flying or has gravity disabled.
            if (tag.m_128471_(FLYING) || villager.m_20068_()) {
                villager.m_5796_();
                villager.m_20124_(Pose.STANDING);
            }

            boolean flying = tag.m_128471_(FLYING);
            boolean capable = VillagerStatsData.get(villager).flight() > 0;
            LivingEntity target = villager.m_5448_();
            ServerPlayer owner = getOwner(villager, level);
            boolean squad = VillagerCharacterData.isSquadMember(villager) || villager.getPersistentData().m_128471_("dmz_following");
            boolean shouldFly = capable && shouldAutoFly(villager, target, owner, squad);

            // No longer wants to fly: land this tick.
            if (!shouldFly && flying) {
                land(villager);
                continue;
            }

            if (!shouldFly) {
                if (villager.m_20068_() || flying) {
                    land(villager);
                }
                continue;
            }

            // Persistent flag marking the villager as airborne.
            villager.getPersistentData().m_128379_(FLYING, true);

            // Stop ground pathfinding (see below), cancel gravity and move the
            // entity vectorially toward the target or navigation destination.
            villager.m_5796_();
            villager.m_20124_(Pose.STANDING);
            villager.m_20242_(true);

            var nav = villager.m_21573_();
            BlockPos navTarget = nav.m_26567_();

            // The vanilla navigation destination is reused only as a goal;
            // its ground path is stopped, unless the flight rests on it: a
            // stuck or travelling villager whose navigation is stopped is
            // seen as done on the next tick and lands.
            if (tag.m_128451_(STUCK_TICKS) < 3 && !isTraveling(villager)) {
                nav.m_26573_();
            }

            // Combat takes priority over navigation.
            if (target != null && target.m_6084_() && target.m_9236_() == level) {
                flyToward(villager, target, 0.18D, 1.35D);
            } else if (navTarget != null) {
                // Go toward the AI's navigation destination in the air.
                flyTowardBlock(villager, navTarget, 0.16D, 1.25D);
            } else if (owner != null && owner.m_9236_() == level && squad) {
                double distance = villager.m_20280_(owner);
                // Compares against the squared distance from m_20280_, so 5.0 is a radius of about
                // 2.24 blocks.
                if (distance > 5.0D) {
                    flyToward(villager, owner, 0.16D, 1.20D);
                } else {
                    hover(villager);
                }
            } else {
                hover(villager);
            }
        }
    }

    private static boolean shouldAutoFly(Villager villager, LivingEntity target, ServerPlayer owner, boolean squad) {
        VillagerJob job = VillagerCivilizationData.getJob(villager);

        // Fly toward a living target at a different height, far away, or behind an obstacle.
        if (target != null && target.m_6084_()) {
            double dy = target.m_20186_() - villager.m_20186_();
            double horizontal = Math.sqrt(
                    Math.pow(target.m_20185_() - villager.m_20185_(), 2.0D) +
                    Math.pow(target.m_20189_() - villager.m_20189_(), 2.0D)
            );
            if (Math.abs(dy) > 2.5D || horizontal > 14.0D || villager.f_19862_) {
                return true;
            }
        }

        // A follower flies after an owner more than 3 blocks higher or further than 12 blocks, as
        // the combat AI's follow goal does.
        if (squad && owner != null && owner.m_9236_() == villager.m_9236_()
                && (owner.m_20186_() > villager.m_20186_() + 3.0D || villager.m_20280_(owner) > 12.0D * 12.0D)) {
            return true;
        }

        // If the AI got stuck, use the air as an escape route. The navigation
        // destination remains the same.
        if (isStuck(villager)) {
            return true;
        }

        // Royal Guard: fly only when the navigation destination is more than 24 blocks away.
        if (job == VillagerJob.ROYAL_GUARD) {
            if (villager.m_21573_().m_26571_()) {
                return false;
            }

            BlockPos navTarget = villager.m_21573_().m_26567_();
            if (navTarget != null) {
                double distance = villager.m_20275_(navTarget.m_123341_() + 0.5D, navTarget.m_123342_(), navTarget.m_123343_() + 0.5D);
                // Compared squared to avoid a square root: 24 * 24 = 576.
                return distance > 24.0D * 24.0D;
            }
        }

        return false;
    }

    private static boolean isStuck(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        // With navigation done, or with no target and no travel, the counter is reset so that an
        // old count does not trigger flight later.
        if (villager.m_21573_().m_26571_() || (villager.m_5448_() == null && !isTraveling(villager))) {
            tag.m_128405_(STUCK_TICKS, 0);
            return false;
        }

        // Low carpet traps are left to the unstuck logic instead of triggering flight.
        if (VillagerUnstuckEvents.isLowCarpetTrap(villager)) {
            tag.m_128405_(STUCK_TICKS, 0);
            return false;
        }

        // Sample movement every 10 ticks, staggered by entity id.
        if ((villager.f_19797_ % 10) != Math.floorMod(villager.m_19879_(), 10)) {
            return tag.m_128451_(STUCK_TICKS) >= 3;
        }

        double lastX = tag.m_128459_(LAST_X);
        double lastY = tag.m_128459_(LAST_Y);
        double lastZ = tag.m_128459_(LAST_Z);
        // Distance moved since the last sample, ten ticks ago. Under 0.25 blocks, or a horizontal
        // collision, counts as one stuck sample.
        double moved = Math.sqrt(
                Math.pow(villager.m_20185_() - lastX, 2.0D) +
                Math.pow(villager.m_20186_() - lastY, 2.0D) +
                Math.pow(villager.m_20189_() - lastZ, 2.0D)
        );

        int stuck = tag.m_128451_(STUCK_TICKS);
        if (moved < 0.25D || villager.f_19862_) {
            stuck++;
        } else {
            stuck = 0;
        }

        tag.m_128347_(LAST_X, villager.m_20185_());
        tag.m_128347_(LAST_Y, villager.m_20186_());
        tag.m_128347_(LAST_Z, villager.m_20189_());
        // Capped at 100 so the counter cannot grow without limit. Three stuck samples in a row
        // (about 30 ticks) are enough to report stuck.
        tag.m_128405_(STUCK_TICKS, Math.min(stuck, 100));
        return stuck >= 3;
    }

    private static boolean isTraveling(Villager villager) {
        return VillagerCivilizationData.getJob(villager) == VillagerJob.ROYAL_GUARD && !villager.m_21573_().m_26571_();
    }

    private static ServerPlayer getOwner(Villager villager, ServerLevel level) {
        UUID owner = null;
        if (villager.getPersistentData().m_128403_("dmz_squad_owner")) {
            owner = villager.getPersistentData().m_128342_("dmz_squad_owner");
        } else if (villager.getPersistentData().m_128403_("dmz_follow_owner")) {
            owner = villager.getPersistentData().m_128342_("dmz_follow_owner");
        }
        // Returns null when there is no owner UUID, no server, or the owner is not online. Squad
        // owner takes precedence over follow owner.
        return owner == null || level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
    }

    private static void flyToward(Villager v, Entity target, double acceleration, double maxSpeed) {
        double dx = target.m_20185_() - v.m_20185_();
        // Aims at least 0.45 above the target's feet, or at 45% of its height if that is higher.
        // For a height of 1.8 that is 0.81.
        double dy = (target.m_20186_() + Math.max(0.45D, target.m_20206_() * 0.45D)) - v.m_20186_();
        double dz = target.m_20189_() - v.m_20189_();
        flyVector(v, dx, dy, dz, acceleration, maxSpeed, target);
    }

    private static void flyTowardBlock(Villager v, BlockPos target, double acceleration, double maxSpeed) {
        double dx = target.m_123341_() + 0.5D - v.m_20185_();
        double dy = target.m_123342_() + 0.8D - v.m_20186_();
        double dz = target.m_123343_() + 0.5D - v.m_20189_();
        flyVector(v, dx, dy, dz, acceleration, maxSpeed, null);
    }

    private static void flyVector(Villager v, double dx, double dy, double dz, double acceleration, double maxSpeed, Entity lookTarget) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Near-zero distance would divide by almost nothing, so the villager hovers instead.
        if (len < 0.001D) {
            hover(v);
            return;
        }

        double nx = dx / len;
        double ny = dy / len;
        double nz = dz / len;

        Vec3 current = v.m_20184_();
        // Keeps 78% of the old velocity and adds one step of acceleration along the unit
        // direction. Each axis is clamped to plus or minus maxSpeed. For example, 1.0 * 0.78 +
        // 0.18 = 0.96.
        double vx = clamp(current.f_82479_ * 0.78D + nx * acceleration, -maxSpeed, maxSpeed);
        double vy = clamp(current.f_82480_ * 0.78D + ny * acceleration, -maxSpeed, maxSpeed);
        double vz = clamp(current.f_82481_ * 0.78D + nz * acceleration, -maxSpeed, maxSpeed);

        // Avoid sticking into the floor while trying to reach a ground destination.
        if (v.m_20096_() || v.f_19862_) {
            vy = Math.max(vy, 0.10D);
        }

        v.m_20334_(vx, vy, vz);
        v.f_19812_ = true;

        // Look at the target and pitch toward the flight direction.
        if (lookTarget != null) {
            v.m_21563_().m_24960_(lookTarget, 20.0F, 20.0F);
        }
        // A floor of 0.001 keeps atan2 defined when the target is directly above or below. The
        // pitch is then clamped to plus or minus 55 degrees.
        double horizontal = Math.max(0.001D, Math.sqrt(dx * dx + dz * dz));
        float pitch = (float) Math.toDegrees(Math.atan2(-dy, horizontal));
        v.m_146926_(clampFloat(pitch, -55.0F, 55.0F));
    }

    private static void hover(Villager v) {
        // With no current target or destination, land instead of keeping
        // gravity disabled.
        if (v.m_5448_() == null && v.m_21573_().m_26571_()) {
            land(v);
            return;
        }

        Vec3 motion = v.m_20184_();
        // Vertical motion decays by 28% each tick and snaps to zero below 0.02. Horizontal motion
        // decays by 20%.
        double y = motion.f_82480_ * 0.72D;
        if (Math.abs(y) < 0.02D) {
            y = 0.0D;
        }
        v.m_20334_(motion.f_82479_ * 0.80D, y, motion.f_82481_ * 0.80D);
        v.f_19812_ = true;
        v.m_146926_(v.m_146909_() * 0.82F);
    }

    private static void land(Villager v) {
        v.getPersistentData().m_128379_(FLYING, false);
        v.m_20242_(false);
        v.m_5796_();
        v.m_20124_(Pose.STANDING);
        v.m_146926_(0.0F);
        // Drops all vertical velocity and keeps 65% of the horizontal velocity.
        v.m_20256_(v.m_20184_().m_82542_(0.65D, 0.0D, 0.65D));
        v.f_19812_ = true;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
