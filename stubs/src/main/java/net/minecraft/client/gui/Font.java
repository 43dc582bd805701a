// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    public int m_92895_(String text) { return text.length() * 6; }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f m, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        if (buffers instanceof MultiBufferSource.BufferSource b) b.strings.add(text);
        return (int) x + m_92895_(text);
    }

    public enum DisplayMode { NORMAL }
}
