// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.food;

public class FoodData {
    public int foodLevel = 20;
    public float saturation = 5, exhaustion;

    public void m_38705_(int level) {
        foodLevel = level;
    }

    public void m_38717_(float value) {
        saturation = value;
    }

    public void m_150378_(float value) {
        exhaustion = value;
    }
}
