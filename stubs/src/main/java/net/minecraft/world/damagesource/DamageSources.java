// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource(causing != null ? "explosion.player" : "explosion", direct, causing);
    }

    public DamageSource m_269548_() {
        return new DamageSource("lightningBolt", null, null);
    }

    public DamageSource m_287172_() {
        return new DamageSource("genericKill", null, null);
    }
}
