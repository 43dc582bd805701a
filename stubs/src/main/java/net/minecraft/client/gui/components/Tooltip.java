// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    public final Component text;

    private Tooltip(Component text) { this.text = text; }

    public static Tooltip m_257550_(Component text) { return new Tooltip(text); }
}
