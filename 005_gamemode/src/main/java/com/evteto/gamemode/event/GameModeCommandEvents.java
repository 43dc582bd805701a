/*
 * Registers the "keepergm" command tree, plus a standalone "keepergm_server_menu" command, when
 * Forge fires the command registration event, and routes each literal path to a private static
 * handler here. Most handlers load GameModeSavedData for the server, check the stored MatchPhase,
 * then hand the work to the match managers or GameModeConfig and report back to the command
 * source. Handlers return 1 on success and 0 on refusal, many through two sendResult overloads
 * that turn a manager Result into that count and a message. Player-only commands fetch the player
 * inside a try block, and block-targeting commands share a ray cast that yields a TargetBlock
 * record.
 */
package com.evteto.gamemode.event;

import com.evteto.core.network.KeeperCoreNetworking;
import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.GameModeUiManager;
import com.evteto.gamemode.match.MapTemplateManager;
import com.evteto.gamemode.match.MatchLifecycleManager;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.match.MatchPlayerStateManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class GameModeCommandEvents {
    /**
     * Maximum entries listConfig prints per call; with 120 entries, start_line 51 shows entries
     * 51-100 and start_line 101 shows 101-120.
     */
    private static final int CONFIG_LIST_PAGE_SIZE = 50;

    /**
     * Private constructor: the class only holds static handlers and is never instantiated.
     */
    private GameModeCommandEvents() {
    }

    /**
     * Runs on each command registration event and must register both roots, or the commands are
     * missing for that dispatcher.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Branches wrapped in requires(source -> source.m_6761_(2)) are hidden from sources that
        // fail that check: mode, arena, map, heart and config as a whole, the reset, start and
        // stop children of match, and the player form of ready. Match status, team select, own
        // ready, surrender, server_menu and menu have no such check. Suggestion providers only
        // feed tab completion, so each handler or manager must still handle unknown text. The
        // ready literal has two argument children, a bool for oneself and an entity selector for
        // another player, and the value argument of config set is greedy, so it takes the rest of
        // the line, spaces included.
        event.getDispatcher().register(Commands.m_82127_("keepergm")
                .then(Commands.m_82127_("mode")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("phase", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(phaseSuggestions(), builder))
                                .executes(GameModeCommandEvents::setMode)))
                .then(Commands.m_82127_("match")
                        .then(Commands.m_82127_("status")
                                .executes(GameModeCommandEvents::matchStatus))
                        .then(Commands.m_82127_("reset")
                                .requires(source -> source.m_6761_(2))
                                .executes(GameModeCommandEvents::resetMatch))
                        .then(Commands.m_82127_("start")
                                .requires(source -> source.m_6761_(2))
                                .executes(GameModeCommandEvents::startMatch))
                        .then(Commands.m_82127_("stop")
                                .requires(source -> source.m_6761_(2))
                                .executes(GameModeCommandEvents::stopMatch)))
                .then(Commands.m_82127_("arena")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("pos1")
                                .executes(context -> setArenaPos(context, true)))
                        .then(Commands.m_82127_("pos2")
                                .executes(context -> setArenaPos(context, false)))
                        .then(Commands.m_82127_("status")
                                .executes(GameModeCommandEvents::arenaStatus)))
                .then(Commands.m_82127_("map")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("list")
                                .executes(GameModeCommandEvents::listMaps))
                        .then(Commands.m_82127_("save")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(GameModeCommandEvents::saveMap)))
                        .then(Commands.m_82127_("load")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(MapTemplateManager.mapTemplateNames(), builder))
                                        .executes(GameModeCommandEvents::loadMap))))
                .then(Commands.m_82127_("heart")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(KeeperTeams.allTeams(), builder))
                                        .executes(GameModeCommandEvents::setTargetHeartTeam)))
                        .then(Commands.m_82127_("clear")
                                .executes(GameModeCommandEvents::clearTargetHeart))
                        .then(Commands.m_82127_("info")
                                .executes(GameModeCommandEvents::targetHeartInfo))
                        .then(Commands.m_82127_("scan")
                                .executes(GameModeCommandEvents::scanHearts))
                        .then(Commands.m_82127_("damage")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(KeeperTeams.allTeams(), builder))
                                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.0F))
                                                .executes(GameModeCommandEvents::damageHeart))))
                        .then(Commands.m_82127_("heal")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(KeeperTeams.allTeams(), builder))
                                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0.0F))
                                                .executes(GameModeCommandEvents::healHeart))))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(KeeperTeams.allTeams(), builder))
                                        .executes(GameModeCommandEvents::resetHeart))))
                .then(Commands.m_82127_("team")
                        .then(Commands.m_82127_("select")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(KeeperTeams.allTeams(), builder))
                                        .executes(GameModeCommandEvents::selectTeam))))
                .then(Commands.m_82127_("ready")
                        .then(Commands.m_82129_("ready", BoolArgumentType.bool())
                                .executes(GameModeCommandEvents::setOwnReady))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("ready", BoolArgumentType.bool())
                                        .executes(GameModeCommandEvents::setPlayerReady))))
                .then(Commands.m_82127_("surrender")
                        .executes(GameModeCommandEvents::surrender))
                .then(Commands.m_82127_("server_menu")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(GameModeCommandEvents::setServerMenuPreference)))
                .then(Commands.m_82127_("menu")
                        .executes(GameModeCommandEvents::openMenu))
                .then(Commands.m_82127_("config")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("list")
                                .executes(context -> listConfig(context, 1))
                                .then(Commands.m_82129_("start_line", IntegerArgumentType.integer(1))
                                        .executes(context -> listConfig(context, IntegerArgumentType.getInteger(context, "start_line")))))
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("key", StringArgumentType.word())
                                        .executes(context -> getConfig(context, StringArgumentType.getString(context, "key")))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("key", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                .executes(context -> setConfig(
                                                        context,
                                                        StringArgumentType.getString(context, "key"),
                                                        StringArgumentType.getString(context, "value")))))))
        );

        // A second root that repeats the server_menu branch with the same handler, so the
        // preference can be set without the keepergm prefix; it carries no requires check.
        event.getDispatcher().register(Commands.m_82127_("keepergm_server_menu")
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(GameModeCommandEvents::setServerMenuPreference)));
    }

    /**
     * Command ids of six phases in a fixed order for tab completion; setMode does its own
     * validation, so this list does not limit what it accepts.
     */
    private static List<String> phaseSuggestions() {
        return List.of(
                MatchPhase.EDITING.commandId(),
                MatchPhase.LOBBY.commandId(),
                MatchPhase.COUNTDOWN.commandId(),
                MatchPhase.ACTIVE.commandId(),
                MatchPhase.ENDING.commandId(),
                MatchPhase.ENDED.commandId()
        );
    }

    /**
     * Parses a phase name, rejects unknown text and changes the phase through setPhase.
     */
    private static int setMode(CommandContext<CommandSourceStack> context) {
        String requested = StringArgumentType.getString(context, "phase");
        // fromId yields a MatchPhase here, and the comparison below decides whether the input
        // really named it.
        MatchPhase phase = MatchPhase.fromId(requested);
        // The request is accepted only if it equals, ignoring case, either the commandId or the id
        // of the phase fromId returned; any other text is reported and nothing changes, so a
        // substitute phase is never applied.
        if (!phase.commandId().equalsIgnoreCase(requested) && !phase.id().equalsIgnoreCase(requested)) {
            context.getSource().m_81352_(Component.m_237113_("Unknown EvteTo Game Mode phase: " + requested));
            return 0;
        }

        // Only EDITING and LOBBY wipe ready flags when set through this command; the other phases
        // keep them. stopMatch passes true for ENDED on its own.
        boolean clearReadyStates = phase == MatchPhase.EDITING || phase == MatchPhase.LOBBY;
        return setPhase(context, phase, clearReadyStates);
    }

    /**
     * Shared phase change used by setMode and stopMatch, with the result announced to others
     * (broadcast true).
     */
    private static int setPhase(CommandContext<CommandSourceStack> context, MatchPhase phase, boolean clearReadyStates) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        // Players held by the match are released only for EDITING, LOBBY and ENDED, and this runs
        // before the phase is stored; COUNTDOWN, ACTIVE and ENDING leave them as they are.
        if (phase == MatchPhase.EDITING || phase == MatchPhase.LOBBY || phase == MatchPhase.ENDED) {
            MatchPlayerStateManager.releaseMatchPlayers(context.getSource().m_81377_());
        }
        data.setPhase(phase);
        if (clearReadyStates) {
            data.clearReadyStates();
        }
        // The message uses phase.id(), so it may differ from the commandId the user typed.
        context.getSource().m_288197_(() -> Component.m_237113_("EvteTo Game Mode phase set to " + phase.id()), true);
        return 1;
    }

    /**
     * Open to every source; the text comes from data.statusText and goes to the caller only.
     */
    private static int matchStatus(CommandContext<CommandSourceStack> context) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        context.getSource().m_288197_(() -> Component.m_237113_(data.statusText(context.getSource().m_81377_())), false);
        return 1;
    }

    /**
     * Returns 1 even when the map reload fails: the phase still becomes LOBBY, ready flags are
     * cleared, and the reload message is folded into the announcement.
     */
    private static int resetMatch(CommandContext<CommandSourceStack> context) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        // Players are released before the active map is reloaded and the phase moves to LOBBY.
        MatchPlayerStateManager.releaseMatchPlayers(context.getSource().m_81377_());
        MapTemplateManager.Result reset = MapTemplateManager.reloadActiveMap(context.getSource().m_81377_());
        data.setPhase(MatchPhase.LOBBY);
        data.clearReadyStates();
        // A successful reload message goes on its own line; a failure message follows on the same
        // line after a space.
        String message = reset.ok()
                ? "EvteTo Game Mode reset to LOBBY.\n" + reset.message()
                : "EvteTo Game Mode reset to LOBBY. " + reset.message();
        context.getSource().m_288197_(() -> Component.m_237113_(message), true);
        return 1;
    }

    /**
     * Checks the preconditions in order and stops at the first that fails, each with its own
     * error: phase must be LOBBY, at least one active team, and two or more teams unless a config
     * flag allows fewer.
     */
    private static int startMatch(CommandContext<CommandSourceStack> context) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        if (data.phase() != MatchPhase.LOBBY) {
            context.getSource().m_81352_(Component.m_237113_("Open the lobby before starting a EvteTo match."));
            return 0;
        }
        // Active teams are computed by MatchLifecycleManager; per the error text below, they come
        // from online players with a team selected.
        Set<String> teams = MatchLifecycleManager.activeTeams(context.getSource().m_81377_());
        if (teams.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("No online players have EvteTo teams selected."));
            return 0;
        }
        // Example: one active team with pveOnMatchStart and allowSingleTeamStartForTesting both
        // false is refused; setting either flag to true lets the same team reach beginCountdown.
        if (teams.size() < 2 && !GameModeConfig.pveOnMatchStart && !GameModeConfig.allowSingleTeamStartForTesting) {
            context.getSource().m_81352_(Component.m_237113_("A match requires at least two active teams unless PVE or allowSingleTeamStartForTesting is enabled."));
            return 0;
        }
        // The countdown's own Result decides the outcome; its message is broadcast on success and
        // sent as an error on failure.
        DungeonHeartManager.Result result = MatchLifecycleManager.beginCountdown(context.getSource().m_81377_(), teams);
        if (!result.ok()) {
            context.getSource().m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237113_(result.message()), true);
        return 1;
    }

    /**
     * Ends the match through setPhase, which releases match players and, since true is passed,
     * clears ready flags.
     */
    private static int stopMatch(CommandContext<CommandSourceStack> context) {
        return setPhase(context, MatchPhase.ENDED, true);
    }

    /**
     * Stores one arena corner; first selects pos1, otherwise pos2.
     */
    private static int setArenaPos(CommandContext<CommandSourceStack> context, boolean first) {
        // The looked-at block within 64 blocks, or else the player's position or the source
        // position.
        Optional<TargetBlock> target = targetOrPlayerBlock(context);
        if (target.isEmpty()) {
            return 0;
        }

        // Each corner is saved with its level's key identifier as well as the position, which lets
        // the saved data tell when the two corners lie in different dimensions.
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        if (first) {
            data.setArenaPos1(target.get().level().m_46472_().m_135782_(), target.get().pos());
        } else {
            data.setArenaPos2(target.get().level().m_46472_().m_135782_(), target.get().pos());
        }

        // Used only to label the reply, which goes to the caller alone.
        int index = first ? 1 : 2;
        context.getSource().m_288197_(
                () -> Component.m_237113_("Arena pos" + index + " set to " + target.get().level().m_46472_().m_135782_() + " " + formatPos(target.get().pos())),
                false
        );
        return 1;
    }

    /**
     * Builds a multi-line report of both corners, the selected box and the active template, sent
     * only to the caller.
     */
    private static int arenaStatus(CommandContext<CommandSourceStack> context) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        StringBuilder message = new StringBuilder("EvteTo arena selection:");
        // Corners print through ArenaCorner.shortText, or "unset" when none is stored.
        message.append("\npos1: ").append(data.arenaPos1().map(GameModeSavedData.ArenaCorner::shortText).orElse("unset"));
        message.append("\npos2: ").append(data.arenaPos2().map(GameModeSavedData.ArenaCorner::shortText).orElse("unset"));
        // selectedArena is empty when either corner is missing or, per the fallback text, the
        // corners are in different dimensions; otherwise the size prints as x by y by z, then the
        // min and max corners via formatPos.
        data.selectedArena().ifPresentOrElse(
                arena -> message.append("\nSelected size: ")
                        .append(arena.size().m_123341_()).append("x")
                        .append(arena.size().m_123342_()).append("x")
                        .append(arena.size().m_123343_())
                        .append(" from ").append(formatPos(arena.min()))
                        .append(" to ").append(formatPos(arena.max())),
                () -> message.append("\nSelected arena is incomplete or crosses dimensions.")
        );
        // The template line is added only when the stored template name is not blank.
        if (!data.activeTemplateName().isBlank()) {
            message.append("\nActive template: ").append(data.activeTemplateName());
        }
        context.getSource().m_288197_(() -> Component.m_237113_(message.toString()), false);
        return 1;
    }

    /**
     * Saves the selected arena under the given name in the source's level and broadcasts the
     * outcome.
     */
    private static int saveMap(CommandContext<CommandSourceStack> context) {
        return sendResult(context, MapTemplateManager.saveSelectedArena(
                context.getSource().m_81372_(),
                StringArgumentType.getString(context, "name")
        ), true);
    }

    /**
     * Loads a named template relative to the calling player; a non-player source gets an error and
     * 0.
     */
    private static int loadMap(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().m_81375_();
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player aiming at map pos1 can load a EvteTo map."));
            return 0;
        }

        // The map is placed one block below the player, one step ahead in the direction they face.
        BlockPos origin = player.m_20183_().m_7495_().m_121945_(player.m_6350_());
        // The facing direction offsets the origin and is also passed to loadMapAt. Example: a
        // player at (10, 64, 5) facing north gets the origin (10, 63, 4).
        return sendResult(context, MapTemplateManager.loadMapAt(
                player.m_284548_(),
                StringArgumentType.getString(context, "name"),
                origin,
                player.m_6350_()
        ), true);
    }

    /**
     * Replies to the caller only, without broadcast.
     */
    private static int listMaps(CommandContext<CommandSourceStack> context) {
        return sendResult(context, MapTemplateManager.listMapTemplates(), false);
    }

    /**
     * Marks the looked-at block as a heart for the team; the team text reaches markHeart as typed,
     * without the normalization selectTeam applies.
     */
    private static int setTargetHeartTeam(CommandContext<CommandSourceStack> context) {
        Optional<TargetBlock> target = targetBlock(context);
        if (target.isEmpty()) {
            return 0;
        }

        // targetBlock has already sent the error when nothing was hit, so the caller only returns
        // 0.
        String team = StringArgumentType.getString(context, "team");
        return sendResult(context, DungeonHeartManager.markHeart(target.get().level(), target.get().pos(), team), true);
    }

    /**
     * Clears the heart mark on the looked-at block and broadcasts the result.
     */
    private static int clearTargetHeart(CommandContext<CommandSourceStack> context) {
        Optional<TargetBlock> target = targetBlock(context);
        // An empty target maps to 0; its error message was sent inside targetBlock.
        return target.map(value -> sendResult(context, DungeonHeartManager.clearHeart(value.level(), value.pos()), true)).orElse(0);
    }

    /**
     * Same targeting as clearTargetHeart, but the info reply goes to the caller only.
     */
    private static int targetHeartInfo(CommandContext<CommandSourceStack> context) {
        Optional<TargetBlock> target = targetBlock(context);
        return target.map(value -> sendResult(context, DungeonHeartManager.heartInfo(value.level(), value.pos()), false)).orElse(0);
    }

    /**
     * Always returns 1; the scan text comes from DungeonHeartManager and goes to the caller only.
     */
    private static int scanHearts(CommandContext<CommandSourceStack> context) {
        context.getSource().m_288197_(() -> Component.m_237113_(DungeonHeartManager.scanText(context.getSource().m_81377_())), false);
        return 1;
    }

    /**
     * Damages the named team's heart by a server-wide lookup; the argument type already rejects
     * amounts below 0.0.
     */
    private static int damageHeart(CommandContext<CommandSourceStack> context) {
        return sendResult(context, DungeonHeartManager.damageTeamHeart(
                context.getSource().m_81377_(),
                StringArgumentType.getString(context, "team"),
                FloatArgumentType.getFloat(context, "amount")
        ), true);
    }

    /**
     * Heals the named team's heart, with the same team and amount handling as damageHeart.
     */
    private static int healHeart(CommandContext<CommandSourceStack> context) {
        return sendResult(context, DungeonHeartManager.healTeamHeart(
                context.getSource().m_81377_(),
                StringArgumentType.getString(context, "team"),
                FloatArgumentType.getFloat(context, "amount")
        ), true);
    }

    /**
     * Resets the named team's heart through DungeonHeartManager and broadcasts the result.
     */
    private static int resetHeart(CommandContext<CommandSourceStack> context) {
        return sendResult(context, DungeonHeartManager.resetTeamHeart(
                context.getSource().m_81377_(),
                StringArgumentType.getString(context, "team")
        ), true);
    }

    /**
     * Lets a player claim a team during LOBBY; on success the player's team is updated, synced and
     * their ready flag cleared.
     */
    private static int selectTeam(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().m_81375_();
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can select a EvteTo team."));
            return 0;
        }

        // Team changes are refused outside LOBBY, so teams stay fixed once a countdown or match
        // starts.
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        if (data.phase() != MatchPhase.LOBBY) {
            context.getSource().m_81352_(Component.m_237113_("EvteTo team selection is only available while the lobby is open."));
            return 0;
        }

        String rawTeam = StringArgumentType.getString(context, "team");
        // The raw argument is normalized against the known teams; the normalized name is what gets
        // stored and compared.
        Optional<String> team = KeeperTeams.normalizeKnownTeam(rawTeam);
        if (team.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("Unknown EvteTo team: " + rawTeam));
            return 0;
        }
        // Each team may be held by only one online player; holders who are offline do not block
        // the choice.
        if (isTeamClaimedByAnotherOnlinePlayer(context.getSource().m_81372_(), player, team.get())) {
            context.getSource().m_81352_(Component.m_237113_(team.get() + " is already selected. Ask the host to override teams if needed."));
            return 0;
        }

        // The team is stored, then synced, then the ready flag is reset, so a player who switches
        // teams must mark ready again.
        KeeperTeams.setPlayerTeam(player, team.get());
        KeeperCoreNetworking.syncPlayerTeam(player);
        // Sets the player's ready flag to false, whatever it was before.
        data.setReady(player.m_20148_(), false);
        context.getSource().m_288197_(() -> Component.m_237113_("Selected EvteTo team " + team.get() + ". Ready state cleared."), false);
        return 1;
    }

    /**
     * Scans every online player on the server and reports whether someone other than the selecting
     * player already has the given team.
     */
    private static boolean isTeamClaimedByAnotherOnlinePlayer(ServerLevel level, ServerPlayer selectingPlayer, String team) {
        for (ServerPlayer candidate : level.m_7654_().m_6846_().m_11314_()) {
            // Players are matched by UUID, so picking the team one already holds is not a
            // conflict.
            if (candidate.m_20148_().equals(selectingPlayer.m_20148_())) {
                continue;
            }
            // A player without a team yields an empty Optional and never counts as a match.
            if (KeeperTeams.getTeam(candidate).map(team::equals).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the calling player ready or not ready; the reply is not broadcast.
     */
    private static int setOwnReady(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().m_81375_();
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can change their EvteTo ready state."));
            return 0;
        }

        return setReady(context, player, BoolArgumentType.getBool(context, "ready"), false);
    }

    /**
     * Sets another player's ready flag and broadcasts the result.
     */
    private static int setPlayerReady(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer player = EntityArgument.m_91474_(context, "player");
            return setReady(context, player, BoolArgumentType.getBool(context, "ready"), true);
        } catch (Exception exception) {
            // The try covers both resolving the selector and setReady, so an exception from either
            // is reported with its message here.
            context.getSource().m_81352_(Component.m_237113_("Could not set EvteTo ready state: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Shared by both ready commands; only allowed in LOBBY, and broadcast controls whether others
     * see the message.
     */
    private static int setReady(CommandContext<CommandSourceStack> context, ServerPlayer player, boolean ready, boolean broadcast) {
        GameModeSavedData data = GameModeSavedData.get(context.getSource().m_81377_());
        if (data.phase() != MatchPhase.LOBBY) {
            context.getSource().m_81352_(Component.m_237113_("EvteTo ready state is only available while the lobby is open."));
            return 0;
        }

        // The team string comes from ensurePlayerTeam and is synced before the flag is stored, so
        // the message names the team the player is on.
        String team = KeeperTeams.ensurePlayerTeam(player);
        KeeperCoreNetworking.syncPlayerTeam(player);
        // Ready flags are keyed by player UUID in the saved data, the same keys selectTeam clears.
        data.setReady(player.m_20148_(), ready);
        context.getSource().m_288197_(
                () -> Component.m_237113_(player.m_6302_() + " is " + (ready ? "ready" : "not ready") + " on team " + team),
                broadcast
        );
        return 1;
    }

    private static int surrender(CommandContext<CommandSourceStack> context) {
        // The try also covers MatchPlayerStateManager.surrender, so any exception it throws gets
        // the same "Only a player" reply.
        try {
            return sendResult(context, MatchPlayerStateManager.surrender(context.getSource().m_81375_()), true);
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can surrender."));
            return 0;
        }
    }

    /**
     * Opens the menu for the calling player; any exception, including a non-player source, yields
     * the error and 0.
     */
    private static int openMenu(CommandContext<CommandSourceStack> context) {
        try {
            GameModeUiManager.openMenu(context.getSource().m_81375_());
            return 1;
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can open the EvteTo Game Mode menu."));
            return 0;
        }
    }

    /**
     * Shared by keepergm server_menu and the standalone root; stores the calling player's
     * preference from the enabled argument.
     */
    private static int setServerMenuPreference(CommandContext<CommandSourceStack> context) {
        try {
            GameModeUiManager.setServerMenuPreference(
                    context.getSource().m_81375_(),
                    BoolArgumentType.getBool(context, "enabled")
            );
            return 1;
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can set their EvteTo server menu preference."));
            return 0;
        }
    }

    /**
     * Prints one page of config entries starting at a 1-based line and returns the number of
     * entries shown.
     */
    private static int listConfig(CommandContext<CommandSourceStack> context, int startLineInput) {
        List<GameModeConfig.ConfigEntry> entries = GameModeConfig.listConfigEntries();
        // No entries returns 0; this check also keeps the index math below from working with a
        // size of 0.
        if (entries.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237113_("EvteTo Game Mode has no exposed config values."), false);
            return 0;
        }

        // start_line is at least 1, so startIndex is at least 0; a start past the end is clamped
        // to the last entry. Example: 30 entries and start_line 100 give startIndex 29.
        int startIndex = Math.min(startLineInput - 1, entries.size() - 1);
        // Continuing that example, endExclusive is min(79, 30) = 30, so the header reads "30-30 of
        // 30" and one line follows.
        int endExclusive = Math.min(startIndex + CONFIG_LIST_PAGE_SIZE, entries.size());
        StringBuilder message = new StringBuilder("EvteTo Game Mode config values ")
                .append(startIndex + 1)
                .append("-")
                .append(endExclusive)
                .append(" of ")
                .append(entries.size())
                .append(":");
        // Each line shows key = value (type) for one entry.
        for (int index = startIndex; index < endExclusive; index++) {
            GameModeConfig.ConfigEntry entry = entries.get(index);
            message.append("\n")
                    .append(entry.key())
                    .append(" = ")
                    .append(entry.value())
                    .append(" (")
                    .append(entry.type())
                    .append(")");
        }
        context.getSource().m_288197_(() -> Component.m_237113_(message.toString()), false);
        // Returns the count of entries shown, e.g. 50 for a full page.
        return endExclusive - startIndex;
    }

    /**
     * Looks up one config key; an unknown key is an error and returns 0.
     */
    private static int getConfig(CommandContext<CommandSourceStack> context, String key) {
        Optional<GameModeConfig.ConfigEntry> entry = GameModeConfig.getConfigEntry(key);
        if (entry.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("Unknown EvteTo Game Mode config key: " + key));
            return 0;
        }

        // The reply repeats the key, value and type and goes to the caller only.
        GameModeConfig.ConfigEntry value = entry.get();
        context.getSource().m_288197_(
                () -> Component.m_237113_(value.key() + " = " + value.value() + " (" + value.type() + ")"),
                false
        );
        return 1;
    }

    /**
     * Passes the key and raw text to GameModeConfig.setConfigEntry and broadcasts the stored entry
     * with the config file note.
     */
    private static int setConfig(CommandContext<CommandSourceStack> context, String key, String value) {
        try {
            // The reply uses the entry returned by setConfigEntry, not the text the user typed.
            GameModeConfig.ConfigEntry entry = GameModeConfig.setConfigEntry(key, value);
            context.getSource().m_288197_(
                    () -> Component.m_237113_(entry.key() + " = " + entry.value() + " (" + entry.type() + ")"
                            + "\n" + configEditedMessage()),
                    true
            );
            return 1;
        } catch (RuntimeException exception) {
            // Any RuntimeException from setConfigEntry becomes an error naming the key and the
            // exception message, and the command returns 0.
            context.getSource().m_81352_(Component.m_237113_("Could not set EvteTo Game Mode config " + key + ": " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Footer for setConfig: shows the config file path and how defaults come back.
     */
    private static String configEditedMessage() {
        return "Config file edited: " + GameModeConfig.configFilePath()
                + "\nTo restore defaults, remove the existing config and EvteTo Game Mode will create a new one the next time the game loads."
                + "\nYou can back up this file and share it as your match rules patch with others.";
    }

    /**
     * Finds the block the calling player looks at within 32 blocks; on failure it has already sent
     * an error and returns empty.
     */
    private static Optional<TargetBlock> targetBlock(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().m_81375_();
        } catch (Exception ignored) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can target a Dungeon Heart block."));
            return Optional.empty();
        }

        // A ray cast of 32.0 blocks from the player's view.
        HitResult hit = player.m_19907_(32.0D, 1.0F, false);
        // A missed cast can still be a BlockHitResult, so the type must also be BLOCK before the
        // position is used.
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            return Optional.of(new TargetBlock(player.m_284548_(), blockHit.m_82425_()));
        }

        context.getSource().m_81352_(Component.m_237113_("Look at a Dungeon Heart block within 32 blocks."));
        return Optional.empty();
    }

    // Uses the looked-at block, falling back to the player's own position or the command source position.
    private static Optional<TargetBlock> targetOrPlayerBlock(CommandContext<CommandSourceStack> context) {
        // Unlike targetBlock, every path here returns a value and sends no error.
        ServerPlayer player;
        try {
            player = context.getSource().m_81375_();
        } catch (Exception ignored) {
            // A source that is not a player uses its own level and the block containing its
            // position.
            return Optional.of(new TargetBlock(context.getSource().m_81372_(), BlockPos.m_274446_(context.getSource().m_81371_())));
        }

        // Reach is 64.0 blocks here, double the 32.0 used for heart targeting.
        HitResult hit = player.m_19907_(64.0D, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            return Optional.of(new TargetBlock(player.m_284548_(), blockHit.m_82425_()));
        }
        // With no block hit, the block at the player's own position is used.
        return Optional.of(new TargetBlock(player.m_284548_(), player.m_20183_()));
    }

    /**
     * Converts a DungeonHeartManager Result into a reply: success sends the message with the given
     * broadcast flag and returns 1; failure sends it as an error, never broadcast, and returns 0.
     */
    private static int sendResult(CommandContext<CommandSourceStack> context, DungeonHeartManager.Result result, boolean broadcast) {
        if (result.ok()) {
            context.getSource().m_288197_(() -> Component.m_237113_(result.message()), broadcast);
            return 1;
        }

        context.getSource().m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Same conversion for MapTemplateManager Result, kept as a second overload because the two
     * Result types are separate.
     */
    private static int sendResult(CommandContext<CommandSourceStack> context, MapTemplateManager.Result result, boolean broadcast) {
        if (result.ok()) {
            context.getSource().m_288197_(() -> Component.m_237113_(result.message()), broadcast);
            return 1;
        }

        context.getSource().m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Formats a position as "(x, y, z)", e.g. "(10, 63, 4)".
     */
    private static String formatPos(BlockPos pos) {
        return "(" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }

    /**
     * Pairs a position with the level it was found in, so heart and arena calls use the player's
     * level rather than the source's.
     */
    private record TargetBlock(ServerLevel level, BlockPos pos) {
    }
}
