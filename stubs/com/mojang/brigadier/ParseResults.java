// Stand-in for brigadier's ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    /**
     * One error message here stands in for brigadier's map of exceptions per node.
     */
    private final String error;

    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader, String error) { this.context = context; this.reader = reader; this.error = error; }

    public CommandContextBuilder<S> getContext() { return context; }
    public ImmutableStringReader getReader() { return reader; }
    public String error() { return error; }
}
