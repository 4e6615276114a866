/*
 * Tells a client to play a melee or transformation animation on one villager. The handler stores
 * the animation name, a playback speed and an end time in that villager's client-side persistent
 * data. It follows the same lookup and blank check as the ki packet, but stores a float speed
 * where the ki packet stores a loop flag. TrainVillagerPacket sends this packet with speed 1.0 and
 * 14 ticks for form transformations.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: a melee or transformation animation for the villager's model, until game time + ticks. */
public record VillagerMeleeAnimationPacket(int entityId, String animation, float speed, int ticks) {
    /**
     * These keys are separate from the ki packet's, so both kinds of animation can be recorded on
     * the same villager at once.
     */
    public static final String ANIMATION = "dmz_melee_animation", SPEED = "dmz_melee_animation_speed", UNTIL = "dmz_melee_animation_until";

    public static void encode(VillagerMeleeAnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null animation goes out as "", which the handler rejects as blank.
        buf.m_130072_(msg.animation == null ? "" : msg.animation, 128);
        buf.writeFloat(msg.speed);
        buf.m_130130_(msg.ticks);
    }

    public static VillagerMeleeAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerMeleeAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readFloat(), buf.m_130242_());
    }

    public static void handle(VillagerMeleeAnimationPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(msg.entityId);
            // An unknown id, a non-villager entity or a blank name leaves the tag untouched;
            // entries from an earlier animation are not cleared.
            if (!(entity instanceof Villager villager) || msg.animation.isBlank()) return;
            CompoundTag tag = villager.getPersistentData();
            tag.m_128359_(ANIMATION, msg.animation);
            // The speed is stored exactly as received, with no range check.
            tag.m_128350_(SPEED, msg.speed);
            // A transformation sent with 14 ticks at game time 1000 stores 1014; ticks of 0 or
            // below still give one tick.
            tag.m_128356_(UNTIL, minecraft.f_91073_.m_46467_() + Math.max(1, msg.ticks));
        });
        ctx.setPacketHandled(true);
    }
}
