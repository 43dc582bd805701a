// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.Map;

/**
 * Key lookups resolve at once from five fixed English strings, and any other key becomes its own
 * text.
 */
public interface Component extends Message {
    Map<String, String> ENGLISH = Map.of(
            "deathScreen.title", "You Died!",
            "deathScreen.respawn", "Respawn",
            "deathScreen.titleScreen", "Title Screen",
            "menu.returnToGame", "Back to Game",
            "menu.returnToMenu", "Save and Quit to Title");

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(ENGLISH.getOrDefault(key, key));
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }
}
