package com.evteto.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Client-only; reached through DistExecutor from the packet handlers. */
public final class EvteToClientPacketHandlers {
    private EvteToClientPacketHandlers() {
    }

    // Dropped while no local player exists.
    public static void showText(String text, boolean overlay) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            player.m_5661_(Component.m_237113_(text), overlay);
        }
    }
}
