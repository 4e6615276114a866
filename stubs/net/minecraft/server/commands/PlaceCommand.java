// Stand-in for Minecraft's PlaceCommand: "place template|structure <id> [x y z]" for permission level 2; both place the structure file as a template.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class PlaceCommand {
    private static final ArgumentType<String> WORD = StringReader::readUnquotedString;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> place = Commands.m_82127_("place").requires(s -> s.m_6761_(2));
        for (String kind : new String[] {"template", "structure"}) {
            place.then(Commands.m_82127_(kind).then(Commands.m_82129_("id", WORD).executes(c -> place(c, false))
                    .then(Commands.m_82129_("x", WORD).then(Commands.m_82129_("y", WORD).then(Commands.m_82129_("z", WORD).executes(c -> place(c, true)))))));
        }
        dispatcher.register(place);
    }

    private static int place(CommandContext<CommandSourceStack> context, boolean at) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        // Any string becomes an id here; vanilla's argument type rejects malformed ones before the
        // command runs.
        ResourceLocation id = new ResourceLocation(context.getArgument("id", String.class));
        BlockPos pos = !at ? BlockPos.m_274446_(source.m_81371_()) : new BlockPos(coordinate(context, "x", source.m_81371_().f_82479_),
                coordinate(context, "y", source.m_81371_().f_82480_), coordinate(context, "z", source.m_81371_().f_82481_));
        StructureTemplate template = level.m_215082_().m_230407_(id).orElseThrow(() -> new CommandSyntaxException("Template " + id + " not found"));
        // Vanilla's template form also takes rotation, mirror, integrity and seed; this places
        // with default settings only.
        if (!template.m_230328_(level, pos, pos, new StructurePlaceSettings(), level.f_46441_, 2)) throw new CommandSyntaxException("Failed to place template");
        source.m_288197_(() -> Component.m_237113_("Placed template " + id + " at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }

    /** A number, or "~" with an optional offset from the source; a relative one is rounded down. */
    private static int coordinate(CommandContext<CommandSourceStack> context, String name, double base) throws CommandSyntaxException {
        // Local coordinates with "^", which vanilla accepts, are rejected here as an invalid
        // position.
        String token = context.getArgument(name, String.class);
        try {
            return token.startsWith("~") ? (int) Math.floor(base + (token.length() == 1 ? 0.0D : Double.parseDouble(token.substring(1)))) : Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid position");
        }
    }
}
