/*
 * Sends one villager's VillagerSyncPayload from server to client, keyed by entity id. On the
 * client the payload is applied to the villager with that id. apply copies each listed character
 * key and removes any key absent from the payload, so the client copy matches the server's set of
 * keys.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: applies a villager's synced state to the client's copy of it. */
public record VillagerReplacerClientSync(int entityId, VillagerSyncPayload payload) {

    public static void encode(VillagerReplacerClientSync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // The payload travels as a single compound tag, and decode wraps the tag it reads in a new
        // payload.
        buf.m_130079_(msg.payload.data());
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        return new VillagerReplacerClientSync(buf.readInt(), new VillagerSyncPayload(buf.m_130260_()));
    }

    public static void handle(VillagerReplacerClientSync msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(msg.entityId);
            // If the id is not loaded on the client or is not a villager, the payload is simply
            // dropped and not retried.
            if (entity instanceof Villager villager) msg.payload.apply(villager);
        });
        ctx.setPacketHandled(true);
    }
}
