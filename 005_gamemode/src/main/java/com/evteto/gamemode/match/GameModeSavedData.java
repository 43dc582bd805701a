/*
 * Holds and persists one game-mode match's state: the phase, ready flags, dungeon heart positions
 * and teams, the arena selection and placed template, countdown and game-over ticks, winners,
 * pending player and ore respawns, per-player statistics and enabled module ids. get takes the
 * instance from a level's data storage, building it with load or the default constructor, and
 * pushes the stored module ids to KeeperModuleManager on every call. Event code changes state
 * through the mutators, which mark the data dirty so that the save method writes the tag; load
 * reads the same tag names back and skips entries whose ids or dimensions cannot be parsed.
 * setPhase clears the state that depends on the phase, while startCountdown, startGameOver and
 * finishGameOver set the phase field directly and do their own resets. statusText and statsText
 * render the state as chat text, measuring remaining time and match duration against the
 * overworld's current tick.
 */
package com.evteto.gamemode.match;

import com.evteto.core.module.KeeperModule;
import com.evteto.core.module.KeeperModuleManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent match state for the game mode, stored under DATA_NAME. Every mutator that changes
 * state ends by marking the data dirty, and most return early without that when nothing changes.
 * Lists are written in sorted order, so the output does not depend on hash-map iteration order.
 */
public final class GameModeSavedData extends SavedData {
    /**
     * Storage name the instance is registered under, so every get call for the same level returns
     * the same shared object.
     */
    public static final String DATA_NAME = "evteto_game_mode_data";

    private static final String PHASE_TAG = "Phase";
    private static final String READY_PLAYERS_TAG = "ReadyPlayers";
    private static final String PLAYER_ID_TAG = "PlayerId";
    private static final String READY_TAG = "Ready";
    private static final String DUNGEON_HEARTS_TAG = "DungeonHearts";
    private static final String DIMENSION_TAG = "Dimension";
    private static final String X_TAG = "X";
    private static final String Y_TAG = "Y";
    private static final String Z_TAG = "Z";
    private static final String BLOCK_TAG = "Block";
    private static final String TEAM_TAG = "Team";
    private static final String ARENA_POS_1_TAG = "ArenaPos1";
    private static final String ARENA_POS_2_TAG = "ArenaPos2";
    private static final String ACTIVE_TEMPLATE_TAG = "ActiveTemplate";
    private static final String ACTIVE_ARENA_TAG = "ActiveArena";
    private static final String ANCHOR_TAG = "Anchor";
    private static final String SIZE_TAG = "Size";
    private static final String ROTATION_TAG = "Rotation";
    private static final String INITIAL_VOID_SAFETY_CHECK_TAG = "InitialVoidSafetyCheckComplete";
    private static final String COUNTDOWN_END_TICK_TAG = "CountdownEndTick";
    private static final String COUNTDOWN_LAST_ANNOUNCED_SECOND_TAG = "CountdownLastAnnouncedSecond";
    private static final String ACTIVE_MATCH_TEAMS_TAG = "ActiveMatchTeams";
    private static final String COOPERATIVE_SCORE_MATCH_TAG = "CooperativeScoreMatch";
    private static final String PVE_MATCH_ACTIVE_TAG = "PveMatchActive";
    private static final String DEFEATED_TEAMS_TAG = "DefeatedTeams";
    private static final String PENDING_PLAYER_RESPAWNS_TAG = "PendingPlayerRespawns";
    private static final String PENDING_EMERALD_ORE_RESPAWNS_TAG = "PendingEmeraldOreRespawns";
    private static final String RESPAWN_TICK_TAG = "RespawnTick";
    private static final String WINNING_TEAMS_TAG = "WinningTeams";
    private static final String WINNING_PLAYERS_TAG = "WinningPlayers";
    private static final String GAME_OVER_CLEANUP_TICK_TAG = "GameOverCleanupTick";
    private static final String GAME_OVER_SCREEN_TICK_TAG = "GameOverScreenTick";
    private static final String MATCH_START_TICK_TAG = "MatchStartTick";
    private static final String MATCH_END_TICK_TAG = "MatchEndTick";
    private static final String PLAYER_STATS_TAG = "PlayerStats";
    private static final String PLAYER_NAME_TAG = "PlayerName";
    private static final String KILLS_TAG = "Kills";
    private static final String PLAYER_KILLS_TAG = "PlayerKills";
    private static final String VILLAGER_KILLS_TAG = "VillagerKills";
    private static final String MONSTER_KILLS_TAG = "MonsterKills";
    private static final String DEATHS_TAG = "Deaths";
    private static final String RAW_GOLD_PICKED_UP_TAG = "RawGoldPickedUp";
    private static final String RAW_GOLD_DROPPED_TAG = "RawGoldDropped";
    private static final String GOLD_NUGGETS_PICKED_UP_TAG = "GoldNuggetsPickedUp";
    private static final String GOLD_NUGGETS_DROPPED_TAG = "GoldNuggetsDropped";
    private static final String EMERALDS_PICKED_UP_TAG = "EmeraldsPickedUp";
    private static final String EMERALDS_DROPPED_TAG = "EmeraldsDropped";
    private static final String XP_GAINED_TAG = "XpGained";
    private static final String MAX_EXPERIENCE_LEVEL_TAG = "MaxExperienceLevel";
    private static final String BLOCKS_MINED_TAG = "BlocksMined";
    private static final String GOLD_ORES_MINED_TAG = "GoldOresMined";
    private static final String EMERALD_ORES_MINED_TAG = "EmeraldOresMined";
    private static final String DUNGEON_HEART_DAMAGE_TAG = "DungeonHeartDamage";
    private static final String ENABLED_MODULES_TAG = "EnabledModules";

    /**
     * A fresh instance starts in EDITING, the same phase whose entry through setPhase clears all
     * match data.
     */
    private MatchPhase phase = MatchPhase.EDITING;
    /**
     * Can hold explicit false entries as well as true ones, because setReady stores false for a
     * player who had no entry.
     */
    private final Map<UUID, Boolean> readyPlayers = new HashMap<>();
    /**
     * Keyed by HeartRecord.key, which leaves out the team, so each dimension and position holds at
     * most one heart.
     */
    private final Map<String, HeartRecord> dungeonHearts = new HashMap<>();
    private ArenaCorner arenaPos1;
    private ArenaCorner arenaPos2;
    private String activeTemplateName = "";
    private ActiveArena activeArena;
    /**
     * Set once by claimInitialVoidSafetyCheck and persisted; nothing in this class sets it back to
     * false.
     */
    private boolean initialVoidSafetyCheckComplete;
    /**
     * Zero means no countdown is running; save writes the countdown tags only when this is above
     * zero.
     */
    private long countdownEndTick;
    /**
     * -1 means no second has been announced yet; it is reset together with countdownEndTick in
     * every path that ends a countdown.
     */
    private int countdownLastAnnouncedSecond = -1;
    /**
     * Insertion-ordered set; setActiveMatchTeams fills it in sorted order, so it iterates
     * alphabetically.
     */
    private final Set<String> activeMatchTeams = new LinkedHashSet<>();
    private boolean cooperativeScoreMatch;
    private boolean pveMatchActive;
    /**
     * Every value stored is true, and only the key set is saved, so this acts as a set of defeated
     * team names.
     */
    private final Map<String, Boolean> defeatedTeams = new HashMap<>();
    private final Map<UUID, PendingPlayerRespawn> pendingPlayerRespawns = new HashMap<>();
    /**
     * Keyed by PendingOreRespawn.key, so a second respawn scheduled at the same position replaces
     * the first.
     */
    private final Map<String, PendingOreRespawn> pendingOreRespawns = new HashMap<>();
    private final Set<String> winningTeams = new LinkedHashSet<>();
    private final Set<UUID> winningPlayers = new LinkedHashSet<>();
    /**
     * The four tick fields below use zero for "unset", and save leaves each one out while it is
     * zero.
     */
    private long gameOverCleanupTick;
    private long gameOverScreenTick;
    private long matchStartTick;
    private long matchEndTick;
    private final Map<UUID, PlayerStats> playerStats = new HashMap<>();
    /**
     * Starts as KeeperModule.allIds and is replaced on load only when the tag holds an
     * enabled-modules list.
     */
    private Set<String> enabledModuleIds = KeeperModule.allIds();

    public static GameModeSavedData get(ServerLevel level) {
        // The storage call receives load to read saved data and the constructor to make a new
        // empty instance, both under DATA_NAME.
        GameModeSavedData data = level.m_8895_().m_164861_(GameModeSavedData::load, GameModeSavedData::new, DATA_NAME);
        // Runs on every get, so the module manager always mirrors the persisted set, including
        // changes made through setEnabledModules since the last call.
        KeeperModuleManager.setEnabledModules(level.m_7654_(), data.enabledModuleIds);
        return data;
    }

    public static GameModeSavedData get(MinecraftServer server) {
        // All server-wide callers share the instance that is stored with the overworld.
        return get(server.m_129783_());
    }

    /**
     * Rebuilds the state from a tag written by the save method; tags that are absent read as the
     * defaults of the tag accessors, and entries that cannot be used are skipped, not rejected.
     */
    public static GameModeSavedData load(CompoundTag tag) {
        GameModeSavedData data = new GameModeSavedData();
        data.phase = MatchPhase.fromId(tag.m_128461_(PHASE_TAG));

        // Entries without a player id are skipped; a missing ready flag reads as false and is
        // still stored as an explicit entry.
        ListTag readyEntries = tag.m_128437_(READY_PLAYERS_TAG, 10);
        for (int index = 0; index < readyEntries.size(); index++) {
            CompoundTag readyTag = readyEntries.m_128728_(index);
            if (readyTag.m_128403_(PLAYER_ID_TAG)) {
                data.readyPlayers.put(readyTag.m_128342_(PLAYER_ID_TAG), readyTag.m_128471_(READY_TAG));
            }
        }

        ListTag heartEntries = tag.m_128437_(DUNGEON_HEARTS_TAG, 10);
        for (int index = 0; index < heartEntries.size(); index++) {
            CompoundTag heartTag = heartEntries.m_128728_(index);
            // A dimension string that does not parse gives null and the whole heart entry is
            // dropped.
            ResourceLocation dimension = ResourceLocation.m_135820_(heartTag.m_128461_(DIMENSION_TAG));
            if (dimension == null) {
                continue;
            }
            BlockPos pos = new BlockPos(heartTag.m_128451_(X_TAG), heartTag.m_128451_(Y_TAG), heartTag.m_128451_(Z_TAG));
            HeartRecord record = new HeartRecord(dimension, pos, heartTag.m_128461_(TEAM_TAG));
            // Two entries with the same dimension and coordinates collapse to one, and the later
            // entry in the list wins.
            data.dungeonHearts.put(record.key(), record);
        }

        data.arenaPos1 = loadArenaCorner(tag, ARENA_POS_1_TAG).orElse(null);
        data.arenaPos2 = loadArenaCorner(tag, ARENA_POS_2_TAG).orElse(null);
        data.activeTemplateName = tag.m_128461_(ACTIVE_TEMPLATE_TAG);
        data.activeArena = loadActiveArena(tag).orElse(null);
        data.initialVoidSafetyCheckComplete = tag.m_128471_(INITIAL_VOID_SAFETY_CHECK_TAG);
        data.countdownEndTick = tag.m_128454_(COUNTDOWN_END_TICK_TAG);
        // Falls back to -1, the field default, because save writes this tag only while a countdown
        // end tick is set.
        data.countdownLastAnnouncedSecond = tag.m_128441_(COUNTDOWN_LAST_ANNOUNCED_SECOND_TAG)
                ? tag.m_128451_(COUNTDOWN_LAST_ANNOUNCED_SECOND_TAG)
                : -1;
        data.activeMatchTeams.addAll(loadStringSet(tag, ACTIVE_MATCH_TEAMS_TAG));
        data.cooperativeScoreMatch = tag.m_128471_(COOPERATIVE_SCORE_MATCH_TAG);
        data.pveMatchActive = tag.m_128471_(PVE_MATCH_ACTIVE_TAG);

        // Only the team names are stored, so each one loaded is marked defeated with true.
        ListTag defeatedTeamEntries = tag.m_128437_(DEFEATED_TEAMS_TAG, 8);
        for (int index = 0; index < defeatedTeamEntries.size(); index++) {
            data.defeatedTeams.put(defeatedTeamEntries.m_128778_(index), true);
        }

        ListTag playerRespawnEntries = tag.m_128437_(PENDING_PLAYER_RESPAWNS_TAG, 10);
        for (int index = 0; index < playerRespawnEntries.size(); index++) {
            CompoundTag respawnTag = playerRespawnEntries.m_128728_(index);
            if (!respawnTag.m_128403_(PLAYER_ID_TAG)) {
                continue;
            }
            // A missing respawn tick reads as zero.
            PendingPlayerRespawn respawn = new PendingPlayerRespawn(respawnTag.m_128342_(PLAYER_ID_TAG),
                    respawnTag.m_128454_(RESPAWN_TICK_TAG));
            data.pendingPlayerRespawns.put(respawn.playerId(), respawn);
        }

        ListTag oreRespawnEntries = tag.m_128437_(PENDING_EMERALD_ORE_RESPAWNS_TAG, 10);
        for (int index = 0; index < oreRespawnEntries.size(); index++) {
            CompoundTag respawnTag = oreRespawnEntries.m_128728_(index);
            ResourceLocation dimension = ResourceLocation.m_135820_(respawnTag.m_128461_(DIMENSION_TAG));
            if (dimension == null) {
                continue;
            }
            BlockPos pos = new BlockPos(respawnTag.m_128451_(X_TAG), respawnTag.m_128451_(Y_TAG), respawnTag.m_128451_(Z_TAG));
            ResourceLocation block = ResourceLocation.m_135820_(respawnTag.m_128461_(BLOCK_TAG));
            if (block == null) {
                // If the block id cannot be parsed, the deepslate emerald ore id is used
                // instead, so the entry is kept.
                block = BuiltInRegistries.f_256975_.m_7981_(Blocks.f_152479_);
            }
            PendingOreRespawn respawn = new PendingOreRespawn(dimension, pos, respawnTag.m_128454_(RESPAWN_TICK_TAG), block);
            data.pendingOreRespawns.put(respawn.key(), respawn);
        }

        // Names are added in list order, which save has already sorted.
        data.winningTeams.addAll(loadStringSet(tag, WINNING_TEAMS_TAG));
        ListTag winningPlayerEntries = tag.m_128437_(WINNING_PLAYERS_TAG, 10);
        for (int index = 0; index < winningPlayerEntries.size(); index++) {
            CompoundTag winnerTag = winningPlayerEntries.m_128728_(index);
            if (winnerTag.m_128403_(PLAYER_ID_TAG)) {
                data.winningPlayers.add(winnerTag.m_128342_(PLAYER_ID_TAG));
            }
        }
        data.gameOverCleanupTick = tag.m_128454_(GAME_OVER_CLEANUP_TICK_TAG);
        data.gameOverScreenTick = tag.m_128454_(GAME_OVER_SCREEN_TICK_TAG);
        data.matchStartTick = tag.m_128454_(MATCH_START_TICK_TAG);
        data.matchEndTick = tag.m_128454_(MATCH_END_TICK_TAG);
        // Guarded by a presence and type check, so data without this tag keeps the allIds default
        // instead of an empty set.
        if (tag.m_128425_(ENABLED_MODULES_TAG, 9)) {
            data.enabledModuleIds = KeeperModule.normalizeEnabled(loadStringSet(tag, ENABLED_MODULES_TAG));
        }

        ListTag statsEntries = tag.m_128437_(PLAYER_STATS_TAG, 10);
        for (int index = 0; index < statsEntries.size(); index++) {
            CompoundTag statsTag = statsEntries.m_128728_(index);
            if (!statsTag.m_128403_(PLAYER_ID_TAG)) {
                continue;
            }
            PlayerStats stats = new PlayerStats(
                    statsTag.m_128342_(PLAYER_ID_TAG),
                    statsTag.m_128461_(PLAYER_NAME_TAG),
                    statsTag.m_128461_(TEAM_TAG),
                    statsTag.m_128441_(PLAYER_KILLS_TAG) ? statsTag.m_128451_(PLAYER_KILLS_TAG) : statsTag.m_128451_(KILLS_TAG),
                    statsTag.m_128451_(VILLAGER_KILLS_TAG),
                    statsTag.m_128451_(MONSTER_KILLS_TAG),
                    statsTag.m_128451_(DEATHS_TAG),
                    statsTag.m_128451_(RAW_GOLD_PICKED_UP_TAG),
                    statsTag.m_128451_(RAW_GOLD_DROPPED_TAG),
                    statsTag.m_128451_(GOLD_NUGGETS_PICKED_UP_TAG),
                    statsTag.m_128451_(GOLD_NUGGETS_DROPPED_TAG),
                    statsTag.m_128451_(EMERALDS_PICKED_UP_TAG),
                    statsTag.m_128451_(EMERALDS_DROPPED_TAG),
                    statsTag.m_128451_(XP_GAINED_TAG),
                    statsTag.m_128451_(MAX_EXPERIENCE_LEVEL_TAG),
                    statsTag.m_128451_(BLOCKS_MINED_TAG),
                    statsTag.m_128451_(GOLD_ORES_MINED_TAG),
                    statsTag.m_128451_(EMERALD_ORES_MINED_TAG),
                    statsTag.m_128459_(DUNGEON_HEART_DAMAGE_TAG));
            data.playerStats.put(stats.playerId(), stats);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_(PHASE_TAG, phase.id());

        ListTag readyEntries = new ListTag();
        // Sorted by UUID order of the player ids.
        readyPlayers.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    CompoundTag readyTag = new CompoundTag();
                    readyTag.m_128362_(PLAYER_ID_TAG, entry.getKey());
                    readyTag.m_128379_(READY_TAG, entry.getValue());
                    readyEntries.add(readyTag);
                });
        tag.m_128365_(READY_PLAYERS_TAG, readyEntries);

        ListTag heartEntries = new ListTag();
        // Sorted by the heart key string, as in "minecraft:overworld|10|64|-5", so hearts group by
        // dimension and then by coordinate text.
        dungeonHearts.values().stream()
                .sorted((left, right) -> left.key().compareTo(right.key()))
                .forEach(record -> {
                    CompoundTag heartTag = new CompoundTag();
                    heartTag.m_128359_(DIMENSION_TAG, record.dimension().toString());
                    heartTag.m_128405_(X_TAG, record.pos().m_123341_());
                    heartTag.m_128405_(Y_TAG, record.pos().m_123342_());
                    heartTag.m_128405_(Z_TAG, record.pos().m_123343_());
                    heartTag.m_128359_(TEAM_TAG, record.team());
                    heartEntries.add(heartTag);
                });
        tag.m_128365_(DUNGEON_HEARTS_TAG, heartEntries);

        // An unset corner writes no tag, and load turns the missing tag back into null.
        if (arenaPos1 != null) {
            tag.m_128365_(ARENA_POS_1_TAG, saveCorner(arenaPos1));
        }
        if (arenaPos2 != null) {
            tag.m_128365_(ARENA_POS_2_TAG, saveCorner(arenaPos2));
        }
        if (!activeTemplateName.isBlank()) {
            tag.m_128359_(ACTIVE_TEMPLATE_TAG, activeTemplateName);
        }
        if (activeArena != null) {
            CompoundTag activeTag = new CompoundTag();
            activeTag.m_128359_(DIMENSION_TAG, activeArena.dimension().toString());
            activeTag.m_128365_(ANCHOR_TAG, saveBlockPos(activeArena.anchor()));
            activeTag.m_128365_(SIZE_TAG, saveVec3i(activeArena.size()));
            // The rotation is stored by enum constant name, which loadRotation reads back with
            // valueOf.
            activeTag.m_128359_(ROTATION_TAG, activeArena.rotation().name());
            tag.m_128365_(ACTIVE_ARENA_TAG, activeTag);
        }
        tag.m_128379_(INITIAL_VOID_SAFETY_CHECK_TAG, initialVoidSafetyCheckComplete);
        // The last-announced second is written only together with the end tick, so a stopped
        // countdown reloads as 0 and -1.
        if (countdownEndTick > 0L) {
            tag.m_128356_(COUNTDOWN_END_TICK_TAG, countdownEndTick);
            tag.m_128405_(COUNTDOWN_LAST_ANNOUNCED_SECOND_TAG, countdownLastAnnouncedSecond);
        }
        if (!activeMatchTeams.isEmpty()) {
            tag.m_128365_(ACTIVE_MATCH_TEAMS_TAG, saveStringSet(activeMatchTeams));
        }
        tag.m_128379_(COOPERATIVE_SCORE_MATCH_TAG, cooperativeScoreMatch);
        tag.m_128379_(PVE_MATCH_ACTIVE_TAG, pveMatchActive);
        if (!defeatedTeams.isEmpty()) {
            ListTag defeatedTeamEntries = new ListTag();
            // Only the keys are written, because every value in the map is true.
            defeatedTeams.keySet().stream().sorted().map(StringTag::m_129297_).forEach(defeatedTeamEntries::add);
            tag.m_128365_(DEFEATED_TEAMS_TAG, defeatedTeamEntries);
        }
        if (!pendingPlayerRespawns.isEmpty()) {
            ListTag playerRespawnEntries = new ListTag();
            pendingPlayerRespawns.values().stream()
                    .sorted((left, right) -> left.playerId().compareTo(right.playerId()))
                    .forEach(respawn -> {
                        CompoundTag respawnTag = new CompoundTag();
                        respawnTag.m_128362_(PLAYER_ID_TAG, respawn.playerId());
                        respawnTag.m_128356_(RESPAWN_TICK_TAG, respawn.respawnTick());
                        playerRespawnEntries.add(respawnTag);
                    });
            tag.m_128365_(PENDING_PLAYER_RESPAWNS_TAG, playerRespawnEntries);
        }
        if (!pendingOreRespawns.isEmpty()) {
            ListTag oreRespawnEntries = new ListTag();
            pendingOreRespawns.values().stream()
                    .sorted((left, right) -> left.key().compareTo(right.key()))
                    .forEach(respawn -> {
                        // Starts from the X, Y and Z tag and adds the dimension, block and tick to
                        // that same compound, unlike hearts, which build their own compound.
                        CompoundTag respawnTag = saveBlockPos(respawn.pos());
                        respawnTag.m_128359_(DIMENSION_TAG, respawn.dimension().toString());
                        respawnTag.m_128359_(BLOCK_TAG, respawn.block().toString());
                        respawnTag.m_128356_(RESPAWN_TICK_TAG, respawn.respawnTick());
                        oreRespawnEntries.add(respawnTag);
                    });
            tag.m_128365_(PENDING_EMERALD_ORE_RESPAWNS_TAG, oreRespawnEntries);
        }
        if (!winningTeams.isEmpty()) {
            tag.m_128365_(WINNING_TEAMS_TAG, saveStringSet(winningTeams));
        }
        if (!winningPlayers.isEmpty()) {
            ListTag winningPlayerEntries = new ListTag();
            winningPlayers.stream().sorted().forEach(playerId -> {
                CompoundTag winnerTag = new CompoundTag();
                winnerTag.m_128362_(PLAYER_ID_TAG, playerId);
                winningPlayerEntries.add(winnerTag);
            });
            tag.m_128365_(WINNING_PLAYERS_TAG, winningPlayerEntries);
        }
        // Always written, even when empty, so that on load the tag is present and the saved set
        // replaces the allIds default.
        tag.m_128365_(ENABLED_MODULES_TAG, saveStringSet(enabledModuleIds));
        if (gameOverCleanupTick > 0L) {
            tag.m_128356_(GAME_OVER_CLEANUP_TICK_TAG, gameOverCleanupTick);
        }
        if (gameOverScreenTick > 0L) {
            tag.m_128356_(GAME_OVER_SCREEN_TICK_TAG, gameOverScreenTick);
        }
        if (matchStartTick > 0L) {
            tag.m_128356_(MATCH_START_TICK_TAG, matchStartTick);
        }
        if (matchEndTick > 0L) {
            tag.m_128356_(MATCH_END_TICK_TAG, matchEndTick);
        }

        if (!playerStats.isEmpty()) {
            ListTag statsEntries = new ListTag();
            playerStats.values().stream()
                    .sorted(PlayerStats::compareForDisplay)
                    .forEach(stats -> {
                        CompoundTag statsTag = new CompoundTag();
                        statsTag.m_128362_(PLAYER_ID_TAG, stats.playerId());
                        statsTag.m_128359_(PLAYER_NAME_TAG, stats.playerName());
                        statsTag.m_128359_(TEAM_TAG, stats.team());
                        // Kill counts are written under PlayerKills only; load still accepts the
                        // Kills tag.
                        statsTag.m_128405_(PLAYER_KILLS_TAG, stats.playerKills());
                        statsTag.m_128405_(VILLAGER_KILLS_TAG, stats.villagerKills());
                        statsTag.m_128405_(MONSTER_KILLS_TAG, stats.monsterKills());
                        statsTag.m_128405_(DEATHS_TAG, stats.deaths());
                        statsTag.m_128405_(RAW_GOLD_PICKED_UP_TAG, stats.rawGoldPickedUp());
                        statsTag.m_128405_(RAW_GOLD_DROPPED_TAG, stats.rawGoldDropped());
                        statsTag.m_128405_(GOLD_NUGGETS_PICKED_UP_TAG, stats.goldNuggetsPickedUp());
                        statsTag.m_128405_(GOLD_NUGGETS_DROPPED_TAG, stats.goldNuggetsDropped());
                        statsTag.m_128405_(EMERALDS_PICKED_UP_TAG, stats.emeraldsPickedUp());
                        statsTag.m_128405_(EMERALDS_DROPPED_TAG, stats.emeraldsDropped());
                        statsTag.m_128405_(XP_GAINED_TAG, stats.xpGained());
                        statsTag.m_128405_(MAX_EXPERIENCE_LEVEL_TAG, stats.maxExperienceLevel());
                        statsTag.m_128405_(BLOCKS_MINED_TAG, stats.blocksMined());
                        statsTag.m_128405_(GOLD_ORES_MINED_TAG, stats.goldOresMined());
                        statsTag.m_128405_(EMERALD_ORES_MINED_TAG, stats.emeraldOresMined());
                        statsTag.m_128347_(DUNGEON_HEART_DAMAGE_TAG, stats.dungeonHeartDamage());
                        statsEntries.add(statsTag);
                    });
            tag.m_128365_(PLAYER_STATS_TAG, statsEntries);
        }

        return tag;
    }

    public Set<String> enabledModuleIds() {
        // Returns a copy, so callers cannot change the stored set without going through
        // setEnabledModules.
        return Set.copyOf(enabledModuleIds);
    }

    public boolean isModuleEnabled(String moduleId) {
        return enabledModuleIds.contains(moduleId);
    }

    public void setEnabledModules(Collection<String> requestedModuleIds) {
        // Normalizes before comparing, so a request that normalizes to the current set leaves the
        // data clean; the module manager picks up a changed set on the next get call.
        Set<String> normalized = KeeperModule.normalizeEnabled(requestedModuleIds);
        if (enabledModuleIds.equals(normalized)) {
            return;
        }
        enabledModuleIds = normalized;
        m_77762_();
    }

    public MatchPhase phase() {
        return phase;
    }

    /**
     * Does nothing if the phase is unchanged. Otherwise it clears what the new phase doesn't
     * allow: countdown values outside COUNTDOWN, ore respawns outside ACTIVE, all match, team,
     * game-over and stats data on entering EDITING or LOBBY, and game-over data on entering
     * ACTIVE.
     */
    public void setPhase(MatchPhase phase) {
        if (this.phase == phase) {
            return;
        }
        this.phase = phase;
        if (phase != MatchPhase.COUNTDOWN) {
            countdownEndTick = 0L;
            countdownLastAnnouncedSecond = -1;
        }
        if (phase != MatchPhase.ACTIVE) {
            pendingOreRespawns.clear();
        }
        // The four clear calls each mark dirty only if they removed something; the unconditional
        // dirty mark below covers the phase change itself.
        if (phase == MatchPhase.EDITING || phase == MatchPhase.LOBBY) {
            clearMatchPlayerState();
            clearActiveMatchTeams();
            clearGameOverState();
            clearMatchStats();
        }
        if (phase == MatchPhase.ACTIVE) {
            clearGameOverState();
        }
        m_77762_();
    }

    public boolean isReady(UUID playerId) {
        // A player with no entry counts as not ready.
        return readyPlayers.getOrDefault(playerId, false);
    }

    public void setReady(UUID playerId, boolean ready) {
        // Returns early only when an entry exists with the same value, so setting an unknown
        // player to false still stores an entry and marks the data dirty.
        if (readyPlayers.getOrDefault(playerId, false) == ready && readyPlayers.containsKey(playerId)) {
            return;
        }
        readyPlayers.put(playerId, ready);
        m_77762_();
    }

    public void clearReadyStates() {
        if (readyPlayers.isEmpty()) {
            return;
        }
        readyPlayers.clear();
        m_77762_();
    }

    public Collection<HeartRecord> dungeonHearts() {
        // Returns the map's live values view, so later changes to the hearts show through it.
        return dungeonHearts.values();
    }

    /**
     * Replaces any heart already at the same dimension and coordinates, whatever its team, and
     * always marks the data dirty.
     */
    public void upsertDungeonHeart(ResourceLocation dimension, BlockPos pos, String team) {
        HeartRecord record = new HeartRecord(dimension, pos.m_7949_(), team);
        dungeonHearts.put(record.key(), record);
        m_77762_();
    }

    public void removeDungeonHeart(ResourceLocation dimension, BlockPos pos) {
        // The team plays no part in the lookup; only dimension and coordinates form the key.
        if (dungeonHearts.remove(HeartRecord.key(dimension, pos)) != null) {
            m_77762_();
        }
    }

    public Optional<HeartRecord> dungeonHeartAt(ResourceLocation dimension, BlockPos pos) {
        return Optional.ofNullable(dungeonHearts.get(HeartRecord.key(dimension, pos)));
    }

    /**
     * Removes by the record's dimension and position, so a record whose team differs from the
     * stored one still removes the stored heart.
     */
    public void pruneDungeonHeart(HeartRecord record) {
        if (dungeonHearts.remove(record.key()) != null) {
            m_77762_();
        }
    }

    public Optional<ArenaCorner> arenaPos1() {
        return Optional.ofNullable(arenaPos1);
    }

    public Optional<ArenaCorner> arenaPos2() {
        return Optional.ofNullable(arenaPos2);
    }

    public void setArenaPos1(ResourceLocation dimension, BlockPos pos) {
        arenaPos1 = new ArenaCorner(dimension, pos.m_7949_());
        m_77762_();
    }

    public void setArenaPos2(ResourceLocation dimension, BlockPos pos) {
        arenaPos2 = new ArenaCorner(dimension, pos.m_7949_());
        m_77762_();
    }

    /**
     * Empty unless both corners are set and lie in the same dimension. The bounds are inclusive:
     * corners (10, 64, -5) and (2, 70, 3) give min (2, 64, -5), max (10, 70, 3) and size 9 x 7 x
     * 9.
     */
    public Optional<SelectedArena> selectedArena() {
        if (arenaPos1 == null || arenaPos2 == null || !arenaPos1.dimension().equals(arenaPos2.dimension())) {
            return Optional.empty();
        }

        BlockPos min = new BlockPos(
                Math.min(arenaPos1.pos().m_123341_(), arenaPos2.pos().m_123341_()),
                Math.min(arenaPos1.pos().m_123342_(), arenaPos2.pos().m_123342_()),
                Math.min(arenaPos1.pos().m_123343_(), arenaPos2.pos().m_123343_()));
        BlockPos max = new BlockPos(
                Math.max(arenaPos1.pos().m_123341_(), arenaPos2.pos().m_123341_()),
                Math.max(arenaPos1.pos().m_123342_(), arenaPos2.pos().m_123342_()),
                Math.max(arenaPos1.pos().m_123343_(), arenaPos2.pos().m_123343_()));
        // The +1 counts both end blocks, so two equal corners give a size of 1 x 1 x 1.
        Vec3i size = new Vec3i(max.m_123341_() - min.m_123341_() + 1,
                max.m_123342_() - min.m_123342_() + 1,
                max.m_123343_() - min.m_123343_() + 1);
        return Optional.of(new SelectedArena(arenaPos1.dimension(), arenaPos1.pos(), arenaPos2.pos(), min, max, size));
    }

    public String activeTemplateName() {
        return activeTemplateName;
    }

    public Optional<ActiveArena> activeArena() {
        return Optional.ofNullable(activeArena);
    }

    public void setActiveTemplate(String activeTemplateName) {
        // Null is stored as the empty string, which statusText and save treat as no template.
        this.activeTemplateName = activeTemplateName == null ? "" : activeTemplateName;
        m_77762_();
    }

    public void setActiveArena(ResourceLocation dimension, BlockPos anchor, Vec3i size, Rotation rotation) {
        // A null rotation is stored as Rotation.NONE.
        this.activeArena = new ActiveArena(dimension, anchor.m_7949_(), size, rotation == null ? Rotation.NONE : rotation);
        m_77762_();
    }

    /**
     * Returns true to the first caller only and persists the flag, so after a reload every later
     * call returns false.
     */
    public boolean claimInitialVoidSafetyCheck() {
        if (initialVoidSafetyCheckComplete) {
            return false;
        }

        initialVoidSafetyCheckComplete = true;
        m_77762_();
        return true;
    }

    public Collection<String> defeatedTeams() {
        return defeatedTeams.keySet();
    }

    public Collection<String> activeMatchTeams() {
        // Returns the live set, not a copy.
        return activeMatchTeams;
    }

    /**
     * Replaces the set with the given teams in sorted order, with duplicates removed; the
     * cooperative and PvE flags are left unchanged, and the data is always marked dirty.
     */
    public void setActiveMatchTeams(Collection<String> teams) {
        activeMatchTeams.clear();
        activeMatchTeams.addAll(teams.stream().sorted().toList());
        m_77762_();
    }

    public void clearActiveMatchTeams() {
        // Also resets the cooperative and PvE flags, and returns early only when all three are
        // already clear.
        if (activeMatchTeams.isEmpty() && !cooperativeScoreMatch && !pveMatchActive) {
            return;
        }
        activeMatchTeams.clear();
        cooperativeScoreMatch = false;
        pveMatchActive = false;
        m_77762_();
    }

    public boolean cooperativeScoreMatch() {
        return cooperativeScoreMatch;
    }

    public void setCooperativeScoreMatch(boolean cooperativeScoreMatch) {
        if (this.cooperativeScoreMatch == cooperativeScoreMatch) {
            return;
        }
        this.cooperativeScoreMatch = cooperativeScoreMatch;
        m_77762_();
    }

    public boolean pveMatchActive() {
        return pveMatchActive;
    }

    public void setPveMatchActive(boolean pveMatchActive) {
        if (this.pveMatchActive == pveMatchActive) {
            return;
        }
        this.pveMatchActive = pveMatchActive;
        m_77762_();
    }

    public boolean isTeamDefeated(String team) {
        return defeatedTeams.containsKey(team);
    }

    /**
     * This always marks the team and the data dirty, even if the team was already defeated.
     */
    public void defeatTeam(String team) {
        // Each call marks the team and the data dirty, even if the team was already defeated.
        defeatedTeams.put(team, true);
        m_77762_();
    }

    public void clearMatchPlayerState() {
        // The change check is taken before clearing, so the data is marked dirty only when something
        // was actually removed.
        boolean changed = !defeatedTeams.isEmpty() || !pendingPlayerRespawns.isEmpty();
        defeatedTeams.clear();
        pendingPlayerRespawns.clear();
        if (changed) {
            m_77762_();
        }
    }

    public Collection<PendingPlayerRespawn> pendingPlayerRespawns() {
        return pendingPlayerRespawns.values();
    }

    public Optional<PendingPlayerRespawn> pendingPlayerRespawn(UUID playerId) {
        return Optional.ofNullable(pendingPlayerRespawns.get(playerId));
    }

    public void schedulePlayerRespawn(UUID playerId, long respawnTick) {
        // Replaces any respawn already scheduled for the player, so only the latest tick is kept.
        pendingPlayerRespawns.put(playerId, new PendingPlayerRespawn(playerId, respawnTick));
        m_77762_();
    }

    public void removePendingPlayerRespawn(UUID playerId) {
        if (pendingPlayerRespawns.remove(playerId) != null) {
            m_77762_();
        }
    }

    public Collection<PendingOreRespawn> pendingOreRespawns() {
        return pendingOreRespawns.values();
    }

    public void scheduleEmeraldOreRespawn(ResourceLocation dimension, BlockPos pos, long respawnTick, ResourceLocation block) {
        // The key uses the same format as heart keys, so one pending respawn exists per dimension
        // and position, and the last call wins.
        PendingOreRespawn respawn = new PendingOreRespawn(dimension, pos.m_7949_(), respawnTick, block);
        pendingOreRespawns.put(respawn.key(), respawn);
        m_77762_();
    }

    public void removePendingEmeraldOreRespawn(PendingOreRespawn respawn) {
        if (pendingOreRespawns.remove(respawn.key()) != null) {
            m_77762_();
        }
    }

    public void clearPendingEmeraldOreRespawns() {
        if (pendingOreRespawns.isEmpty()) {
            return;
        }
        pendingOreRespawns.clear();
        m_77762_();
    }

    public Collection<String> winningTeams() {
        return winningTeams;
    }

    public Collection<UUID> winningPlayers() {
        return winningPlayers;
    }

    public long gameOverCleanupTick() {
        return gameOverCleanupTick;
    }

    public long gameOverScreenTick() {
        return gameOverScreenTick;
    }

    public void startGameOver(Collection<String> teams, Collection<UUID> players, long cleanupTick, long screenTick) {
        // Sets the phase directly instead of calling setPhase, so defeated teams, active match
        // teams, ready flags and player stats are kept for the game-over display, while countdown
        // values and pending respawns are cleared here.
        this.phase = MatchPhase.ENDING;
        this.countdownEndTick = 0L;
        this.countdownLastAnnouncedSecond = -1;
        this.pendingPlayerRespawns.clear();
        this.pendingOreRespawns.clear();
        this.winningTeams.clear();
        // Winners are stored sorted, replacing any from an earlier game over.
        this.winningTeams.addAll(teams.stream().sorted().toList());
        this.winningPlayers.clear();
        this.winningPlayers.addAll(players.stream().sorted().toList());
        this.gameOverCleanupTick = cleanupTick;
        this.gameOverScreenTick = screenTick;
        m_77762_();
    }

    /**
     * The screen tick is left as it is, so statusText keeps showing the title countdown after
     * cleanup has run.
     */
    public void markGameOverCleanupDone() {
        if (gameOverCleanupTick == 0L) {
            return;
        }
        gameOverCleanupTick = 0L;
        m_77762_();
    }

    public void finishGameOver() {
        // Like startGameOver, this skips setPhase, so the winners and stats stay until setPhase
        // moves to EDITING or LOBBY.
        this.phase = MatchPhase.ENDED;
        this.gameOverCleanupTick = 0L;
        this.gameOverScreenTick = 0L;
        m_77762_();
    }

    public void clearGameOverState() {
        if (winningTeams.isEmpty() && winningPlayers.isEmpty()
                && gameOverCleanupTick == 0L && gameOverScreenTick == 0L) {
            return;
        }
        winningTeams.clear();
        winningPlayers.clear();
        gameOverCleanupTick = 0L;
        gameOverScreenTick = 0L;
        m_77762_();
    }

    public void startMatchStats(long startTick) {
        // Drops the previous match's stats and end tick, so the duration is measured from
        // startTick.
        playerStats.clear();
        this.matchStartTick = startTick;
        this.matchEndTick = 0L;
        m_77762_();
    }

    public void ensurePlayerStats(ServerPlayer player, String team) {
        // The identity update still runs withIdentity and stores the result, which creates the
        // entry and refreshes name, team and peak level.
        updatePlayerStats(player, team, stats -> stats);
    }

    public void recordPlayerKill(ServerPlayer player, String team) {
        updatePlayerStats(player, team, PlayerStats::addPlayerKill);
    }

    public void recordVillagerKill(ServerPlayer player, String team) {
        updatePlayerStats(player, team, PlayerStats::addVillagerKill);
    }

    public void recordMonsterKill(ServerPlayer player, String team) {
        updatePlayerStats(player, team, PlayerStats::addMonsterKill);
    }

    public void recordPlayerDeath(ServerPlayer player, String team) {
        updatePlayerStats(player, team, PlayerStats::addDeath);
    }

    public void recordResourcePickup(ServerPlayer player, String team, int rawGold, int goldNuggets, int emeralds) {
        // Skips the call only when every amount is zero or less; when the amounts are mixed, the
        // negative ones are clamped to zero inside addResourcePickup.
        if (rawGold <= 0 && goldNuggets <= 0 && emeralds <= 0) {
            return;
        }
        updatePlayerStats(player, team, stats -> stats.addResourcePickup(rawGold, goldNuggets, emeralds));
    }

    public void recordResourceDrop(ServerPlayer player, String team, int rawGold, int goldNuggets, int emeralds) {
        if (rawGold <= 0 && goldNuggets <= 0 && emeralds <= 0) {
            return;
        }
        updatePlayerStats(player, team, stats -> stats.addResourceDrop(rawGold, goldNuggets, emeralds));
    }

    public void recordXpGain(ServerPlayer player, String team, int amount) {
        if (amount <= 0) {
            return;
        }
        updatePlayerStats(player, team, stats -> stats.addXp(amount));
    }

    public void recordCurrentExperienceLevel(ServerPlayer player, String team) {
        // Reads the same level field that updatePlayerStats has already passed to withIdentity.
        updatePlayerStats(player, team, stats -> stats.updateMaxExperienceLevel(player.f_36078_));
    }

    public void recordBlockMined(ServerPlayer player, String team, boolean goldOre, boolean emeraldOre) {
        // Every call counts one block; the two flags add to the gold or emerald ore counts on
        // their own, so both can be counted for one block.
        updatePlayerStats(player, team, stats -> stats.addBlockMined(goldOre, emeraldOre));
    }

    public void recordDungeonHeartDamage(ServerPlayer player, String team, float damage) {
        // Zero, negative and NaN damage are ignored, because the comparison lets only positive
        // values through.
        if (damage <= 0.0F) {
            return;
        }
        updatePlayerStats(player, team, stats -> stats.addDungeonHeartDamage(damage));
    }

    public void markMatchEnded(long endTick) {
        // Records the end only for a started match that has no end yet, so later calls keep the
        // first end tick.
        if (matchStartTick <= 0L || matchEndTick > 0L) {
            return;
        }
        // Clamped so that the duration is never negative: a start of 1000 and an end of 900 stores
        // 1000.
        matchEndTick = Math.max(matchStartTick, endTick);
        m_77762_();
    }

    public void clearMatchStats() {
        // Returns early only when stats, start and end are all already clear.
        if (playerStats.isEmpty() && matchStartTick == 0L && matchEndTick == 0L) {
            return;
        }
        playerStats.clear();
        matchStartTick = 0L;
        matchEndTick = 0L;
        m_77762_();
    }

    public Collection<PlayerStats> playerStats() {
        // Returns the live values view of the stats map.
        return playerStats.values();
    }

    /**
     * Returns an empty string when no stats exist, which statusText uses to leave the section out.
     */
    public String statsText(MinecraftServer server) {
        if (playerStats.isEmpty()) {
            return "";
        }

        StringBuilder text = new StringBuilder("Match stats:");
        if (matchStartTick > 0L) {
            // If the match has not ended, the duration runs up to the current tick of the overworld.
            long endTick = matchEndTick > 0L ? matchEndTick : server.m_129783_().m_46467_();
            // For example, a start of 1000 and an end of 3460 gives 2460 ticks, which is 123
            // seconds and is shown as "2m 3s".
            text.append("\nDuration: ").append(formatDurationTicks(Math.max(0L, endTick - matchStartTick)));
        }

        playerStats.values().stream()
                .sorted(PlayerStats::compareForDisplay)
                .forEach(stats -> text.append("\n- ")
                        .append(stats.playerName())
                        .append(" [").append(stats.team()).append("]: ")
                        .append(stats.playerKills()).append(" player kills, ")
                        .append(stats.villagerKills()).append(" villager kills, ")
                        .append(stats.monsterKills()).append(" monster kills, ")
                        .append(stats.deaths()).append(" deaths, ")
                        .append(stats.xpGained()).append(" XP, max lvl ").append(stats.maxExperienceLevel()).append(", ")
                        .append("blocks ").append(stats.blocksMined())
                        .append(" (gold ore ").append(stats.goldOresMined())
                        .append(", emerald ore ").append(stats.emeraldOresMined()).append("), ")
                        .append(formatDecimal(stats.goldEquivalent())).append(" gold eq")
                        .append(" (raw ").append(stats.netRawGold())
                        .append(", nuggets ").append(stats.netGoldNuggets()).append("), ")
                        .append("emeralds ").append(stats.netEmeralds()).append(", ")
                        .append("heart damage ").append(formatDecimal(stats.dungeonHeartDamage())));
        return text.toString();
    }

    /**
     * Every record call goes through here. A player seen for the first time starts from
     * PlayerStats.empty. withIdentity then refreshes the stored name and team, and it raises
     * maxExperienceLevel to the player's current level, so any recorded event also updates the
     * peak level. The result is always stored and the data always marked dirty, even when
     * ensurePlayerStats changes nothing else.
     */
    private void updatePlayerStats(ServerPlayer player, String team, UnaryOperator<PlayerStats> update) {
        // A player with no entry starts from a fresh empty record built with the current name and
        // team.
        PlayerStats current = playerStats.getOrDefault(
                        player.m_20148_(),
                        PlayerStats.empty(player.m_20148_(), player.m_6302_(), team))
                .withIdentity(player.m_6302_(), team, player.f_36078_);
        PlayerStats updated = update.apply(current);
        playerStats.put(player.m_20148_(), updated);
        m_77762_();
    }

    public long countdownEndTick() {
        return countdownEndTick;
    }

    public int countdownLastAnnouncedSecond() {
        return countdownLastAnnouncedSecond;
    }

    public void startCountdown(long endTick) {
        // Sets the phase directly, so setPhase's clears don't run; a running countdown is replaced
        // and its last announced second reset.
        this.phase = MatchPhase.COUNTDOWN;
        this.countdownEndTick = endTick;
        this.countdownLastAnnouncedSecond = -1;
        m_77762_();
    }

    public void setCountdownLastAnnouncedSecond(int second) {
        // Unchanged values are ignored, so the data is not marked dirty on every tick.
        if (countdownLastAnnouncedSecond == second) {
            return;
        }
        countdownLastAnnouncedSecond = second;
        m_77762_();
    }

    public void cancelCountdown() {
        // Returns early only when both values are already reset; the phase is not changed here.
        if (countdownEndTick == 0L && countdownLastAnnouncedSecond == -1) {
            return;
        }
        countdownEndTick = 0L;
        countdownLastAnnouncedSecond = -1;
        m_77762_();
    }

    public String statusText(MinecraftServer server) {
        StringBuilder text = new StringBuilder("EvteTo Game Mode\nPhase: ").append(phase.id());
        if (phase == MatchPhase.COUNTDOWN && countdownEndTick > 0L) {
            // Clamped at zero, so a countdown whose end tick has passed shows 0s.
            long ticksLeft = Math.max(0L, countdownEndTick - server.m_129783_().m_46467_());
            // Rounds up to whole seconds at 20 ticks each: 21 ticks left gives (21 + 19) / 20 = 2,
            // and 20 ticks gives 1.
            long secondsLeft = (ticksLeft + 19L) / 20L;
            text.append("\nCountdown: ").append(secondsLeft).append("s");
        }
        // Ready state is listed only for players currently online, so stored entries for offline
        // players are not shown.
        if (server.m_6846_().m_11314_().isEmpty()) {
            text.append("\nNo online players.");
        } else {
            text.append("\nReady players:");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                text.append("\n- ")
                        .append(player.m_6302_())
                        .append(": ")
                        .append(isReady(player.m_20148_()) ? "ready" : "not ready");
            }
        }
        text.append("\nArena selection: ");
        if (arenaPos1 == null && arenaPos2 == null) {
            text.append("none");
        } else {
            text.append("pos1=").append(arenaPos1 == null ? "unset" : arenaPos1.shortText())
                    .append(", pos2=").append(arenaPos2 == null ? "unset" : arenaPos2.shortText());
        }
        // Shown only when both a template name and an arena are set; either one alone prints
        // nothing.
        if (!activeTemplateName.isBlank() && activeArena != null) {
            text.append("\nActive template: ")
                    .append(activeTemplateName)
                    .append(" at ")
                    .append(activeArena.dimension())
                    .append(" ")
                    .append(formatPos(activeArena.anchor()))
                    .append(" size ")
                    .append(activeArena.size().m_123341_()).append("x")
                    .append(activeArena.size().m_123342_()).append("x")
                    .append(activeArena.size().m_123343_());
        }
        if (!defeatedTeams.isEmpty()) {
            text.append("\nDefeated teams: ").append(String.join(", ", defeatedTeams.keySet().stream().sorted().toList()));
        }
        if (!activeMatchTeams.isEmpty()) {
            text.append("\nActive match teams: ").append(String.join(", ", activeMatchTeams.stream().sorted().toList()));
        }
        if (!winningTeams.isEmpty()) {
            text.append("\nWinning teams: ").append(String.join(", ", winningTeams.stream().sorted().toList()));
        }
        if (phase == MatchPhase.ENDING) {
            // Same rounding up as the countdown, with the clamp after the division: a tick 30 past
            // gives (-30 + 19) / 20 = 0 under Java's truncating division.
            long cleanupSeconds = gameOverCleanupTick > 0L
                    ? Math.max(0L, (gameOverCleanupTick - server.m_129783_().m_46467_() + 19L) / 20L)
                    : 0L;
            long screenSeconds = gameOverScreenTick > 0L
                    ? Math.max(0L, (gameOverScreenTick - server.m_129783_().m_46467_() + 19L) / 20L)
                    : 0L;
            text.append("\nGame over cleanup in: ").append(cleanupSeconds).append("s");
            text.append("\nGame over title in: ").append(screenSeconds).append("s");
        }
        if (!pendingPlayerRespawns.isEmpty()) {
            text.append("\nPending player respawns: ").append(pendingPlayerRespawns.size());
        }
        // The stats block is appended last and is left out when there are no stats.
        String stats = statsText(server);
        if (!stats.isBlank()) {
            text.append("\n").append(stats);
        }
        return text.toString();
    }

    /**
     * Empty when the key is missing or isn't a compound, or when the dimension does not parse;
     * missing coordinates read as zero.
     */
    private static Optional<ArenaCorner> loadArenaCorner(CompoundTag tag, String key) {
        if (!tag.m_128425_(key, 10)) {
            return Optional.empty();
        }
        CompoundTag cornerTag = tag.m_128469_(key);
        ResourceLocation dimension = ResourceLocation.m_135820_(cornerTag.m_128461_(DIMENSION_TAG));
        if (dimension == null) {
            return Optional.empty();
        }
        return Optional.of(new ArenaCorner(dimension, loadBlockPos(cornerTag)));
    }

    /**
     * The arena is dropped if the dimension does not parse or the anchor or size compound is
     * missing; only the rotation falls back, to NONE.
     */
    private static Optional<ActiveArena> loadActiveArena(CompoundTag tag) {
        if (!tag.m_128425_(ACTIVE_ARENA_TAG, 10)) {
            return Optional.empty();
        }
        CompoundTag activeTag = tag.m_128469_(ACTIVE_ARENA_TAG);
        ResourceLocation dimension = ResourceLocation.m_135820_(activeTag.m_128461_(DIMENSION_TAG));
        if (dimension == null || !activeTag.m_128425_(ANCHOR_TAG, 10) || !activeTag.m_128425_(SIZE_TAG, 10)) {
            return Optional.empty();
        }
        return Optional.of(new ActiveArena(
                dimension,
                loadBlockPos(activeTag.m_128469_(ANCHOR_TAG)),
                loadVec3i(activeTag.m_128469_(SIZE_TAG)),
                loadRotation(activeTag.m_128461_(ROTATION_TAG))));
    }

    /**
     * Null, blank or unknown names give Rotation.NONE, so a bad rotation never discards the arena.
     */
    private static Rotation loadRotation(String name) {
        if (name == null || name.isBlank()) {
            return Rotation.NONE;
        }

        try {
            return Rotation.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return Rotation.NONE;
        }
    }

    /**
     * A missing key gives an empty set; the insertion-ordered set keeps the file order, which
     * saveStringSet has sorted.
     */
    private static Set<String> loadStringSet(CompoundTag tag, String key) {
        Set<String> values = new LinkedHashSet<>();
        ListTag entries = tag.m_128437_(key, 8);
        for (int index = 0; index < entries.size(); index++) {
            values.add(entries.m_128778_(index));
        }
        return values;
    }

    /**
     * Sorted so that a set's output does not depend on its iteration order.
     */
    private static ListTag saveStringSet(Collection<String> values) {
        ListTag entries = new ListTag();
        values.stream().sorted().map(StringTag::m_129297_).forEach(entries::add);
        return entries;
    }

    private static CompoundTag saveCorner(ArenaCorner corner) {
        // Corner compounds share their X, Y and Z tags with plain positions, so loadBlockPos reads
        // a corner's coordinates directly.
        CompoundTag tag = saveBlockPos(corner.pos());
        tag.m_128359_(DIMENSION_TAG, corner.dimension().toString());
        return tag;
    }

    private static CompoundTag saveBlockPos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(X_TAG, pos.m_123341_());
        tag.m_128405_(Y_TAG, pos.m_123342_());
        tag.m_128405_(Z_TAG, pos.m_123343_());
        return tag;
    }

    private static BlockPos loadBlockPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_(X_TAG), tag.m_128451_(Y_TAG), tag.m_128451_(Z_TAG));
    }

    /**
     * Uses the same X, Y and Z tag names as positions, for an arena size.
     */
    private static CompoundTag saveVec3i(Vec3i size) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(X_TAG, size.m_123341_());
        tag.m_128405_(Y_TAG, size.m_123342_());
        tag.m_128405_(Z_TAG, size.m_123343_());
        return tag;
    }

    private static Vec3i loadVec3i(CompoundTag tag) {
        return new Vec3i(tag.m_128451_(X_TAG), tag.m_128451_(Y_TAG), tag.m_128451_(Z_TAG));
    }

    private static String formatPos(BlockPos pos) {
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }

    /**
     * Assumes 20 ticks per second and drops leftover ticks: 1219 ticks is 60 seconds, shown as "1m
     * 0s".
     */
    private static String formatDurationTicks(long ticks) {
        long totalSeconds = ticks / 20L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + "m " + seconds + "s";
    }

    private static String formatDecimal(double value) {
        // Locale.ROOT keeps the decimal point a dot whatever the server locale; 12.34 prints as
        // "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Dungeon heart position with its owning team; equal dimension and coordinates give equal
     * keys, whatever the team.
     */
    public record HeartRecord(ResourceLocation dimension, BlockPos pos, String team) {
        public String key() {
            return key(dimension, pos);
        }

        public static String key(ResourceLocation dimension, BlockPos pos) {
            // Builds a string such as "minecraft:overworld|10|64|-5" from the dimension's text
            // form and the three coordinates.
            return dimension + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
        }
    }

    /**
     * One arena selection point, kept with its dimension so selectedArena can reject corners that
     * lie in different dimensions.
     */
    public record ArenaCorner(ResourceLocation dimension, BlockPos pos) {
        public String shortText() {
            return dimension + " " + formatPos(pos);
        }
    }

    /**
     * Result of selectedArena: the raw corners as set, the per-axis min and max bounds, and the
     * inclusive size between them.
     */
    public record SelectedArena(
            ResourceLocation dimension,
            BlockPos pos1,
            BlockPos pos2,
            BlockPos min,
            BlockPos max,
            Vec3i size
    ) {
    }

    /**
     * Where the active template was placed: anchor, size and rotation in one dimension, persisted
     * under the ActiveArena tag.
     */
    public record ActiveArena(
            ResourceLocation dimension,
            BlockPos anchor,
            Vec3i size,
            Rotation rotation
    ) {
    }

    /**
     * Game tick at which the player's respawn is due; the map holds one per player.
     */
    public record PendingPlayerRespawn(UUID playerId, long respawnTick) {
    }

    /**
     * Ore block to restore at a position at the given tick; setPhase clears all of them whenever
     * the phase leaves ACTIVE.
     */
    public record PendingOreRespawn(
            ResourceLocation dimension,
            BlockPos pos,
            long respawnTick,
            ResourceLocation block
    ) {
        /**
         * Uses the heart key format, but ore respawns live in their own map, so equal keys never
         * collide with hearts.
         */
        public String key() {
            return HeartRecord.key(dimension, pos);
        }
    }

    /**
     * Immutable per-player counters for one match; every add method returns a new record through
     * withCounts, with id, name and team unchanged.
     */
    public record PlayerStats(
            UUID playerId,
            String playerName,
            String team,
            int playerKills,
            int villagerKills,
            int monsterKills,
            int deaths,
            int rawGoldPickedUp,
            int rawGoldDropped,
            int goldNuggetsPickedUp,
            int goldNuggetsDropped,
            int emeraldsPickedUp,
            int emeraldsDropped,
            int xpGained,
            int maxExperienceLevel,
            int blocksMined,
            int goldOresMined,
            int emeraldOresMined,
            double dungeonHeartDamage
    ) {
        /**
         * A null or blank name becomes "Unknown" and a null or blank team becomes "None", so
         * display and sorting never meet null text.
         */
        public static PlayerStats empty(UUID playerId, String playerName, String team) {
            return new PlayerStats(playerId, safeText(playerName, "Unknown"), safeText(team, "None"), 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0D);
        }

        /**
         * A blank new name or team keeps the stored one, and the peak level only rises: a stored
         * 12 with a current level of 8 stays at 12.
         */
        public PlayerStats withIdentity(String playerName, String team, int currentExperienceLevel) {
            return new PlayerStats(playerId, safeText(playerName, this.playerName), safeText(team, this.team),
                    playerKills, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped,
                    xpGained, Math.max(maxExperienceLevel, currentExperienceLevel), blocksMined, goldOresMined,
                    emeraldOresMined, dungeonHeartDamage);
        }

        public PlayerStats addPlayerKill() {
            return withCounts(playerKills + 1, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        public PlayerStats addVillagerKill() {
            return withCounts(playerKills, villagerKills + 1, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        public PlayerStats addMonsterKill() {
            return withCounts(playerKills, villagerKills, monsterKills + 1, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        public PlayerStats addDeath() {
            return withCounts(playerKills, villagerKills, monsterKills, deaths + 1, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        /**
         * Each amount is clamped at zero, so a negative argument leaves its counter unchanged
         * instead of lowering it.
         */
        public PlayerStats addResourcePickup(int rawGold, int goldNuggets, int emeralds) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths,
                    rawGoldPickedUp + Math.max(0, rawGold), rawGoldDropped,
                    goldNuggetsPickedUp + Math.max(0, goldNuggets), goldNuggetsDropped,
                    emeraldsPickedUp + Math.max(0, emeralds), emeraldsDropped, xpGained, maxExperienceLevel,
                    blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        /**
         * Drops go into their own counters and never reduce pickups; the net methods subtract
         * them.
         */
        public PlayerStats addResourceDrop(int rawGold, int goldNuggets, int emeralds) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths,
                    rawGoldPickedUp, rawGoldDropped + Math.max(0, rawGold),
                    goldNuggetsPickedUp, goldNuggetsDropped + Math.max(0, goldNuggets),
                    emeraldsPickedUp, emeraldsDropped + Math.max(0, emeralds), xpGained, maxExperienceLevel,
                    blocksMined, goldOresMined, emeraldOresMined, dungeonHeartDamage);
        }

        public PlayerStats addXp(int amount) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped,
                    xpGained + Math.max(0, amount), maxExperienceLevel, blocksMined, goldOresMined,
                    emeraldOresMined, dungeonHeartDamage);
        }

        /**
         * Keeps the higher of the stored peak and the given level.
         */
        public PlayerStats updateMaxExperienceLevel(int level) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    Math.max(maxExperienceLevel, level), blocksMined, goldOresMined, emeraldOresMined,
                    dungeonHeartDamage);
        }

        /**
         * blocksMined always rises by one, and each ore flag adds one to its own counter.
         */
        public PlayerStats addBlockMined(boolean goldOre, boolean emeraldOre) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined + 1, goldOresMined + (goldOre ? 1 : 0),
                    emeraldOresMined + (emeraldOre ? 1 : 0), dungeonHeartDamage);
        }

        public PlayerStats addDungeonHeartDamage(double damage) {
            return withCounts(playerKills, villagerKills, monsterKills, deaths, rawGoldPickedUp, rawGoldDropped,
                    goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp, emeraldsDropped, xpGained,
                    maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined,
                    dungeonHeartDamage + Math.max(0.0D, damage));
        }

        /**
         * Nine nuggets count as one raw gold: net raw 3 and net nuggets 5 give 3 + 5 / 9.0, about
         * 3.56, which statsText prints as "3.6".
         */
        public double goldEquivalent() {
            return netRawGold() + (netGoldNuggets() / 9.0D);
        }

        /**
         * Picked up minus dropped, so it is negative when more raw gold was dropped than picked
         * up.
         */
        public int netRawGold() {
            return rawGoldPickedUp - rawGoldDropped;
        }

        public int netGoldNuggets() {
            return goldNuggetsPickedUp - goldNuggetsDropped;
        }

        public int netEmeralds() {
            return emeraldsPickedUp - emeraldsDropped;
        }

        /**
         * Copies identity fields from this record and takes every counter from the arguments, so
         * each add method passes all counters and changes only its own.
         */
        private PlayerStats withCounts(
                int playerKills,
                int villagerKills,
                int monsterKills,
                int deaths,
                int rawGoldPickedUp,
                int rawGoldDropped,
                int goldNuggetsPickedUp,
                int goldNuggetsDropped,
                int emeraldsPickedUp,
                int emeraldsDropped,
                int xpGained,
                int maxExperienceLevel,
                int blocksMined,
                int goldOresMined,
                int emeraldOresMined,
                double dungeonHeartDamage) {
            return new PlayerStats(playerId, playerName, team, playerKills, villagerKills, monsterKills, deaths,
                    rawGoldPickedUp, rawGoldDropped, goldNuggetsPickedUp, goldNuggetsDropped, emeraldsPickedUp,
                    emeraldsDropped, xpGained, maxExperienceLevel, blocksMined, goldOresMined, emeraldOresMined,
                    dungeonHeartDamage);
        }

        /**
         * Orders by team and then by player name, both ignoring case; the fallback texts from
         * empty keep these fields from being null.
         */
        private static int compareForDisplay(PlayerStats left, PlayerStats right) {
            int teamCompare = left.team.compareToIgnoreCase(right.team);
            if (teamCompare != 0) {
                return teamCompare;
            }
            return left.playerName.compareToIgnoreCase(right.playerName);
        }

        private static String safeText(String value, String fallback) {
            // Blank counts the same as null, so whitespace-only names and teams also take the
            // fallback.
            return value == null || value.isBlank() ? fallback : value;
        }
    }
}
