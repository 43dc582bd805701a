// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /**
     * The game also trims text to a maximum length, 32 by default, and calls a responder.
     */
    public void m_94144_(String text) { if (filter.test(text)) value = text; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public String m_94155_() { return value; }

    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.m_280056_(font, value, x + 4, y + 6, 0xE0E0E0, true); }
}
