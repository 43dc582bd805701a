package com.evteto.spells.client;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.item.SpellItem;
import com.evteto.spells.network.SpellNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Maps the attack key to the active spell hand and sends a single cast packet. */
@Mod.EventBusSubscriber(modid = "evteto_spells", value = Dist.CLIENT)
public final class SpellInputEvents {
    private SpellInputEvents() {}

    @SubscribeEvent
    public static void onInteractionKeyMapping(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Ignored while a screen is open, when there is no local player, or when the player is not
        // enabled.
        if (!event.isAttack() || minecraft.f_91080_ != null || minecraft.f_91074_ == null
                || !EvteToSpells.isEnabled(minecraft.f_91074_)) return;
        InteractionHand hand = spellHand(minecraft.f_91074_);
        if (hand == null) return; // Vanilla interception only matters while a spell is held.
        // One cast packet is sent per trigger, and cancelling follows only here, so attacks
        // without a spell held stay vanilla.
        SpellNetworking.sendCast(hand);
        // Suppress the vanilla attack and its swing animation.
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    private static InteractionHand spellHand(Player player) {
        // The main hand is checked first, so when both hands hold spells the main hand casts.
        if (player.m_21205_().m_41720_() instanceof SpellItem) return InteractionHand.MAIN_HAND;
        if (player.m_21206_().m_41720_() instanceof SpellItem) return InteractionHand.OFF_HAND;
        return null;
    }
}
