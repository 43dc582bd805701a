// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);
    public final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
}
