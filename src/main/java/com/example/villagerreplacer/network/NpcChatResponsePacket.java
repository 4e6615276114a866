/*
 * Carries a speaker name and a line of text from server to client. There it is printed in the
 * local player's chat as an aqua "name: " prefix followed by the plain text. The entity id is
 * written and read, but the client handler does not use it.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: a villager's reply, shown in the player's chat. */
public record NpcChatResponsePacket(int entityId, String speakerName, String text) {

    public static void encode(NpcChatResponsePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        // A null name or text is sent as an empty string, so decode never produces null. The
        // limits 256 and 32767 must match the ones decode passes.
        buf.m_130072_(msg.speakerName == null ? "" : msg.speakerName, 256);
        buf.m_130072_(msg.text == null ? "" : msg.text, 32767);
    }

    public static NpcChatResponsePacket decode(FriendlyByteBuf buf) {
        return new NpcChatResponsePacket(buf.readInt(), buf.m_130136_(256), buf.m_130136_(32767));
    }

    public static void handle(NpcChatResponsePacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The chat is updated through enqueueWork on the client's main thread, not on the network
        // thread that runs handle.
        ctx.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Nothing is printed before a local player exists, or when the text is blank; a reply
            // of " " is dropped.
            if (minecraft.f_91074_ == null || msg.text.isBlank()) return;
            minecraft.f_91074_.m_5661_(Component.m_237113_(msg.speakerName + ": ").m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(msg.text)), false);
        });
        ctx.setPacketHandled(true);
    }
}
