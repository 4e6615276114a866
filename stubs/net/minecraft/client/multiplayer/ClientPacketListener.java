// Stand-in for Minecraft's ClientPacketListener: applies to the client what the server sends after each tick
// (its player, time, weather, the entities around the player, block updates), through ClientBridge. The server
// posts PlayerEvent.StartTracking once the client's copy of an entity is made.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.ClientBridge;

/**
 * Minecraft's listener handles decoded network packets, while this one reads the server's objects
 * directly and copies their state over after each server tick.
 */
public class ClientPacketListener implements ClientBridge.Client {
    /** Entities farther than this from the player are not sent. */
    public static final double TRACKING_RANGE = 128;
    private final Minecraft minecraft;
    private final UUID playerId;

    public ClientPacketListener(Minecraft minecraft, UUID playerId) {
        this.minecraft = minecraft;
        this.playerId = playerId;
    }

    @Override public UUID playerId() { return playerId; }

    /**
     * Client tick events fire around each sync here, driven by the server tick, while Minecraft
     * fires them from the client's own tick loop.
     */
    @Override public void serverTicked(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        sync(server);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void sync(MinecraftServer server) {
        ServerPlayer serverPlayer = server.m_6846_().m_11259_(playerId);
        LocalPlayer player = minecraft.f_91074_;
        if (serverPlayer == null || player == null) return;
        ServerLevel serverLevel = serverPlayer.m_284548_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || level.m_46472_() != serverLevel.m_46472_()) {
            level = new ClientLevel(serverLevel.m_46472_());
            minecraft.f_91073_ = level;
            level.m_7967_(player);
        }
        level.setTimes(serverLevel.m_46467_(), serverLevel.m_46468_(), serverLevel.m_46471_(), serverLevel.m_46470_());
        copy(serverPlayer, player, false);
        Set<Integer> sent = new HashSet<>();
        for (Entity entity : serverLevel.m_8583_()) {
            // One fixed range applies to every entity, while vanilla gives each entity type its
            // own tracking range in chunks.
            if (entity == serverPlayer || entity.m_20280_(serverPlayer) > TRACKING_RANGE * TRACKING_RANGE) continue;
            Entity copy = level.m_6815_(entity.m_19879_());
            boolean fresh = copy == null || copy.m_6095_() != entity.m_6095_();
            if (fresh) {
                if (copy != null) copy.m_146870_();
                // Other players are copied as plain Player objects, while vanilla builds a
                // RemotePlayer for them.
                copy = entity instanceof Player p ? new Player(level, p.m_36316_()) : entity.m_6095_().m_20615_(level);
                if (copy == null) continue;
                copy.m_20234_(entity.m_19879_());
                copy.m_20084_(entity.m_20148_());
                level.m_7967_(copy);
            } else copy.f_19797_++;
            copy(entity, copy, fresh);
            if (fresh) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(serverPlayer, entity));
            sent.add(entity.m_19879_());
        }
        for (Entity copy : level.allEntities()) if (copy != player && !sent.contains(copy.m_19879_())) copy.m_146870_();
    }

    /** What vanilla keeps in step on the client: position, motion, rotation, pose, name, health, age, sleep, a dropped item's stack. */
    private static void copy(Entity from, Entity to, boolean fresh) {
        double x = to.m_20185_(), y = to.m_20186_(), z = to.m_20189_();
        to.m_6027_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        if (!fresh) { to.f_19790_ = x; to.f_19791_ = y; to.f_19792_ = z; }
        to.m_146922_(from.m_146908_());
        to.m_146926_(from.m_146909_());
        to.m_20256_(from.m_20184_());
        to.m_6593_(from.m_7770_());
        to.m_6842_(from.m_20145_());
        to.m_6853_(from.m_20096_());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.f_20883_ = a.f_20883_;
            b.f_20885_ = a.f_20885_;
            b.m_6863_(a.m_6162_());
            b.setMaxHealth(a.m_21233_());
            b.m_21153_(a.m_21223_());
            if (a.m_5803_() && !b.m_5803_()) b.m_5802_(a.m_20183_());
            else if (!a.m_5803_()) b.m_5796_();
        }
        to.m_20124_(from.m_20089_());
        if (from instanceof ItemEntity a && to instanceof ItemEntity b) b.m_32045_(a.m_32055_().m_41777_());
    }

    /** A block update sent to clients: the new state, then the block entity's update packet, loaded as Forge does. */
    @Override public void blockUpdated(ServerLevel serverLevel, BlockPos pos) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null || level.m_46472_() != serverLevel.m_46472_()) return;
        level.m_7731_(pos, serverLevel.m_8055_(pos), 3);
        BlockEntity server = serverLevel.m_7702_(pos), client = level.m_7702_(pos);
        if (server == null || client == null) return;
        if (server.m_58483_() instanceof ClientboundBlockEntityDataPacket packet && packet.m_131711_() != null) client.handleUpdateTag(packet.m_131711_());
    }
}
