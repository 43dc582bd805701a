// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public Component name;
    public BossBarColor color;
    public final BossBarOverlay overlay;
    public float progress = 1.0F;
    public boolean visible = true;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public enum BossBarColor {
        BLUE, RED, GREEN, YELLOW
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
