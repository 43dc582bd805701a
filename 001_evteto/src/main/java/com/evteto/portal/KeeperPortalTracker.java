package com.evteto.portal;

import com.evteto.core.team.KeeperTeams;
import com.evteto.villager.KeeperVillagerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * In-memory record, per ServerLevel, of the team torches and Shroomlights placed with the team
 * that placed them. A Shroomlight is that team's keeper portal: every SPAWN_INTERVAL_TICKS it
 * spawns a keeper villager of the first job none of its living villagers holds, one per job.
 * The job map records which portal villager holds which job; it is rebuilt from the level's
 * villagers after a reset.
 */
public final class KeeperPortalTracker {
    private static final int SPAWN_INTERVAL_TICKS = 600;
    private static final List<VillagerProfession> JOBS = List.of(VillagerProfession.f_35594_,
            VillagerProfession.f_35589_, VillagerProfession.f_35598_, VillagerProfession.f_35591_,
            VillagerProfession.f_35595_);
    private static final List<String> JOB_NAMES = List.of("librarian", "cleric", "toolsmith", "fisherman", "mason");
    private static final Map<ServerLevel, LevelState> STATES = new WeakHashMap<>();

    private KeeperPortalTracker() {
    }

    public static void reset(ServerLevel level) {
        STATES.put(level, new LevelState());
    }

    /** Forgets which villager holds which job; the next level tick rebuilds it. */
    public static void resetJobMap(ServerLevel level) {
        LevelState state = state(level);
        state.jobs.clear();
        state.rebuildJobs = true;
    }

    /**
     * Re-registers every living portal villager, and takes back as portals the Shroomlights they
     * came from that are still standing, so portals survive a level reload.
     */
    public static void rebuildIfNeeded(ServerLevel level) {
        LevelState state = state(level);
        if (!state.rebuildJobs) {
            return;
        }
        state.rebuildJobs = false;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Villager villager && villager.m_6084_()
                    && KeeperVillagerData.isPortalSpawnedKeeperVillager(villager)) {
                registerPortalVillager(level, villager);
                BlockPos portal = KeeperVillagerData.getPortalPos(villager);
                BlockState portalState = portal == null ? null : level.m_8055_(portal);
                if (portalState != null && !state.portals.containsKey(portal) && portalState.m_60713_(Blocks.f_50701_)) {
                    addBlock(level, portal, portalState, KeeperTeams.getTeam(villager).orElse(KeeperTeams.DEFAULT_TEAM));
                }
            }
        }
    }

    public static void tickSpawning(ServerLevel level) {
        LevelState state = state(level);
        long now = level.m_46467_();
        for (BlockPos portal : new ArrayList<>(state.portals.keySet())) {
            // A Shroomlight removed without a block event stops being a portal.
            if (!level.m_8055_(portal).m_60713_(Blocks.f_50701_)) {
                removeBlock(level, portal);
                continue;
            }
            if (now < state.nextSpawn.get(portal)) {
                continue;
            }
            state.nextSpawn.put(portal, now + SPAWN_INTERVAL_TICKS);
            int job = nextJob(state, portal);
            if (job >= 0) {
                spawnVillager(level, portal, state.portals.get(portal), JOBS.get(job));
            }
        }
    }

    /** Blocks placed by "None" are not tracked; only Shroomlights and torches are. */
    public static void addBlock(ServerLevel level, BlockPos pos, BlockState blockState, String team) {
        if (KeeperTeams.isNoTeamName(team)) {
            return;
        }
        LevelState state = state(level);
        BlockPos key = pos.m_7949_();
        if (blockState.m_60713_(Blocks.f_50701_)) {
            state.portals.put(key, team);
            state.nextSpawn.put(key, level.m_46467_() + SPAWN_INTERVAL_TICKS);
        } else if (blockState.m_60734_() instanceof TorchBlock) {
            state.torches.put(key, team);
        }
    }

    public static void removeBlock(ServerLevel level, BlockPos pos) {
        LevelState state = state(level);
        state.portals.remove(pos);
        state.nextSpawn.remove(pos);
        state.torches.remove(pos);
    }

    public static void registerPortalVillager(ServerLevel level, Villager villager) {
        state(level).jobs.put(villager.m_20148_(),
                new Job(KeeperVillagerData.getPortalPos(villager), villager.m_7141_().m_35571_()));
    }

    public static void unregisterPortalVillager(ServerLevel level, Villager villager) {
        state(level).jobs.remove(villager.m_20148_());
    }

    /** Team, villagers by job and the next spawn of the portal at pos. */
    public static String portalAuditText(ServerLevel level, BlockPos pos) {
        LevelState state = state(level);
        String where = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        String team = state.portals.get(pos);
        if (team == null) {
            return "No keeper portal tracked at " + where;
        }
        List<String> jobs = new ArrayList<>();
        state.jobs.values().stream().filter(job -> pos.equals(job.portal()))
                .forEach(job -> jobs.add(jobName(job.profession())));
        int next = nextJob(state, pos);
        long ticks = Math.max(0L, state.nextSpawn.get(pos) - level.m_46467_());
        long torches = state.torches.values().stream().filter(team::equals).count();
        return "Keeper portal at " + where + "\nTeam: " + team
                + "\nVillagers (" + jobs.size() + "/" + JOBS.size() + "): " + (jobs.isEmpty() ? "none" : String.join(", ", jobs))
                + "\nNext spawn: " + (next < 0 ? "none, every job is held" : JOB_NAMES.get(next) + " in " + (ticks + 19) / 20 + "s")
                + "\nTeam torches placed: " + torches;
    }

    private static void spawnVillager(ServerLevel level, BlockPos portal, String team, VillagerProfession profession) {
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) {
            return;
        }
        villager.m_34375_(villager.m_7141_().m_35565_(profession));
        villager.m_6034_(portal.m_123341_() + 0.5D, portal.m_123342_() + 1.0D, portal.m_123343_() + 0.5D);
        KeeperTeams.setTeam(villager, team);
        // Marked before it joins, so the join event registers it in the job map.
        KeeperVillagerData.markPortalSpawned(villager, portal);
        level.m_7967_(villager);
    }

    // Index in JOBS of the first job no villager of this portal holds, or -1 when all are held.
    private static int nextJob(LevelState state, BlockPos portal) {
        for (int index = 0; index < JOBS.size(); index++) {
            VillagerProfession profession = JOBS.get(index);
            if (state.jobs.values().stream().noneMatch(job -> portal.equals(job.portal()) && job.profession() == profession)) {
                return index;
            }
        }
        return -1;
    }

    private static String jobName(VillagerProfession profession) {
        int index = JOBS.indexOf(profession);
        return index < 0 ? "no job" : JOB_NAMES.get(index);
    }

    private static LevelState state(ServerLevel level) {
        return STATES.computeIfAbsent(level, key -> new LevelState());
    }

    private static final class LevelState {
        private final Map<BlockPos, String> portals = new HashMap<>();
        private final Map<BlockPos, Long> nextSpawn = new HashMap<>();
        private final Map<BlockPos, String> torches = new HashMap<>();
        private final Map<UUID, Job> jobs = new HashMap<>();
        private boolean rebuildJobs = true;
    }

    private record Job(BlockPos portal, VillagerProfession profession) {
    }
}
