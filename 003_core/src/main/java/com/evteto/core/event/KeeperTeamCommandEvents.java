/*
 * Registers the team commands on the server's dispatcher and runs each one through KeeperTeams and
 * KeeperCoreNetworking. A top-level whoami reports on the caller, while the keeper tree offers
 * team get and set, player and team alliances, and an alliance listing, all gated on the module
 * being enabled for the source's server. whoami, get and set send the affected player's team to
 * that player after reading or storing it, and the alliance handlers write into the source's
 * level. Player words go through resolvePlayer, which fails the command with UNKNOWN_PLAYER when
 * no online player matches.
 */
package com.evteto.core.event;

import com.evteto.core.KeeperCore;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.network.KeeperCoreNetworking;
import com.evteto.core.team.KeeperTeams;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = KeeperCore.MOD_ID)
public final class KeeperTeamCommandEvents {

    /**
     * Built once and reused. create puts the raw argument word into the message, so an unmatched
     * word Alex reads back as "No online player found for Alex".
     */
    private static final DynamicCommandExceptionType UNKNOWN_PLAYER =
            new DynamicCommandExceptionType(playerId -> Component.m_237113_("No online player found for " + playerId));

    private KeeperTeamCommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // whoami sits outside the keeper tree, so it needs only the module check and no permission
        // level, and it acts on the source's own player.
        event.getDispatcher().register(Commands.m_82127_("whoami")
                .requires(source -> KeeperModuleManager.isEnabled(source.m_81377_(), KeeperCore.MOD_ID))
                .executes(KeeperTeamCommandEvents::whoami));

        // get and alliances need only the module check, while set, ally, enemy and allyTeam also
        // need permission level 2. Player targets take either an entity selector or one word that
        // resolvePlayer tries as a UUID, then as a name. ally and enemy take players, and allyTeam
        // takes team names directly.
        event.getDispatcher().register(Commands.m_82127_("keeper")
                .requires(source -> KeeperModuleManager.isEnabled(source.m_81377_(), KeeperCore.MOD_ID))
                .then(Commands.m_82127_("team")
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> getTeam(context, EntityArgument.m_91474_(context, "player"))))
                                .then(Commands.m_82129_("player_id", StringArgumentType.word())
                                        .executes(context -> getTeam(context, resolvePlayer(context, "player_id")))))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                                .executes(context -> setTeam(
                                                        context,
                                                        EntityArgument.m_91474_(context, "player"),
                                                        StringArgumentType.getString(context, "team")))))
                                .then(Commands.m_82129_("player_id", StringArgumentType.word())
                                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                                .executes(context -> setTeam(
                                                        context,
                                                        resolvePlayer(context, "player_id"),
                                                        StringArgumentType.getString(context, "team")))))))
                .then(Commands.m_82127_("ally")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("first_player", StringArgumentType.word())
                                .then(Commands.m_82129_("second_player", StringArgumentType.word())
                                        .executes(context -> setAlliance(context, true)))))
                .then(Commands.m_82127_("enemy")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("first_player", StringArgumentType.word())
                                .then(Commands.m_82129_("second_player", StringArgumentType.word())
                                        .executes(context -> setAlliance(context, false)))))
                .then(Commands.m_82127_("allyTeam")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("first_team", StringArgumentType.word())
                                .then(Commands.m_82129_("second_team", StringArgumentType.word())
                                        .then(Commands.m_82129_("allied", BoolArgumentType.bool())
                                                .executes(KeeperTeamCommandEvents::setTeamAlliance)))))
                .then(Commands.m_82127_("alliances").executes(KeeperTeamCommandEvents::listAlliances)));
    }

    private static int whoami(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // If the player lookup above throws, nothing here runs. Otherwise the team returned here
        // is what the message shows, and the sync that follows sends the player's team after it
        // has been ensured.
        String team = KeeperTeams.ensurePlayerTeamTag(player);
        KeeperCoreNetworking.syncPlayerTeam(player);
        // The false flag marks a lookup reply; set and the alliance handlers pass true.
        context.getSource().m_288197_(
                () -> Component.m_237113_("Player: " + player.m_6302_()
                        + "\nUUID: " + player.m_20148_()
                        + "\nTeam: " + team),
                false);
        return 1;
    }

    /**
     * Both get branches end here, one with a player from the entity selector and one from
     * resolvePlayer, so they report and sync in the same way.
     */
    private static int getTeam(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        String team = KeeperTeams.ensurePlayerTeamTag(player);
        KeeperCoreNetworking.syncPlayerTeam(player);
        context.getSource().m_288197_(
                () -> Component.m_237113_(player.m_6302_() + " Team: " + team + " UUID: " + player.m_20148_()),
                false);
        return 1;
    }

    private static int setTeam(CommandContext<CommandSourceStack> context, ServerPlayer player, String team) {
        // Words that isNoTeamName accepts are stored as the literal None rather than normalised;
        // every other word goes through normalizeTeamName first.
        String normalizedTeam = KeeperTeams.isNoTeamName(team) ? "None" : KeeperTeams.normalizeTeamName(team);
        // Storing comes before the sync so the packet carries the new team, and the reply shows
        // the normalised name rather than the typed word.
        KeeperTeams.setPlayerTeam(player, normalizedTeam);
        KeeperCoreNetworking.syncPlayerTeam(player);
        context.getSource().m_288197_(
                () -> Component.m_237113_(player.m_6302_() + " team set to " + normalizedTeam),
                true);
        return 1;
    }

    /**
     * This acts on the players' teams. Each player is mapped to a team by ensurePlayerTeam, and
     * the alliance is recorded between those teams in the source's level. Both players
     * are resolved before anything changes, so an unknown player leaves alliances untouched.
     */
    private static int setAlliance(CommandContext<CommandSourceStack> context, boolean allied)
            throws CommandSyntaxException {
        ServerPlayer firstPlayer = resolvePlayer(context, "first_player");
        ServerPlayer secondPlayer = resolvePlayer(context, "second_player");
        // The alliance is kept per team, so from here on only the team names matter and the
        // message reports teams, not players.
        String firstTeam = KeeperTeams.ensurePlayerTeam(firstPlayer);
        String secondTeam = KeeperTeams.ensurePlayerTeam(secondPlayer);
        ServerLevel level = context.getSource().m_81372_();
        KeeperTeams.setAllied(level, firstTeam, secondTeam, allied);

        context.getSource().m_288197_(
                () -> Component.m_237113_(firstTeam + " and " + secondTeam + " allied = " + allied),
                true);
        return 1;
    }

    /**
     * No player is involved here: both words are normalised as team names and used directly, so a
     * team can be allied while none of its players is online.
     */
    private static int setTeamAlliance(CommandContext<CommandSourceStack> context) {
        String firstTeam = KeeperTeams.normalizeTeamName(StringArgumentType.getString(context, "first_team"));
        String secondTeam = KeeperTeams.normalizeTeamName(StringArgumentType.getString(context, "second_team"));
        boolean allied = BoolArgumentType.getBool(context, "allied");

        // Written into the source's level, the same level that listAlliances reads from.
        KeeperTeams.setAllied(context.getSource().m_81372_(), firstTeam, secondTeam, allied);
        context.getSource().m_288197_(
                () -> Component.m_237113_(firstTeam + " and " + secondTeam + " allied = " + allied),
                true);
        return 1;
    }

    /**
     * Read-only. alliancesText builds the whole reply from the source's level.
     */
    private static int listAlliances(CommandContext<CommandSourceStack> context) {
        context.getSource().m_288197_(
                () -> Component.m_237113_(KeeperTeams.alliancesText(context.getSource().m_81372_())),
                false);
        return 1;
    }

    // Looks up an online player by UUID first, then by name.
    private static ServerPlayer resolvePlayer(CommandContext<CommandSourceStack> context, String argumentName)
            throws CommandSyntaxException {
        // UUID.fromString accepts only the hyphenated UUID form, so any other word skips straight
        // to the name lookup.
        String playerId = StringArgumentType.getString(context, argumentName);
        // Optional.map gives empty when the UUID lookup returns null, so a well-formed UUID with no
        // online match still falls back to the name lookup.
        Optional<ServerPlayer> playerByUuid = tryParseUuid(playerId)
                .map(uuid -> context.getSource().m_81377_().m_6846_().m_11259_(uuid));

        // For the word Steve, tryParseUuid gives empty, so this is skipped and only the name
        // lookup runs. For a valid UUID string whose player is online, that player is returned
        // without a name lookup.
        if (playerByUuid.isPresent()) {
            return playerByUuid.get();
        }

        // Reached both for words that are not UUIDs and for UUIDs with no online match.
        ServerPlayer playerByName = context.getSource().m_81377_().m_6846_().m_11255_(playerId);
        if (playerByName != null) {
            return playerByName;
        }

        // Raised as a command syntax error, so the calling handler stops before anything changes
        // and the message goes back to the source.
        throw UNKNOWN_PLAYER.create(playerId);
    }

    /**
     * Turns the parse failure into an empty Optional, so resolvePlayer can chain the lookup with
     * map instead of catching the exception itself.
     */
    private static Optional<UUID> tryParseUuid(String value) {
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
