// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Window window = new Window();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public MinecraftServer server;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft() { instance = this; }

    /**
     * Builds a new instance when none exists, while the game's getInstance only returns the one
     * made at startup.
     */
    public static Minecraft m_91087_() { return instance == null ? new Minecraft() : instance; }

    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        // The old screen gets no removed() call and null stays null, while the game calls
        // removed() and may swap null for a title or death screen.
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public ResourceManager m_91098_() { return id -> Optional.empty(); }

    public void execute(Runnable task) { tasks.add(task); }

    public void runQueuedTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tick() {
        runQueuedTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public GuiGraphics render() {
        GuiGraphics g = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, window));
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_88315_(g, 0, 0, 0);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g));
        }
        return g;
    }
}
