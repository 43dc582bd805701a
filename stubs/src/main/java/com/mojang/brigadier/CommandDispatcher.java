// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input, 0), new CommandContext<>(source));
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.values().iterator().next();
            throw parse.reader.error(parse.context.nodes == 0 ? "Unknown command" : "Incorrect argument for command");
        }
        if (parse.context.command == null) throw parse.reader.error("Unknown command");
        // Runs the matched command directly; brigadier's execute also follows redirects and forks
        // and reports results to a consumer, none of which this stub has.
        return parse.context.command.run(parse.context);
    }

    private record Parse<S>(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> errors) {
    }

    private Parse<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.relevantNodes(reader)) {
            if (!child.requirement.test(context.getSource())) continue;
            CommandContext<S> next = context.copy();
            StringReader r = new StringReader(reader.string, reader.cursor);
            try {
                child.parse(r, next);
                if (r.canRead() && r.peek() != ' ') throw r.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            next.command = child.command;
            next.nodes++;
            if (r.canRead(2)) {
                r.cursor++;
                potentials.add(parse(child, r, next));
            } else {
                potentials.add(new Parse<>(next, r, Map.of()));
            }
        }
        return potentials.stream()
                .min(Comparator.comparing((Parse<S> p) -> p.reader.canRead()).thenComparing(p -> !p.errors.isEmpty()))
                .orElse(new Parse<>(context, reader, errors));
    }
}
