/*
 * Routes player and entity events into the match managers in two layers. Listeners at default
 * priority cancel damage, attacks, block changes, interactions, pickups and tosses for any player
 * that MatchPlayerStateManager reports as action-blocked. Listeners at LOWEST priority pass only
 * uncanceled breaks, tosses and death drops to MatchStatsManager, so canceled actions are not
 * counted. Death, respawn and login go to MatchPlayerStateManager, and switching to creative is
 * refused while a match is ACTIVE.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchLifecycleManager;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.match.MatchPlayerStateManager;
import com.evteto.gamemode.match.MatchStatsManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * None of these listeners check EvteToGameMode.isEnabled.
 */
@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class MatchPlayerEvents {
    private MatchPlayerEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Every living death is recorded in stats, not only player deaths. A player death also
        // updates match state afterward.
        MatchStatsManager.onLivingDeath(event.getEntity(), event.getSource());
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchPlayerStateManager.onPlayerDeath(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDropsStats(LivingDropsEvent event) {
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            MatchStatsManager.onPlayerDeathDrops(player, event.getDrops());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchPlayerStateManager.onPlayerRespawn(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchPlayerStateManager.onPlayerLoggedIn(player);
            // MatchPlayerStateManager handles the login before ensureInitialEmergencyFooting runs
            // for the same player.
            MatchLifecycleManager.ensureInitialEmergencyFooting(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangeGameMode(PlayerEvent.PlayerChangeGameModeEvent event) {
        // Only a change to CREATIVE while the saved phase is ACTIVE is vetoed. Any other mode, or
        // any other phase, passes.
        if (event.getNewGameMode() != GameType.CREATIVE || !(event.getEntity() instanceof ServerPlayer player)
            || GameModeSavedData.get(player.m_20194_()).phase() != MatchPhase.ACTIVE) {
            return;
        }
        event.setCanceled(true);
        player.m_5661_(Component.m_237113_("Creative mode is disabled during an active EvteTo match."), false);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Damage to a blocked player is canceled unless it is the defeat transition death, which
        // must still go through.
        if (event.getEntity() instanceof ServerPlayer player
            && MatchPlayerStateManager.isMatchActionBlocked(player)
            && !MatchPlayerStateManager.isDefeatTransitionDeath(player)) {
            event.setCanceled(true);
            return;
        }
        // Damage dealt by a blocked player, found through the source's m_7639_ entity, is canceled
        // as well. For example, a blocked player hitting an unblocked one deals nothing.
        Entity sourceEntity = event.getSource().m_7639_();
        if (sourceEntity instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Default priority, so this cancel is already in place when onBlockBreakStats sees the
        // event.
        if (event.getPlayer() instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreakStats(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) {
            MatchStatsManager.onBlockMined(player, event.getState());
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * All five interaction events funnel through cancelIfActionBlocked.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfActionBlocked(event);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfActionBlocked(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfActionBlocked(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        cancelIfActionBlocked(event);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        cancelIfActionBlocked(event);
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onItemPickedUp(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchStatsManager.onItemPickup(player, event.getStack());
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer serverPlayer && MatchPlayerStateManager.isMatchActionBlocked(serverPlayer)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTossStats(ItemTossEvent event) {
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer serverPlayer) {
            MatchStatsManager.onItemDrop(serverPlayer, event.getEntity().m_32055_());
        }
    }

    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        // Every XP change of a server player is recorded with its amount, without any
        // blocked-state check.
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchStatsManager.onXpGained(player, event.getAmount());
        }
    }

    /**
     * The ServerLevel check means client-side firings of these interaction events are never
     * canceled here.
     */
    private static void cancelIfActionBlocked(net.minecraftforge.event.entity.player.PlayerInteractEvent event) {
        if (event.getLevel() instanceof ServerLevel && event.getEntity() instanceof ServerPlayer player && MatchPlayerStateManager.isMatchActionBlocked(player)) {
            event.setCanceled(true);
        }
    }


}
