// Stand-in for DragonMineZ: its network channel and the sync message on it.
package com.dragonminez.common.network;

import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("dragonminez", "main"), () -> "1", "1"::equals, "1"::equals);

    static {
        CHANNEL.registerMessage(0, ProgressionSyncS2C.class, ProgressionSyncS2C::encode, ProgressionSyncS2C::decode, ProgressionSyncS2C::handle);
    }

    private NetworkHandler() {}

    public static <M> void sendToTrackingEntityAndSelf(M message, Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }
}
