// Stand-in for Forge's SimpleChannel: each message is encoded, decoded and handled in this process, as the other side would.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ClientBridge;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(id, encoder, decoder, handler));
    }

    /** Client to server: handled with the client's server player as sender. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = ClientBridge.serverPlayer();
        if (sender != null) deliver(message, new NetworkEvent.Context(sender));
    }

    /** Server to clients: handled by the in-process client when its player is a target. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players())
            if (ClientBridge.reachesClient(p)) deliver(message, new NetworkEvent.Context(null));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = FriendlyByteBuf.create();
        buf.m_130130_(codec.id());
        codec.encoder().accept(message, buf);
        buf.m_130242_();
        M decoded = codec.decoder().apply(buf);
        // The handler runs at once in the sender's thread; under Forge it runs later on the
        // receiver's network thread.
        codec.handler().accept(decoded, () -> context);
    }
}
