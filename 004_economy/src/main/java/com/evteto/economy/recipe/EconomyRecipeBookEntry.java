package com.evteto.economy.recipe;

// Economy recipes whose place in players' recipe books EconomyRuntimeRecipes.syncRecipeBook manages.
public interface EconomyRecipeBookEntry {
    boolean enabledInRecipeBook();

    int getRecipeWidth();

    int getRecipeHeight();
}
