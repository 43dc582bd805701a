// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.food;

public class FoodData {
    public void m_38705_(int level) {}

    public void m_38717_(float value) {}

    public void m_150378_(float value) {}
}
