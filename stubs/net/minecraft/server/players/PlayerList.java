// Stand-in for Minecraft's PlayerList: joins, lookups, operators and respawn with Forge's clone and respawn events.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * A copy, where Minecraft returns its live list, so changes to it leave the players unchanged.
     */
    public List<ServerPlayer> m_11314_() { return new ArrayList<>(players); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Logs a new player into the level at the position and fires the login event. */
    public ServerPlayer join(String name, ServerLevel level, double x, double y, double z) {
        // No Forge login event is posted on joining.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        player.m_6027_(x, y, z);
        players.add(player);
        level.m_7967_(player);
        return player;
    }

    /** Replaces a dead player with a new one at the level's spawn, as vanilla respawn does. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_9236_().removeEntity(old);
        // Always this level's shared spawn; no bed or respawn point is looked up as in Minecraft.
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_20234_(old.m_19879_());
        fresh.restoreFrom(old);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        BlockPos spawn = level.m_220360_();
        fresh.m_6027_(spawn.m_123341_() + .5, spawn.m_123342_(), spawn.m_123343_() + .5);
        players.add(fresh);
        level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }
}
