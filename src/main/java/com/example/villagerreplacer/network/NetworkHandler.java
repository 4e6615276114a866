/*
 * Sets up one Forge SimpleChannel for the mod and binds each message class to a numeric id, along
 * with its encode, decode and handle functions. The version string "1" is both what this side
 * reports and the only value it accepts from the other side. A client and server with different
 * values therefore fail the channel's version check. Message ids come purely from the order of the
 * calls in register, so both sides must register the same classes in the same sequence.
 */
package com.example.villagerreplacer.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's own channel; every message the mod sends is registered here in a fixed order. */
public final class NetworkHandler {
    /**
     * Changing this value makes any peer still using the old value incompatible on this channel.
     */
    private static final String PROTOCOL = "1";
    /**
     * Both PROTOCOL::equals checks accept only an exactly equal version string, whether it comes
     * from the client or from the server.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private NetworkHandler() {}

    /** Called from the mod's constructor. */
    public static void register() {
        // Ids start at 0 and rise by one per call; for example, the chat response gets id 3 and
        // the ki animation gets id 7. Inserting or reordering a line shifts every later id, so new
        // messages belong at the end.
        int id = 0;
        CHANNEL.registerMessage(id++, CreateDragonBallSetPacket.class, CreateDragonBallSetPacket::encode, CreateDragonBallSetPacket::decode, CreateDragonBallSetPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatRequestPacket.class, NpcChatRequestPacket::encode, NpcChatRequestPacket::decode, NpcChatRequestPacket::handle);
        CHANNEL.registerMessage(id++, VillagerCommandPacket.class, VillagerCommandPacket::encode, VillagerCommandPacket::decode, VillagerCommandPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatResponsePacket.class, NpcChatResponsePacket::encode, NpcChatResponsePacket::decode, NpcChatResponsePacket::handle);
        CHANNEL.registerMessage(id++, VillagerReplacerClientSync.class, VillagerReplacerClientSync::encode, VillagerReplacerClientSync::decode, VillagerReplacerClientSync::handle);
        CHANNEL.registerMessage(id++, DragonBallScalePacket.class, DragonBallScalePacket::encode, DragonBallScalePacket::decode, DragonBallScalePacket::handle);
        CHANNEL.registerMessage(id++, VillagerMeleeAnimationPacket.class, VillagerMeleeAnimationPacket::encode, VillagerMeleeAnimationPacket::decode, VillagerMeleeAnimationPacket::handle);
        CHANNEL.registerMessage(id++, VillagerKiAnimationPacket.class, VillagerKiAnimationPacket::encode, VillagerKiAnimationPacket::decode, VillagerKiAnimationPacket::handle);
    }
}
