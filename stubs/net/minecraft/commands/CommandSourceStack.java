// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; replies go to the player.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permission) {
        this.server = server; this.level = level; this.position = position; this.entity = entity; this.permission = permission;
    }

    /** The source a player's typed command runs with. */
    public static CommandSourceStack of(ServerPlayer player) {
        // Permission here is only 4 or 0, while Minecraft uses the player's exact operator level
        // from 0 to 4.
        return new CommandSourceStack(player.f_8924_, player.m_284548_(), player.m_20182_(), player, player.m_20310_(4) ? 4 : 0);
    }

    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Entity m_81373_() { return entity; }
    public boolean m_6761_(int level) { return permission >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The broadcast flag is ignored, while Minecraft also tells other operators when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
    }
}
