// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ServerRecipeBook {
    public final Set<ResourceLocation> known = new HashSet<>();

    /**
     * Empty body: nothing is sent for the book.
     */
    public void m_12789_(ServerPlayer player) {
    }

    public int m_12791_(Collection<Recipe<?>> recipes, ServerPlayer player) {
        return (int) recipes.stream().filter(r -> known.add(r.m_6423_())).count();
    }

    public int m_12806_(Collection<Recipe<?>> recipes, ServerPlayer player) {
        return (int) recipes.stream().filter(r -> known.remove(r.m_6423_())).count();
    }
}
