/*
 * Instance-method event handlers route Forge server-tick, entity join and leave, targeting,
 * attack, sleep, spawn-placement and explosion events to the PVE runtime, population, goal and
 * spawn-director code. The instance holds two kinds of state: a set of creeper IDs that keeps
 * replacement explosions from re-entering the explosion handler, and per-light-level
 * spawn-placement counters. While debugLogging is on, the counters are logged and reset every 200
 * ticks at the end of each server tick; while it is off, they are cleared on every tick.
 */
package com.evteto.pve;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Connects PVE to Forge's lifecycle, population, explosion, and spawning events. */
public final class PveEvents {
  /**
   * Holds the ID of each creeper whose replacement explosion is in progress; if the level call in
   * onExplosionStart raises another Start event for the same creeper, this membership lets that
   * event proceed instead of being cancelled and nested again.
   */
  private final Set<UUID> replacementExplosions = new HashSet<>();
  /**
   * Indexed by light level 0 to 15; the clamp in onSpawnPlacement keeps every index inside these
   * arrays.
   */
  private final int[] spawnChecksByLight = new int[16];
  private final int[] vanillaAllowedByLight = new int[16];
  private final int[] pveAllowedByLight = new int[16];
  private int brightRejectedSpawns;
  private int invalidPlacementSpawns;
  /**
   * Zero means no reporting window is scheduled yet.
   */
  private long nextSpawnDebugTick;

  @SubscribeEvent
  public void onServerTick(final TickEvent.ServerTickEvent event) {
    // The director runs in both tick phases, while diagnostics are reported only at END.
    PveSpawnDirector.onServerTick(event);
    if (event.phase == TickEvent.Phase.END) {
      reportSpawnDiagnostics(event.getServer());
    }
  }

  @SubscribeEvent
  public void onEntityJoin(final EntityJoinLevelEvent event) {
    if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob) {
      // A rejected mob gets the same runtime cleanup as one that leaves, and the join is then
      // cancelled so it never enters the level.
      if (!PvePopulation.allowEntry(level, mob)) {
        PveRuntime.onEntityLeave(mob);
        event.setCanceled(true);
        return;
      }
      // Runs on every accepted join; install returns ALREADY_INSTALLED when a wrapper is present,
      // so a mob that joins again is not wrapped twice.
      PveMobGoals.install(mob);
      if (mob instanceof Monster monster) {
        PveRuntime.applyCurrentDamageBonus(monster);
      }
    }
  }

  @SubscribeEvent
  public void onEntityLeave(final EntityLeaveLevelEvent event) {
    if (event.getEntity() instanceof Mob mob) {
      PveRuntime.onEntityLeave(mob);
    }
  }

  @SubscribeEvent
  public void onTargetChanged(final LivingChangeTargetEvent event) {
    if (event.getEntity() instanceof Mob mob && PveRuntime.isMonster(mob)) {
      PveRuntime.onTargetChanged(mob);
    }
  }

  @SubscribeEvent
  public void onLivingAttack(final LivingAttackEvent event) {
    // Both entities from the damage source are checked; resetAttacker ignores nulls and
    // non-monsters through its instanceof test.
    resetAttacker(event.getSource().m_7639_());
    resetAttacker(event.getSource().m_7640_());
  }

  @SubscribeEvent
  public void onSleep(final PlayerSleepInBedEvent event) {
    Player player = event.getEntity();
    if (player instanceof ServerPlayer serverPlayer
        && player.m_9236_() instanceof ServerLevel level && PveRuntime.isActive(level)) {
      // In an active PVE level, this call runs with the level key and bed position, and the sleep
      // itself is then refused with OTHER_PROBLEM.
      serverPlayer.m_9158_(level.m_46472_(), event.getPos(), player.m_146908_(), false, true);
      event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
    }
  }

  @SubscribeEvent
  public void onSpawnPlacement(final MobSpawnEvent.SpawnPlacementCheck event) {
    // Only natural monster-category spawns in active PVE levels are counted or overridden; every
    // other check keeps its default result.
    if (event.getSpawnType() != MobSpawnType.NATURAL
        || event.getEntityType().m_20674_() != MobCategory.MONSTER
        || !PveRuntime.isActive(event.getLevel().m_6018_())) {
      return;
    }

    // The reading is clamped to 0..15 so it can index the counter arrays.
    int light = Math.max(0, Math.min(15, event.getLevel().m_6018_().m_46803_(event.getPos())));
    if (PveConfig.debugLogging) {
      spawnChecksByLight[light]++;
    }
    // When the default check already allows the spawn, the result is left unchanged and only
    // counted.
    if (event.getDefaultResult()) {
      if (PveConfig.debugLogging) {
        vanillaAllowedByLight[light]++;
      }
      return;
    }
    // With the default maximum of 7, a light level of 9 leaves the spawn refused.
    if (light > PveConfig.hostileSpawnMaxLight) {
      if (PveConfig.debugLogging) {
        brightRejectedSpawns++;
      }
      return;
    }

    // Only the light rule is overridden: the spawn is set to ALLOW only if the entity type's
    // placement check also passes at this position.
    SpawnPlacements.Type placement = SpawnPlacements.m_21752_(event.getEntityType());
    if (NaturalSpawner.m_47051_(placement, event.getLevel().m_6018_(), event.getPos(),
        event.getEntityType())) {
      event.setResult(Event.Result.ALLOW);
      if (PveConfig.debugLogging) {
        pveAllowedByLight[light]++;
      }
    } else if (PveConfig.debugLogging) {
      invalidPlacementSpawns++;
    }
  }

  @SubscribeEvent
  public void onExplosionStart(final ExplosionEvent.Start event) {
    if (event.getLevel() instanceof ServerLevel level
        && event.getExplosion().getExploder() instanceof Creeper creeper
        && PveRuntime.isSiegeCreeper(creeper)
        && !replacementExplosions.contains(creeper.m_20148_())) {
      event.setCanceled(true);
      replacementExplosions.add(creeper.m_20148_());
      try {
        // With the default radius of 3.2 and multiplier of 1.0, a powered creeper also explodes at
        // radius 3.2; a multiplier of 2 would give 6.4.
        float radius = (float) (PveConfig.creeperExplosionRadius
            * (creeper.m_7090_() ? PveConfig.poweredCreeperRadiusMultiplier : 1.0));
        level.m_255391_(creeper, creeper.m_20185_(),
            creeper.m_20186_() + PveConfig.creeperExplosionYOffset, creeper.m_20189_(), radius,
            false, Level.ExplosionInteraction.MOB);
      } finally {
        // Removed in finally so that a throwing explosion call still leaves the creeper eligible
        // for replacement later.
        replacementExplosions.remove(creeper.m_20148_());
      }
    }
  }

  private void resetAttacker(Entity entity) {
    if (entity instanceof Mob mob && PveRuntime.isMonster(mob)) {
      PveRuntime.onAttack(mob);
    }
  }

  private void reportSpawnDiagnostics(MinecraftServer server) {
    // While logging is off, the counters are cleared and the schedule is reset, so turning logging
    // back on starts a fresh 200-tick window.
    if (!PveConfig.debugLogging) {
      clearSpawnDiagnostics();
      nextSpawnDebugTick = 0L;
      return;
    }
    long currentTick = server.m_129921_();
    if (nextSpawnDebugTick == 0L) {
      nextSpawnDebugTick = currentTick + 200L;
      return;
    }
    if (currentTick < nextSpawnDebugTick) {
      return;
    }
    PveRuntime.debug(
        "Natural spawn placement over 10s: checks by light [{}], vanilla allowed [{}], PVE light override allowed [{}], full-sun rejected={}, invalid floor/fluid rejected={}.",
        lightCounts(spawnChecksByLight), lightCounts(vanillaAllowedByLight),
        lightCounts(pveAllowedByLight), brightRejectedSpawns, invalidPlacementSpawns);
    clearSpawnDiagnostics();
    nextSpawnDebugTick = currentTick + 200L;
  }

  /**
   * For example, counts of 3 at light 0 and 1 at light 7 give "0:3, 7:1", and all-zero counts give
   * "none".
   */
  private String lightCounts(int[] counts) {
    StringBuilder text = new StringBuilder();
    for (int light = 0; light < counts.length; light++) {
      if (counts[light] == 0) {
        continue;
      }
      if (!text.isEmpty()) {
        text.append(", ");
      }
      text.append(light).append(":").append(counts[light]);
    }
    return text.isEmpty() ? "none" : text.toString();
  }

  private void clearSpawnDiagnostics() {
    Arrays.fill(spawnChecksByLight, 0);
    Arrays.fill(vanillaAllowedByLight, 0);
    Arrays.fill(pveAllowedByLight, 0);
    brightRejectedSpawns = 0;
    invalidPlacementSpawns = 0;
  }
}
