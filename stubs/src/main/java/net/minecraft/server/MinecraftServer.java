// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * The server holds only the overworld and the nether, with no end. Ticking posts Forge events
 * around a minimal level update, and saving writes only level data storage and player Forge data.
 */
public class MinecraftServer {
    public final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    // Creates the overworld and the nether and posts LevelEvent.Load for each.
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        ServerLifecycleHooks.currentServer = this;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.f_46429_)) {
            ServerLevel level = new ServerLevel(this, key);
            levels.put(key, level);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runQueuedTasks() {
        // The size is taken first, so tasks queued while the loop runs wait for the next call or
        // tick.
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    public void tickServer() {
        runQueuedTasks();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        // Copying the list lets handlers add or remove players mid-loop; START and END are posted
        // back to back with no player update between them.
        for (ServerPlayer player : playerList.m_11314_().toArray(new ServerPlayer[0])) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        for (ServerPlayer player : playerList.m_11314_()) playerList.save(player);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public Commands m_129892_() {
        return commands;
    }

    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, m_129783_(), Vec3.f_82478_, null, 4, "Server", false);
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public int m_129921_() {
        return tickCount;
    }
}
