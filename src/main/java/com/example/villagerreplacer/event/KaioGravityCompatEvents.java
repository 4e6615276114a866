/*
 * Registers a gravity field whenever a plan-te-kaio template or structure is placed by command,
 * and stores its centre in KaioGravityZoneData. On later ticks, players, and villagers near the
 * box's outer shell, inside a padded box around the nearest centre get their base gravity pointed
 * toward that centre's nearest face through GravityChanger. A direction change takes effect only
 * after STABLE_SAMPLES matching samples in a row, and switching to another axis also needs a
 * hysteresis margin. CONTROLLED and PENDING are shared by players and villagers, keyed by UUID.
 * Leaving every field restores DOWN for entities this class changed. environmentDescription turns
 * the same geometry into text about the entity's surroundings.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.KaioGravityZoneData;
import com.mojang.brigadier.Command;

import gravitychanger.api.GravityChangerAPI;
import gravitychanger.api.IEntityGravityData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KaioGravityCompatEvents {

    // Half extents of the gravity box around a registered structure center.
    private static final double HALF_X = 139.0D / 2.0D;
    private static final double HALF_Y = 141.0D / 2.0D;
    private static final double HALF_Z = 103.0D / 2.0D;
    /**
     * Reach of a field beyond the box; along X an entity counts as inside up to 69.5 + 24 = 93.5
     * blocks from the centre.
     */
    private static final double FIELD_PADDING = 24.0D;
    /**
     * Extra normalized distance a different axis must lead by before gravity turns to it.
     */
    private static final double FACE_HYSTERESIS = 0.28D;
    /**
     * Ten samples mean 20 ticks for players, sampled every 2 ticks, and 40 for villagers, sampled
     * every 4.
     */
    private static final int STABLE_SAMPLES = 10;
    /**
     * Villagers are affected only where their largest normalized offset reaches 0.70, for example
     * 0.70 × 69.5 ≈ 48.7 blocks out along X.
     */
    private static final double NPC_SURFACE_SHELL = 0.70D;
    /**
     * Entities whose gravity this class currently sets, with the direction applied.
     */
    private static final Map<UUID, Direction> CONTROLLED = new HashMap<>();
    /**
     * Candidate directions that have not yet been seen STABLE_SAMPLES times in a row.
     */
    private static final Map<UUID, PendingDirection> PENDING = new HashMap<>();

    @SubscribeEvent
    public static void command(CommandEvent event) {
        String input = event.getParseResults().getReader().getString().trim();
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        String lower = input.toLowerCase(Locale.ROOT);
        boolean kaioTemplate = lower.startsWith("place template villager_replacer:plan-te-kaio");
        boolean kaioStructure = lower.startsWith("place structure villager_replacer:plan-te-kaio");
        if (!kaioTemplate && !kaioStructure) {
            return;
        }
        // The event comes before the command runs: input that did not parse, or that the source may
        // not use, leaves no command, and the field is registered only after the placement succeeded.
        Command<CommandSourceStack> place = event.getParseResults().getContext().getCommand();
        // Remaining unread input means the command was not fully parsed.
        if (place == null || event.getParseResults().getReader().canRead()) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerLevel level = source.m_81372_();
        BlockPos origin = parsePosition(input, source);
        // The original command is wrapped, so the field is added only after place.run returns; if
        // it throws, nothing is registered. The offset (69, 70, 51) is each box size halved and
        // rounded down.
        event.getParseResults().getContext().withCommand(context -> {
            int placed = place.run(context);
            KaioGravityZoneData.get(level).add(origin.m_7918_(69, 70, 51));
            source.m_288197_(() -> Component.m_237113_("Plan-te-Kaio gravity field registered. GravityChanger will activate near this structure."), false);
            return placed;
        });
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs on the server at the end of every second player tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || event.player.f_19797_ % 2 != 0
                || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Outside all fields any pending change is dropped, and gravity is reset only for players
        // this class had changed.
        BlockPos center = nearestCenter(level, player.m_20183_());
        if (center == null) {
            PENDING.remove(player.m_20148_());
            if (CONTROLLED.remove(player.m_20148_()) != null) {
                apply(player, Direction.DOWN);
            }
            return;
        }
        UUID id = player.m_20148_();
        Direction current = CONTROLLED.get(id);
        Direction wanted = surfaceDirection(player, center, current);
        if (current == wanted) {
            PENDING.remove(id);
            return;
        }
        PendingDirection pending = PENDING.get(id);
        // A different candidate restarts the count at 1, so it must win ten samples in a row, for
        // example samples 1 to 9 are stored and the tenth applies it.
        int samples = pending != null && pending.direction == wanted ? pending.samples + 1 : 1;
        if (samples < STABLE_SAMPLES) {
            PENDING.put(id, new PendingDirection(wanted, samples));
            return;
        }
        PENDING.remove(id);
        CONTROLLED.put(id, wanted);
        apply(player, wanted);
    }

    @SubscribeEvent
    public static void villagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || villager.m_9236_().f_46443_ || villager.f_19797_ % 4 != 0
                || !(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        updateGravity(villager, level);
    }

    private static void updateGravity(Entity entity, ServerLevel level) {
        BlockPos center = nearestCenter(level, entity.m_20183_());
        UUID id = entity.m_20148_();
        // Villagers deeper inside than the surface shell are handled as if outside any field.
        if (center != null && entity instanceof Villager && !nearSurface(entity, center)) {
            center = null;
        }
        if (center == null) {
            PENDING.remove(id);
            if (CONTROLLED.remove(id) != null) {
                apply(entity, Direction.DOWN);
            }
            return;
        }
        Direction current = CONTROLLED.get(id);
        Direction wanted = surfaceDirection(entity, center, current);
        if (current == wanted) {
            PENDING.remove(id);
            return;
        }
        PendingDirection pending = PENDING.get(id);
        int samples = pending != null && pending.direction == wanted ? pending.samples + 1 : 1;
        if (samples < STABLE_SAMPLES) {
            PENDING.put(id, new PendingDirection(wanted, samples));
            return;
        }
        PENDING.remove(id);
        CONTROLLED.put(id, wanted);
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        // Stopping navigation, cutting velocity to a quarter and zeroing f_19789_ soften the turn;
        // the player path does none of this.
        entity.m_20256_(entity.m_20184_().m_82490_(0.25D));
        entity.f_19789_ = 0.0F;
        apply(entity, wanted);
    }

    private static boolean nearSurface(Entity entity, BlockPos center) {
        // Offsets are normalized by the half extents, so 1.0 on any axis means the box face.
        double nx = Math.abs(entity.m_20185_() - (center.m_123341_() + 0.5D)) / HALF_X;
        double ny = Math.abs(entity.m_20186_() - (center.m_123342_() + 0.5D)) / HALF_Y;
        double nz = Math.abs(entity.m_20189_() - (center.m_123343_() + 0.5D)) / HALF_Z;
        return Math.max(nx, Math.max(ny, nz)) >= NPC_SURFACE_SHELL;
    }

    private static BlockPos nearestCenter(ServerLevel level, BlockPos position) {
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (BlockPos center : KaioGravityZoneData.get(level).centers()) {
            double dx = Math.abs(position.m_123341_() - center.m_123341_());
            double dy = Math.abs(position.m_123342_() - center.m_123342_());
            double dz = Math.abs(position.m_123343_() - center.m_123343_());
            // Skips centres whose padded box does not contain the position on every axis.
            if (dx > HALF_X + FIELD_PADDING || dy > HALF_Y + FIELD_PADDING || dz > HALF_Z + FIELD_PADDING) {
                continue;
            }
            double distance = center.m_123331_(position);
            // With <=, a later centre at equal distance replaces an earlier one.
            if (distance <= best) {
                best = distance;
                nearest = center;
            }
        }
        return nearest;
    }

    /**
     * Picks the axis with the largest normalized offset and points gravity back toward the centre
     * along it; standing above the centre gives DOWN. With nx 0.14, ny 0.85 and nz 0.10, the
     * result is DOWN. Flipping along the same axis is immediate, while another axis must score at
     * least FACE_HYSTERESIS higher; with current WEST at nx 0.5, a ny of 0.7 falls short of 0.78,
     * so WEST stays.
     */
    private static Direction surfaceDirection(Entity entity, BlockPos center, Direction current) {
        double dx = entity.m_20185_() - (center.m_123341_() + 0.5D);
        double dy = entity.m_20186_() - (center.m_123342_() + 0.5D);
        double dz = entity.m_20189_() - (center.m_123343_() + 0.5D);
        double nx = Math.abs(dx) / HALF_X;
        double ny = Math.abs(dy) / HALF_Y;
        double nz = Math.abs(dz) / HALF_Z;
        Direction candidate;
        if (ny >= nx && ny >= nz) {
            candidate = dy >= 0.0D ? Direction.DOWN : Direction.UP;
        } else if (nx >= nz) {
            candidate = dx >= 0.0D ? Direction.WEST : Direction.EAST;
        } else {
            candidate = dz >= 0.0D ? Direction.NORTH : Direction.SOUTH;
        }
        if (current == null || current == candidate) {
            return candidate;
        }
        if (current.m_122434_() == candidate.m_122434_()) {
            return candidate;
        }
        double candidateScore = axisScore(candidate, nx, ny, nz);
        double currentScore = axisScore(current, nx, ny, nz);
        return candidateScore >= currentScore + FACE_HYSTERESIS ? candidate : current;
    }

    private static double axisScore(Direction direction, double nx, double ny, double nz) {
        return switch (direction.m_122434_()) {
            case X -> nx;
            case Y -> ny;
            case Z -> nz;
        };
    }

    /**
     * Sets the base gravity direction through GravityChanger and forces it to apply at once.
     */
    private static void apply(Entity entity, Direction direction) {
        IEntityGravityData data = GravityChangerAPI.getGravityData(entity);
        data.setBaseGravityDirection(direction);
        data.forceApplyGravityChange();
    }

    /**
     * Tells other code whether this class currently sets the entity's gravity.
     */
    public static boolean controls(Entity entity) {
        return CONTROLLED.containsKey(entity.m_20148_());
    }

    /**
     * Returns an empty string off the server. Inside a field, standing below the centre on the
     * face whose gravity is UP is reported as the underside. Otherwise a light level of 5 or less
     * counts as dark.
     */
    public static String environmentDescription(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return "";
        }
        BlockPos center = nearestCenter(level, entity.m_20183_());
        int light = level.m_46803_(entity.m_20183_());
        boolean night = !level.m_46461_();
        if (center != null) {
            double dy = entity.m_20186_() - (center.m_123342_() + 0.5D);
            Direction face = surfaceDirection(entity, center, CONTROLLED.get(entity.m_20148_()));
            if (dy < 0.0D && face == Direction.UP) {
                return "They are currently walking on the cold, dark underside of their planet. It is dim here; never describe sunshine or bright weather. They may naturally mention the chill, darkness, underside, or distant daylight without repeating one fixed sentence. ";
            }
            if (light <= 5) {
                return "They are currently in a dark part of the planet. Never describe bright sunshine; they may naturally react to the darkness or cold. ";
            }
            return "They are currently walking on the planet structure under its local gravity. ";
        }
        if (!night && light > 5) {
            return "It is currently daytime where they stand. ";
        }
        return "It is currently dark or nighttime where they stand. Never claim that the sun is shining; they may naturally mention night, darkness, moonlight, or cooler air. ";
    }

    private static BlockPos parsePosition(String command, CommandSourceStack source) {
        // Expects "place template|structure id x y z", with the coordinates at tokens 3 to 5.
        // Fewer tokens, or any coordinate that fails to parse such as a caret form, fall back to
        // the command source's position.
        String[] tokens = command.trim().split("\\s+");
        if (tokens.length < 6) {
            return BlockPos.m_274446_(source.m_81371_());
        }
        try {
            return new BlockPos(
                    parseCoordinate(tokens[3], source.m_81371_().f_82479_),
                    parseCoordinate(tokens[4], source.m_81371_().f_82480_),
                    parseCoordinate(tokens[5], source.m_81371_().f_82481_));
        } catch (RuntimeException ignored) {
            return BlockPos.m_274446_(source.m_81371_());
        }
    }

    private static int parseCoordinate(String token, double base) {
        if (token.startsWith("~")) {
            // A tilde is relative to the source; for example "~-3.5" with base 10.2 gives
            // floor(6.7) = 6.
            return (int) Math.floor(base + (token.length() == 1 ? 0.0D : Double.parseDouble(token.substring(1))));
        }
        return (int) Math.floor(Double.parseDouble(token));
    }

    private KaioGravityCompatEvents() {
    }

    /**
     * Counts how many samples in a row have asked for the same direction.
     */
    private record PendingDirection(Direction direction, int samples) {
    }
}
