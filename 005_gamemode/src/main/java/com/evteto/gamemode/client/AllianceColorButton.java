/*
 * Draws a clickable team-colour swatch with a one-pixel border, a filled interior and an X label
 * when selected. The selection state lives only in the label, which is set once in the
 * constructor. Rendering reads that state back by checking whether the label is empty, and presses
 * run the supplied callback.
 */
package com.evteto.gamemode.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public final class AllianceColorButton extends AbstractButton {
    private static final int BORDER = 0xFF101010;
    private static final int HOVER_BORDER = 0xFFE8E8E8;
    private static final int X_COLOR = 0xFF080808;

    private final int teamColor;
    private final Runnable onPress;

    public AllianceColorButton(int x, int y, int width, int height, int teamColor, boolean selected, Runnable onPress) {
        // Selection is encoded as the label text and has no setter, so changing it means building
        // a new button.
        super(x, y, width, height, Component.m_237113_(selected ? "X" : ""));
        this.teamColor = teamColor;
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        // Presses do nothing unless the button is active.
        if (this.f_93623_) {
            this.onPress.run();
        }
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The light hover border appears only when the button is both active and hovered.
        int border = this.f_93623_ && this.m_198029_() ? HOVER_BORDER : BORDER;
        // Unselected swatches are dimmed: 58% of the colour when active, 38% otherwise. A
        // selected swatch shows the full colour.
        int fill = this.m_6035_().getString().isEmpty() ? scaleColor(teamColor, this.f_93623_ ? 0.58F : 0.38F) : teamColor;

        // The border rectangle is drawn first, then the fill inset by one pixel on each side,
        // which leaves a one-pixel frame.
        guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
        guiGraphics.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1, fill);

        if (!this.m_6035_().getString().isEmpty()) {
            // The label is centred horizontally and placed vertically on the assumption that
            // glyphs are about eight pixels tall.
            guiGraphics.m_280653_(
                    Minecraft.m_91087_().f_91062_,
                    this.m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2,
                    this.m_252907_() + (this.f_93619_ - 8) / 2,
                    X_COLOR
            );
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    private static int scaleColor(int color, float scale) {
        // Each channel is scaled and rounded, and the min only matters for scales above 1.
        // Example: 0x3366CC at 0.58 gives 51→30, 102→59 and 204→118.
        int red = Math.min(255, Math.round(((color >> 16) & 0xFF) * scale));
        int green = Math.min(255, Math.round(((color >> 8) & 0xFF) * scale));
        int blue = Math.min(255, Math.round((color & 0xFF) * scale));
        // The input alpha is dropped, so the result is always opaque.
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
