// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public LiteralCommandNode<S> build() {
        return fill(new LiteralCommandNode<>(literal));
    }
}
