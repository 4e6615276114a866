// Stand-in for Minecraft's ServerLevel: a level on the server with players, saved data, structures, and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<BlockPos> bells = new HashSet<>();
    private final BlockPos spawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public GameRules m_46469_() { return server.m_129900_(); }
    public RegistryAccess m_9598_() { return RegistryAccess.INSTANCE; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public StructureTemplateManager m_215082_() { return server.m_236738_(); }
    public BlockPos m_220360_() { return spawn; }
    /**
     * The position is ignored; vanilla scales difficulty by world time and how long the chunk has
     * been inhabited.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    public void m_8615_(long time) { dayTime = time; }

    /**
     * clearTime and rainTime are ignored, where vanilla stores them as weather timers.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override public List<ServerPlayer> m_6907_() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities.values()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return allEntities(); }

    /**
     * Sends nothing and returns count; vanilla returns how many players received the particles.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    /** A village is within two chunk sections of a bell, the village meeting point. */
    public boolean m_8802_(BlockPos pos) {
        // Unlike vanilla, which asks its point-of-interest records, only bells set through m_7731_
        // count here.
        for (BlockPos bell : bells)
            if (Math.abs((bell.m_123341_() >> 4) - (pos.m_123341_() >> 4)) <= 2 && Math.abs((bell.m_123342_() >> 4) - (pos.m_123342_() >> 4)) <= 2
                    && Math.abs((bell.m_123343_() >> 4) - (pos.m_123343_() >> 4)) <= 2) return true;
        return false;
    }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.m_7731_(pos, state, flags);
        if (state.m_60713_(Blocks.f_50680_)) bells.add(pos.m_7949_()); else bells.remove(pos);
        return changed;
    }

    @Override public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        server.blockUpdated(this, pos);
    }

    private void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values()))
            if (!(e instanceof ServerPlayer) && entities.get(e.m_19879_()) == e && !e.m_213877_()) e.m_8119_();
    }

    /** One server tick of this level: level tick start, time, every entity, level tick end. */
    public void m_8793_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        dayTime++;
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
