// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public boolean visualOnly;
    public ServerPlayer cause;
    public float damage = 5;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean b) {
        visualOnly = b;
    }

    public void m_20879_(ServerPlayer player) {
        cause = player;
    }

    public void setDamage(float d) {
        damage = d;
    }
}
