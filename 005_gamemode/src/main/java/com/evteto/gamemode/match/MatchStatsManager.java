/*
 * Turns server events (ticks, deaths, item pickups and drops, XP gains, mined blocks and dungeon
 * heart damage) into per-player match stats in GameModeSavedData, and scores those stats. Each
 * handler loads the saved data and stops unless the phase is ACTIVE. It then resolves the player's
 * team through activeMatchTeam and hands the numbers to the matching record method. A
 * defeat-transition death sets a flag that onLivingDeath only reads and onPlayerDeathDrops clears.
 * A defeat death is skipped by both handlers only when the death event runs before the drops
 * event.
 */
package com.evteto.gamemode.match;

import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.EvteToGameMode;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MatchStatsManager {
    private MatchStatsManager() {
    }

    /**
     * Each stat is multiplied by its config weight and the products are summed; any penalty sign
     * must come from the weight itself, deaths included. Nuggets turn into raw gold by integer
     * division, so 3 raw gold and 20 nuggets give 3 + 2 = 5, and the 2 leftover nuggets count for
     * nothing. A negative net truncates toward zero, so -10 nuggets give -1.
     */
    public static int scoreWithoutWinnerBonus(GameModeSavedData.PlayerStats stats) {
        int rawGoldEquivalent = stats.netRawGold() + stats.netGoldNuggets() / 9;
        return stats.playerKills() * GameModeConfig.scorePlayerKill
                + stats.villagerKills() * GameModeConfig.scoreVillagerKill
                + stats.monsterKills() * GameModeConfig.scoreMonsterKill
                + stats.deaths() * GameModeConfig.scoreDeaths
                + stats.xpGained() * GameModeConfig.scoreXP
                + stats.maxExperienceLevel() * GameModeConfig.scoreMaxLVL
                + stats.blocksMined() * GameModeConfig.scoreBlocksMined
                + stats.goldOresMined() * GameModeConfig.scoreGoldMined
                + stats.emeraldOresMined() * GameModeConfig.scoreEmeraldMined
                + rawGoldEquivalent * GameModeConfig.scoreRawGold
                + stats.netEmeralds() * GameModeConfig.scoreEmerald;
    }

    /**
     * Samples every online player's current experience level on each tick of an active match, so
     * the saved data sees levels reached between other events.
     */
    public static void onServerTick(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            activeMatchTeam(player, data).ifPresent(team -> data.recordCurrentExperienceLevel(player, team));
        }
    }

    public static void onLivingDeath(LivingEntity victim, DamageSource source) {
        // Deaths in client-side levels are ignored, since only a ServerLevel can reach the saved
        // data.
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }

        // The death is counted before the killer is looked at, so deaths with no attacking player,
        // such as falls, still count.
        if (victim instanceof ServerPlayer deadPlayer) {
            // A defeat-transition death is neither counted as a death nor credited to its killer.
            if (MatchPlayerStateManager.isDefeatTransitionDeath(deadPlayer)) {
                return;
            }
            activeMatchTeam(deadPlayer, data).ifPresent(team -> data.recordPlayerDeath(deadPlayer, team));
        }

        // Only a damage source whose responsible entity is a player on an active match team gives
        // kill credit.
        Entity attacker = source.m_7639_();
        if (!(attacker instanceof ServerPlayer killer)) {
            return;
        }
        Optional<String> killerTeam = activeMatchTeam(killer, data);
        if (killerTeam.isEmpty()) {
            return;
        }

        if (victim instanceof ServerPlayer deadPlayer) {
            // Killing yourself adds a death but no player kill.
            if (!killer.m_20148_().equals(deadPlayer.m_20148_())) {
                data.recordPlayerKill(killer, killerTeam.get());
            }
        }
        else if (victim instanceof Villager) {
            data.recordVillagerKill(killer, killerTeam.get());
        }
        else if (victim instanceof Enemy) {
            data.recordMonsterKill(killer, killerTeam.get());
        }
    }

    public static void onItemPickup(ServerPlayer player, ItemStack stack) {
        MinecraftServer server = player.m_20194_();
        if (server == null || stack.m_41619_()) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }

        // A stack holds a single item type, so at most one of these three counts is nonzero.
        int rawGold = stack.m_150930_(Items.f_151053_) ? stack.m_41613_() : 0;
        int goldNuggets = stack.m_150930_(Items.f_42587_) ? stack.m_41613_() : 0;
        int emeralds = stack.m_150930_(Items.f_42616_) ? stack.m_41613_() : 0;
        // Stacks of any other item are dropped here, before the team lookup.
        if (rawGold == 0 && goldNuggets == 0 && emeralds == 0) {
            return;
        }

        activeMatchTeam(player, data).ifPresent(team -> data.recordResourcePickup(player, team, rawGold, goldNuggets, emeralds));
    }

    /**
     * Mirrors onItemPickup so that pickups minus drops give the net resource totals used in
     * scoring.
     */
    public static void onItemDrop(ServerPlayer player, ItemStack stack) {
        MinecraftServer server = player.m_20194_();
        if (server == null || stack.m_41619_()) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }

        int rawGold = stack.m_150930_(Items.f_151053_) ? stack.m_41613_() : 0;
        int goldNuggets = stack.m_150930_(Items.f_42587_) ? stack.m_41613_() : 0;
        int emeralds = stack.m_150930_(Items.f_42616_) ? stack.m_41613_() : 0;
        if (rawGold == 0 && goldNuggets == 0 && emeralds == 0) {
            return;
        }

        activeMatchTeam(player, data).ifPresent(team -> data.recordResourceDrop(player, team, rawGold, goldNuggets, emeralds));
    }

    public static void onPlayerDeathDrops(ServerPlayer player, Collection<ItemEntity> drops) {
        MinecraftServer server = player.m_20194_();
        if (server == null || drops.isEmpty()) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }
        // Items lost in a defeat transition are not subtracted, and the flag is cleared here so
        // that the player's next death is counted normally.
        if (MatchPlayerStateManager.isDefeatTransitionDeath(player)) {
            MatchPlayerStateManager.clearDefeatTransitionDeath(player);
            return;
        }

        int rawGold = 0;
        int goldNuggets = 0;
        int emeralds = 0;
        // Sums across all dropped entities, so two raw gold stacks of 32 and 10 record 42.
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.m_32055_();
            if (stack.m_150930_(Items.f_151053_)) {
                rawGold += stack.m_41613_();
            }
            else if (stack.m_150930_(Items.f_42587_)) {
                goldNuggets += stack.m_41613_();
            }
            else if (stack.m_150930_(Items.f_42616_)) {
                emeralds += stack.m_41613_();
            }
        }

        // Effectively final copies are needed because the lambda below cannot capture the
        // loop-modified counters.
        int finalRawGold = rawGold;
        int finalGoldNuggets = goldNuggets;
        int finalEmeralds = emeralds;
        activeMatchTeam(player, data).ifPresent(team -> data.recordResourceDrop(player, team, finalRawGold, finalGoldNuggets, finalEmeralds));
    }

    public static void onXpGained(ServerPlayer player, int amount) {
        MinecraftServer server = player.m_20194_();
        // Zero or negative XP amounts are ignored, so this total never decreases.
        if (server == null || amount <= 0) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }
        activeMatchTeam(player, data).ifPresent(team -> data.recordXpGain(player, team, amount));
    }

    public static void onBlockMined(ServerPlayer player, BlockState state) {
        MinecraftServer server = player.m_20194_();
        // Air is skipped. Every other block counts as mined, and three block types also count as
        // gold ore and two as emerald ore.
        if (server == null || state.m_60795_()) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }
        boolean goldOre = state.m_60713_(Blocks.f_49995_)
                || state.m_60713_(Blocks.f_152467_)
                || state.m_60713_(Blocks.f_49998_);
        boolean emeraldOre = state.m_60713_(Blocks.f_50264_) || state.m_60713_(Blocks.f_152479_);
        activeMatchTeam(player, data).ifPresent(team -> data.recordBlockMined(player, team, goldOre, emeraldOre));
    }

    public static void onDungeonHeartDamage(ServerPlayer player, float damage) {
        MinecraftServer server = player.m_20194_();
        // Only positive damage is recorded.
        if (server == null || damage <= 0.0f) {
            return;
        }
        GameModeSavedData data = GameModeSavedData.get(server);
        if (data.phase() != MatchPhase.ACTIVE) {
            return;
        }
        activeMatchTeam(player, data).ifPresent(team -> data.recordDungeonHeartDamage(player, team, damage));
    }

    /**
     * Yields a team only when the game mode is enabled and the player's team is in
     * activeMatchTeams. An empty set accepts any team. With the set {red, blue}, a player on green
     * records nothing.
     */
    private static Optional<String> activeMatchTeam(ServerPlayer player, GameModeSavedData data) {
        if (!EvteToGameMode.isEnabled(player.m_20194_())) {
            return Optional.empty();
        }
        return KeeperTeams.getTeam(player)
                .filter(team -> data.activeMatchTeams().isEmpty() || data.activeMatchTeams().contains(team));
    }
}
