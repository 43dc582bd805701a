/*
 * Registers client-side renderers on the mod event bus when the renderer registration event fires.
 * The Dungeon Heart block entity gets its own renderer, and the Dungeon Heart combat entity gets a
 * renderer that draws nothing.
 */
package com.evteto.gamemode.client;

import com.evteto.gamemode.registry.GameModeBlockEntities;
import com.evteto.gamemode.registry.GameModeEntityTypes;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_game_mode", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GameModeClientRenderers {
    /**
     * Holds static handlers only; the event bus calls them without an instance.
     */
    private GameModeClientRenderers() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(GameModeBlockEntities.DUNGEON_HEART.get(), DungeonHeartBlockEntityRenderer::new);
        // The heart block already draws itself, so its combat entity draws nothing.
        event.registerEntityRenderer(GameModeEntityTypes.DUNGEON_HEART_COMBAT.get(), NoopRenderer::new);
    }
}
