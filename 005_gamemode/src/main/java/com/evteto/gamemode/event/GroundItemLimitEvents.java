/*
 * Speeds up the removal of dropped items and arrows as their number grows toward the configured
 * litter limit. Join and leave events keep a shared static map of tracked entities keyed by UUID.
 * Once every 20 ticks, the server tick ages each entry by an amount multiplied by how full the map
 * is. Entries that reach their lifetime are then discarded.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class GroundItemLimitEvents {
    private static final int TICKS_PER_SECOND = 20;
    private static final int PROJECTILE_LIFETIME_TICKS = 1200;
    private static final int LITTER_BANDS = 6;
    private static final int MAX_MULTIPLIER = 64;
    /**
     * Shared by every server level. It holds only entities that passed isLitter in an enabled
     * server level. An entry leaves on the leave event, on expiry, or when its entity reports
     * m_213877_ true.
     */
    private static final Map<UUID, TrackedLitter> LITTER = new LinkedHashMap<>();

    private GroundItemLimitEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel) || !isLitter(event.getEntity())) {
            return;
        }
        Entity entity = event.getEntity();
        // For items, tracking starts from initialAge rather than zero.
        LITTER.put(entity.m_20148_(), new TrackedLitter(entity, initialAge(entity)));
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!EvteToGameMode.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel) || !isLitter(event.getEntity())) {
            return;
        }
        LITTER.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs in the END phase only on ticks where m_129921_ is a multiple of 20, so the timers
        // advance once per 20 ticks.
        if (event.phase != TickEvent.Phase.END || !EvteToGameMode.isEnabled(event.getServer()) || event.getServer().m_129921_() % TICKS_PER_SECOND != 0) {
            return;
        }
        accelerateLitterTimers();
    }

    private static void accelerateLitterTimers() {
        // Discarded entries are dropped first so they do not inflate the count that picks the
        // multiplier.
        removeDiscardedLitter();
        int multiplier = multiplierForCount(LITTER.size());
        // Example: at multiplier 8 each pass adds 160 ticks, so a 1200-tick arrow expires after 8
        // passes instead of 60.
        int ageIncrement = TICKS_PER_SECOND * multiplier;
        List<UUID> expired = null;
        for (Map.Entry<UUID, TrackedLitter> entry : LITTER.entrySet()) {
            TrackedLitter tracked = entry.getValue();
            tracked.effectiveAgeTicks = Math.min(Integer.MAX_VALUE, tracked.effectiveAgeTicks + ageIncrement);
            if (tracked.effectiveAgeTicks < lifetimeTicks(tracked.entity)) {
                continue;
            }
            // Expired ids are gathered here and removed after the loop, since removing from LITTER
            // while iterating its entry set would throw.
            if (expired == null) {
                expired = new ArrayList<>();
            }
            expired.add(entry.getKey());
        }
        if (expired == null) {
            return;
        }
        for (UUID id : expired) {
            TrackedLitter tracked = LITTER.remove(id);
            // m_146870_ is called only when m_213877_ is false for the entity.
            if (tracked != null && !tracked.entity.m_213877_()) {
                tracked.entity.m_146870_();
            }
        }
    }

    // Ageing speed doubles with each band of the configured litter limit that is filled.
    private static int multiplierForCount(int count) {
        // A limit of zero or below gives the top multiplier, 64, for any count.
        if (GameModeConfig.maxLitter <= 0) {
            return MAX_MULTIPLIER;
        }
        // Example with maxLitter 300: 150 entities give band 150*6/300 = 3 and multiplier 8, while
        // 300 or more cap the band at 6, giving multiplier 64. The long product keeps large counts
        // from overflowing int.
        int band = Math.min(LITTER_BANDS, (int) ((long) count * LITTER_BANDS / GameModeConfig.maxLitter));
        return 1 << band;
    }

    private static boolean isLitter(Entity entity) {
        // Tridents are left out: the game never despawns one that its thrower may pick up.
        return entity instanceof ItemEntity || entity instanceof AbstractArrow && !(entity instanceof ThrownTrident);
    }

    /**
     * Items start from m_32059_, floored at 0, and arrows start at 0.
     */
    private static int initialAge(Entity entity) {
        return entity instanceof ItemEntity item ? Math.max(0, item.m_32059_()) : 0;
    }

    /**
     * Items use their lifespan, at least 1, so a zero lifespan still expires. Arrows use 1200
     * ticks, which is 60 passes at multiplier 1.
     */
    private static int lifetimeTicks(Entity entity) {
        return entity instanceof ItemEntity item ? Math.max(1, item.lifespan) : PROJECTILE_LIFETIME_TICKS;
    }

    private static void removeDiscardedLitter() {
        LITTER.entrySet().removeIf(entry -> entry.getValue().entity.m_213877_());
    }

    /**
     * Pairs a tracked entity with its accelerated age in ticks, which only ever grows.
     */
    private static final class TrackedLitter {
        private final Entity entity;
        private int effectiveAgeTicks;

        private TrackedLitter(Entity entity, int effectiveAgeTicks) {
            this.entity = entity;
            this.effectiveAgeTicks = effectiveAgeTicks;
        }
    }
}
