// Stand-in for brigadier's CommandDispatcher: registers literal trees, parses input against them and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    /**
     * A literal whose name is already registered is added as a second node here, where brigadier
     * merges it into the existing one.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        CommandNode<S> node = root;
        String error = null;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') { error = "Expected whitespace"; break; }
                reader.skip();
            }
            CommandNode<S> next = null;
            int start = reader.getCursor();
            // The first usable child that matches, in the order added, is taken for good, with no
            // backtracking; brigadier tries each relevant child, keeps the best parse, and prefers
            // a matching literal over arguments.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                if (child.isLiteral()) {
                    if (reader.readUnquotedString().equals(child.getName())) { next = child; break; }
                } else {
                    try {
                        context.withArgument(child.getName(), child.getType().parse(reader));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e.getMessage();
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (error == null) error = "Unknown or incomplete command, see below for error";
                break;
            }
            error = null;
            node = next;
        }
        if (error == null && node.getCommand() == null) error = "Unknown or incomplete command, see below for error";
        if (error == null) context.withCommand(node.getCommand());
        return new ParseResults<>(context, reader, error);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // The exception holds only the message string, without brigadier's exception type, input
        // and cursor.
        if (parse.error() != null) throw new CommandSyntaxException(parse.error());
        return parse.getContext().getCommand().run(parse.getContext().build());
    }
}
