// Stand-in for brigadier's CommandContextBuilder.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    final Map<String, Object> arguments = new LinkedHashMap<>();
    Command<S> command;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    /**
     * This returns nothing, where brigadier returns the builder, and it keeps the bare value
     * without its text range.
     */
    public void withArgument(String name, Object value) { arguments.put(name, value); }
    public void withCommand(Command<S> command) { this.command = command; }
    public CommandContext<S> build() { return new CommandContext<>(source, arguments); }
}
