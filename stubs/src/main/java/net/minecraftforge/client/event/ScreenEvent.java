// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        public Init(Screen screen) { super(screen); }

        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }

            public void addListener(GuiEventListener listener) { getScreen().m_6702_().add(listener); }
        }
    }

    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen screen, Screen newScreen) {
            super(screen);
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() { return newScreen; }

        public void setNewScreen(Screen newScreen) { this.newScreen = newScreen; }
    }

    public abstract static class Render extends ScreenEvent {
        public Render(Screen screen) { super(screen); }

        /**
         * Holds no mouse position or partial tick, which Forge's render events also report.
         */
        public static class Post extends Render {
            private final GuiGraphics guiGraphics;

            public Post(Screen screen, GuiGraphics guiGraphics) {
                super(screen);
                this.guiGraphics = guiGraphics;
            }

            public GuiGraphics getGuiGraphics() { return guiGraphics; }
        }
    }
}
