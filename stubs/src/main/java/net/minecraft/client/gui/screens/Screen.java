// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_, f_96544_;
    public Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { f_96539_ = title; }

    /**
     * Size comes from the window here, while the game's init receives width and height as
     * arguments.
     */
    public void init(Minecraft minecraft) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = minecraft.window.m_85445_();
        f_96544_ = minecraft.window.m_85446_();
        m_232761_();
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_7856_() {}
    protected void m_169413_() { children.clear(); }
    protected void m_232761_() { m_169413_(); m_7856_(); }
    public List<GuiEventListener> m_6702_() { return children; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public void m_86600_() {}
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    public void m_280273_(GuiGraphics g) {}

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The game draws a separate renderables list rather than the children.
        for (GuiEventListener child : List.copyOf(children)) if (child instanceof AbstractWidget w) w.render(g);
    }
}
