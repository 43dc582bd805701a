package com.evteto.villager;

import com.evteto.core.team.KeeperTeams;

import java.util.Optional;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class KeeperVillagerTeamRules {
    private KeeperVillagerTeamRules() {
    }

    /** Same or allied team; a villager with no team is nobody's to control. */
    public static boolean canPlayerControlVillager(Player player, Villager villager) {
        Optional<String> villagerTeam = KeeperTeams.getTeam(villager);
        return villagerTeam.isPresent() && KeeperTeams.areFriendlyTeams(
                villager.m_9236_(), KeeperTeams.getActivePlayerTeam(player), villagerTeam.get());
    }

    /** A villager with a team that is neither the player's nor allied; teamless ones are not enemies. */
    public static boolean isEnemyVillager(Player player, Villager villager) {
        return KeeperTeams.getTeam(villager).isPresent() && !canPlayerControlVillager(player, villager);
    }
}
