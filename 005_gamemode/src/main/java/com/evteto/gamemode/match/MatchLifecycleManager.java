/*
 * Runs a team arena match through countdown, active play and a two-stage game over, with the phase
 * and timing stored in GameModeSavedData so that each server tick can pick up where the last one
 * stopped. beginCountdown records an end tick, and onServerTick dispatches on the phase. During
 * COUNTDOWN it announces the seconds left and then calls activateMatch, which validates, reloads
 * the map, resets hearts and stats, and teleports players next to their team's heart. During
 * ACTIVE it enforces rules and calls checkForGameOver. During ENDING it runs arena cleanup and
 * then shows the result titles once their scheduled ticks pass.
 */
package com.evteto.gamemode.match;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.integration.AggressiveVillagersIntegration;
import com.evteto.gamemode.network.GameModeNetworking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

public final class MatchLifecycleManager {
    /**
     * Converts configured second counts into the tick values that every countdown and game-over
     * schedule in this class is measured in.
     */
    private static final long TICKS_PER_SECOND = 20L;
    private static final long MATCH_NIGHT_TIME = 18000L;
    // Morning time, set once when a PvE match starts.
    private static final long PVE_MATCH_MORNING_TIME = 1000L;
    /**
     * The eight horizontal neighbours of a heart, all at the heart's own Y. fallbackSpawnNearHeart
     * tries them in shuffled order and raises each one by a block.
     */
    private static final List<Vec3i> SPAWN_OFFSETS = List.of(
            new Vec3i(1, 0, 0), new Vec3i(-1, 0, 0), new Vec3i(0, 0, 1), new Vec3i(0, 0, -1),
            new Vec3i(1, 0, 1), new Vec3i(1, 0, -1), new Vec3i(-1, 0, 1), new Vec3i(-1, 0, -1));

    private MatchLifecycleManager() {
    }

    /**
     * Fails without changing any state if the mode is off, no template or arena is loaded, or the
     * optional heart check rejects the teams. Only after those checks does it store the end tick
     * and announce the countdown. A negative countdownSeconds is clamped to 0, so the end tick
     * equals the current tick and activation happens on the next server tick.
     */
    public static DungeonHeartManager.Result beginCountdown(MinecraftServer server, Set<String> activeTeams) {
        if (!EvteToGameMode.isEnabled(server)) return DungeonHeartManager.Result.fail("EvteTo Game Mode is disabled.");
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.activeTemplateName().isBlank() || data.activeArena().isEmpty()) {
            return DungeonHeartManager.Result.fail("Load a map template before starting a EvteTo match.");
        }
        String validationMessage = "Dungeon Heart validation skipped by config.";
        if (GameModeConfig.requireOneDungeonHeartPerActiveTeam) {
            DungeonHeartManager.ValidationResult validation = DungeonHeartManager.validateActiveTeamHearts(server, activeTeams);
            if (!validation.ok()) return DungeonHeartManager.Result.fail(validation.message());
            validationMessage = validation.message();
        }
        long countdownTicks = Math.max(0, GameModeConfig.countdownSeconds) * TICKS_PER_SECOND;
        long endTick = server.m_129783_().m_46467_() + countdownTicks;
        data.startCountdown(endTick);
        DungeonHeartManager.syncBossBars(server);
        broadcast(server, Component.m_237113_("EvteTo match starts in " + GameModeConfig.countdownSeconds + " seconds."), true);
        return DungeonHeartManager.Result.ok(validationMessage + "\nEvteTo Game Mode phase set to COUNTDOWN.");
    }

    /**
     * Called every server tick. Each phase returns early, so at most one phase branch runs per
     * tick, and LOBBY or any other phase does nothing.
     */
    public static void onServerTick(MinecraftServer server) {
        if (!EvteToGameMode.isEnabled(server)) return;
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() == MatchPhase.ACTIVE) {
            enforceNoCreativePlayers(server);
            enforceAlwaysNight(server, data);
            checkForGameOver(server);
            return;
        }
        if (data.phase() == MatchPhase.ENDING) {
            processGameOver(server, data);
            return;
        }
        if (data.phase() != MatchPhase.COUNTDOWN) return;
        long endTick = data.countdownEndTick();
        // A non-positive end tick is treated as a broken countdown and sends everyone back to the
        // lobby instead of activating.
        if (endTick <= 0L) {
            abortCountdown(server, "Countdown had no end time. Returning to lobby.");
            return;
        }
        long ticksLeft = endTick - server.m_129783_().m_46467_();
        // Rounds up to whole seconds: 21 ticks left gives (21+19)/20 = 2, exactly 20 gives 1, and
        // 1 tick gives 1. This way "Starting in 0" is never shown while time remains.
        int secondsLeft = (int) Math.max(0L, (ticksLeft + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND);
        if (ticksLeft > 0L) {
            // Storing the last announced second means the message is sent once per second change
            // rather than on all 20 ticks.
            if (secondsLeft != data.countdownLastAnnouncedSecond()) {
                data.setCountdownLastAnnouncedSecond(secondsLeft);
                broadcast(server, Component.m_237113_("Starting in " + secondsLeft), true);
            }
            return;
        }
        activateMatch(server);
    }

    /**
     * Collects teams in the order online players are found, so duplicates collapse and the
     * insertion order stays stable. The extra fake-player team is appended after the real ones.
     */
    public static Set<String> activeTeams(MinecraftServer server) {
        Set<String> teams = new LinkedHashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) KeeperTeams.getTeam(player).ifPresent(teams::add);
        addFakePlayer2Team(teams);
        return teams;
    }

    /**
     * Adds nothing when the option is off or no real player has a team. The configured team is
     * used if it normalizes to a known team that is not already present. Otherwise the first team
     * from KeeperTeams.allTeams() that is not yet in the set is used, and nothing is added if
     * every team is taken. For example, with real teams {red} and a preferred red, the preferred
     * team is skipped and the next unused team is added.
     */
    private static void addFakePlayer2Team(Set<String> teams) {
        if (!GameModeConfig.fakePlayer2 || teams.isEmpty()) return;
        Optional<String> preferredTeam = KeeperTeams.normalizeKnownTeam(GameModeConfig.fakePlayer2Team);
        if (preferredTeam.isPresent() && !teams.contains(preferredTeam.get())) {
            teams.add(preferredTeam.get());
            return;
        }
        KeeperTeams.allTeams().stream()
                .filter(team -> !teams.contains(team))
                .findFirst()
                .ifPresent(teams::add);
    }

    /**
     * Does nothing outside ACTIVE or when there are no match teams. Cooperative matches end only
     * when no match team still has a living heart, and the winners are then chosen per player by
     * score. Competitive matches end when no team is left undefeated or when every remaining team
     * is mutually friendly.
     */
    public static void checkForGameOver(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) return;
        Set<String> matchTeams = matchTeams(server, data);
        if (matchTeams.isEmpty()) return;
        Set<String> survivingTeams = new LinkedHashSet<>();
        for (String team : matchTeams) if (!data.isTeamDefeated(team)) survivingTeams.add(team);

        if (data.cooperativeScoreMatch()) {
            boolean anyLivingHeart = matchTeams.stream().anyMatch(team -> hasLivingHeart(server, data, team));
            // Passing an empty team set together with a player set makes showGameOverTitles decide
            // victory per player instead of per team.
            if (!anyLivingHeart) beginGameOver(server, data, Set.of(), highestScoringPlayers(data));
            return;
        }

        if (survivingTeams.isEmpty() || survivingTeamsShareWinGroup(server, data, survivingTeams)) {
            beginGameOver(server, data, survivingTeams, Set.of());
        }
    }

    /**
     * Every check that can abort runs before the phase becomes ACTIVE. The heart check is repeated
     * after the map reload so that it sees the freshly loaded arena.
     */
    private static void activateMatch(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        Set<String> teams = activeTeams(server);
        if (teams.isEmpty()) {
            abortCountdown(server, "No online players have EvteTo teams selected.");
            return;
        }
        // One team is enough only when the match starts as PvE or the testing option allows it.
        if (teams.size() < 2 && !GameModeConfig.pveOnMatchStart && !GameModeConfig.allowSingleTeamStartForTesting) {
            abortCountdown(server, "A match requires at least two active teams.");
            return;
        }
        MapTemplateManager.Result reloadResult = MapTemplateManager.reloadActiveMap(server);
        if (!reloadResult.ok()) {
            abortCountdown(server, reloadResult.message());
            return;
        }
        if (GameModeConfig.requireOneDungeonHeartPerActiveTeam) {
            DungeonHeartManager.ValidationResult validation = DungeonHeartManager.validateActiveTeamHearts(server, teams);
            if (!validation.ok()) {
                abortCountdown(server, validation.message());
                return;
            }
        }
        MapTemplateManager.clearActiveArenaLooseItems(server);
        MatchPlayerStateManager.releaseMatchPlayers(server);
        data.clearMatchPlayerState();
        data.setActiveMatchTeams(teams);
        // With a single team, or only mutually friendly teams, survivingTeamsShareWinGroup returns
        // true, so such a match is scored cooperatively.
        data.setCooperativeScoreMatch(survivingTeamsShareWinGroup(server, data, teams));
        data.setPveMatchActive(GameModeConfig.pveOnMatchStart);
        // PvE matches reset hearts to their own health value, and all other matches use the
        // regular maximum.
        DungeonHeartManager.resetMatchHearts(server, teams, data.pveMatchActive() ? GameModeConfig.PVEHeartHealth : GameModeConfig.dungeonHeartMaxHealth);
        data.startMatchStats(server.m_129783_().m_46467_());
        // Only players currently assigned to one of the match-start teams get
        // match inventory, spawn, or stats.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            KeeperTeams.getTeam(player).filter(teams::contains).ifPresent(team -> data.ensurePlayerStats(player, team));
        }
        // Any problem aborts the match after the data above has already been written. Because the
        // phase is set to ACTIVE only further down, the server stays out of active play.
        List<String> setupProblems = preparePlayers(server, teams);
        if (!setupProblems.isEmpty()) {
            abortCountdown(server, String.join("\n", setupProblems));
            return;
        }
        data.setPhase(MatchPhase.ACTIVE);
        OptionalPveCommands.applyMatchStartSelection(server, data.pveMatchActive());
        enforceNoCreativePlayers(server);
        // Weather is cleared for both kinds of match. After that, PvE sets morning once while
        // other matches get the first forced-night update, which onServerTick then repeats every
        // tick.
        startMatchSunny(server, data);
        if (data.pveMatchActive()) {
            startPveMorning(server, data);
        } else {
            enforceAlwaysNight(server, data);
        }
        DungeonHeartManager.syncBossBars(server);
        broadcast(server, Component.m_237113_("Fight!"), true);
    }

    /**
     * Returns one message per match player that could not be placed. A missing heart or an
     * unloaded heart dimension skips only that player, so the other players are still prepared in
     * the same pass.
     */
    private static List<String> preparePlayers(MinecraftServer server, Set<String> activeTeams) {
        List<String> problems = new ArrayList<>();
        GameModeSavedData data = GameModeSavedData.get(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Optional<String> team = KeeperTeams.getTeam(player);
            if (team.isEmpty() || !activeTeams.contains(team.get())) continue;
            Optional<GameModeSavedData.HeartRecord> heartRecord = heartForTeam(data, team.get());
            if (heartRecord.isEmpty()) {
                problems.add("Missing Dungeon Heart for " + team.get() + ".");
                continue;
            }
            ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, heartRecord.get().dimension());
            ServerLevel level = server.m_129880_(dimensionKey);
            if (level == null) {
                problems.add("Dungeon Heart dimension is not loaded for " + team.get() + ": " + heartRecord.get().dimension());
                continue;
            }
            // The spawn is worked out before the inventory and vitals are touched, using the
            // heart's dimension and not the player's current one.
            BlockPos spawnPos = fallbackSpawnNearHeart(level, heartRecord.get().pos());
            prepareInventory(player);
            restorePlayerVitals(player);
            player.m_143403_(GameType.SURVIVAL);
            // Movement state is reset before the teleport, so momentum from before the match does
            // not carry into the arena.
            player.m_20334_(0.0D, 0.0D, 0.0D);
            player.f_19789_ = 0.0F;
            // Adds 0.5 to X and Z to place the player in the middle of the block, and keeps the
            // current rotation.
            player.m_8999_(level, spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
            player.m_5661_(Component.m_237113_("Spawned near your " + team.get() + " Dungeon Heart."), true);
        }
        return problems;
    }

    /**
     * Sets health to the player's maximum, fills two food values to 20, and zeroes a third, so
     * every match player starts from the same state.
     */
    private static void restorePlayerVitals(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_36324_().m_150378_(0.0F);
    }

    /**
     * Both delays are clamped to at least 0 and the screen delay counts from the cleanup tick. For
     * example, 5 s and 3 s starting at tick 1000 give cleanup at 1100 and titles at 1160. The zero
     * respawn delay and a fresh UI state are pushed to every online player.
     */
    private static void beginGameOver(MinecraftServer server, GameModeSavedData data, Set<String> winningTeams, Set<UUID> winningPlayers) {
        long now = server.m_129783_().m_46467_();
        long cleanupTick = now + Math.max(0, GameModeConfig.gameOverEntityClearDelaySeconds) * TICKS_PER_SECOND;
        long screenTick = cleanupTick + Math.max(0, GameModeConfig.gameOverScreenDelaySeconds) * TICKS_PER_SECOND;
        data.markMatchEnded(now);
        data.startGameOver(winningTeams, winningPlayers, cleanupTick, screenTick);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            GameModeNetworking.syncRespawnDelay(player, 0L);
            GameModeNetworking.sendGameModeUiState(player, GameModeUiManager.buildState(player), false, false);
        }
    }

    /**
     * Runs on every ENDING tick, and each step fires once its tick is reached. A non-positive tick
     * value skips that step. When both ticks are equal, cleanup runs before the titles in the same
     * call.
     */
    private static void processGameOver(MinecraftServer server, GameModeSavedData data) {
        long now = server.m_129783_().m_46467_();
        if (data.gameOverCleanupTick() > 0L && now >= data.gameOverCleanupTick()) {
            cleanupGameOverArena(server, data);
            data.markGameOverCleanupDone();
        }
        if (data.gameOverScreenTick() > 0L && now >= data.gameOverScreenTick()) {
            showGameOverTitles(server, data);
            DungeonHeartManager.clearBossBars();
            data.finishGameOver();
        }
    }

    /**
     * Does nothing if no arena is loaded or its dimension is unavailable.
     */
    private static void cleanupGameOverArena(MinecraftServer server, GameModeSavedData data) {
        Optional<ArenaRuntime> runtime = activeArenaRuntime(server, data);
        if (runtime.isEmpty()) return;
        ServerLevel level = runtime.get().level();
        BoundingBox bounds = runtime.get().bounds();
        // The block box is inclusive, so 1 is added to each maximum to make the entity box cover
        // the far blocks completely.
        AABB entityBounds = new AABB(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(),
                bounds.m_162399_() + 1.0D, bounds.m_162400_() + 1.0D, bounds.m_162401_() + 1.0D);
        for (Entity entity : level.m_6249_(null, entityBounds, MatchLifecycleManager::isGameOverCleanupEntity)) {
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        AggressiveVillagersIntegration.resetJobMapIfInstalled(server, "end-of-match entity cleanup");
        if (GameModeConfig.removeShroomlightsOnGameOver) {
            // Checks every block position in the arena box and replaces only the matching block
            // type, when the config flag is on.
            for (BlockPos pos : BlockPos.m_121976_(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(),
                    bounds.m_162399_(), bounds.m_162400_(), bounds.m_162401_())) {
                if (level.m_8055_(pos).m_60713_(Blocks.f_50701_)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Removes non-player living entities and projectiles. Players and all other entity kinds stay.
     */
    private static boolean isGameOverCleanupEntity(Entity entity) {
        return !(entity instanceof Player) && (entity instanceof LivingEntity || entity instanceof Projectile);
    }

    /**
     * The winners are copied before the loop. Participation is judged by the match teams, and the
     * per-player winner set takes priority when it is not empty. Titles use a 10/100/20 tick
     * fade-in, stay and fade-out, and every online player also gets the game-over menu.
     */
    private static void showGameOverTitles(MinecraftServer server, GameModeSavedData data) {
        Set<String> winningTeams = new LinkedHashSet<>(data.winningTeams());
        Set<UUID> winningPlayers = new LinkedHashSet<>(data.winningPlayers());
        Set<String> matchTeams = matchTeams(server, data);
        String winnerText = gameOverWinnerText(data);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Optional<String> team = KeeperTeams.getTeam(player);
            boolean participated = team.map(matchTeams::contains).orElse(false);
            boolean won = winningPlayers.isEmpty() ? team.map(winningTeams::contains).orElse(false) : winningPlayers.contains(player.m_20148_());
            Component title = gameOverTitle(won, participated);
            Component subtitle = Component.m_237113_(winnerText).m_130940_(ChatFormatting.GRAY);
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 100, 20));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
            GameModeUiManager.openGameOverMenu(player);
        }
    }

    /**
     * Uses the score without the winner bonus. Ties all win, and the winners are added in sorted
     * UUID order. With no stats the maximum falls back to 0 and the result is empty.
     */
    private static Set<UUID> highestScoringPlayers(GameModeSavedData data) {
        int highestScore = data.playerStats().stream()
                .mapToInt(MatchStatsManager::scoreWithoutWinnerBonus)
                .max().orElse(0);
        Set<UUID> winners = new LinkedHashSet<>();
        data.playerStats().stream()
                .filter(stats -> MatchStatsManager.scoreWithoutWinnerBonus(stats) == highestScore)
                .map(GameModeSavedData.PlayerStats::playerId)
                .sorted()
                .forEach(winners::add);
        return winners;
    }

    /**
     * False when the team has no heart record, its dimension is not loaded, or no heart is found
     * at the recorded position. True only for a heart that exists and is not destroyed.
     */
    private static boolean hasLivingHeart(MinecraftServer server, GameModeSavedData data, String team) {
        Optional<GameModeSavedData.HeartRecord> record = heartForTeam(data, team);
        if (record.isEmpty()) return false;
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.get().dimension()));
        return level != null && DungeonHeartManager.heartAt(level, record.get().pos()).map(heart -> !heart.isDestroyed()).orElse(false);
    }

    /**
     * Player winners are listed by name in case-insensitive order, using "Winner:" for exactly one
     * name. Team winners are listed through teamList, which prints "none" when the set is empty.
     */
    private static String gameOverWinnerText(GameModeSavedData data) {
        if (!data.winningPlayers().isEmpty()) {
            List<String> playerNames = data.playerStats().stream()
                    .filter(stats -> data.winningPlayers().contains(stats.playerId()))
                    .map(GameModeSavedData.PlayerStats::playerName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
            return (playerNames.size() == 1 ? "Winner: " : "Winners: ") + String.join(", ", playerNames);
        }
        return "Winners: " + teamList(new LinkedHashSet<>(data.winningTeams()));
    }

    /**
     * Winning takes priority over participation. Players who were not on a match team see the
     * neutral title.
     */
    private static Component gameOverTitle(boolean won, boolean participated) {
        if (won) return Component.m_237113_("Victory").m_130940_(ChatFormatting.GOLD);
        if (participated) return Component.m_237113_("Defeat").m_130940_(ChatFormatting.RED);
        return Component.m_237113_("Game Over").m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * Falls back to the teams currently held by online players when no match team set has been
     * stored.
     */
    private static Set<String> matchTeams(MinecraftServer server, GameModeSavedData data) {
        Set<String> teams = new LinkedHashSet<>(data.activeMatchTeams());
        if (teams.isEmpty()) teams.addAll(activeTeams(server));
        return teams;
    }

    /**
     * Any set with zero or one team counts as one group. Otherwise every pair must be friendly, so
     * a single unfriendly pair returns false. Alliances are read in the arena level when it is
     * available and in the server's default level otherwise.
     */
    private static boolean survivingTeamsShareWinGroup(MinecraftServer server, GameModeSavedData data, Set<String> survivingTeams) {
        if (survivingTeams.size() <= 1) return true;
        ServerLevel allianceLevel = activeArenaRuntime(server, data).map(ArenaRuntime::level).orElse(server.m_129783_());
        List<String> teams = new ArrayList<>(survivingTeams);
        for (int first = 0; first < teams.size(); first++) {
            for (int second = first + 1; second < teams.size(); second++) {
                if (!KeeperTeams.areFriendlyTeams(allianceLevel, teams.get(first), teams.get(second))) return false;
            }
        }
        return true;
    }

    /**
     * Empty when no arena is loaded or its dimension is not loaded, so every caller silently skips
     * arena-specific work.
     */
    private static Optional<ArenaRuntime> activeArenaRuntime(MinecraftServer server, GameModeSavedData data) {
        if (data.activeArena().isEmpty()) return Optional.empty();
        GameModeSavedData.ActiveArena arena = data.activeArena().get();
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, arena.dimension()));
        if (level == null) return Optional.empty();
        return Optional.of(new ArenaRuntime(level, MapTemplateManager.boundsFromActiveArena(arena)));
    }

    /**
     * Sorted so the announced order does not depend on how the set was filled.
     */
    private static String teamList(Set<String> teams) {
        if (teams.isEmpty()) return "none";
        return String.join(", ", teams.stream().sorted().toList());
    }

    /**
     * Returns the first record whose team matches. A team with several records resolves to
     * whichever one comes first in the stored list.
     */
    static Optional<GameModeSavedData.HeartRecord> heartForTeam(GameModeSavedData data, String team) {
        return data.dungeonHearts().stream().filter(record -> team.equals(record.team())).findFirst();
    }

    /**
     * Clearing is optional. The configured starting items are added either way, and the last call
     * pushes the inventory change to the client.
     */
    private static void prepareInventory(ServerPlayer player) {
        if (GameModeConfig.clearInventoryOnStart) player.m_150109_().m_6211_();
        addItems(player, Items.f_151053_, GameModeConfig.startingRawGold);
        addItems(player, Items.f_42000_, GameModeConfig.startingTorches);
        player.f_36095_.m_38946_();
    }

    /**
     * Splits the count into stacks no larger than the item's own limit. For example, 70 with a
     * limit of 64 gives stacks of 64 and 6. Negative counts add nothing. Whatever does not fit in
     * the inventory is dropped instead of lost.
     */
    private static void addItems(ServerPlayer player, Item item, int count) {
        int remaining = Math.max(0, count);
        while (remaining > 0) {
            ItemStack stack = new ItemStack(item, Math.min(remaining, item.m_7968_().m_41741_()));
            remaining -= stack.m_41613_();
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /**
     * Shuffles the offsets with a seed drawn from the level's random source, so players may get
     * different sides of the heart. The first safe candidate wins, and if none is safe the block
     * directly above the heart is returned unchecked.
     */
    static BlockPos fallbackSpawnNearHeart(ServerLevel level, BlockPos heartPos) {
        List<Vec3i> offsets = new ArrayList<>(SPAWN_OFFSETS);
        Collections.shuffle(offsets, new Random(level.m_213780_().m_188505_()));
        for (Vec3i offset : offsets) {
            BlockPos candidate = heartPos.m_121955_(offset).m_7494_();
            if (isSafeSpawn(level, candidate)) return candidate;
        }
        return heartPos.m_7494_();
    }

    /**
     * The candidate and the block above it must have empty collision shapes, and the support
     * block must have a non-empty one.
     */
    private static boolean isSafeSpawn(ServerLevel level, BlockPos pos) {
        return isClearForPlayer(level, pos) && hasSupport(level, pos.m_7495_());
    }

    /**
     * Checks two stacked positions because a player occupies the candidate block and the one above
     * it.
     */
    private static boolean isClearForPlayer(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private static boolean hasSupport(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_();
    }

    // Checked at most once per save: if nothing solid lies within 100 blocks
    // below the player, a safety block is placed at 0, 80, 0 and the player is
    // moved onto it.
    public static void ensureInitialEmergencyFooting(ServerPlayer player) {
        // The claim is consumed before the scan, so the check is not repeated even when solid
        // ground is found.
        if (!GameModeSavedData.get(player.m_20194_()).claimInitialVoidSafetyCheck()) return;
        ServerLevel level = player.m_284548_();
        BlockPos belowPlayer = player.m_20183_().m_7495_();
        // Scans at most 100 positions, from the block under the player down to y-99, stopping at
        // the level's lower limit. Starting at y 64, it checks 64 down to -35.
        int lowestY = Math.max(level.m_141937_(), belowPlayer.m_123342_() - 99);
        for (int y = belowPlayer.m_123342_(); y >= lowestY; y--) {
            BlockPos pos = new BlockPos(belowPlayer.m_123341_(), y, belowPlayer.m_123343_());
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return;
        }
        // The safety block always goes at this fixed point in the player's current level, not
        // under the player.
        BlockPos safetyBlock = new BlockPos(0, 80, 0);
        level.m_7731_(safetyBlock, Blocks.f_50069_.m_49966_(), 3);
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19789_ = 0.0F;
        player.m_8999_(level, safetyBlock.m_123341_() + 0.5D, safetyBlock.m_123342_() + 1.0D, safetyBlock.m_123343_() + 0.5D, player.m_146908_(), player.m_146909_());
    }

    /**
     * Called from activateMatch and on every ACTIVE tick, so the arena time is reset each tick.
     */
    private static void enforceAlwaysNight(MinecraftServer server, GameModeSavedData data) {
        // PvE matches keep the normal day/night cycle; otherwise the arena
        // dimension is held at night.
        if (!GameModeConfig.alwaysNight || data.pveMatchActive() || data.activeArena().isEmpty()) return;
        ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, data.activeArena().get().dimension());
        ServerLevel level = server.m_129880_(dimensionKey);
        if (level != null) level.m_8615_(MATCH_NIGHT_TIME);
    }

    private static void startPveMorning(MinecraftServer server, GameModeSavedData data) {
        // Set once at match start, not every tick, so night can still fall
        // later during the match.
        activeArenaRuntime(server, data).map(ArenaRuntime::level).ifPresent(level -> level.m_8615_(PVE_MATCH_MORNING_TIME));
    }

    private static void startMatchSunny(MinecraftServer server, GameModeSavedData data) {
        // Clears the weather once at match start; it is not reapplied every tick.
        activeArenaRuntime(server, data).map(ArenaRuntime::level).ifPresent(level -> level.m_8606_(6000, 0, false, false));
    }

    /**
     * Covers every online player, not only match participants, and sends the notice only when the
     * mode actually changes.
     */
    private static void enforceNoCreativePlayers(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.f_8941_.m_9290_() != GameType.CREATIVE) continue;
            player.m_143403_(GameType.SURVIVAL);
            player.m_5661_(Component.m_237113_("Creative mode is disabled during an active EvteTo match."), false);
        }
    }

    /**
     * The message goes to chat instead of the action bar, so joined multi-line reasons are shown
     * in full.
     */
    private static void abortCountdown(MinecraftServer server, String message) {
        GameModeSavedData data = GameModeSavedData.get(server);
        data.setPhase(MatchPhase.LOBBY);
        data.cancelCountdown();
        broadcast(server, Component.m_237113_("EvteTo countdown cancelled: " + message), false);
    }

    private static void broadcast(MinecraftServer server, Component message, boolean actionBar) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) player.m_5661_(message, actionBar);
    }

    /**
     * Pairs the loaded arena level with its block bounds so cleanup and weather can use both from
     * a single lookup.
     */
    private record ArenaRuntime(ServerLevel level, BoundingBox bounds) {
    }
}
