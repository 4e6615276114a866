/*
 * Carries a dragon ball's block position, size tier and set name from server to client. There the
 * handler passes them to ScaledDragonBallRenderer through the context's work queue.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.ScaledDragonBallRenderer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the size tier and set name of the dragon ball at a position. */
public record DragonBallScalePacket(BlockPos pos, int scale, String name) {

    public static void encode(DragonBallScalePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.pos.m_123341_());
        buf.writeInt(msg.pos.m_123342_());
        buf.writeInt(msg.pos.m_123343_());
        buf.m_130130_(msg.scale);
        // A null name is sent as "", so the client always gets a string. Names are capped at 128
        // on both sides. decode must read in the same order: three ints, then scale, then name.
        buf.m_130072_(msg.name == null ? "" : msg.name, 128);
    }

    public static DragonBallScalePacket decode(FriendlyByteBuf buf) {
        return new DragonBallScalePacket(new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()), buf.m_130242_(), buf.m_130136_(128));
    }

    public static void handle(DragonBallScalePacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> ScaledDragonBallRenderer.setScale(msg.pos, msg.scale, msg.name));
        ctx.setPacketHandled(true);
    }
}
