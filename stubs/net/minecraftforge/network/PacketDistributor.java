// Stand-in for Forge's PacketDistributor: which server players a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class PacketDistributor<T> {

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> tracking(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e, true));
    /**
     * Players within 10 chunks on both axes count, whatever the view distance; Forge asks the
     * server's chunk map which players track the chunk.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(c -> c.level() instanceof ServerLevel l ? l.m_6907_().stream()
            .filter(p -> Math.abs((p.m_20183_().m_123341_() >> 4) - c.x()) <= 10 && Math.abs((p.m_20183_().m_123343_() >> 4) - c.z()) <= 10).toList() : List.of());

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) { this.targets = targets; }

    private static List<ServerPlayer> tracking(Entity e, boolean self) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return List.of();
        return level.m_6907_().stream().filter(p -> (p != e || self) && (p == e || p.m_20280_(e) <= ClientPacketListener.TRACKING_RANGE * ClientPacketListener.TRACKING_RANGE)).toList();
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(targets.apply(input.get())); }

    public record PacketTarget(List<ServerPlayer> players) {}
}
