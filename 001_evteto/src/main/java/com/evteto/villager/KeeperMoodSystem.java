package com.evteto.villager;

import com.evteto.network.ModNetworking;

import net.minecraft.world.entity.npc.Villager;

/**
 * Mood drains by DRAIN_AMOUNT every DRAIN_INTERVAL_TICKS, computed from the game time stored with
 * the happiness (see KeeperVillagerData), so no tick handler is needed.
 */
public final class KeeperMoodSystem {
    static final int DRAIN_INTERVAL_TICKS = 1200;
    static final int DRAIN_AMOUNT = 5;
    private static final int TRADE_RESTORE = 20;

    private KeeperMoodSystem() {
    }

    public static void restoreFromTrade(Villager villager) {
        KeeperVillagerData.addHappiness(villager, TRADE_RESTORE);
        syncDebugState(villager);
    }

    public static void syncDebugState(Villager villager) {
        ModNetworking.sendVillagerDebug(villager);
    }

    // Rounded up to whole seconds, so it is never 0.
    public static long secondsUntilNextDrain(Villager villager) {
        long ticksLeft = DRAIN_INTERVAL_TICKS - KeeperVillagerData.ticksSinceMoodSet(villager) % DRAIN_INTERVAL_TICKS;
        return (ticksLeft + 19) / 20;
    }
}
