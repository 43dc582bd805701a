// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("");
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
    }
}
