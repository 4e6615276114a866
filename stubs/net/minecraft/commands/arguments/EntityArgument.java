// Stand-in for Minecraft's EntityArgument: a player by name, or @s / @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String text) {}

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        if (text.isEmpty()) throw new CommandSyntaxException("Expected a player");
        return new Selector(text);
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        ServerPlayer found = null;
        // Selectors need no permission here; Minecraft requires level 2 for @s and @p.
        if (text.equals("@s") && source.m_81373_() instanceof ServerPlayer p) found = p;
        else if (text.equals("@p") && source.m_81373_() != null) {
            Player p = source.m_81372_().m_45930_(source.m_81373_(), -1);
            found = p instanceof ServerPlayer sp ? sp : null;
        } else found = source.m_81377_().m_6846_().m_11255_(text);
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
