/*
 * Writes a chat config that points the mod at a local chat-model server on a free port, loads the
 * mod, and builds a small flat world around one player. Input is then replayed as that player's
 * commands. The loop tracks how many of the player's received messages it has printed, and starts
 * again from zero whenever the player lookup returns a different object. The try block closes the
 * chat server once the villager summary is printed.
 */
package com.example.villagerreplacer.example;

import chatmodel.ChatModelServer;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The host's part, and no more: a stand-in server with one level, the chat-model stand-in, the mod loaded as Forge
 * loads it, one player and three villagers. Each line of standard input runs as the player's command, the world then
 * advances 100 ticks and every message the player received is printed; at the end each villager is described.
 */
public final class Example {
    /**
     * Each input line is followed by this many ticks before the player's messages are printed. A
     * reply that arrives later shows up after the next line instead.
     */
    private static final int TICKS_PER_LINE = 100;

    public static void main(String[] args) throws Exception {
        // Port 0 is passed and the real port is read back through chat.port() when the endpoint is
        // built.
        try (ChatModelServer chat = new ChatModelServer(0, "llama3.2:3b")) {
            JsonObject config = new JsonObject();
            config.addProperty("configVersion", 4);
            config.addProperty("enabled", true);
            config.addProperty("autoStartOllama", false);
            config.addProperty("endpoint", "http://127.0.0.1:" + chat.port() + "/api/chat");
            // Files.createDirectories does nothing if the folder already exists, so repeated runs
            // simply overwrite npc_ai_chat.json.
            Path dir = Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve("villager_replacer"));
            Files.writeString(dir.resolve("npc_ai_chat.json"), config.toString());

            // The config file is written before the mod is loaded, so the endpoint is on disk when
            // loading starts.
            ModLoader.load(Dist.CLIENT);
            MinecraftServer server = new MinecraftServer(List.of(Level.f_46428_));
            ServerLevel level = server.m_129783_();
            // x and z run from -24 to 24 inclusive, which covers 49 by 49 = 2401 positions at y
            // 63, one block below where the player and villagers stand.
            for (int x = -24; x <= 24; x++) for (int z = -24; z <= 24; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
            level.m_7731_(new BlockPos(0, 64, 0), Blocks.f_50680_.m_49966_(), 3);
            // The player joins at (0.5, 64, 4.5), a few blocks from the villagers.
            ServerPlayer player = server.m_6846_().join("Steve", level, 0.5, 64, 4.5);
            server.m_6846_().m_5749_(player.m_36316_());
            Minecraft.start(server, player);
            List<Villager> villagers = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Villager villager = EntityType.f_20492_.m_20615_(level);
                // With i = 0, 1 and 2, the villagers stand at x = -3, 0 and 3, all at z = -3.
                villager.m_6027_(-3 + i * 3, 64, -3);
                level.m_7967_(villager);
                villagers.add(villager);
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // seen is the player object that printed counts against; both are reset together
            // below.
            ServerPlayer seen = player;
            int printed = 0;
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines are neither echoed nor run, and they do not advance the world.
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                // The player is looked up again by UUID before and after the command, since the
                // object can differ from the one that joined.
                ServerPlayer current = server.m_6846_().m_11259_(player.m_20148_());
                server.m_129892_().m_230957_(CommandSourceStack.of(current), line);
                server.tick(TICKS_PER_LINE);
                current = server.m_6846_().m_11259_(player.m_20148_());
                if (current != seen) { seen = current; printed = 0; }
                // Only messages added since the previous line are printed; a new player object
                // starts again from its first message.
                for (; printed < current.received.size(); printed++) System.out.println(current.received.get(printed));
            }
            for (Villager v : villagers)
                System.out.println("Villager #" + v.m_19879_() + ": race " + VillagerCharacterData.displayRace(v)
                        + ", job " + VillagerCivilizationData.getJob(v).displayName()
                        + ", task " + v.getPersistentData().m_128461_("dmz_current_task") + (v.m_6084_() ? "" : " (dead)"));
        }
        // Exits once the chat server is closed, ending the process even if other threads are still
        // running.
        System.exit(0);
    }

    private Example() {}
}
