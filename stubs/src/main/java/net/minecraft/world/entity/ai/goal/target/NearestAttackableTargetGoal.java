// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> type;
    private final Predicate<LivingEntity> filter;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> filter) {
        super(mob);
        this.type = type;
        this.filter = filter;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /**
     * Searches on every call and ignores randomInterval, mustSee and mustReach, unlike the game,
     * which rolls the interval and can require line of sight.
     */
    @Override
    public boolean m_8036_() {
        var range = mob.m_21051_(Attributes.f_22277_);
        double max = range == null ? 16 : range.m_22135_();
        found = mob.m_9236_().entities.stream().filter(e -> e != mob && type.isInstance(e)).map(type::cast)
                .filter(e -> e.m_6084_() && mob.m_20280_(e) <= max * max && (filter == null || filter.test(e)))
                .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return found != null;
    }

    @Override
    public void m_8056_() {
        mob.target = found;
    }
}
