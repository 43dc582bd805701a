/*
 * Keeps a player's follow group as a list of villager UUID strings under Followers, inside the
 * KeeperTeams.ROOT_TAG compound of the player's persistent data. Every change reads the list into
 * a LinkedHashSet, which drops duplicates and keeps insertion order, then edits the set and writes
 * the whole list back, so nothing is cached between calls.
 */
package com.evteto.villager;

import com.evteto.core.team.KeeperTeams;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** The player's follow group: villager UUIDs in the player's persistent NBT. */
public final class KeeperPlayerData {
    private static final String FOLLOWERS_TAG = "Followers";

    private KeeperPlayerData() {
    }

    // Returns the group size after adding; adding a member twice keeps one entry.
    public static int addActiveFollower(Player player, Villager villager) {
        Set<String> ids = followerIds(player);
        ids.add(villager.m_20148_().toString());
        store(player, ids);
        return ids.size();
    }

    /**
     * Removing a villager that is not in the group leaves the count unchanged, but the list is
     * still rewritten.
     */
    public static int removeActiveFollower(Player player, Villager villager) {
        Set<String> ids = followerIds(player);
        ids.remove(villager.m_20148_().toString());
        store(player, ids);
        return ids.size();
    }

    /**
     * Writes an empty list rather than deleting the key, so later reads return an empty group.
     */
    public static void clearActiveFollowers(Player player) {
        store(player, Set.of());
    }

    public static List<UUID> getActiveFollowerIds(Player player) {
        // UUID.fromString throws on an entry that is not a UUID string, so anything other code
        // writes under Followers must keep that form.
        return followerIds(player).stream().map(UUID::fromString).toList();
    }

    private static Set<String> followerIds(Player player) {
        ListTag list = player.getPersistentData().m_128469_(KeeperTeams.ROOT_TAG).m_128437_(FOLLOWERS_TAG, 8);
        Set<String> ids = new LinkedHashSet<>();
        for (int index = 0; index < list.size(); index++) {
            ids.add(list.m_128778_(index));
        }
        return ids;
    }

    private static void store(Player player, Set<String> ids) {
        CompoundTag data = player.getPersistentData().m_128469_(KeeperTeams.ROOT_TAG);
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(StringTag.m_129297_(id)));
        data.m_128365_(FOLLOWERS_TAG, list);
        player.getPersistentData().m_128365_(KeeperTeams.ROOT_TAG, data);
    }
}
