// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Draws nothing: text goes into strings, and the methods that take only coordinates are empty.
 */
public class GuiGraphics {
    public final List<String> strings = new ArrayList<>();

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return x + font.m_92895_(text);
    }
    public void m_280137_(Font font, String text, int x, int y, int color) { strings.add(text); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { strings.add(text.getString()); }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
}
