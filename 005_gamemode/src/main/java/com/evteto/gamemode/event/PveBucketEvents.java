/*
 * Intercepts right-clicks on blocks with a water or lava bucket while the mod is enabled and a PvE
 * match is active in a server level, so the bucket is used up without any fluid being placed. The
 * handler runs at lowest priority, after other listeners, and cancels the event itself, then
 * replaces the held stack, records a stat, plays the emptying sound and updates the player's menu.
 */
package com.evteto.gamemode.event;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.api.EvteToGameModeApi;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode")
public final class PveBucketEvents {
    private PveBucketEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!EvteToGameMode.isEnabled(event.getLevel())) {
            return;
        }
        // Only a server level with a server player goes on, so the client side of the event
        // returns here.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!EvteToGameModeApi.isPveMatchActive(level)) {
            return;
        }

        ItemStack held = player.m_21120_(event.getHand());
        if (!(held.m_41720_() instanceof BucketItem bucket)) {
            return;
        }

        Fluid fluid = bucket.getFluid();
        // The two fluid tags decide the case, so a bucket whose fluid is in neither, such as an
        // empty bucket, is left to vanilla.
        boolean water = fluid.m_205067_(FluidTags.f_13131_);
        boolean lava = fluid.m_205067_(FluidTags.f_13132_);
        if (!water && !lava) {
            return;
        }

        // During a PvE match the bucket is emptied without placing any fluid.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_21008_(event.getHand(), BucketItem.m_40699_(held, player));
        player.m_36246_(Stats.f_12982_.m_12902_(bucket));
        // The sound plays at the neighbouring block on the clicked face, where fluid would have
        // gone, and the lava flag picks which of the two sounds.
        level.m_5594_(null, event.getPos().m_121945_(event.getFace()), lava ? SoundEvents.f_11780_ : SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
        player.f_36096_.m_38946_();
    }
}
