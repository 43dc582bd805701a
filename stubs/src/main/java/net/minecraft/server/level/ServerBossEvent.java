// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Setters only store values and send no packets; adding a player also records this bar in that
 * player's bossBars set.
 */
public class ServerBossEvent extends BossEvent {
    public final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6451_(BossBarColor color) {
        this.color = color;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_6543_(ServerPlayer player) {
        players.add(player);
        player.bossBars.add(this);
    }

    public void m_7706_() {
        players.forEach(p -> p.bossBars.remove(this));
        players.clear();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }
}
