// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public Component name;
    public BossBarColor color;
    public float progress = 1.0F;

    protected BossEvent(Component name, BossBarColor color) {
        this.name = name;
        this.color = color;
    }

    public enum BossBarColor {
        BLUE, RED, GREEN, YELLOW
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
