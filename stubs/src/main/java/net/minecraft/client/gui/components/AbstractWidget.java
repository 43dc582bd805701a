// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, f_93618_, f_93619_;
    public boolean f_93623_ = true;
    public boolean focused;
    public Component message;
    public Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        f_93618_ = width;
        f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public boolean m_198029_() { return focused; }
    public boolean m_93696_() { return focused; }
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
    protected void m_168797_(NarrationElementOutput out) {}
    protected void m_168802_(NarrationElementOutput out) {}

    /**
     * Always passes zeros for mouse position and partial tick, while the game's render takes them
     * from its caller and skips hidden widgets.
     */
    public void render(GuiGraphics g) { m_87963_(g, 0, 0, 0); }
}
