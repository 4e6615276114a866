/*
 * Builds a fresh test world on each start() and holds the game directory and chat server that
 * every test in the JVM shares. The static block runs once: it makes a temp game directory,
 * publishes it as the minecraft.gameDir property, starts a ChatModelServer and writes a chat
 * config that names that server's port. start() loads mods for the client side minus any excluded
 * ids, creates a server with two level keys, lays the floor and one block, joins a single player
 * and starts the client on that server. Tests then drive the world through tick, command and
 * villager.
 */
package com.example.villagerreplacer;

import chatmodel.ChatModelServer;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** Does the host's part for a test, as the example does: a server with a grass floor and a village bell, the mod loaded, one player and the client. */
public final class Host {
    /**
     * Created once per JVM, so every Host and every config file written by any test share this
     * directory.
     */
    public static final Path GAME_DIR;
    /**
     * Built with port 0; chatConfig reads the real port back through CHAT.port(), so the config
     * names whatever port the server ends up on.
     */
    public static final ChatModelServer CHAT;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("villager_replacer_test");
            // Set here, before any Host exists, so the property is already in place when the first
            // server starts.
            System.setProperty("minecraft.gameDir", GAME_DIR.toString());
            CHAT = new ChatModelServer(0, "llama3.2:3b");
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a failure here surfaces as
            // an error on first use of Host.
            throw new UncheckedIOException(e);
        }
        // Must come after CHAT is assigned, because chatConfig reads CHAT.port() and would fail on
        // a null CHAT.
        chatConfig(true, "llama3.2:3b");
    }

    public final MinecraftServer server;
    public final ServerLevel level;
    private final ServerPlayer first;

    private Host(String[] excludedMods) {
        // Mods load before the server is built, so their registrations exist when the levels are
        // made; excludedMods is empty when start() gets no arguments.
        ModLoader.load(Dist.CLIENT, excludedMods);
        server = new MinecraftServer(List.of(Level.f_46428_, Level.f_46429_));
        level = server.m_129783_();
        // x and z each run from -40 to 40 inclusive: 81 by 81, or 6561 positions, all at y 63.
        for (int x = -40; x <= 40; x++) for (int z = -40; z <= 40; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
        level.m_7731_(new BlockPos(0, 64, 0), Blocks.f_50680_.m_49966_(), 3);
        // The player joins at y 64, just above the floor, and 4.5 blocks along z from the block at
        // the origin.
        first = server.m_6846_().join("Steve", level, 0.5, 64, 4.5);
        Minecraft.start(server, first);
    }

    /**
     * Each call builds a new server, but GAME_DIR and CHAT stay shared with every earlier Host.
     */
    public static Host start(String... excludedMods) { return new Host(excludedMods); }

    /** The player now (a respawn replaces the object). */
    public ServerPlayer player() { return server.m_6846_().m_11259_(first.m_20148_()); }

    public Villager villager(double x, double z) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        // y 64 puts the villager one above the floor laid at y 63.
        v.m_6027_(x, 64, z);
        level.m_7967_(v);
        return v;
    }

    public void tick(int ticks) { server.tick(ticks); }

    /**
     * Runs the line with the current player as the source, so a respawned player is the one used.
     */
    public int command(String line) { return server.m_129892_().m_230957_(CommandSourceStack.of(player()), line); }

    /** Points npc_ai_chat.json at the chat-model stand-in (or turns the model off) and bumps its time so it reloads. */
    public static void chatConfig(boolean enabled, String model) {
        JsonObject config = new JsonObject();
        config.addProperty("configVersion", 4);
        config.addProperty("enabled", enabled);
        config.addProperty("autoStartOllama", false);
        // Loopback only, at the port CHAT reports.
        config.addProperty("endpoint", "http://127.0.0.1:" + CHAT.port() + "/api/chat");
        config.addProperty("model", model);
        config.addProperty("timeoutSeconds", 5);
        try {
            Path file = Files.createDirectories(GAME_DIR.resolve("config/villager_replacer")).resolve("npc_ai_chat.json");
            // 0 when the file does not exist yet, so the first write just takes the current time.
            long before = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
            Files.writeString(file, config.toString());
            // Forces a strictly newer time even when two writes fall within one second: if the
            // last write was stamped T and the clock now reads T+200 ms, the file gets T+1000.
            Files.setLastModifiedTime(file, FileTime.fromMillis(Math.max(System.currentTimeMillis(), before + 1000)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
