// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    public final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public void m_22100_(double v) {
        base = v;
    }

    public double m_22115_() {
        return base;
    }

    /**
     * Adds up all modifiers whatever their operation and never clamps the result, unlike the game.
     */
    public double m_22135_() {
        return base + modifiers.values().stream().mapToDouble(AttributeModifier::amount).sum();
    }

    public void m_22118_(AttributeModifier mod) {
        modifiers.put(mod.id(), mod);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }
}
