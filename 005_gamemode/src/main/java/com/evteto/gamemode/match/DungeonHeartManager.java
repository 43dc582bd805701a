/*
 * Keeps placed Dungeon Heart blocks in step with their saved tracking records, their combat
 * entities and one boss bar per tracked heart. Entry points find a heart either by block position
 * or as the single tracked heart of a team. They change its team or health, write the change to
 * GameModeSavedData and then call syncBossBars. syncBossBars prunes records whose block has
 * vanished, respawns combat entities for living hearts and refreshes each bar. Boss bars and
 * per-player hit ticks live in static maps shared by every call. Outcomes return as Result records
 * carrying a message for the caller instead of throwing.
 */
package com.evteto.gamemode.match;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.entity.DungeonHeartCombatEntity;
import com.evteto.gamemode.match.GameModeSavedData.ActiveArena;
import com.evteto.gamemode.match.GameModeSavedData.HeartRecord;
import com.evteto.gamemode.registry.GameModeBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

public final class DungeonHeartManager {
    /**
     * Boss bars keyed by HeartRecord.key; entries are created in syncBossBar and dropped only
     * through removeBossBar, which also calls m_7706_ on the bar. They are not saved, so
     * syncBossBars rebuilds them from the tracked records.
     */
    private static final Map<String, ServerBossEvent> BOSS_BARS = new HashMap<>();
    /**
     * Tick of each player's last accepted heart hit, keyed by player UUID; only
     * consumePlayerHitCooldown reads or writes it.
     */
    private static final Map<UUID, Long> LAST_PLAYER_HEART_HIT_TICKS = new HashMap<>();

    private DungeonHeartManager() {
    }

    /**
     * Validates the team name before touching the block, so an unknown team leaves block and saved
     * data unchanged. The reported health is the heart's current value, not a reset one.
     */
    public static Result markHeart(ServerLevel level, BlockPos pos, String teamInput) {
        Optional<String> team = KeeperTeams.normalizeKnownTeam(teamInput);
        if (team.isEmpty()) {
            return Result.fail("Unknown EvteTo team: " + teamInput);
        }

        Optional<DungeonHeartBlockEntity> optional = heartAt(level, pos);
        if (optional.isEmpty()) {
            return Result.fail("Target block is not a Dungeon Heart.");
        }

        DungeonHeartBlockEntity heart = optional.get();
        heart.setTeam(team.get());
        // The record must be written before syncBossBars runs, because bars are built only for
        // tracked records.
        GameModeSavedData.get(level.m_7654_()).upsertDungeonHeart(level.m_46472_().m_135782_(), pos, team.get());
        ensureCombatEntity(level, pos, team.get());
        syncBossBars(level.m_7654_());
        return Result.ok("Dungeon Heart at " + formatPos(pos) + " set to " + team.get()
                + " with " + Math.round(heart.health()) + "/" + Math.round(heart.maxHealth()) + " health.");
    }

    /**
     * Clears the block's team, drops the saved record, its bar and any combat entities linked to
     * this position, then syncs the remaining bars.
     */
    public static Result clearHeart(ServerLevel level, BlockPos pos) {
        Optional<DungeonHeartBlockEntity> optional = heartAt(level, pos);
        if (optional.isEmpty()) {
            return Result.fail("Target block is not a Dungeon Heart.");
        }

        optional.get().clearTeam();
        GameModeSavedData.get(level.m_7654_()).removeDungeonHeart(level.m_46472_().m_135782_(), pos);
        removeBossBar(HeartRecord.key(level.m_46472_().m_135782_(), pos));
        removeCombatEntities(level, pos);
        syncBossBars(level.m_7654_());
        return Result.ok("Dungeon Heart at " + formatPos(pos) + " cleared.");
    }

    /**
     * Read-only; "Tracked" reports whether saved data holds a record at this position, regardless
     * of the team stored on the block.
     */
    public static Result heartInfo(ServerLevel level, BlockPos pos) {
        Optional<DungeonHeartBlockEntity> optional = heartAt(level, pos);
        if (optional.isEmpty()) {
            return Result.fail("Target block is not a Dungeon Heart.");
        }

        DungeonHeartBlockEntity heart = optional.get();
        boolean tracked = GameModeSavedData.get(level.m_7654_())
                .dungeonHeartAt(level.m_46472_().m_135782_(), pos)
                .isPresent();
        return Result.ok("Dungeon Heart at " + formatPos(pos)
                + "\nTeam: " + heart.teamText()
                + "\nHealth: " + Math.round(heart.health()) + "/" + Math.round(heart.maxHealth())
                + "\nTracked: " + tracked);
    }

    /**
     * Acts on the one heart tracked for the team and fails if there are zero or several. Unlike
     * damageTrackedHeart it does not rewrite the saved record.
     */
    public static Result damageTeamHeart(MinecraftServer server, String teamInput, float amount) {
        Optional<String> team = KeeperTeams.normalizeKnownTeam(teamInput);
        if (team.isEmpty()) {
            return Result.fail("Unknown EvteTo team: " + teamInput);
        }

        ResolvedHeart resolved = singleResolvedHeart(server, team.get());
        if (!resolved.ok()) {
            return Result.fail(resolved.message());
        }

        DungeonHeartBlockEntity heart = resolved.heart();
        // Captured before damage so the death effect plays only on the hit that destroys the
        // heart. A heart at 5 health taking 10 plays it once, and a further hit on the destroyed
        // heart does not replay it.
        boolean wasDestroyed = heart.isDestroyed();
        float health = heart.damage(amount);
        if (!wasDestroyed && heart.isDestroyed()) {
            DungeonHeartDeathEffectManager.play(resolved.level(), resolved.pos());
        }
        // A destroyed heart loses its combat entity, as in damageTrackedHeart.
        if (heart.isDestroyed()) {
            removeCombatEntities(resolved.level(), resolved.pos());
        }
        syncBossBars(server);
        String defeat = "";
        // Team defeat happens only while the match phase is ACTIVE; outside it the heart can be
        // destroyed with no defeat, and the defeat message is appended to the result.
        if (heart.isDestroyed() && GameModeSavedData.get(server).phase() == MatchPhase.ACTIVE) {
            defeat = "\n" + MatchPlayerStateManager
                    .defeatTeam(server, team.get(), "Dungeon Heart destroyed.")
                    .message();
        }
        return Result.ok(team.get() + " Dungeon Heart took " + amount + " damage and is now "
                + Math.round(health) + "/" + Math.round(heart.maxHealth()) + "." + defeat);
    }

    /**
     * Needs both a Dungeon Heart block and a saved record at the position, so an untracked heart
     * cannot be damaged here. The team used for the record, the combat entity and the defeat is
     * the one stored on the block.
     */
    public static Result damageTrackedHeart(ServerLevel level, BlockPos pos, float amount) {
        Optional<DungeonHeartBlockEntity> optional = heartAt(level, pos);
        if (optional.isEmpty()) {
            return Result.fail("Target block is not a Dungeon Heart.");
        }

        Optional<HeartRecord> record = GameModeSavedData.get(level.m_7654_())
                .dungeonHeartAt(level.m_46472_().m_135782_(), pos);
        if (record.isEmpty()) {
            return Result.fail("Dungeon Heart at " + formatPos(pos)
                    + " is not tracked. Use /keepergm heart set or /keepergm heart scan.");
        }

        DungeonHeartBlockEntity heart = optional.get();
        boolean wasDestroyed = heart.isDestroyed();
        float health = heart.damage(amount);
        // Rewrites the record with the block's current team, so a record whose team differs from
        // the block is brought in line.
        GameModeSavedData.get(level.m_7654_())
                .upsertDungeonHeart(level.m_46472_().m_135782_(), pos, heart.teamText());
        if (!wasDestroyed && heart.isDestroyed()) {
            DungeonHeartDeathEffectManager.play(level, pos);
        }
        // A heart that survives the hit gets its combat entity back or rebound.
        if (heart.isDestroyed()) {
            removeCombatEntities(level, pos);
        } else {
            ensureCombatEntity(level, pos, heart.teamText());
        }
        syncBossBars(level.m_7654_());
        String defeat = "";
        if (heart.isDestroyed() && GameModeSavedData.get(level.m_7654_()).phase() == MatchPhase.ACTIVE) {
            defeat = "\n" + MatchPlayerStateManager
                    .defeatTeam(level.m_7654_(), heart.teamText(), "Dungeon Heart destroyed.")
                    .message();
        }
        return Result.ok(heart.teamText() + " Dungeon Heart took " + amount + " damage and is now "
                + Math.round(health) + "/" + Math.round(heart.maxHealth()) + "." + defeat);
    }

    /**
     * Returns ok when the hit may proceed and fail with the ticks remaining otherwise. A negative
     * configured cooldown is clamped to 0, which turns the check off.
     */
    public static Result consumePlayerHitCooldown(ServerLevel level, ServerPlayer player) {
        int cooldownTicks = Math.max(0, GameModeConfig.dungeonHeartHitCooldownTicks);
        if (cooldownTicks == 0) {
            return Result.ok("");
        }

        long now = level.m_46467_();
        Long last = LAST_PLAYER_HEART_HIT_TICKS.get(player.m_20148_());
        // Example: cooldown 20, last hit at tick 100, now 110 gives a refusal with 10 ticks
        // remaining. A first hit (no entry) always passes, and so does a hit stored at a later
        // tick than now, as after loading another world.
        if (last != null && now >= last && now - last < cooldownTicks) {
            long remaining = cooldownTicks - (now - last);
            return Result.fail("Dungeon Heart hit cooldown: " + remaining + " ticks.");
        }

        // Only accepted hits are recorded, so refused attempts do not push the cooldown further
        // out.
        LAST_PLAYER_HEART_HIT_TICKS.put(player.m_20148_(), now);
        return Result.ok("");
    }

    /**
     * Unlike damage, healing plays no effect and never defeats a team. If the heart ends up not
     * destroyed, the following syncBossBars spawns its combat entity again through
     * pruneMissingHearts.
     */
    public static Result healTeamHeart(MinecraftServer server, String teamInput, float amount) {
        Optional<String> team = KeeperTeams.normalizeKnownTeam(teamInput);
        if (team.isEmpty()) {
            return Result.fail("Unknown EvteTo team: " + teamInput);
        }

        ResolvedHeart resolved = singleResolvedHeart(server, team.get());
        if (!resolved.ok()) {
            return Result.fail(resolved.message());
        }

        DungeonHeartBlockEntity heart = resolved.heart();
        float health = heart.heal(amount);
        syncBossBars(server);
        return Result.ok(team.get() + " Dungeon Heart healed " + amount + " and is now "
                + Math.round(health) + "/" + Math.round(heart.maxHealth()) + ".");
    }

    /**
     * Uses the no-argument resetHealth of the block entity, whereas resetMatchHearts passes an
     * explicit default max health.
     */
    public static Result resetTeamHeart(MinecraftServer server, String teamInput) {
        Optional<String> team = KeeperTeams.normalizeKnownTeam(teamInput);
        if (team.isEmpty()) {
            return Result.fail("Unknown EvteTo team: " + teamInput);
        }

        ResolvedHeart resolved = singleResolvedHeart(server, team.get());
        if (!resolved.ok()) {
            return Result.fail(resolved.message());
        }

        resolved.heart().resetHealth();
        syncBossBars(server);
        return Result.ok(team.get() + " Dungeon Heart reset to "
                + Math.round(resolved.heart().health()) + "/" + Math.round(resolved.heart().maxHealth()) + ".");
    }

    /**
     * Resets only records whose stored team string is in activeTeams as given, without the
     * normalization heartsByTeam applies. Records in an unavailable dimension or without a heart
     * block are skipped, and bars are synced once after the loop.
     */
    public static void resetMatchHearts(MinecraftServer server, Collection<String> activeTeams, float defaultMaxHealth) {
        GameModeSavedData data = GameModeSavedData.get(server);
        for (HeartRecord record : data.dungeonHearts()) {
            if (!activeTeams.contains(record.team())) {
                continue;
            }

            // Turns the record's dimension id into a level key; a null level means that dimension
            // is not available on this server.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.dimension()));
            if (level == null) {
                continue;
            }

            heartAt(level, record.pos()).ifPresent(heart -> {
                heart.resetHealth(defaultMaxHealth);
                ensureCombatEntity(level, record.pos(), record.team());
            });
        }
        syncBossBars(server);
    }

    /**
     * Prunes first so the listing omits records whose block is gone. With no records left, every
     * bar is removed; otherwise entries are sorted by key for stable output. A heart that cannot
     * be resolved is listed without health.
     */
    public static String scanText(MinecraftServer server) {
        pruneMissingHearts(server);
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.dungeonHearts().isEmpty()) {
            removeAllBossBars();
            return "No tracked Dungeon Hearts.";
        }

        syncBossBars(server);
        StringBuilder builder = new StringBuilder("Tracked Dungeon Hearts:");
        data.dungeonHearts().stream()
                .sorted((left, right) -> left.key().compareTo(right.key()))
                .forEach(record -> {
                    Optional<DungeonHeartBlockEntity> optional = resolveHeart(server, record);
                    builder.append("\n- ")
                            .append(record.team())
                            .append(" ").append(record.dimension())
                            .append(" ").append(formatPos(record.pos()));
                    optional.ifPresent(heart -> builder.append(" ")
                            .append(Math.round(heart.health())).append("/")
                            .append(Math.round(heart.maxHealth())));
                });
        return builder.toString();
    }

    /**
     * Every active team must have exactly one tracked heart, grouped by normalized team name.
     * Teams are checked in sorted order and all problems are joined by newlines. For example, Red
     * with two records and Blue with none gives two lines and a fail.
     */
    public static ValidationResult validateActiveTeamHearts(MinecraftServer server, Set<String> activeTeams) {
        pruneMissingHearts(server);
        Map<String, List<HeartRecord>> hearts = heartsByTeam(server);
        List<String> problems = new ArrayList<>();
        for (String team : activeTeams.stream().sorted().toList()) {
            List<HeartRecord> teamHearts = hearts.getOrDefault(team, List.of());
            if (teamHearts.isEmpty()) {
                problems.add("No dungeon heart for " + team + ". Set player colors match the available dungeon hearts.");
            } else if (teamHearts.size() > 1) {
                problems.add("Multiple dungeon hearts for " + team
                        + ". Keep exactly one dungeon heart for each player color.");
            }
        }

        if (!problems.isEmpty()) {
            return ValidationResult.fail(String.join("\n", problems));
        }

        return ValidationResult.ok("Dungeon Heart validation passed for "
                + activeTeams.stream().sorted().collect(Collectors.joining(", ")) + ".");
    }

    /**
     * Works in two phases. First it drops every record of this dimension inside the box, along
     * with its bar and combat entities. Then it walks every block in the box and tracks each heart
     * that has a team. Teamless hearts inside the box end up untracked. Returns the count
     * re-added, and the cost grows with the box volume.
     */
    public static int rescanHeartsInArea(ServerLevel level, BoundingBox box) {
        GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
        List<HeartRecord> removed = data.dungeonHearts().stream()
                .filter(record -> record.dimension().equals(level.m_46472_().m_135782_()))
                .filter(record -> box.m_71051_(record.pos()))
                .toList();
        for (HeartRecord record : removed) {
            data.pruneDungeonHeart(record);
            removeBossBar(record.key());
            removeCombatEntities(level, record.pos());
        }

        // Counts hearts re-tracked in the second phase, which is the method's return value.
        int found = 0;
        for (BlockPos pos : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            Optional<DungeonHeartBlockEntity> optional = heartAt(level, pos);
            if (optional.isPresent() && optional.get().hasTeam()) {
                // Stores an immutable copy rather than the loop variable, which the area iterator may
                // reuse between steps.
                data.upsertDungeonHeart(level.m_46472_().m_135782_(), pos.m_7949_(), optional.get().teamText());
                ensureCombatEntity(level, pos.m_7949_(), optional.get().teamText());
                found++;
            }
        }

        syncBossBars(level.m_7654_());
        return found;
    }

    /**
     * Returns 0 when no arena is active or its dimension is not available; otherwise it rescans
     * the bounds computed from the stored arena.
     */
    public static int rescanActiveArenaHearts(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.activeArena().isEmpty()) {
            return 0;
        }

        ActiveArena arena = data.activeArena().get();
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, arena.dimension()));
        if (level == null) {
            return 0;
        }

        return rescanHeartsInArea(level, MapTemplateManager.boundsFromActiveArena(arena));
    }

    /**
     * Prunes stale records, removes bars whose key is no longer tracked, then for each resolvable
     * record respawns the combat entity of a living, teamed heart and refreshes its bar. A
     * destroyed heart keeps its bar, showing its clamped health ratio.
     */
    public static void syncBossBars(MinecraftServer server) {
        pruneMissingHearts(server);
        GameModeSavedData data = GameModeSavedData.get(server);
        Set<String> liveKeys = data.dungeonHearts().stream()
                .map(HeartRecord::key)
                .collect(Collectors.toSet());
        // The key set is copied because removeBossBar removes entries from BOSS_BARS, which would
        // break iteration over the live key set.
        new ArrayList<>(BOSS_BARS.keySet()).stream()
                .filter(key -> !liveKeys.contains(key))
                .forEach(DungeonHeartManager::removeBossBar);

        for (HeartRecord record : data.dungeonHearts()) {
            // Records that cannot be resolved leave any existing bar unchanged rather than
            // removing it.
            resolveHeart(server, record).ifPresent(heart -> {
                ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.dimension()));
                if (level != null && heart.hasTeam() && !heart.isDestroyed()) {
                    ensureCombatEntity(level, record.pos(), heart.teamText());
                }
                syncBossBar(server, record, heart);
            });
        }
    }

    public static void clearBossBars() {
        removeAllBossBars();
    }

    /**
     * Both checks are needed: the block state must be the Dungeon Heart block, and its block
     * entity must be the heart type; anything else gives empty.
     */
    public static Optional<DungeonHeartBlockEntity> heartAt(ServerLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_60713_(GameModeBlocks.DUNGEON_HEART.get())) {
            return Optional.empty();
        }

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof DungeonHeartBlockEntity heart) {
            return Optional.of(heart);
        }
        return Optional.empty();
    }

    /**
     * Resolves the team's only tracked heart into block entity, level and position. It fails for
     * zero or several records, for an unavailable dimension, for a failed position check on the
     * level, or for a missing heart block.
     */
    private static ResolvedHeart singleResolvedHeart(MinecraftServer server, String team) {
        pruneMissingHearts(server);
        List<HeartRecord> teamHearts = heartsByTeam(server).getOrDefault(team, List.of());
        if (teamHearts.isEmpty()) {
            return ResolvedHeart.fail("No Dungeon Heart is tracked for " + team + ".");
        }

        if (teamHearts.size() > 1) {
            return ResolvedHeart.fail("Multiple Dungeon Hearts are tracked for " + team
                    + ". Use /keepergm heart scan and clear extras.");
        }

        HeartRecord record = teamHearts.get(0);
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, record.dimension());
        ServerLevel level = server.m_129880_(key);
        // Both a missing level and a failed position check are reported as "not loaded", as is a
        // missing heart block below.
        if (level == null || !level.m_46749_(record.pos())) {
            return ResolvedHeart.fail("Tracked Dungeon Heart for " + team + " is not loaded.");
        }

        Optional<DungeonHeartBlockEntity> optional = heartAt(level, record.pos());
        if (optional.isEmpty()) {
            return ResolvedHeart.fail("Tracked Dungeon Heart for " + team + " is not loaded.");
        }

        return ResolvedHeart.ok(optional.get(), level, record.pos());
    }

    /**
     * Groups records by normalized team. Records whose team does not normalize to a known team are
     * left out, and the LinkedHashMap keeps the saved-data order within each team.
     */
    private static Map<String, List<HeartRecord>> heartsByTeam(MinecraftServer server) {
        Map<String, List<HeartRecord>> result = new LinkedHashMap<>();
        for (HeartRecord record : GameModeSavedData.get(server).dungeonHearts()) {
            KeeperTeams.normalizeKnownTeam(record.team())
                    .ifPresent(team -> result.computeIfAbsent(team, ignored -> new ArrayList<>()).add(record));
        }
        return result;
    }

    /**
     * Drops records whose heart block is gone, corrects records whose team differs from the block
     * and respawns combat entities for living hearts. Records whose level is missing or whose
     * position check fails are kept untouched.
     */
    private static void pruneMissingHearts(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        List<HeartRecord> stale = new ArrayList<>();
        // Iterates a copy because upsertDungeonHeart can change the saved list inside the loop;
        // stale records are removed only after it ends.
        for (HeartRecord record : List.copyOf(data.dungeonHearts())) {
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.dimension()));
            if (level == null || !level.m_46749_(record.pos())) {
                continue;
            }

            Optional<DungeonHeartBlockEntity> optional = heartAt(level, record.pos());
            if (optional.isEmpty()) {
                stale.add(record);
                removeCombatEntities(level, record.pos());
                continue;
            }

            String team = optional.get().teamText();
            // The block's team wins over the stored one when they differ.
            if (!record.team().equals(team)) {
                data.upsertDungeonHeart(record.dimension(), record.pos(), team);
            }
            if (optional.get().hasTeam() && !optional.get().isDestroyed()) {
                ensureCombatEntity(level, record.pos(), team);
            }
        }

        for (HeartRecord record : stale) {
            data.pruneDungeonHeart(record);
            removeBossBar(record.key());
        }
    }

    /**
     * Same lookup as heartAt, but empty when the dimension is unavailable or the position check
     * fails, and it never changes saved data.
     */
    private static Optional<DungeonHeartBlockEntity> resolveHeart(MinecraftServer server, HeartRecord record) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, record.dimension());
        ServerLevel level = server.m_129880_(key);
        if (level == null || !level.m_46749_(record.pos())) {
            return Optional.empty();
        }

        return heartAt(level, record.pos());
    }

    /**
     * A teamless heart loses its bar. Otherwise the bar is created once per key, and its name and
     * color are reapplied on every call because the team can change.
     */
    private static void syncBossBar(MinecraftServer server, HeartRecord record, DungeonHeartBlockEntity heart) {
        if (!heart.hasTeam()) {
            removeBossBar(record.key());
            return;
        }

        ServerBossEvent bar = BOSS_BARS.computeIfAbsent(record.key(), ignored -> new ServerBossEvent(
                Component.m_237113_(heart.teamText() + " Dungeon Heart"),
                bossColor(heart.teamText()),
                BossEvent.BossBarOverlay.PROGRESS));
        bar.m_6456_(Component.m_237113_(heart.teamText() + " Dungeon Heart"));
        bar.m_6451_(bossColor(heart.teamText()));
        // Progress is health over max health, clamped to 0..1; 30 of 120 gives 0.25.
        bar.m_142711_(Mth.m_14036_(heart.health() / heart.maxHealth(), 0.0F, 1.0F));
        bar.m_8321_(true);

        // Every currently listed player is added on each sync, so players who joined since the
        // last sync see the bar after the next one.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            bar.m_6543_(player);
        }
    }

    /**
     * Uses the normalized name; any team other than Red, Yellow or Blue gets GREEN.
     */
    private static BossEvent.BossBarColor bossColor(String team) {
        return switch (KeeperTeams.normalizeTeamName(team)) {
            case "Red" -> BossEvent.BossBarColor.RED;
            case "Yellow" -> BossEvent.BossBarColor.YELLOW;
            case "Blue" -> BossEvent.BossBarColor.BLUE;
            default -> BossEvent.BossBarColor.GREEN;
        };
    }

    /**
     * A missing key does nothing; an existing bar is also passed through m_7706_ before being
     * dropped.
     */
    private static void removeBossBar(String key) {
        ServerBossEvent bar = BOSS_BARS.remove(key);
        if (bar != null) {
            bar.m_7706_();
        }
    }

    /**
     * Copies the keys because removeBossBar changes BOSS_BARS during the loop.
     */
    private static void removeAllBossBars() {
        for (String key : new ArrayList<>(BOSS_BARS.keySet())) {
            removeBossBar(key);
        }
    }

    /**
     * Formats as "(x, y, z)", for example (10, 64, -3).
     */
    private static String formatPos(BlockPos pos) {
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }

    // Keeps one combat entity bound to the heart, discards duplicates and spawns one if none exists.
    private static void ensureCombatEntity(ServerLevel level, BlockPos pos, String team) {
        // The first match found is kept and rebound with the current team, so a team change
        // updates it instead of spawning anew.
        List<DungeonHeartCombatEntity> existing = combatEntitiesAt(level, pos);
        DungeonHeartCombatEntity kept = null;
        for (DungeonHeartCombatEntity entity : existing) {
            if (kept == null) {
                kept = entity;
                entity.bindToHeart(level, pos, team);
            } else {
                // Discards the extra linked entities beyond the first.
                entity.m_146870_();
            }
        }

        // Spawns a fresh entity only when no linked one was found near the block.
        if (kept == null) {
            DungeonHeartCombatEntity entity = DungeonHeartCombatEntity.create(level, pos, team);
            level.m_7967_(entity);
        }
    }

    /**
     * Discards every combat entity linked to this position within the search box.
     */
    private static void removeCombatEntities(ServerLevel level, BlockPos pos) {
        combatEntitiesAt(level, pos).forEach(Entity::m_146870_);
    }

    /**
     * Searches the block's box grown by 2 in every direction and keeps only entities linked to
     * this exact position, so a neighbouring heart's entity is excluded. A linked entity farther
     * than 2 blocks away is not found.
     */
    private static List<DungeonHeartCombatEntity> combatEntitiesAt(ServerLevel level, BlockPos pos) {
        return level.m_6443_(
                DungeonHeartCombatEntity.class,
                new AABB(pos).m_82400_(2.0D),
                entity -> entity.isLinkedTo(pos));
    }

    /**
     * Outcome of a heart command: an ok flag and the message for the caller.
     * consumePlayerHitCooldown returns ok with an empty message.
     */
    public record Result(boolean ok, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /**
     * Same shape as Result, kept as its own type for the active-team heart check.
     */
    public record ValidationResult(boolean ok, String message) {
        public static ValidationResult ok(String message) {
            return new ValidationResult(true, message);
        }

        public static ValidationResult fail(String message) {
            return new ValidationResult(false, message);
        }
    }

    /**
     * On failure heart, level and pos are null, so callers must test ok() before using them.
     */
    private record ResolvedHeart(boolean ok, DungeonHeartBlockEntity heart, ServerLevel level, BlockPos pos, String message) {
        static ResolvedHeart ok(DungeonHeartBlockEntity heart, ServerLevel level, BlockPos pos) {
            return new ResolvedHeart(true, heart, level, pos, "");
        }

        static ResolvedHeart fail(String message) {
            return new ResolvedHeart(false, null, null, null, message);
        }
    }
}
