/*
 * Replaces the explosion of any primed TNT that carries the mason marker with one of the
 * configured radius. It then swaps the blast's entity damage for a flat, capped hit on
 * non-friendly living entities within a separate damage radius. markMasonTnt stores the marker and
 * a damage cap based on the mason's level. onExplosionStart cancels the original blast, fires the
 * replacement under a static reentry flag and applies the radius damage itself.
 * onExplosionDetonate empties the affected-entity list of every marked explosion, and
 * onMasonTntHurt lowers any remaining hurt from the TNT to its cap.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.core.team.KeeperTeams;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Replaces explosions of TNT primed by masons with a configured radius and capped damage. */
@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperMasonTntEvents {
   /**
    * These are persistent-data keys: a boolean marker read by findMasonTnt and a double cap read
    * by masonTntDamageCap(PrimedTnt).
    */
   private static final String MASON_TNT_TAG = "EvteToMasonTnt";
   private static final String MASON_TNT_DAMAGE_CAP_TAG = "EvteToMasonTntDamageCap";
   /**
    * This flag is true only while the replacement explosion is being created. The replacement uses
    * the same marked TNT as its source, so without the flag onExplosionStart would cancel and
    * recreate it over and over.
    */
   private static boolean replacingMasonExplosion;

   private KeeperMasonTntEvents() {
   }

   /**
    * The cap is fixed at this call, so later changes to the mason's level do not affect TNT that
    * is already marked.
    */
   public static void markMasonTnt(PrimedTnt tnt, Villager mason) {
      tnt.getPersistentData().m_128379_(MASON_TNT_TAG, true);
      tnt.getPersistentData().m_128347_(MASON_TNT_DAMAGE_CAP_TAG, masonTntDamageCap(mason));
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onExplosionStart(ExplosionEvent.Start event) {
      if (!EvteTo.isEnabled(event.getLevel())
            || replacingMasonExplosion
            || !(event.getLevel() instanceof ServerLevel serverLevel)) {
         return;
      }

      // The explosion's source is checked first and then its exploder, so a marked TNT found
      // either way is handled.
      PrimedTnt tnt = findMasonTnt(event.getExplosion().m_253049_());
      if (tnt == null) {
         tnt = findMasonTnt(event.getExplosion().getExploder());
      }
      if (tnt == null) {
         return;
      }

      // The original is cancelled, and the replacement is created at the same position.
      event.setCanceled(true);
      Vec3 position = event.getExplosion().getPosition();

      // Guard so the replacement explosion is not intercepted again
      replacingMasonExplosion = true;
      try {
         serverLevel.m_254849_(tnt, position.f_82479_, position.f_82480_, position.f_82481_,
               (float) EvteToConfig.masonTntExplosionRadius, Level.ExplosionInteraction.TNT);
      } finally {
         replacingMasonExplosion = false;
      }

      // Damage is applied by hand here because onExplosionDetonate empties the replacement
      // explosion's own entity list.
      damageEntitiesInMasonRadius(serverLevel, tnt, position);
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
      if (!EvteTo.isEnabled(event.getLevel())) {
         return;
      }

      PrimedTnt tnt = findMasonTnt(event.getExplosion().m_253049_());
      if (tnt == null) {
         tnt = findMasonTnt(event.getExplosion().getExploder());
      }
      if (tnt != null) {
         // Clearing the list keeps the blast from damaging or pushing entities, for both the
         // original and the replacement explosion; block destruction is not changed here.
         event.getAffectedEntities().clear();
      }
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onMasonTntHurt(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }

      PrimedTnt tnt = findMasonTnt(event.getSource().m_7640_());
      if (tnt == null) {
         tnt = findMasonTnt(event.getSource().m_7639_());
      }
      if (tnt == null) {
         return;
      }

      // This runs at the lowest priority, so the clamp sees the amount after other handlers. The
      // amount is only ever lowered to the cap and never raised.
      event.setAmount((float) Math.min(event.getAmount(), masonTntDamageCap(tnt)));
   }

   private static PrimedTnt findMasonTnt(Entity entity) {
      if (entity instanceof PrimedTnt tnt && tnt.getPersistentData().m_128471_(MASON_TNT_TAG)) {
         return tnt;
      }
      return null;
   }

   private static void damageEntitiesInMasonRadius(ServerLevel serverLevel, PrimedTnt tnt, Vec3 position) {
      double radius = EvteToConfig.masonTntDamageRadius;
      // Comparing squared distances avoids a square root. The box is a coarse prefilter, and the
      // sphere test in the predicate decides the hit.
      double radiusSqr = radius * radius;
      AABB damageBox = new AABB(position.f_82479_ - radius, position.f_82480_ - radius, position.f_82481_ - radius,
            position.f_82479_ + radius, position.f_82480_ + radius, position.f_82481_ + radius);
      // The owner is excluded from the targets and is passed with the TNT to build the damage
      // source.
      Entity owner = tnt.m_19749_();
      // Every target takes the same cap amount, with no falloff for distance.
      float damage = (float) masonTntDamageCap(tnt);
      for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, damageBox,
            candidate -> candidate.m_6084_()
                  && !candidate.m_213877_()
                  && candidate != owner
                  && candidate.m_20275_(position.f_82479_, position.f_82480_, position.f_82481_) <= radiusSqr
                  && !KeeperTeams.areFriendly(tnt, candidate))) {
         target.m_6469_(serverLevel.m_269111_().m_269036_(tnt, owner), damage);
      }
   }

   private static double masonTntDamageCap(PrimedTnt tnt) {
      // A stored cap takes precedence; if there is none, a mason owner's current level sets the
      // cap, and otherwise the base config value is used.
      if (tnt.getPersistentData().m_128441_(MASON_TNT_DAMAGE_CAP_TAG)) {
         return tnt.getPersistentData().m_128459_(MASON_TNT_DAMAGE_CAP_TAG);
      }
      if (tnt.m_19749_() instanceof Villager mason
            && mason.m_7141_().m_35571_() == VillagerProfession.f_35595_) {
         return masonTntDamageCap(mason);
      }
      return EvteToConfig.masonTntDamageCap;
   }

   private static double masonTntDamageCap(Villager mason) {
      // Level 1 adds nothing. For example, a base of 6 with 2 per level gives 6 + 2*2 = 10 at
      // level 3.
      int levelBonus = Math.max(0, mason.m_7141_().m_35576_() - 1);
      return EvteToConfig.masonTntDamageCap + levelBonus * EvteToConfig.masonTntDamageCapPerLevel;
   }
}
