/*
 * Routes a player's right-click on a villager by the held item. A KeeperGloveItem adds the
 * villager to the player's Follow group, and a BrokenFlagItem clears its order and removes it from
 * the player's followers. Any other item is blocked when KeeperVillagerTeamRules reports the
 * villager as an enemy. Both item handlers cancel the event on both sides first, then do their
 * work only off the client side and only when the player may control the villager. A right-click
 * on one block type sends the player a portal audit text from KeeperPortalTracker, but only when
 * both debug config switches are on.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.item.BrokenFlagItem;
import com.evteto.item.KeeperGloveItem;
import com.evteto.network.ModNetworking;
import com.evteto.portal.KeeperPortalTracker;
import com.evteto.villager.KeeperPlayerData;
import com.evteto.villager.KeeperVillagerData;
import com.evteto.villager.KeeperVillagerTeamRules;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Handles player right-click interactions with villagers and blocks. */
@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperInteractionEvents {
   private KeeperInteractionEvents() {
   }

   @SubscribeEvent
   public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
      if (!EvteTo.isEnabled(event.getLevel())) {
         return;
      }
      // Non-villager targets are left to normal handling.
      if (!(event.getTarget() instanceof Villager villager)) {
         return;
      }

      Player player = event.getEntity();
      ItemStack heldItem = event.getItemStack();

      // The item checks come before the enemy check, so a glove or flag used on an enemy villager
      // still reaches its handler, which then refuses it through canPlayerControlVillager.
      if (heldItem.m_41720_() instanceof KeeperGloveItem) {
         handleKeeperGlove(event, player, villager);
         return;
      }
      if (heldItem.m_41720_() instanceof BrokenFlagItem) {
         handleBrokenFlag(event, player, villager);
         return;
      }

      // This check runs only off the client side, and it cancels the interaction with a FAIL
      // result when the villager is an enemy of the player.
      if (!player.m_9236_().m_5776_() && KeeperVillagerTeamRules.isEnemyVillager(player, villager)) {
         event.setCancellationResult(InteractionResult.FAIL);
         event.setCanceled(true);
      }
   }

   @SubscribeEvent
   public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
      if (!EvteTo.isEnabled(event.getLevel())) {
         return;
      }

      // Proceeds only for a server player clicking a block whose state matches Blocks.f_50701_;
      // every other block keeps its normal behaviour.
      if (!(event.getLevel() instanceof ServerLevel serverLevel)
            || !(event.getEntity() instanceof ServerPlayer serverPlayer)
            || !serverLevel.m_8055_(event.getPos()).m_60713_(Blocks.f_50701_)) {
         return;
      }

      // Both config flags must be on; otherwise the click is not cancelled and goes ahead as
      // usual.
      if (!EvteToConfig.debugOverlayEnabled || !EvteToConfig.portalMouseDebugWindow) {
         return;
      }

      ModNetworking.sendPortalDetail(serverPlayer,
            KeeperPortalTracker.portalAuditText(serverLevel, event.getPos()));
      // Cancelling with SUCCESS consumes the click, so the block's own use action does not also
      // run after the audit is sent.
      event.setCancellationResult(InteractionResult.SUCCESS);
      event.setCanceled(true);
   }

   private static void handleKeeperGlove(PlayerInteractEvent.EntityInteract event, Player player, Villager villager) {
      // The result and the cancel are set before the side return, so the event is cancelled on
      // both sides and not only where the tagging happens.
      event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().m_5776_()));
      event.setCanceled(true);
      if (player.m_9236_().m_5776_()) {
         return;
      }

      if (!KeeperVillagerTeamRules.canPlayerControlVillager(player, villager)) {
         player.m_5661_(Component.m_237113_("That villager is not on your team")
               .m_130940_(ChatFormatting.RED), true);
         return;
      }

      // tagVillagerForFollow returns the group size that is shown in the message.
      int followerCount = KeeperGloveItem.tagVillagerForFollow(villager, player);
      player.m_5661_(Component.m_237113_("Villager added to Follow group (" + followerCount + ")")
            .m_130940_(ChatFormatting.GREEN), true);
      EvteTo.LOGGER.info("{} tagged villager {} with Follow",
            player.m_6302_(), villager.m_20148_());
   }

   private static void handleBrokenFlag(PlayerInteractEvent.EntityInteract event, Player player, Villager villager) {
      event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().m_5776_()));
      event.setCanceled(true);
      if (player.m_9236_().m_5776_()) {
         return;
      }

      if (!KeeperVillagerTeamRules.canPlayerControlVillager(player, villager)) {
         player.m_5661_(Component.m_237113_("That villager is not on your team")
               .m_130940_(ChatFormatting.RED), true);
         return;
      }

      // The order is cleared and the follower removed before the debug packet is sent, so the
      // packet is built after both changes.
      KeeperVillagerData.clearOrder(villager);
      int remainingFollowers = KeeperPlayerData.removeActiveFollower(player, villager);
      ModNetworking.sendVillagerDebug(villager);
      player.m_5661_(Component.m_237113_("Villager released (" + remainingFollowers + " still following)")
            .m_130940_(ChatFormatting.RED), true);
      EvteTo.LOGGER.info("{} released villager {}",
            player.m_6302_(), villager.m_20148_());
   }
}
