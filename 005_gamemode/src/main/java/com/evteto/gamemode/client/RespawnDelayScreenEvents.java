/*
 * Client event handlers that adjust the death screen while a respawn delay is in effect. A death
 * screen about to open is dropped when results should be shown instead. After the screen is built
 * and after every frame, the respawn button's flag is set from ClientRespawnDelayState's lock.
 * Each frame also draws the delay message below the buttons.
 */
package com.evteto.gamemode.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode", value = Dist.CLIENT)
public final class RespawnDelayScreenEvents {
	private static final Component RESPAWN_LABEL = Component.m_237115_("deathScreen.respawn");

	private RespawnDelayScreenEvents() {
	}

	@SubscribeEvent
	public static void onScreenOpening(ScreenEvent.Opening event) {
		if (event.getNewScreen() instanceof DeathScreen && EvteToGameModeUiClient.shouldSuppressDeathScreenForResults()) {
			// Replacing the new screen with null means no death screen opens.
			event.setNewScreen(null);
		}
	}

	@SubscribeEvent
	public static void onScreenInitPost(ScreenEvent.Init.Post event) {
		updateDeathScreen(event.getScreen());
	}

	@SubscribeEvent
	public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
		Screen screen = event.getScreen();
		if (!(screen instanceof DeathScreen)) {
			return;
		}
		// Re-applied every frame, so a change in the lock takes effect while the screen stays
		// open.
		updateDeathScreen(screen);
		if (!ClientRespawnDelayState.showingRespawnDelay()) {
			return;
		}

		int y = screen.f_96544_ / 4 + 56;
		event.getGuiGraphics().m_280653_(
				Minecraft.m_91087_().f_91062_,
				Component.m_237113_(ClientRespawnDelayState.message()),
				screen.f_96543_ / 2,
				y,
				0xFFFFFF);
	}

	private static void updateDeathScreen(Screen screen) {
		if (!(screen instanceof DeathScreen) || !ClientRespawnDelayState.showingRespawnDelay()) {
			return;
		}

		boolean locked = ClientRespawnDelayState.isLocked();
		for (GuiEventListener child : screen.m_6702_()) {
			if (child instanceof Button button && isRespawnButton(button)) {
				// The flag is set to the inverse of the lock, so releasing the lock restores the
				// button.
				button.f_93623_ = !locked;
			}
		}
	}

	private static boolean isRespawnButton(Button button) {
		// The button is found by its displayed text. Both sides resolve the same translation key,
		// so the match holds in any language.
		return button.m_6035_().getString().equals(RESPAWN_LABEL.getString());
	}
}
