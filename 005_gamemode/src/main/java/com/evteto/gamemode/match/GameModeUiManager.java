/*
 * Handles the game-mode menu on the server side. Client action packets arrive at handleAction,
 * which checks whether game mode is enabled and, for host actions, whether the sender is a host.
 * It then passes the packet to a handler that changes saved match data, config entries, teams or
 * modules. Afterwards it rebuilds a full GameModeUiState snapshot with buildState and sends it
 * back to the sender. Two static maps keyed by player UUID are shared by all of these methods:
 * session menu overrides, read by isHost, and pending notices, read by buildState. Handlers set
 * their notice before the refresh so that it shows in the same update.
 */
package com.evteto.gamemode.match;

import com.evteto.core.module.KeeperModule;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.network.KeeperCoreNetworking;
import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.network.GameModeNetworking;
import com.evteto.gamemode.network.GameModeUiActionPacket;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.network.GameModeUiState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GameModeUiManager {
	public static final UUID EMPTY_UUID = new UUID(0L, 0L);
	/**
	 * Only a stored false changes behaviour, by making isHost return false; a stored true leaves
	 * the normal permission check in force. The map lives only in memory, so it lasts for the
	 * server session.
	 */
	private static final Map<UUID, Boolean> SERVER_MENU_OVERRIDES = new HashMap<>();
	/**
	 * Holds at most one notice per player. It stays visible across refreshes until setNotice
	 * replaces it or clears it with a blank value.
	 */
	private static final Map<UUID, String> MENU_NOTICES = new HashMap<>();

	private GameModeUiManager() {
	}

	/**
	 * For a host, fake player 2 is switched off while its stored team is kept, and arena hearts
	 * are rescanned so the menu shows the current heart list. The two boolean flags tell a plain
	 * open (true, false) apart from a game-over open (false, true) and a refresh (false, false).
	 */
	public static void openMenu(ServerPlayer player) {
		if (isHost(player)) {
			setFakePlayer2(false, GameModeConfig.fakePlayer2Team);
			DungeonHeartManager.rescanActiveArenaHearts(player.m_20194_());
		}
		GameModeNetworking.sendGameModeUiState(player, buildState(player), true, false);
	}

	public static void openGameOverMenu(ServerPlayer player) {
		GameModeNetworking.sendGameModeUiState(player, buildState(player), false, true);
	}

	/**
	 * REQUEST_MENU and REFRESH are answered even while game mode is disabled. HOST_APPLY_MODULES
	 * is also let through, because it is the only way to switch the mode back on.
	 */
	public static void handleAction(ServerPlayer sender, GameModeUiActionPacket packet) {
		GameModeUiActionType type = packet.type();
		if (type == GameModeUiActionType.REQUEST_MENU) {
			openMenu(sender);
			return;
		}
		if (type == GameModeUiActionType.REFRESH) {
			sendRefresh(sender);
			return;
		}
		if (type != GameModeUiActionType.HOST_APPLY_MODULES
			&& !EvteToGameMode.isEnabled(sender.m_20194_())) {
			setNotice(sender, "EvteTo Game Mode is disabled. Use Mods to enable it.");
			sendRefresh(sender);
			return;
		}

		// Every handled action ends in sendRefresh, including ones a handler silently rejected, so
		// the sender's menu always reflects the server state.
		switch (type) {
			case CLIENT_READY -> clientReady(sender, packet.textValue());
			case CLIENT_UNREADY -> clientUnready(sender);
			case HOST_SET_PLAYER_TEAM -> hostSetPlayerTeam(sender, packet.targetPlayerId(), packet.textValue());
			case HOST_SET_PLAYER_READY -> hostSetPlayerReady(sender, packet.targetPlayerId(), packet.boolValue());
			case HOST_SET_FAKE_TEAM -> hostSetFakeTeam(sender, packet.textValue());
			case HOST_SET_FAKE_READY -> hostSetFakeReady(sender, packet.textValue(), packet.boolValue());
			case HOST_SET_ALLIANCE -> hostSetAlliance(sender, packet.textValue(), packet.boolValue());
			case HOST_SET_PVE_ON_START -> hostSetPveOnStart(sender, packet.boolValue());
			case HOST_LOAD_MAP -> hostLoadMap(sender, packet.textValue());
			case HOST_SET_SETTING -> hostSetSetting(sender, packet.textValue(), packet.intValue());
			case HOST_APPLY_MODULES -> hostApplyModules(sender, packet.textValue());
			case HOST_OPEN_LOBBY -> hostOpenLobby(sender);
			case HOST_START -> hostStart(sender);
			case HOST_STOP -> hostStop(sender);
			case HOST_RESET -> hostReset(sender);
			case SURRENDER -> MatchPlayerStateManager.surrender(sender);
			case CLOSE_RESULTS -> MatchPlayerStateManager.releaseMatchPlayer(sender);
			default -> {
			}
		}
		sendRefresh(sender);
	}

	/**
	 * Builds the snapshot for one viewer. Hosts get every team, while other players get only the
	 * teams not held by someone else.
	 */
	public static GameModeUiState buildState(ServerPlayer viewer) {
		MinecraftServer server = viewer.m_20194_();
		GameModeSavedData data = GameModeSavedData.get(server);
		boolean host = isHost(viewer);
		List<String> allTeams = KeeperTeams.allTeams();
		String currentTeam = KeeperTeams.getTeam(viewer).orElse("None");
		List<String> availableTeams = host ? allTeams : availableTeamsForClient(server, viewer, currentTeam, allTeams);
		List<GameModeUiState.PlayerEntry> players = new ArrayList<>();
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			players.add(new GameModeUiState.PlayerEntry(
				player.m_20148_(),
				player.m_6302_(),
				KeeperTeams.getTeam(player).orElse("None"),
				data.isReady(player.m_20148_())
			));
		}
		// Player winners come from stats entries whose id is in winningPlayers, sorted without
		// regard to case. If there are none, the text falls back to the winning team names,
		// sorted, e.g. teams {red, blue} give "Winners: blue, red". A single player name gives
		// "Winner: " instead of "Winners: ".
		List<String> winningPlayerNames = data.playerStats().stream()
			.filter(stats -> data.winningPlayers().contains(stats.playerId()))
			.map(GameModeSavedData.PlayerStats::playerName)
			.sorted(String.CASE_INSENSITIVE_ORDER)
			.toList();
		String resultText = winningPlayerNames.isEmpty()
			? data.winningTeams().isEmpty() ? "" : "Winners: " + String.join(", ", data.winningTeams().stream().sorted().toList())
			: (winningPlayerNames.size() == 1 ? "Winner: " : "Winners: ") + String.join(", ", winningPlayerNames);
		// Several heart records can belong to one team, so duplicates are removed before sorting.
		List<String> dungeonHeartTeams = data.dungeonHearts().stream()
			.map(GameModeSavedData.HeartRecord::team)
			.distinct()
			.sorted()
			.toList();
		// Alliances are read from the active arena's dimension when one exists. This is the same
		// level hostSetAlliance writes to.
		List<String> alliedTeamPairs = alliedTeamPairs(allianceLevel(server, data, viewer.m_284548_()), allTeams);
		List<GameModeUiState.ModuleEntry> modules = KeeperModule.menuOrder().stream()
			.map(module -> new GameModeUiState.ModuleEntry(
			module.id(),
			module.displayName(),
			data.isModuleEnabled(module.id()),
			module.requiredModuleIds()
		)).toList();
		return new GameModeUiState(
			data.phase().id(),
			data.activeTemplateName(),
			host,
			viewer.m_20148_(),
			allTeams,
			availableTeams,
			players,
			MapTemplateManager.mapTemplateNames(),
			GameModeConfig.countdownSeconds,
			GameModeConfig.respawnDelaySeconds,
			GameModeConfig.startingRawGold,
			GameModeConfig.startingTorches,
			dungeonHeartTeams,
			alliedTeamPairs,
			GameModeConfig.pveOnMatchStart,
			GameModeConfig.fakePlayer2,
			GameModeConfig.fakePlayer2Team,
			MENU_NOTICES.getOrDefault(viewer.m_20148_(), ""),
			winningPlayerNames,
			resultText,
			data.statsText(server),
			modules
		);
	}

	/**
	 * Storing false makes the player a non-host for the session, so the menu reopened here shows
	 * the non-host view.
	 */
	public static void setServerMenuPreference(ServerPlayer player, boolean enabled) {
		SERVER_MENU_OVERRIDES.put(player.m_20148_(), enabled);
		player.m_5661_(Component.m_237113_("EvteTo server menu " + (enabled ? "enabled" : "disabled") + " for this session."), false);
		openMenu(player);
	}

	/**
	 * Returns the teams no other player holds, plus the viewer's own team, in allTeams order.
	 * Example: allTeams [red, blue, green], another player on blue, viewer on red gives [red,
	 * green].
	 */
	private static List<String> availableTeamsForClient(MinecraftServer server, ServerPlayer viewer, String currentTeam, List<String> allTeams) {
		Set<String> taken = new LinkedHashSet<>();
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (!player.m_20148_().equals(viewer.m_20148_())) {
				KeeperTeams.getTeam(player).ifPresent(taken::add);
			}
		}
		List<String> available = new ArrayList<>();
		for (String team : allTeams) {
			if (!taken.contains(team) || team.equals(currentTeam)) {
				available.add(team);
			}
		}
		return available;
	}

	/**
	 * Works only in LOBBY. An unknown team, or one another player already holds, is ignored with
	 * no notice. The team is set and synced before the ready flag is stored.
	 */
	private static void clientReady(ServerPlayer player, String requestedTeam) {
		GameModeSavedData data = GameModeSavedData.get(player.m_20194_());
		if (data.phase() != MatchPhase.LOBBY) {
			return;
		}
		Optional<String> normalizedTeam = KeeperTeams.normalizeKnownTeam(requestedTeam);
		if (normalizedTeam.isEmpty()) {
			return;
		}
		if (isTeamClaimedByAnotherOnlinePlayer(player.m_284548_(), player, normalizedTeam.get())) {
			return;
		}
		KeeperTeams.setPlayerTeam(player, normalizedTeam.get());
		KeeperCoreNetworking.syncPlayerTeam(player);
		data.setReady(player.m_20148_(), true);
	}

	private static void clientUnready(ServerPlayer player) {
		GameModeSavedData data = GameModeSavedData.get(player.m_20194_());
		if (data.phase() != MatchPhase.LOBBY) {
			return;
		}
		data.setReady(player.m_20148_(), false);
	}

	/**
	 * Unlike clientReady, there is no phase check or claim check here, so a host can put several
	 * players on one team. The target must be online, because the lookup by UUID gives null
	 * otherwise.
	 */
	private static void hostSetPlayerTeam(ServerPlayer host, UUID targetPlayerId, String team) {
		if (!requireHost(host)) {
			return;
		}
		Optional<String> normalizedTeam = KeeperTeams.normalizeKnownTeam(team);
		if (normalizedTeam.isEmpty()) {
			return;
		}
		ServerPlayer target = host.m_20194_().m_6846_().m_11259_(targetPlayerId);
		if (target == null) {
			return;
		}
		KeeperTeams.setPlayerTeam(target, normalizedTeam.get());
		KeeperCoreNetworking.syncPlayerTeam(target);
	}

	private static void hostSetPlayerReady(ServerPlayer host, UUID targetPlayerId, boolean ready) {
		if (!requireHost(host)) {
			return;
		}
		ServerPlayer target = host.m_20194_().m_6846_().m_11259_(targetPlayerId);
		if (target == null) {
			return;
		}
		GameModeSavedData.get(host.m_20194_()).setReady(target.m_20148_(), ready);
	}

	/**
	 * Only changes the team while fake player 2 is already on; it never switches it on.
	 */
	private static void hostSetFakeTeam(ServerPlayer host, String team) {
		if (!requireHost(host) || !GameModeConfig.fakePlayer2) {
			return;
		}
		KeeperTeams.normalizeKnownTeam(team).ifPresent(normalizedTeam -> setFakePlayer2(true, normalizedTeam));
	}

	/**
	 * Unready switches fake player 2 off but keeps its stored team. Ready switches it on with the
	 * requested team, but only if that team is known.
	 */
	private static void hostSetFakeReady(ServerPlayer host, String team, boolean ready) {
		if (!requireHost(host)) {
			return;
		}
		if (!ready) {
			setFakePlayer2(false, GameModeConfig.fakePlayer2Team);
			return;
		}
		KeeperTeams.normalizeKnownTeam(team).ifPresent(normalizedTeam -> setFakePlayer2(true, normalizedTeam));
	}

	private static void hostSetAlliance(ServerPlayer host, String encodedTeams, boolean allied) {
		if (!requireHost(host)) {
			return;
		}
		// The text is expected as "first|second" and is split at most once. A string with no '|'
		// gives one part and is ignored.
		String[] teams = encodedTeams.split("\\|", 2);
		if (teams.length != 2) {
			return;
		}
		Optional<String> firstTeam = KeeperTeams.normalizeKnownTeam(teams[0]);
		Optional<String> secondTeam = KeeperTeams.normalizeKnownTeam(teams[1]);
		// Allying a team with itself is ignored.
		if (firstTeam.isEmpty() || secondTeam.isEmpty() || firstTeam.get().equals(secondTeam.get())) {
			return;
		}
		GameModeSavedData data = GameModeSavedData.get(host.m_20194_());
		ServerLevel level = allianceLevel(host.m_20194_(), data, host.m_284548_());
		String command = "keeper allyTeam " + firstTeam.get() + " " + secondTeam.get() + " " + allied;
		// Run as the host with full permission in the arena's dimension, without chat feedback.
		host.m_20194_().m_129892_().m_230957_(host.m_20203_().m_81327_(level).m_81325_(4).m_81324_(), command);
	}

	private static void hostSetPveOnStart(ServerPlayer host, boolean enabled) {
		if (!requireHost(host)) {
			return;
		}
		// Config entries are stored as strings, so the boolean is written as "true" or "false".
		GameModeConfig.setConfigEntry("pveOnMatchStart", String.valueOf(enabled));
	}

	private static void hostLoadMap(ServerPlayer host, String mapName) {
		if (!requireHost(host)) {
			return;
		}
		// The anchor is the block under the host's feet, moved one block in the direction the host
		// faces. The same facing is passed on as the map's orientation.
		BlockPos anchor = host.m_20183_().m_7495_().m_121945_(host.m_6350_());
		MapTemplateManager.Result result = MapTemplateManager.loadMapAt(host.m_284548_(), mapName, anchor, host.m_6350_());
		setNotice(host, result.message());
	}

	/**
	 * Key and value come straight from the client. A RuntimeException from setConfigEntry is
	 * swallowed so that handleAction still sends its refresh.
	 */
	private static void hostSetSetting(ServerPlayer host, String key, int value) {
		if (!requireHost(host)) {
			return;
		}
		try {
			GameModeConfig.setConfigEntry(key, String.valueOf(value));
		} catch (RuntimeException ignored) {
		}
	}

	private static void hostApplyModules(ServerPlayer host, String encodedModuleIds) {
		if (!requireHost(host)) {
			return;
		}
		// Ids are split on '|', blanks are dropped, and duplicates collapse while the first order
		// is kept. A null or blank string gives an empty request.
		Set<String> requested = new LinkedHashSet<>();
		if (encodedModuleIds != null && !encodedModuleIds.isBlank()) {
			for (String moduleId : encodedModuleIds.split("\\|")) {
				if (!moduleId.isBlank()) {
					requested.add(moduleId);
				}
			}
		}
		MinecraftServer server = host.m_20194_();
		GameModeSavedData data = GameModeSavedData.get(server);
		Set<String> normalized = KeeperModule.normalizeEnabled(requested);
		// When the game-mode module goes from enabled to disabled, match players are released and
		// the phase moves to EDITING before the new module set is stored.
		if (data.isModuleEnabled("evteto_game_mode") && !normalized.contains("evteto_game_mode")) {
			MatchPlayerStateManager.releaseMatchPlayers(server);
			data.setPhase(MatchPhase.EDITING);
		}
		data.setEnabledModules(normalized);
		// The saved data is updated first, and the module manager and every client are then synced
		// from data.enabledModuleIds(), not from the raw request.
		KeeperModuleManager.setEnabledModules(server, data.enabledModuleIds());
		KeeperCoreNetworking.syncEnabledModulesToAll(server);
		setNotice(host, "EvteTo mod settings applied.");
	}

	/**
	 * Releases match players before returning to LOBBY and clearing every ready flag, so a new
	 * lobby starts with nobody ready.
	 */
	private static void hostOpenLobby(ServerPlayer host) {
		if (!requireHost(host)) {
			return;
		}
		MinecraftServer server = host.m_20194_();
		MatchPlayerStateManager.releaseMatchPlayers(server);
		GameModeSavedData data = GameModeSavedData.get(server);
		data.setPhase(MatchPhase.LOBBY);
		data.clearReadyStates();
	}

	private static void hostStart(ServerPlayer host) {
		if (!requireHost(host)) {
			return;
		}
		MinecraftServer server = host.m_20194_();
		GameModeSavedData data = GameModeSavedData.get(server);
		// Checks run in order: the phase must be LOBBY, at least one active team must exist, and
		// there must be two teams unless PvE-on-start or the testing flag is set. Heart validation
		// comes last, and the first failure sets the notice and stops. Hearts are rescanned just
		// before validation so it sees the arena as it is now.
		if (data.phase() != MatchPhase.LOBBY) {
			return;
		}
		Set<String> activeTeams = MatchLifecycleManager.activeTeams(server);
		if (activeTeams.isEmpty()) {
			setNotice(host, "Select a player color before starting.");
			return;
		}
		if (activeTeams.size() < 2 && !GameModeConfig.pveOnMatchStart && !GameModeConfig.allowSingleTeamStartForTesting) {
			setNotice(host, "A match requires at least two active player colors.");
			return;
		}
		if (GameModeConfig.requireOneDungeonHeartPerActiveTeam) {
			DungeonHeartManager.rescanActiveArenaHearts(server);
			DungeonHeartManager.ValidationResult validation = DungeonHeartManager.validateActiveTeamHearts(server, activeTeams);
			if (!validation.ok()) {
				setNotice(host, validation.message());
				return;
			}
		}
		DungeonHeartManager.Result result = MatchLifecycleManager.beginCountdown(server, activeTeams);
		// A successful countdown clears any earlier notice.
		setNotice(host, result.ok() ? "" : result.message());
	}

	/**
	 * Ends the match without resetting the map; only hostReset reloads it.
	 */
	private static void hostStop(ServerPlayer host) {
		if (!requireHost(host)) {
			return;
		}
		MinecraftServer server = host.m_20194_();
		MatchPlayerStateManager.releaseMatchPlayers(server);
		GameModeSavedData data = GameModeSavedData.get(server);
		data.setPhase(MatchPhase.ENDED);
		data.clearReadyStates();
	}

	/**
	 * The map is reloaded and loose items are cleared before the phase returns to LOBBY, so the
	 * next lobby starts on a fresh arena.
	 */
	private static void hostReset(ServerPlayer host) {
		if (!requireHost(host)) {
			return;
		}
		MinecraftServer server = host.m_20194_();
		MatchPlayerStateManager.releaseMatchPlayers(server);
		MapTemplateManager.reloadActiveMap(server);
		MapTemplateManager.clearActiveArenaLooseItems(server);
		GameModeSavedData data = GameModeSavedData.get(server);
		data.setPhase(MatchPhase.LOBBY);
		data.clearReadyStates();
	}

	/**
	 * The level is used only to reach its server, so players in every dimension are checked.
	 */
	private static boolean isTeamClaimedByAnotherOnlinePlayer(ServerLevel level, ServerPlayer player, String team) {
		for (ServerPlayer otherPlayer : level.m_7654_().m_6846_().m_11314_()) {
			if (!otherPlayer.m_20148_().equals(player.m_20148_()) && KeeperTeams.getTeam(otherPlayer).map(team::equals).orElse(false)) {
				return true;
			}
		}
		return false;
	}

	private static boolean requireHost(ServerPlayer player) {
		if (isHost(player)) {
			return true;
		}
		return false;
	}

	/**
	 * A player is a host at permission level 2 or above, unless a session override says false.
	 */
	private static boolean isHost(ServerPlayer player) {
		// A player who turned the server menu off counts as a non-host for this session.
		Boolean override = SERVER_MENU_OVERRIDES.get(player.m_20148_());
		if (override != null && !override) {
			return false;
		}
		return player.m_20203_().m_6761_(2);
	}

	private static void sendRefresh(ServerPlayer player) {
		GameModeNetworking.sendGameModeUiState(player, buildState(player), false, false);
	}

	/**
	 * A null or blank notice removes the entry, so buildState then sends an empty string.
	 */
	private static void setNotice(ServerPlayer player, String notice) {
		if (notice == null || notice.isBlank()) {
			MENU_NOTICES.remove(player.m_20148_());
			return;
		}
		MENU_NOTICES.put(player.m_20148_(), notice);
	}

	/**
	 * The team entry is written before the enabled flag.
	 */
	private static void setFakePlayer2(boolean enabled, String team) {
		GameModeConfig.setConfigEntry("fakePlayer2Team", team);
		GameModeConfig.setConfigEntry("fakePlayer2", String.valueOf(enabled));
	}

	/**
	 * Each unordered pair of teams is tested once. Example: teams [red, blue] are checked as (red,
	 * blue); if they are friendly, allianceKey stores "blue|red".
	 */
	private static List<String> alliedTeamPairs(ServerLevel level, List<String> teams) {
		List<String> pairs = new ArrayList<>();
		for (int first = 0; first < teams.size(); first++) {
			for (int second = first + 1; second < teams.size(); second++) {
				if (KeeperTeams.areFriendlyTeams(level, teams.get(first), teams.get(second))) {
					pairs.add(allianceKey(teams.get(first), teams.get(second)));
				}
			}
		}
		return pairs;
	}

	private static String allianceKey(String firstTeam, String secondTeam) {
		// Sorting the two names makes the key the same whichever order the teams are given in.
		return firstTeam.compareTo(secondTeam) <= 0 ? firstTeam + "|" + secondTeam : secondTeam + "|" + firstTeam;
	}

	/**
	 * If the arena's dimension lookup yields null, Optional.map makes the result empty and the
	 * fallback level is used.
	 */
	private static ServerLevel allianceLevel(MinecraftServer server, GameModeSavedData data, ServerLevel fallback) {
		return data.activeArena()
			.map(GameModeSavedData.ActiveArena::dimension)
			.map(dimension -> server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension)))
			.orElse(fallback);
	}

}
