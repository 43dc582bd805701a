package com.evteto.villager;

import com.evteto.core.team.KeeperTeams;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** Keeper state in the villager's persistent NBT, under the same "EvteTo" root as its team. */
public final class KeeperVillagerData {
    private static final String ORDER_TAG = "Order";
    private static final String FOLLOW_PLAYER_TAG = "FollowPlayer";
    private static final String STAY_POS_TAG = "StayPos";
    private static final String PORTAL_SPAWNED_TAG = "PortalSpawned";
    private static final String PORTAL_POS_TAG = "PortalPos";
    private static final String SUPPRESS_GOLD_DROPS_TAG = "SuppressGoldDrops";
    private static final String HAPPINESS_TAG = "Happiness";
    private static final String MOOD_TIME_TAG = "MoodTime";
    private static final int MAX_HAPPINESS = 100;

    private KeeperVillagerData() {
    }

    public static boolean isPortalSpawnedKeeperVillager(Villager villager) {
        return data(villager).m_128471_(PORTAL_SPAWNED_TAG);
    }

    /** Marks a villager spawned by the portal at portalPos and starts its mood at full. */
    public static void markPortalSpawned(Villager villager, BlockPos portalPos) {
        CompoundTag data = data(villager);
        data.m_128379_(PORTAL_SPAWNED_TAG, true);
        data.m_128365_(PORTAL_POS_TAG, writePos(portalPos));
        save(villager, data);
        addHappiness(villager, 0);
    }

    // Null for villagers that no portal spawned.
    public static BlockPos getPortalPos(Villager villager) {
        CompoundTag data = data(villager);
        return data.m_128441_(PORTAL_POS_TAG) ? readPos(data.m_128469_(PORTAL_POS_TAG)) : null;
    }

    /** Set by maps or commands on villagers whose death must not pay out gold. */
    public static boolean shouldSuppressGoldDrops(Villager villager) {
        return data(villager).m_128471_(SUPPRESS_GOLD_DROPS_TAG);
    }

    public static void clearOrder(Villager villager) {
        CompoundTag data = data(villager);
        data.m_128473_(ORDER_TAG);
        data.m_128473_(FOLLOW_PLAYER_TAG);
        data.m_128473_(STAY_POS_TAG);
        save(villager, data);
    }

    public static void setFollowOrder(Villager villager, Player player) {
        CompoundTag data = data(villager);
        data.m_128359_(ORDER_TAG, "Follow");
        data.m_128362_(FOLLOW_PLAYER_TAG, player.m_20148_());
        data.m_128473_(STAY_POS_TAG);
        save(villager, data);
    }

    public static void setStayOrder(Villager villager, BlockPos pos) {
        CompoundTag data = data(villager);
        data.m_128359_(ORDER_TAG, "Stay");
        data.m_128365_(STAY_POS_TAG, writePos(pos));
        data.m_128473_(FOLLOW_PLAYER_TAG);
        save(villager, data);
    }

    /**
     * Happiness is stored with the game time it was set at; each full drain interval since then
     * takes KeeperMoodSystem.DRAIN_AMOUNT off. A villager never set reads as full.
     */
    public static int getHappiness(Villager villager) {
        CompoundTag data = data(villager);
        if (!data.m_128441_(HAPPINESS_TAG)) {
            return MAX_HAPPINESS;
        }
        long drains = ticksSinceMoodSet(villager) / KeeperMoodSystem.DRAIN_INTERVAL_TICKS;
        return (int) Math.max(0, data.m_128451_(HAPPINESS_TAG) - drains * KeeperMoodSystem.DRAIN_AMOUNT);
    }

    /** Clamped to 0..100. The drain phase is kept, so a change does not restart the drain timer. */
    public static void addHappiness(Villager villager, int amount) {
        int happiness = Math.max(0, Math.min(MAX_HAPPINESS, getHappiness(villager) + amount));
        long phase = ticksSinceMoodSet(villager) % KeeperMoodSystem.DRAIN_INTERVAL_TICKS;
        CompoundTag data = data(villager);
        data.m_128405_(HAPPINESS_TAG, happiness);
        data.m_128356_(MOOD_TIME_TAG, villager.m_9236_().m_46467_() - phase);
        save(villager, data);
    }

    // 0 while no mood has been stored.
    static long ticksSinceMoodSet(Villager villager) {
        CompoundTag data = data(villager);
        return data.m_128441_(MOOD_TIME_TAG) ? villager.m_9236_().m_46467_() - data.m_128454_(MOOD_TIME_TAG) : 0L;
    }

    /** One debug line: order, follow player (name when loaded, else UUID) and happiness. */
    public static String describe(Villager villager) {
        CompoundTag data = data(villager);
        String order = data.m_128441_(ORDER_TAG) ? data.m_128461_(ORDER_TAG) : "None";
        String follow = "-";
        if (data.m_128403_(FOLLOW_PLAYER_TAG)) {
            UUID playerId = data.m_128342_(FOLLOW_PLAYER_TAG);
            follow = villager.m_9236_() instanceof ServerLevel level && level.m_8791_(playerId) instanceof Player player
                    ? player.m_6302_() : playerId.toString();
        }
        return "Villager " + villager.m_20148_() + ": order " + order + ", follow " + follow
                + ", happiness " + getHappiness(villager) + "/" + MAX_HAPPINESS;
    }

    private static CompoundTag data(Villager villager) {
        return villager.getPersistentData().m_128469_(KeeperTeams.ROOT_TAG);
    }

    // Written back so that a root compound newly created by the lookup is attached.
    private static void save(Villager villager, CompoundTag data) {
        villager.getPersistentData().m_128365_(KeeperTeams.ROOT_TAG, data);
    }

    private static CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }
}
