// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 position;
    public final float radius;

    public Explosion(Entity source, Vec3 position, float radius) {
        this.source = source;
        this.position = position;
        this.radius = radius;
    }

    public Entity m_253049_() {
        return source;
    }

    public Entity getExploder() {
        return source;
    }

    public Vec3 getPosition() {
        return position;
    }
}
