// Stand-in for DragonMineZ: sends a player's stats to the clients that see that player.
package com.dragonminez.common.network.S2C;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class ProgressionSyncS2C {
    private final int entityId;
    private final CompoundTag data;

    public ProgressionSyncS2C(ServerPlayer player) {
        this(player.m_19879_(), player.getCapability(StatsCapability.INSTANCE).map(StatsData::save).orElse(new CompoundTag()));
    }

    private ProgressionSyncS2C(int entityId, CompoundTag data) { this.entityId = entityId; this.data = data; }

    public static void encode(ProgressionSyncS2C msg, FriendlyByteBuf buf) { buf.m_130130_(msg.entityId); buf.m_130079_(msg.data); }

    public static ProgressionSyncS2C decode(FriendlyByteBuf buf) { return new ProgressionSyncS2C(buf.m_130242_(), buf.m_130260_()); }

    public static void handle(ProgressionSyncS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Entity entity = mc == null || mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(msg.entityId);
            if (entity != null && msg.data != null) entity.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> stats.load(msg.data));
        });
        ctx.get().setPacketHandled(true);
    }
}
