// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    public final Map<String, Object> arguments = new LinkedHashMap<>();
    public Command<S> command;
    public int nodes;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // The type is ignored here, so a mismatch fails at the caller's cast, while brigadier
        // throws IllegalArgumentException.
        return (V) value;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source);
        copy.arguments.putAll(arguments);
        copy.command = command;
        copy.nodes = nodes;
        return copy;
    }
}
