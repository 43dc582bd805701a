/*
 * Tracks a client-side respawn countdown as a wall-clock deadline. update turns a tick count into
 * an unlock time, and each query compares that time with the current time, so the countdown keeps
 * running between updates. clear hides it.
 */
package com.evteto.gamemode.client;

public final class ClientRespawnDelayState {
    private static long unlockAtMillis;
    private static boolean showingRespawnDelay;

    private ClientRespawnDelayState() {
    }

    public static void update(long remainingTicks) {
        showingRespawnDelay = true;
        // Ticks become milliseconds at 50 each, so 60 ticks unlock 3000 ms from now; negative
        // counts are treated as 0.
        unlockAtMillis = System.currentTimeMillis() + Math.max(0L, remainingTicks) * 50L;
    }

    public static boolean showingRespawnDelay() {
        return showingRespawnDelay;
    }

    public static boolean isLocked() {
        return showingRespawnDelay && remainingMillis() > 0L;
    }

    public static long remainingSeconds() {
        long remainingMillis = remainingMillis();
        if (remainingMillis <= 0L) {
            return 0L;
        }
        // Rounds up, so 1001 ms shows 2 and 1000 ms shows 1.
        return (remainingMillis + 999L) / 1000L;
    }

    public static String message() {
        if (isLocked()) {
            return "Respawn available in " + remainingSeconds();
        }
        return "Respawn when ready.";
    }

    public static void clear() {
        showingRespawnDelay = false;
        unlockAtMillis = 0L;
    }

    private static long remainingMillis() {
        return unlockAtMillis - System.currentTimeMillis();
    }
}
