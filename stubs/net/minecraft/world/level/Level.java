// Stand-in for Minecraft's Level: a block map (air where unset) with block entities, entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    public final boolean f_46443_;
    /**
     * The fixed seed makes every run draw the same numbers, unlike Minecraft's level random.
     */
    public final RandomSource f_46441_ = RandomSource.m_216335_(42);
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> tops = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    /** Sounds played here, newest last (a record for whoever drives the stand-in). */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /**
     * Day here is time of day modulo 24000 below 13000 or from 23000, so 12999 is day and 13000 is
     * night; Minecraft derives it from sky darkening instead.
     */
    public boolean m_46461_() { long t = Math.floorMod(dayTime, 24000L); return t < 13000L || t >= 23000L; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public WorldBorder m_6857_() { return border; }
    public DamageSources m_269111_() { return damageSources; }
    /**
     * Every position and chunk counts as loaded here, whatever has been set.
     */
    public boolean m_46805_(BlockPos pos) { return true; }
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }
    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, chunkX, chunkZ); }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /**
     * With no server, each call builds a new empty manager, so recipes added to one are gone on
     * the next call.
     */
    public RecipeManager m_7465_() { return m_7654_() == null ? new RecipeManager() : m_7654_().m_129894_(); }

    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public boolean solid(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null && !s.m_60795_() && s.m_60819_().m_76178_() && s.m_60734_().isSolid();
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be != null) { be.m_142339_(this); blockEntities.put(pos, be); }
            }
        } else if (blockEntities.get(pos) != null) blockEntities.get(pos).m_155250_(state);
        long column = ((long) pos.m_123341_() << 32) ^ (pos.m_123343_() & 0xFFFFFFFFL);
        int top = tops.getOrDefault(column, m_141937_());
        if (blocksMotion(state) && pos.m_123342_() + 1 > top) tops.put(column, pos.m_123342_() + 1);
        else if (!blocksMotion(state) && pos.m_123342_() + 1 == top) {
            int y = pos.m_123342_() - 1;
            while (y >= m_141937_() && !blocksMotion(m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())))) y--;
            tops.put(column, y + 1);
        }
        // Flag 1 neighbor updates and shape updates are never run here, unlike Minecraft.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        return true;
    }

    /** The height map counts solid blocks and fluids, not air or blocks walked through, such as crops. */
    private static boolean blocksMotion(BlockState state) { return state.m_60734_().isSolid() || !state.m_60819_().m_76178_(); }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // Drops come from the block's drops method at the block center, not loot tables, and no
        // break particles or sound are sent.
        if (drop && !f_46443_)
            for (var stack : state.m_60734_().drops(state))
                m_7967_(new net.minecraft.world.entity.item.ItemEntity(this, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, stack));
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Block update sent to clients: the stand-in hands it to the block entity's update hook. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * The type is ignored, so every heightmap type reads the same column tops.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return tops.getOrDefault(((long) x << 32) ^ (z & 0xFFFFFFFFL), m_141937_());
    }

    /** Sky light where the sky is seen, darkened at night; none below the surface. */
    public int m_46803_(BlockPos pos) {
        if (pos.m_123342_() < m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_())) return 0;
        return m_46461_() ? 15 : 4;
    }

    public Entity m_6815_(int id) { return entities.get(id); }

    public List<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<? extends Player> m_6907_() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player m_45930_(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : m_6907_()) {
            double d = p.m_20280_(from);
            if (!p.m_5833_() && d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    /** Adds an entity unless a join-level listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        if (!f_46443_ && MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        // An entity whose id is already present replaces the earlier one here; Minecraft refuses
        // an entity with a duplicate UUID.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_(), entity); }

    /**
     * Only records the sound, dropping the oldest past 256; Minecraft sends it to nearby players.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
        if (playedSounds.size() > 256) playedSounds.remove(0);
    }
}
