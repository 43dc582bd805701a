// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    public ImpactResult impactResult = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
    }

    public Projectile getProjectile() { return (Projectile) getEntity(); }

    public HitResult getRayTraceResult() { return ray; }

    public void setImpactResult(ImpactResult result) { impactResult = result; }

    /**
     * Forge also has STOP_AT_CURRENT and STOP_AT_CURRENT_NO_DAMAGE, absent from this stub.
     */
    public enum ImpactResult { DEFAULT, SKIP_ENTITY }
}
