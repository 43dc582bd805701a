// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    public final String name;
    public final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    public Command<S> command;
    public Predicate<S> requirement = s -> true;

    protected CommandNode(String name) {
        this.name = name;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Brigadier throws UnsupportedOperationException when a RootCommandNode is added as a child,
     * and this stub has no such check.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.putIfAbsent(node.name, node);
        if (existing == null) return;
        if (node.command != null) existing.command = node.command;
        node.children.values().forEach(existing::addChild);
    }

    public Collection<CommandNode<S>> relevantNodes(StringReader reader) {
        int end = reader.string.indexOf(' ', reader.cursor);
        CommandNode<S> literal = children.get(reader.string.substring(reader.cursor, end < 0 ? reader.string.length() : end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(c -> !(c instanceof LiteralCommandNode)).toList();
    }

    public abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;
}
