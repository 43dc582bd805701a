/*
 * Runs each player's side of an active match: death, the timed respawn wait, team defeat and the
 * ghost state, and releasing players when a match ends. Death and respawn hooks and the per-tick
 * hook all read the shared GameModeSavedData for the phase, defeated teams and pending respawns.
 * onPlayerDeath schedules a respawn tick, onServerTick counts it down, and processPendingRespawn
 * finally restores the player. defeatTeam marks a team defeated and kills its living members,
 * tagging those deaths in a static set. onPlayerDeath then skips them, and onPlayerRespawn clears
 * the tag and turns the player into a ghost.
 */
package com.evteto.gamemode.match;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.network.GameModeNetworking;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.scores.Team;

/**
 * Stateless apart from the in-memory defeat-death set; every public entry point first returns
 * early unless the game mode is enabled, and most also require the ACTIVE phase.
 */
public final class MatchPlayerStateManager {
	private static final long TICKS_PER_SECOND = 20L;
	private static final String GHOST_SCOREBOARD_TEAM = "keepergm_ghosts";
	/**
	 * UUIDs of players killed by killForDefeatTransition whose death has not yet been followed by
	 * a respawn. It lives only in memory, unlike the saved match data.
	 */
	private static final Set<UUID> DEFEAT_TRANSITION_DEATHS = new HashSet<>();

	private MatchPlayerStateManager() {
	}

	public static void onServerTick(MinecraftServer server) {
		if (!EvteToGameMode.isEnabled(server)) {
			return;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		if (data.phase() != MatchPhase.ACTIVE) {
			return;
		}

		// Re-applies the ghost state every tick to each living member of a defeated team, so it
		// holds even if something changes the player's mode or flags in between.
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			KeeperTeams.getTeam(player).ifPresent(team -> {
				if (data.isTeamDefeated(team) && !player.m_21224_()) {
					applyGhost(player, true);
				}
			});
		}

		long now = server.m_129783_().m_46467_();
		// Iterates a snapshot because processPendingRespawn removes entries from the saved pending
		// list while the loop runs. Players who are offline or still dead are skipped, so their
		// countdown resumes on a later tick or at respawn.
		for (GameModeSavedData.PendingPlayerRespawn respawn : List.copyOf(data.pendingPlayerRespawns())) {
			ServerPlayer player = server.m_6846_().m_11259_(respawn.playerId());
			if (player == null || player.m_21224_()) {
				continue;
			}
			processPendingRespawn(server, data, player, respawn, now);
		}
	}

	public static void onPlayerDeath(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		if (data.phase() != MatchPhase.ACTIVE) {
			return;
		}
		// Deaths caused by defeatTeam must not schedule a respawn; onPlayerRespawn handles those
		// players as ghosts instead.
		if (isDefeatTransitionDeath(player)) {
			return;
		}

		Optional<String> team = KeeperTeams.getTeam(player);
		if (team.isEmpty() || data.isTeamDefeated(team.get())) {
			return;
		}

		// A member dying after the team's heart is gone or unresolvable defeats the whole team
		// instead of queueing a respawn.
		Optional<ResolvedHeart> heart = livingHeart(server, data, team.get());
		if (heart.isEmpty()) {
			defeatTeam(server, team.get(), "Dungeon Heart is destroyed.");
			return;
		}

		// Only redirects the respawn point when no bed spawn would work, so a valid bed keeps
		// priority.
		if (!hasUsableBedSpawn(player)) {
			setRespawnPositionNearHeart(player, heart.get());
		}
		// Negative config values count as zero; with a 5 second delay at game time 1000,
		// respawnTick is 1000 + 5 * 20 = 1100.
		long respawnTick = server.m_129783_().m_46467_() + Math.max(0, GameModeConfig.respawnDelaySeconds) * TICKS_PER_SECOND;
		data.schedulePlayerRespawn(player.m_20148_(), respawnTick);
		GameModeNetworking.syncRespawnDelay(player, respawnTick - server.m_129783_().m_46467_());
	}

	public static void onPlayerRespawn(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return;
		}
		// Cleared before the enabled and phase checks matter, so a tag set by a defeat kill never
		// outlives the respawn that follows it.
		clearDefeatTransitionDeath(player);

		GameModeSavedData data = GameModeSavedData.get(server);
		if (data.phase() != MatchPhase.ACTIVE) {
			return;
		}

		Optional<String> team = KeeperTeams.getTeam(player);
		if (team.isEmpty()) {
			return;
		}
		// A defeated player comes back as a ghost beside the team's heart, and any leftover
		// pending respawn is dropped.
		if (data.isTeamDefeated(team.get())) {
			GameModeNetworking.syncRespawnDelay(player, 0L);
			applyGhost(player, true);
			teleportNearTeamHeart(server, data, player, team.get());
			data.removePendingPlayerRespawn(player.m_20148_());
			return;
		}

		// Handles the wait at once on respawn instead of on the next tick; if the delay has
		// already passed, the player is restored now.
		Optional<GameModeSavedData.PendingPlayerRespawn> pending = data.pendingPlayerRespawn(player.m_20148_());
		if (pending.isPresent()) {
			GameModeNetworking.syncRespawnDelay(player, pending.get().respawnTick() - server.m_129783_().m_46467_());
			processPendingRespawn(server, data, player, pending.get(), server.m_129783_().m_46467_());
		}
	}

	public static void onPlayerLoggedIn(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		if (data.phase() != MatchPhase.ACTIVE) {
			return;
		}

		// Resends the remaining delay to a reconnecting player; the value may be zero or negative
		// if the tick has already passed.
		data.pendingPlayerRespawn(player.m_20148_()).ifPresent(respawn ->
			GameModeNetworking.syncRespawnDelay(player, respawn.respawnTick() - server.m_129783_().m_46467_())
		);
	}

	public static DungeonHeartManager.Result surrender(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null) {
			return DungeonHeartManager.Result.fail("No server is available for surrender.");
		}
		if (!EvteToGameMode.isEnabled(server)) {
			return DungeonHeartManager.Result.fail("EvteTo Game Mode is disabled.");
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		if (data.phase() != MatchPhase.ACTIVE) {
			return DungeonHeartManager.Result.fail("Surrender is only available during an active EvteTo match.");
		}

		Optional<String> team = KeeperTeams.getTeam(player);
		if (team.isEmpty()) {
			return DungeonHeartManager.Result.fail("Select a EvteTo team before surrendering.");
		}

		// Surrender goes through the same path as a destroyed heart, with the flag only changing
		// the subtitle text.
		return defeatTeam(server, team.get(), player.m_6302_() + " surrendered.", true);
	}

	public static DungeonHeartManager.Result defeatTeam(MinecraftServer server, String rawTeam, String reason) {
		return defeatTeam(server, rawTeam, reason, false);
	}

	/**
	 * Returns ok without side effects for a team that is already defeated, so repeated calls are
	 * harmless. Otherwise it saves the defeat, updates boss bars and checks for game over before
	 * touching any players.
	 */
	private static DungeonHeartManager.Result defeatTeam(MinecraftServer server, String rawTeam, String reason, boolean surrender) {
		if (!EvteToGameMode.isEnabled(server)) {
			return DungeonHeartManager.Result.fail("EvteTo Game Mode is disabled.");
		}

		Optional<String> normalizedTeam = KeeperTeams.normalizeKnownTeam(rawTeam);
		if (normalizedTeam.isEmpty()) {
			return DungeonHeartManager.Result.fail("Unknown EvteTo team: " + rawTeam);
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		String team = normalizedTeam.get();
		if (data.isTeamDefeated(team)) {
			return DungeonHeartManager.Result.ok(team + " is already defeated.");
		}

		data.defeatTeam(team);
		DungeonHeartManager.syncBossBars(server);
		MatchLifecycleManager.checkForGameOver(server);

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			// Compares against the normalized team name; players with no team never match.
			if (KeeperTeams.getTeam(player).map(team::equals).orElse(false)) {
				data.removePendingPlayerRespawn(player.m_20148_());
				GameModeNetworking.syncRespawnDelay(player, 0L);
				playDefeatSound(player);
				// Only living members are killed. Their respawn point is first moved near the
				// heart record, without checking whether the heart still stands, so the death
				// respawns them there.
				if (!player.m_21224_()) {
					MatchLifecycleManager.heartForTeam(data, team)
						.flatMap(record -> resolvedHeart(server, record))
						.ifPresent(heart -> setRespawnPositionNearHeart(player, heart));
					showDefeatTitle(player, surrender);
					killForDefeatTransition(player);
				}
			}
		}

		return DungeonHeartManager.Result.ok(team + " has been defeated. " + reason);
	}

	public static boolean isGhost(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return false;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		// A ghost is any member of a defeated team during the ACTIVE phase, whether alive or dead.
		return data.phase() == MatchPhase.ACTIVE
			&& KeeperTeams.getTeam(player).map(data::isTeamDefeated).orElse(false);
	}

	public static boolean isMatchActionBlocked(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return false;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		// Blocks match actions both while a respawn is pending and after defeat.
		return data.phase() == MatchPhase.ACTIVE
			&& (data.pendingPlayerRespawn(player.m_20148_()).isPresent()
			|| KeeperTeams.getTeam(player).map(data::isTeamDefeated).orElse(false));
	}

	public static boolean isDefeatTransitionDeath(ServerPlayer player) {
		return DEFEAT_TRANSITION_DEATHS.contains(player.m_20148_());
	}

	public static void clearDefeatTransitionDeath(ServerPlayer player) {
		DEFEAT_TRANSITION_DEATHS.remove(player.m_20148_());
	}

	public static boolean isActiveUndefeatedPlayer(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !EvteToGameMode.isEnabled(server)) {
			return false;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		return data.phase() == MatchPhase.ACTIVE
			&& KeeperTeams.getTeam(player).map(team -> !data.isTeamDefeated(team)).orElse(false);
	}

	/**
	 * Bulk release used on all online players. Unlike releaseMatchPlayer, it keeps pending respawn
	 * records in the data and sets only two ability flags.
	 */
	public static void releaseMatchPlayers(MinecraftServer server) {
		GameModeSavedData data = GameModeSavedData.get(server);
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			// Only players the match restricted, by a pending respawn or a defeated team, are
			// reset; everyone else is left alone.
			boolean wasMatchRestricted = data.pendingPlayerRespawn(player.m_20148_()).isPresent()
				|| KeeperTeams.getTeam(player).map(data::isTeamDefeated).orElse(false);

			if (wasMatchRestricted) {
				player.m_20331_(false);
				removeFromGhostCollisionTeam(server, player);
				GameModeNetworking.syncRespawnDelay(player, 0L);
				player.m_143403_(GameType.SURVIVAL);
				player.m_150110_().f_35936_ = false;
				player.m_150110_().f_35935_ = false;
				player.m_6885_();
			}
		}
	}

	public static void releaseMatchPlayer(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null) {
			return;
		}

		GameModeSavedData data = GameModeSavedData.get(server);
		boolean wasMatchRestricted = data.pendingPlayerRespawn(player.m_20148_()).isPresent()
			|| KeeperTeams.getTeam(player).map(data::isTeamDefeated).orElse(false);
		// Also proceeds for a player left in ADVENTURE mode without a pending record, for example
		// one still in the waiting state.
		if (!wasMatchRestricted && player.f_8941_.m_9290_() != GameType.ADVENTURE) {
			return;
		}

		// A living member of a defeated team is killed instead of reset; the tag set by the kill
		// stops onPlayerDeath from scheduling a respawn.
		if (!player.m_21224_() && KeeperTeams.getTeam(player).map(data::isTeamDefeated).orElse(false)) {
			killForDefeatTransition(player);
			return;
		}

		data.removePendingPlayerRespawn(player.m_20148_());
		player.m_20331_(false);
		removeFromGhostCollisionTeam(server, player);
		GameModeNetworking.syncRespawnDelay(player, 0L);
		player.m_143403_(GameType.SURVIVAL);
		player.m_150110_().f_35936_ = false;
		player.m_150110_().f_35935_ = false;
		player.m_150110_().f_35937_ = false;
		player.m_150110_().f_35938_ = true;
		player.m_6885_();
	}

	/**
	 * Checks run in order: no team drops the record, a defeated team ghosts the player, a lost
	 * heart defeats the team, and a tick not yet reached keeps waiting; only then is the player
	 * restored.
	 */
	private static void processPendingRespawn(MinecraftServer server, GameModeSavedData data, ServerPlayer player, GameModeSavedData.PendingPlayerRespawn respawn, long now) {
		Optional<String> team = KeeperTeams.getTeam(player);
		if (team.isEmpty()) {
			data.removePendingPlayerRespawn(player.m_20148_());
			GameModeNetworking.syncRespawnDelay(player, 0L);
			return;
		}
		if (data.isTeamDefeated(team.get())) {
			applyGhost(player, true);
			teleportNearTeamHeart(server, data, player, team.get());
			data.removePendingPlayerRespawn(player.m_20148_());
			return;
		}

		Optional<ResolvedHeart> heart = livingHeart(server, data, team.get());
		if (heart.isEmpty()) {
			defeatTeam(server, team.get(), "Dungeon Heart is destroyed.");
			data.removePendingPlayerRespawn(player.m_20148_());
			GameModeNetworking.syncRespawnDelay(player, 0L);
			return;
		}

		if (now < respawn.respawnTick()) {
			applyRespawnWaiting(player);
			GameModeNetworking.syncRespawnDelay(player, respawn.respawnTick() - now);
			// Rounds the remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2,
			// 20 ticks gives 1, 1 tick gives 1.
			long secondsLeft = Math.max(1L, (respawn.respawnTick() - now + TICKS_PER_SECOND - 1L) / TICKS_PER_SECOND);
			player.m_5661_(Component.m_237113_("Respawning in " + secondsLeft), true);
			return;
		}

		// With a usable bed the player stays where the vanilla respawn placed them; otherwise they
		// are moved to a spot beside the heart.
		boolean bedSpawn = hasUsableBedSpawn(player);
		if (!bedSpawn) {
			BlockPos spawnPos = MatchLifecycleManager.fallbackSpawnNearHeart(heart.get().level(), heart.get().record().pos());
			player.m_8999_(heart.get().level(), spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
		}
		// Resets fall distance and motion after the teleport so the move carries no stored fall
		// damage or momentum.
		player.f_19789_ = 0.0F;
		player.m_20334_(0.0, 0.0, 0.0);
		player.m_20331_(false);
		removeFromGhostCollisionTeam(server, player);
		player.m_143403_(GameType.SURVIVAL);
		player.m_150110_().f_35936_ = false;
		player.m_150110_().f_35935_ = false;
		player.m_6885_();
		player.m_5661_(Component.m_237113_(bedSpawn ? "Respawned at your bed." : "Respawned near your " + team.get() + " Dungeon Heart."), true);
		// The record is removed last, after the state is restored, and the client delay is reset
		// to zero.
		data.removePendingPlayerRespawn(player.m_20148_());
		GameModeNetworking.syncRespawnDelay(player, 0L);
	}

	/**
	 * Resolves the team's heart only if its dimension is loaded and a heart block entity there is
	 * not destroyed; any failure counts as no heart.
	 */
	private static Optional<ResolvedHeart> livingHeart(MinecraftServer server, GameModeSavedData data, String team) {
		Optional<GameModeSavedData.HeartRecord> record = MatchLifecycleManager.heartForTeam(data, team);
		if (record.isEmpty()) {
			return Optional.empty();
		}
		ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.get().dimension()));
		if (level == null) {
			return Optional.empty();
		}
		Optional<DungeonHeartBlockEntity> heart = DungeonHeartManager.heartAt(level, record.get().pos());
		if (heart.isEmpty() || heart.get().isDestroyed()) {
			return Optional.empty();
		}
		return Optional.of(new ResolvedHeart(record.get(), level));
	}

	/**
	 * Unlike livingHeart, this only needs the dimension to be loaded and does not check that the
	 * heart still stands.
	 */
	private static Optional<ResolvedHeart> resolvedHeart(MinecraftServer server, GameModeSavedData.HeartRecord record) {
		ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.dimension()));
		if (level == null) {
			return Optional.empty();
		}
		return Optional.of(new ResolvedHeart(record, level));
	}

	/**
	 * Silently does nothing when the team has no heart record or its dimension is not loaded.
	 */
	private static void teleportNearTeamHeart(MinecraftServer server, GameModeSavedData data, ServerPlayer player, String team) {
		Optional<GameModeSavedData.HeartRecord> record = MatchLifecycleManager.heartForTeam(data, team);
		if (record.isEmpty()) {
			return;
		}
		ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, record.get().dimension()));
		if (level == null) {
			return;
		}
		BlockPos spawnPos = MatchLifecycleManager.fallbackSpawnNearHeart(level, record.get().pos());
		player.m_8999_(level, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
		player.f_19789_ = 0.0F;
		player.m_20334_(0.0, 0.0, 0.0);
	}

	private static void setRespawnPositionNearHeart(ServerPlayer player, ResolvedHeart heart) {
		BlockPos spawnPos = MatchLifecycleManager.fallbackSpawnNearHeart(heart.level(), heart.record().pos());
		player.m_9158_(heart.level().m_46472_(), spawnPos, player.m_146908_(), true, false);
	}

	/**
	 * A bed spawn counts only if a respawn position is stored, its level is loaded, the block is
	 * still a bed, beds can set spawn in that dimension, and BedBlock finds a free stand-up spot.
	 */
	private static boolean hasUsableBedSpawn(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		BlockPos respawnPos = player.m_8961_();
		if (server == null || respawnPos == null) {
			return false;
		}

		ServerLevel respawnLevel = server.m_129880_(player.m_8963_());
		if (respawnLevel == null || !(respawnLevel.m_8055_(respawnPos).m_60734_() instanceof BedBlock) || !BedBlock.m_49488_(respawnLevel)) {
			return false;
		}

		return BedBlock.m_260958_(EntityType.f_20532_, respawnLevel, respawnPos, BedBlock.m_49485_(respawnLevel, respawnPos), player.m_8962_())
			.isPresent();
	}

	/**
	 * Waiting players get the same mode, ability and collision setup as ghosts, but their
	 * inventory is left untouched.
	 */
	private static void applyRespawnWaiting(ServerPlayer player) {
		player.m_20331_(true);
		player.m_143403_(GameType.ADVENTURE);
		player.m_150110_().f_35936_ = false;
		player.m_150110_().f_35935_ = false;
		player.m_150110_().f_35937_ = false;
		player.m_150110_().f_35938_ = false;
		player.m_6885_();
		addToGhostCollisionTeam(player.m_20194_(), player);
	}

	private static void applyGhost(ServerPlayer player, boolean notify) {
		// Ghost status is read before the changes below, so the defeat message goes out only on
		// the first application, not on every tick.
		boolean wasGhost = player.f_8941_.m_9290_() == GameType.ADVENTURE && player.m_20147_();
		// Clears the inventory on every call, including the per-tick reapplication from
		// onServerTick.
		player.m_150109_().m_6211_();
		player.f_36095_.m_38946_();

		player.m_20331_(true);
		player.m_143403_(GameType.ADVENTURE);
		player.m_150110_().f_35936_ = false;
		player.m_150110_().f_35935_ = false;
		player.m_150110_().f_35937_ = false;
		player.m_150110_().f_35938_ = false;
		player.m_6885_();
		addToGhostCollisionTeam(player.m_20194_(), player);
		player.m_20334_(0.0, 0.0, 0.0);
		player.f_19789_ = 0.0F;

		if (notify && !wasGhost) {
			player.m_5661_(Component.m_237113_("You were defeated. You are now a ghost."), true);
		}
	}

	private static void showDefeatTitle(ServerPlayer player, boolean surrender) {
		// The three packet values are fade-in, stay and fade-out in ticks: 10, 70 and 20.
		player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
		player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("You were defeated")));
		player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(surrender ? "You surrendered. You are now a ghost." : "You are now a ghost.")));
	}

	private static void playDefeatSound(ServerPlayer player) {
		// A null player argument makes the sound audible to everyone nearby, including the
		// defeated player.
		player.m_284548_().m_6263_(
			null,
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			SoundEvents.f_12505_,
			SoundSource.PLAYERS,
			0.9F,
			0.9F
		);
	}

	private static void killForDefeatTransition(ServerPlayer player) {
		// Marked so onPlayerDeath does not schedule a respawn for this death.
		DEFEAT_TRANSITION_DEATHS.add(player.m_20148_());
		// The flag is cleared first so the maximum-value damage is not blocked by a ghost or
		// waiting state.
		player.m_20331_(false);
		player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
	}

	/**
	 * Creates the shared team on first use with collisions off. Adding the player takes them off
	 * any other scoreboard team they were on.
	 */
	private static void addToGhostCollisionTeam(MinecraftServer server, ServerPlayer player) {
		if (server == null) {
			return;
		}

		var scoreboard = server.m_129896_();
		var team = scoreboard.m_83489_(GHOST_SCOREBOARD_TEAM);
		if (team == null) {
			team = scoreboard.m_83492_(GHOST_SCOREBOARD_TEAM);
			team.m_83344_(Team.CollisionRule.NEVER);
		}

		scoreboard.m_6546_(player.m_6302_(), team);
	}

	private static void removeFromGhostCollisionTeam(MinecraftServer server, ServerPlayer player) {
		if (server == null) {
			return;
		}

		var scoreboard = server.m_129896_();
		var ghostTeam = scoreboard.m_83489_(GHOST_SCOREBOARD_TEAM);
		var currentTeam = scoreboard.m_83500_(player.m_6302_());
		// Removes the player only when they are actually on the ghost team, so a player since
		// moved to another team keeps it.
		if (ghostTeam != null && ghostTeam == currentTeam) {
			scoreboard.m_6519_(player.m_6302_(), ghostTeam);
		}
	}

	/**
	 * Pairs a heart record with its loaded level so callers need not look the dimension up again.
	 */
	private record ResolvedHeart(GameModeSavedData.HeartRecord record, ServerLevel level) {
	}
}
