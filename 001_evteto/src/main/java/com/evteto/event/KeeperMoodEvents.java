/*
 * Hooks several Forge events to adjust villager combat and mood. Friendly-fire checks through
 * KeeperTeams run at the highest priority on projectile impact, attack and hurt, so entities on
 * the same side skip or cancel each other's hits. When a projectile owned by a villager of the
 * matching profession hurts something, the amount is replaced by a value scaled by the villager's
 * level. A toolsmith bullet also stores a game-time expiry, which the living tick handler uses to
 * remove levitation later. Trades restore mood through KeeperMoodSystem, while damage from a
 * player lowers a villager's happiness and reports the new mood to that player.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.core.team.KeeperTeams;
import com.evteto.villager.KeeperMoodSystem;
import com.evteto.villager.KeeperVillagerData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mood changes, friendly-fire protection and villager projectile damage. */
@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperMoodEvents {
   /**
    * This key holds the game time at which toolsmith levitation is removed; a value of 0 or a
    * missing key means nothing is pending.
    */
   private static final String TOOLSMITH_LEVITATION_EXPIRES_TAG = "EvteToToolsmithLevitationExpires";

   private KeeperMoodEvents() {
   }

   @SubscribeEvent
   public static void onTradeWithVillager(TradeWithVillagerEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      if (!(event.getAbstractVillager() instanceof Villager villager)) {
         return;
      }

      // The mood is restored whatever the side; only the particle burst needs a ServerLevel.
      KeeperMoodSystem.restoreFromTrade(villager);

      if (villager.m_9236_() instanceof ServerLevel serverLevel) {
         serverLevel.m_8767_(ParticleTypes.f_123748_,
               villager.m_20185_(), villager.m_20186_() + villager.m_20206_() + 0.35,
               villager.m_20189_(), 6, 0.2, 0.15, 0.2, 0.03);
      }
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onFriendlyProjectileImpact(ProjectileImpactEvent event) {
      if (!EvteTo.isEnabled(event.getProjectile())) {
         return;
      }
      if (!(event.getRayTraceResult() instanceof EntityHitResult entityHitResult)) {
         return;
      }
      if (KeeperTeams.areFriendly(event.getProjectile(), entityHitResult.m_82443_())) {
         // SKIP_ENTITY lets the projectile pass the friendly entity instead of stopping on it.
         event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
      }
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onFriendlyLivingAttack(LivingAttackEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      // The direct entity, such as a projectile, is used first, falling back to the causing entity
      // when there is no direct entity.
      Entity source = event.getSource().m_7640_();
      if (source == null) {
         source = event.getSource().m_7639_();
      }
      if (source != null && KeeperTeams.areFriendly(source, event.getEntity())) {
         event.setCanceled(true);
         event.getEntity().m_20095_();
      }
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onFriendlyLivingHurt(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      Entity source = event.getSource().m_7640_();
      if (source == null) {
         source = event.getSource().m_7639_();
      }
      // Repeats the attack check for damage that reaches the hurt stage. The friendly projectile
      // is discarded, so it does not carry on past this hit.
      if (source != null && KeeperTeams.areFriendly(source, event.getEntity())) {
         event.setCanceled(true);
         event.getEntity().m_20095_();
         if (source instanceof Projectile projectile) {
            projectile.m_146870_();
         }
      }
   }

   @SubscribeEvent
   public static void onLibrarianFireballDamage(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      // The projectile's owner must be a villager of the matching profession, and the vanilla
      // amount is replaced outright rather than scaled.
      if (event.getSource().m_7640_() instanceof SmallFireball fireball
            && fireball.m_19749_() instanceof Villager villager
            && villager.m_7141_().m_35571_() == VillagerProfession.f_35594_) {
         event.setAmount(librarianFireballDamage(villager));
      }
   }

   @SubscribeEvent
   public static void onClericSpitDamage(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      if (event.getSource().m_7640_() instanceof LlamaSpit spit
            && spit.m_19749_() instanceof Villager villager
            && villager.m_7141_().m_35571_() == VillagerProfession.f_35589_) {
         event.setAmount(clericSpitDamage(villager));
      }
   }

   @SubscribeEvent
   public static void onToolsmithBulletDamage(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      if (event.getSource().m_7640_() instanceof ShulkerBullet bullet
            && bullet.m_19749_() instanceof Villager villager
            && villager.m_7141_().m_35571_() == VillagerProfession.f_35598_) {
         event.setAmount(toolsmithBulletDamage(villager));
         // The levitation window starts at this hit, and a later hit moves the expiry further out.
         markPendingToolsmithLevitation(event.getEntity());
      }
   }

   @SubscribeEvent
   public static void onFishermanTridentDamage(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      if (event.getSource().m_7640_() instanceof ThrownTrident trident
            && trident.m_19749_() instanceof Villager villager
            && villager.m_7141_().m_35571_() == VillagerProfession.f_35591_) {
         event.setAmount(fishermanTridentDamage(villager));
      }
   }

   /**
    * Removes levitation from a target hit by a toolsmith bullet once its marked
    * window has elapsed, then clears the pending marker.
    */
   @SubscribeEvent
   public static void onToolsmithLevitationTick(LivingEvent.LivingTickEvent event) {
      LivingEntity target = event.getEntity();
      if (!EvteTo.isEnabled(target)) {
         return;
      }

      long expiresAt = target.getPersistentData().m_128454_(TOOLSMITH_LEVITATION_EXPIRES_TAG);
      if (expiresAt == 0L) {
         return;
      }
      // Removal waits until the stored game time is reached. For example, with a hit at 1000 and a
      // 60-tick duration, levitation is removed on the first tick at 1060 or later.
      if (target.m_9236_().m_46467_() < expiresAt) {
         return;
      }

      target.m_21195_(MobEffects.f_19620_);
      // The marker is cleared after removal, so later ticks return early at the zero check.
      clearPendingToolsmithLevitation(target);
   }

   @SubscribeEvent
   public static void onLivingHurt(LivingHurtEvent event) {
      if (!EvteTo.isEnabled(event.getEntity())) {
         return;
      }
      if (!(event.getEntity() instanceof Villager villager)) {
         return;
      }
      // Only damage whose causing entity is a player costs mood, at 10 happiness per hurt event.
      if (event.getSource().m_7639_() instanceof Player player) {
         KeeperVillagerData.addHappiness(villager, -10);
         // The debug state is synced before the message reads the happiness and the drain timer.
         KeeperMoodSystem.syncDebugState(villager);
         player.m_5661_(Component.m_237113_(
               "Mood: " + KeeperVillagerData.getHappiness(villager)
                     + "/100, next drain in " + KeeperMoodSystem.secondsUntilNextDrain(villager) + "s")
               .m_130940_(ChatFormatting.RED), true);
      }
   }

   private static float librarianFireballDamage(Villager villager) {
      // Level 1 gets only the base damage. For example, a base of 4 with 1.5 per level gives 4 +
      // 4*1.5 = 10 at level 5; the cleric, toolsmith and fisherman helpers use the same formula
      // with their own settings.
      int levelBonus = Math.max(0, villager.m_7141_().m_35576_() - 1);
      return (float) (EvteToConfig.librarianFireballDamage
            + levelBonus * EvteToConfig.librarianFireballDamagePerLevel);
   }

   private static float clericSpitDamage(Villager villager) {
      int levelBonus = Math.max(0, villager.m_7141_().m_35576_() - 1);
      return (float) (EvteToConfig.clericSpitDamage
            + levelBonus * EvteToConfig.clericSpitDamagePerLevel);
   }

   private static float toolsmithBulletDamage(Villager villager) {
      int levelBonus = Math.max(0, villager.m_7141_().m_35576_() - 1);
      return (float) (EvteToConfig.toolsmithBulletDamage
            + levelBonus * EvteToConfig.toolsmithBulletDamagePerLevel);
   }

   private static float fishermanTridentDamage(Villager villager) {
      int levelBonus = Math.max(0, villager.m_7141_().m_35576_() - 1);
      return (float) (EvteToConfig.fishermanTridentDamage
            + levelBonus * EvteToConfig.fishermanTridentDamagePerLevel);
   }

   private static void markPendingToolsmithLevitation(LivingEntity target) {
      // The expiry is stored as an absolute game time, which onToolsmithLevitationTick compares
      // against the current time.
      target.getPersistentData().m_128356_(TOOLSMITH_LEVITATION_EXPIRES_TAG,
            target.m_9236_().m_46467_() + EvteToConfig.toolsmithLevitationDurationTicks);
   }

   private static void clearPendingToolsmithLevitation(LivingEntity target) {
      target.getPersistentData().m_128473_(TOOLSMITH_LEVITATION_EXPIRES_TAG);
   }
}
