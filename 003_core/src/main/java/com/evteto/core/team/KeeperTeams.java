/*
 * Stores and reads an entity's team in its persistent data under EvteTo/Team, and decides whether
 * entities and teams are friendly. Known names are canonicalized to Green, Blue, Red or Yellow,
 * the legacy default maps to Green, and any other name falls back to DEFAULT_TEAM. A stored None
 * marks an entity as explicitly teamless, which getTeam reports as empty. Players without a stored
 * team receive the first team, in allTeams order, that no other online player holds. Alliances
 * between different teams are delegated to KeeperTeamSavedData for the level.
 */
package com.evteto.core.team;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public final class KeeperTeams {
    public static final String BLUE_TEAM = "Blue";
    public static final String RED_TEAM = "Red";
    public static final String YELLOW_TEAM = "Yellow";
    public static final String GREEN_TEAM = "Green";
    public static final String DEFAULT_TEAM = GREEN_TEAM;
    public static final String NO_TEAM = "None";
    public static final String ROOT_TAG = "EvteTo";
    public static final String TEAM_TAG = "Team";
    private static final String LEGACY_DEFAULT_TEAM = "keeper_default";

    private KeeperTeams() {
    }

    public static void setTeam(Entity entity, String team) {
        CompoundTag keeperData = entity.getPersistentData().m_128469_(ROOT_TAG);
        // The name is normalized before it is stored, so an unknown name such as "purple" is saved
        // as Green.
        keeperData.m_128359_(TEAM_TAG, normalizeTeamName(team));
        entity.getPersistentData().m_128365_(ROOT_TAG, keeperData);
    }

    public static void setNoTeam(Entity entity) {
        CompoundTag keeperData = entity.getPersistentData().m_128469_(ROOT_TAG);
        keeperData.m_128359_(TEAM_TAG, NO_TEAM);
        entity.getPersistentData().m_128365_(ROOT_TAG, keeperData);
    }

    public static Optional<String> getTeam(Entity entity) {
        Optional<String> storedTeam = getStoredTeamName(entity);
        if (storedTeam.isPresent()) {
            // A stored None means explicitly teamless and bypasses the owner fallback below; only
            // entities with no stored team look at a projectile's owner.
            return NO_TEAM.equals(storedTeam.get()) ? Optional.empty() : storedTeam;
        }

        // Untagged projectiles take their owner's team.
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return getTeam(projectile.m_19749_());
        }

        return Optional.empty();
    }

    public static void copyTeam(Entity source, Entity target) {
        // Nothing is copied when the source has no team, so the target keeps whatever value it
        // had.
        getTeam(source).ifPresent(team -> setTeam(target, team));
    }

    public static void setPlayerTeam(Player player, String team) {
        // " none " in any case stores None instead of being normalized to Green.
        if (isNoTeamName(team)) {
            setNoTeam(player);
            return;
        }

        setTeam(player, team);
    }

    public static String ensurePlayerTeam(Player player) {
        Optional<String> existingTeam = getTeam(player);
        // An explicit None counts as no team here, so such a player is given a team and the None
        // marker is overwritten.
        if (existingTeam.isPresent()) {
            return existingTeam.get();
        }

        String team = firstAvailableTeam(player);
        setTeam(player, team);
        return team;
    }

    public static String getActivePlayerTeam(Player player) {
        return getTeam(player).orElse(DEFAULT_TEAM);
    }

    public static String ensurePlayerTeamTag(Player player) {
        // Unlike ensurePlayerTeam, this returns and keeps a stored None, so only players with no
        // stored value are assigned a team.
        return getStoredTeamName(player).orElseGet(() -> ensurePlayerTeam(player));
    }

    public static Optional<String> getStoredTeamName(Entity entity) {
        CompoundTag keeperData = entity.getPersistentData().m_128469_(ROOT_TAG);
        if (keeperData.m_128441_(TEAM_TAG)) {
            String storedTeam = keeperData.m_128461_(TEAM_TAG);
            // None is checked before normalizing, because normalizeTeamName would turn it into
            // Green.
            if (isNoTeamName(storedTeam)) {
                return Optional.of(NO_TEAM);
            }
            return Optional.of(normalizeTeamName(storedTeam));
        }
        return Optional.empty();
    }

    public static List<String> allTeams() {
        // This order sets the assignment priority in firstAvailableTeam and the casing that
        // normalizeKnownTeam returns.
        return List.of(GREEN_TEAM, BLUE_TEAM, RED_TEAM, YELLOW_TEAM);
    }

    public static boolean isKnownTeam(String team) {
        return normalizeKnownTeam(team).isPresent();
    }

    public static boolean isNoTeamName(String team) {
        String cleanTeam = team == null ? "" : team.trim();
        return NO_TEAM.equalsIgnoreCase(cleanTeam);
    }

    public static String normalizeTeamName(String team) {
        // Unknown, blank and null names all become Green; use normalizeKnownTeam to tell them
        // apart from a real Green.
        return normalizeKnownTeam(team).orElse(DEFAULT_TEAM);
    }

    public static Optional<String> normalizeKnownTeam(String team) {
        String cleanTeam = team == null ? "" : team.trim();
        if (LEGACY_DEFAULT_TEAM.equalsIgnoreCase(cleanTeam)) {
            return Optional.of(DEFAULT_TEAM);
        }

        for (String candidateTeam : allTeams()) {
            if (candidateTeam.equalsIgnoreCase(cleanTeam)) {
                return Optional.of(candidateTeam);
            }
        }
        return Optional.empty();
    }

    public static boolean areFriendly(Entity source, Entity target) {
        Optional<String> sourceTeam = getTeam(source);
        Optional<String> targetTeam = getTeam(target);
        // A teamless side, including one tagged None, is never friendly, not even with another
        // teamless entity.
        if (sourceTeam.isEmpty() || targetTeam.isEmpty()) {
            return false;
        }

        // Entities in different dimensions are never friendly.
        if (!source.m_9236_().m_46472_().equals(target.m_9236_().m_46472_())) {
            return false;
        }

        return areFriendlyTeams(source.m_9236_(), sourceTeam.get(), targetTeam.get());
    }

    public static boolean areFriendlyTeams(Level level, String firstTeam, String secondTeam) {
        String first = normalizeTeamName(firstTeam);
        String second = normalizeTeamName(secondTeam);
        if (first.equals(second)) {
            return true;
        }

        // Outside a ServerLevel there is no alliance data, so only identical teams count as
        // friendly.
        if (level instanceof ServerLevel serverLevel) {
            return areAllied(serverLevel, first, second);
        }
        return false;
    }

    /**
     * This overload skips the instanceof test; Java picks it whenever the argument's static type
     * is ServerLevel.
     */
    public static boolean areFriendlyTeams(ServerLevel level, String firstTeam, String secondTeam) {
        String first = normalizeTeamName(firstTeam);
        String second = normalizeTeamName(secondTeam);
        return first.equals(second) || areAllied(level, first, second);
    }

    public static boolean areAllied(ServerLevel level, String firstTeam, String secondTeam) {
        return KeeperTeamSavedData.get(level).areAllied(firstTeam, secondTeam);
    }

    public static void setAllied(ServerLevel level, String firstTeam, String secondTeam, boolean allied) {
        KeeperTeamSavedData.get(level).setAllied(firstTeam, secondTeam, allied);
    }

    public static String alliancesText(ServerLevel level) {
        return KeeperTeamSavedData.get(level).alliancesText();
    }

    private static String firstAvailableTeam(Player player) {
        // Outside a ServerLevel no players are checked and Green is returned.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            for (String candidateTeam : allTeams()) {
                boolean taken = false;
                for (ServerPlayer serverPlayer : serverLevel.m_7654_().m_6846_().m_11314_()) {
                    // The player being assigned is skipped, so its own team never blocks a
                    // candidate. For example, if online players hold Green and Blue, the result is
                    // Red; if all four teams are taken, it is Green.
                    if (serverPlayer != player && getTeam(serverPlayer).map(candidateTeam::equals).orElse(false)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    return candidateTeam;
                }
            }
        }
        return DEFAULT_TEAM;
    }
}
