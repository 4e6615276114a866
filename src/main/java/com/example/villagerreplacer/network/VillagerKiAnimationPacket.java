/*
 * Tells a client to play a ki animation on one villager. The handler writes three keys into that
 * villager's persistent data on the client: the animation name, whether it loops, and the game
 * time at which it ends. The handler only records these values and does no drawing. The key names
 * are public so that code reading the tag uses the same strings.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: a ki charge or fire animation for the villager's model, until game time + ticks. */
public record VillagerKiAnimationPacket(int entityId, String animation, boolean loop, int ticks) {
    /**
     * These names differ from the melee packet's keys, so a ki animation and a melee animation sit
     * in separate tag entries.
     */
    public static final String ANIMATION = "dmz_ki_animation", LOOP = "dmz_ki_animation_loop", UNTIL = "dmz_ki_animation_until";

    public static void encode(VillagerKiAnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null animation is sent as "", which the handler treats as blank and ignores.
        buf.m_130072_(msg.animation == null ? "" : msg.animation, 128);
        buf.writeBoolean(msg.loop);
        // ticks is written with m_130130_ and read back with m_130242_ in decode; the two calls
        // must change together.
        buf.m_130130_(msg.ticks);
    }

    public static VillagerKiAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerKiAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(VillagerKiAnimationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // This is null when no client level is loaded or no entity has that id, and the check
            // below then returns without doing anything.
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(msg.entityId);
            if (!(entity instanceof Villager villager) || msg.animation.isBlank()) return;
            CompoundTag tag = villager.getPersistentData();
            tag.m_128359_(ANIMATION, msg.animation);
            tag.m_128379_(LOOP, msg.loop);
            // The end time is the current game time plus at least one tick. With ticks 0 at game
            // time 500, UNTIL becomes 501; with ticks 14 it becomes 514.
            tag.m_128356_(UNTIL, minecraft.f_91073_.m_46467_() + Math.max(1, msg.ticks));
        });
        ctx.setPacketHandled(true);
    }
}
