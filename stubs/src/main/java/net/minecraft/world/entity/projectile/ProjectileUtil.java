// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double[] a = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - a[0], to.f_82480_ - a[1], to.f_82481_ - a[2]};
        Entity best = null;
        Vec3 bestHit = null;
        double bestDist = maxDistSqr;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            // Unlike Minecraft, which clips against each entity's bounding box grown by its pick
            // radius, this builds the box from the type's width and the entity's height.
            double w = e.m_6095_().width / 2.0, t0 = 0, t1 = 1;
            double[] lo = {e.m_20185_() - w, e.m_20186_(), e.m_20189_() - w}, hi = {e.m_20185_() + w, e.m_20186_() + e.m_20206_(), e.m_20189_() + w};
            for (int i = 0; i < 3; i++) {
                if (d[i] == 0) {
                    if (a[i] < lo[i] || a[i] > hi[i]) t0 = 2;
                } else {
                    double p = (lo[i] - a[i]) / d[i], q = (hi[i] - a[i]) / d[i];
                    t0 = Math.max(t0, Math.min(p, q));
                    t1 = Math.min(t1, Math.max(p, q));
                }
            }
            if (t0 > t1) continue;
            Vec3 hit = new Vec3(a[0] + d[0] * t0, a[1] + d[1] * t0, a[2] + d[2] * t0);
            double dist = from.m_82557_(hit);
            if (dist < bestDist) {
                best = e;
                bestHit = hit;
                bestDist = dist;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestHit);
    }
}
