// Stand-in for Minecraft's server: levels, players, commands, advancements, recipes, structures, game rules and the tick loop.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.ClientBridge;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private final StructureTemplateManager structures = new StructureTemplateManager();
    private final GameRules gameRules = new GameRules();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();

    /** Starts a server with the given levels; the first is the overworld. */
    public MinecraftServer(List<ResourceKey<Level>> dimensions) {
        for (ResourceKey<Level> key : dimensions) levels.put(key, new ServerLevel(this, key));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /**
     * Not in vanilla: returns the level for the key, creating one if absent.
     */
    public ServerLevel addLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public RecipeManager m_129894_() { return recipes; }
    public StructureTemplateManager m_236738_() { return structures; }
    public GameRules m_129900_() { return gameRules; }

    /** Runs at once on the server thread; from any other thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run(); else tasks.add(task);
    }

    /** One tick: server tick start, every level, every player, queued tasks, server tick end, then the client. */
    public void m_5705_(BooleanSupplier hasTime) {
        // Unlike vanilla, which passes hasTime on to each level, the argument is ignored; the
        // calling thread becomes the one on which execute runs tasks at once.
        serverThread = Thread.currentThread();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.m_8793_();
        for (ServerPlayer player : playerList.m_11314_()) if (!player.m_213877_()) player.m_8119_();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        ClientBridge.serverTicked(this);
    }

    /**
     * Not in vanilla: runs that many ticks back to back.
     */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) m_5705_(() -> true); }

    public void blockUpdated(ServerLevel level, BlockPos pos) { ClientBridge.blockUpdated(level, pos); }
}
