/*
 * Persists team alliances for a level as unordered pairs of normalized team names. Each pair is
 * stored once in a set as an allianceKey string, with the alphabetically smaller name first and a
 * "|" between the names. Saving splits the keys back into First and Second entries. Loading
 * rebuilds them through setAlliedInternal without marking the data dirty, and setAllied marks it
 * dirty only when the set actually changes. Names pass through KeeperTeams.normalizeTeamName, so
 * unknown names are treated as the default team.
 */
package com.evteto.core.team;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class KeeperTeamSavedData extends SavedData {
    public static final String DATA_NAME = "evteto_team_data";
    private static final String ALLIANCES_TAG = "Alliances";
    private static final String FIRST_TEAM_TAG = "First";
    private static final String SECOND_TEAM_TAG = "Second";

    private final Set<String> alliances = new HashSet<>();

    public static KeeperTeamSavedData get(ServerLevel level) {
        // Uses load when data exists under DATA_NAME and the no-argument constructor otherwise.
        return level.m_8895_().m_164861_(KeeperTeamSavedData::load, KeeperTeamSavedData::new, DATA_NAME);
    }

    public static KeeperTeamSavedData load(CompoundTag tag) {
        KeeperTeamSavedData data = new KeeperTeamSavedData();
        ListTag entries = tag.m_128437_(ALLIANCES_TAG, 10);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.m_128728_(index);
            // Entries that name the same team twice are dropped by the equal-name check, and so
            // are two names that both normalize to the default, such as "keeper_default" and
            // "Green".
            data.setAlliedInternal(entry.m_128461_(FIRST_TEAM_TAG), entry.m_128461_(SECOND_TEAM_TAG), true, false);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        // Sorting gives the saved entries a stable order, whatever the HashSet iteration order is.
        for (String allianceKey : alliances.stream().sorted().toList()) {
            String[] teams = allianceKey.split("\\|", 2);
            // A key without "|" is skipped rather than failing the save, and the split limit of 2
            // keeps any later "|" inside the second name.
            if (teams.length != 2) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(FIRST_TEAM_TAG, teams[0]);
            entry.m_128359_(SECOND_TEAM_TAG, teams[1]);
            entries.add(entry);
        }
        tag.m_128365_(ALLIANCES_TAG, entries);
        return tag;
    }

    public boolean areAllied(String firstTeam, String secondTeam) {
        String first = KeeperTeams.normalizeTeamName(firstTeam);
        String second = KeeperTeams.normalizeTeamName(secondTeam);
        // A team is always friendly with itself, even though no pair for it is ever stored.
        return first.equals(second) || alliances.contains(allianceKey(first, second));
    }

    public void setAllied(String firstTeam, String secondTeam, boolean allied) {
        setAlliedInternal(firstTeam, secondTeam, allied, true);
    }

    public String alliancesText() {
        if (alliances.isEmpty()) {
            return "No allied teams.";
        }

        StringBuilder text = new StringBuilder("Allied teams:");
        for (String allianceKey : alliances.stream().sorted().toList()) {
            text.append("\n- ").append(allianceKey.replace("|", " <-> "));
        }
        return text.toString();
    }

    private void setAlliedInternal(String firstTeam, String secondTeam, boolean allied, boolean markDirty) {
        String first = KeeperTeams.normalizeTeamName(firstTeam);
        String second = KeeperTeams.normalizeTeamName(secondTeam);
        // A team cannot ally with itself. For example, ("blue", "BLUE") both become Blue and
        // return here, leaving the set and the dirty flag untouched.
        if (first.equals(second)) {
            return;
        }

        boolean changed;
        if (allied) {
            changed = alliances.add(allianceKey(first, second));
        } else {
            changed = alliances.remove(allianceKey(first, second));
        }

        // Requests that change nothing skip m_77762_, and load passes markDirty false, so reading
        // the data does not flag it to be saved again.
        if (changed && markDirty) {
            m_77762_();
        }
    }

    // Order-independent key, so both team orders map to the same alliance entry.
    private static String allianceKey(String firstTeam, String secondTeam) {
        String first = KeeperTeams.normalizeTeamName(firstTeam);
        String second = KeeperTeams.normalizeTeamName(secondTeam);
        // For example, ("Red", "Blue") and ("Blue", "Red") both give "Blue|Red".
        return first.compareTo(second) <= 0 ? first + "|" + second : second + "|" + first;
    }
}
