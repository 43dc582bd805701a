package com.evteto.spells.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Short-lived client HUD text with a two-second hold and one-second fade. */
@Mod.EventBusSubscriber(modid = "evteto_spells", value = Dist.CLIENT)
public final class SpellErrorOverlay {
    private static final long HOLD_MILLIS = 2_000L;
    private static final long FADE_MILLIS = 1_000L;
    /**
     * An empty message means nothing is drawn.
     */
    private static Component message = Component.m_237119_();
    private static long shownAtMillis;

    private SpellErrorOverlay() {}

    public static void show(String text) {
        // Each call replaces any message still showing and restarts its timer.
        message = Component.m_237113_(text);
        shownAtMillis = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (message.getString().isEmpty()) return;
        long age = System.currentTimeMillis() - shownAtMillis;
        if (age >= HOLD_MILLIS + FADE_MILLIS) {
            // Clearing after 3000 ms lets later frames return early at the empty check.
            message = Component.m_237119_();
            return;
        }
        // Full opacity for 2000 ms, then a linear fade: at age 2500, alpha = 255 - 500 * 255 /
        // 1000 = 128. The floor is 4, since the text renderer draws an alpha below 4 opaque.
        int alpha = age <= HOLD_MILLIS ? 255 : Math.max(4, 255 - (int) ((age - HOLD_MILLIS) * 255 / FADE_MILLIS));
        Minecraft minecraft = Minecraft.m_91087_();
        int x = event.getWindow().m_85445_() / 2;
        int y = event.getWindow().m_85446_() - 68;
        // Alpha goes in the top byte and the low three bytes stay white.
        event.getGuiGraphics().m_280653_(minecraft.f_91062_, message, x, y, (alpha << 24) | 0x00FFFFFF);
    }
}
