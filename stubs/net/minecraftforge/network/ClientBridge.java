// Stand-in plumbing, not a Forge class: joins the in-process server and client of the stand-in host.
package net.minecraftforge.network;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ClientBridge {
    /** What the in-process client does for the server. */
    public interface Client {
        UUID playerId();
        void serverTicked(MinecraftServer server);
        void blockUpdated(ServerLevel level, BlockPos pos);
    }

    private static Client client;
    private static MinecraftServer server;

    private ClientBridge() {}

    public static void connect(MinecraftServer s, Client c) { server = s; client = c; }

    public static ServerPlayer serverPlayer() {
        return client == null || server == null ? null : server.m_6846_().m_11259_(client.playerId());
    }

    public static boolean reachesClient(ServerPlayer player) { return client != null && player.m_20148_().equals(client.playerId()); }
    public static void serverTicked(MinecraftServer s) { if (client != null && s == server) client.serverTicked(s); }
    public static void blockUpdated(ServerLevel level, BlockPos pos) { if (client != null && level.m_7654_() == server) client.blockUpdated(level, pos); }
}
