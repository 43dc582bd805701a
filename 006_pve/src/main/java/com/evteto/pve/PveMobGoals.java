/*
 * Removes each RandomStrollGoal from a qualifying monster's goal selector and adds, at the same
 * priority, a HeartwardStrollGoal wrapping that goal. Only PathfinderMob monsters that PveRuntime
 * accepts qualify. The presence of a wrapper goal marks a mob as installed, so repeat calls return
 * ALREADY_INSTALLED.
 */
package com.evteto.pve;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;

/** Replaces vanilla random-stroll goals on monsters with heartward wrappers around them. */
public final class PveMobGoals {
  private static final String LEGACY_GOALS_INSTALLED_TAG = "EvteToPveGoalsInstalled";
  private static final String LEGACY_HEART_TARGET_INSTALLED_TAG =
      "EvteToPveHeartTargetInstalled";

  private PveMobGoals() {}

  public static InstallResult install(Mob mob) {
    if (!(mob instanceof Monster) || !(mob instanceof PathfinderMob pathfinderMob)
        || !PveRuntime.isMonster(mob)) {
      return InstallResult.UNSUPPORTED;
    }

    // Both old persistent tags are removed on every call, before the installed check, because
    // installation is now detected from the goals themselves.
    mob.getPersistentData().m_128473_(LEGACY_GOALS_INSTALLED_TAG);
    mob.getPersistentData().m_128473_(LEGACY_HEART_TARGET_INSTALLED_TAG);
    if (isInstalled(mob)) {
      return InstallResult.ALREADY_INSTALLED;
    }
    // The matching goals are collected into a separate list before the loop removes and adds
    // goals, so changing the selector does not disturb the iteration.
    List<WrappedGoal> strollGoals = compatibleGoals(mob);
    if (strollGoals.isEmpty()) {
      PveRuntime.debug("No compatible vanilla random-stroll goal found on {} {}.",
          PveRuntime.mobName(mob), mob.m_20148_());
      return InstallResult.UNSUPPORTED;
    }

    for (WrappedGoal wrappedGoal : strollGoals) {
      RandomStrollGoal vanillaGoal = (RandomStrollGoal) wrappedGoal.m_26015_();
      mob.f_21345_.m_25363_(vanillaGoal);
      // The wrapper reuses the original goal's priority, so it keeps the same precedence against
      // the mob's other goals.
      mob.f_21345_.m_25352_(wrappedGoal.m_26012_(),
          new HeartwardStrollGoal(pathfinderMob, vanillaGoal));
    }
    PveRuntime.debug("Wrapped {} vanilla random-stroll goal(s) on {} {}.", strollGoals.size(),
        PveRuntime.mobName(mob), mob.m_20148_());
    return InstallResult.INSTALLED;
  }

  public static boolean isInstalled(Mob mob) {
    return mob.f_21345_.m_148105_().stream()
        .anyMatch(wrappedGoal -> wrappedGoal.m_26015_() instanceof HeartwardStrollGoal);
  }

  public static boolean hasCompatibleGoal(Mob mob) {
    return !compatibleGoals(mob).isEmpty();
  }

  private static List<WrappedGoal> compatibleGoals(Mob mob) {
    return mob.f_21345_.m_148105_().stream()
        .filter(wrappedGoal -> wrappedGoal.m_26015_() instanceof RandomStrollGoal).toList();
  }

  public enum InstallResult {
    INSTALLED, ALREADY_INSTALLED, UNSUPPORTED
  }
}
