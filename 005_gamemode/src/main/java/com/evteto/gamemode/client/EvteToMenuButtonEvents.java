/*
 * Client-only Forge hooks: they add an "EvteTo" button to the pause menu that calls
 * EvteToGameModeUiClient.requestMenu, and hand each finished client tick to
 * EvteToGameModeUiClient.onClientTick.
 */
package com.evteto.gamemode.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode", value = Dist.CLIENT)
public final class EvteToMenuButtonEvents {
    private EvteToMenuButtonEvents() {
    }

    @SubscribeEvent
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        // Every other screen is left alone.
        if (!(event.getScreen() instanceof PauseScreen screen)) {
            return;
        }

        // Centres the 204 px button and places it 146 px below a quarter of the screen height.
        // Example: height 240 gives y 206.
        int x = screen.f_96543_ / 2 - 102;
        int y = screen.f_96544_ / 4 + 146;
        event.addListener(Button.m_253074_(Component.m_237113_("EvteTo"), button ->
                EvteToGameModeUiClient.requestMenu()
        ).m_252987_(x, y, 204, 20).m_253136_());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both a START and an END phase, so filtering on END calls
        // onClientTick once per tick.
        if (event.phase == TickEvent.Phase.END) {
            EvteToGameModeUiClient.onClientTick();
        }
    }
}
