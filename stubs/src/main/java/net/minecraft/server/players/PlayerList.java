// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.server.players;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Player data files hold only the Forge persistent tag, read on join and written by save.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        File file = file(player);
        // No file means fresh data, but an unreadable file stops the join with an exception.
        if (file.isFile()) {
            try {
                player.getPersistentData().tags.putAll(NbtIo.m_128937_(file).m_128469_("ForgeData").tags);
            } catch (Exception e) {
                throw new IllegalStateException("Could not load player data " + file, e);
            }
        }
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = server.m_129880_(old.m_8963_());
        BlockPos spawn = old.m_8961_();
        // With no saved spawn point or an unknown dimension, the player goes to the overworld and
        // keeps the constructor's position; the spawn block is never checked.
        if (level == null || spawn == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_20148_(), old.m_6302_());
        player.permissionLevel = old.permissionLevel;
        player.f_8941_.type = old.f_8941_.m_9290_();
        player.m_9158_(old.m_8963_(), spawn, old.m_8962_(), false, false);
        // For a spawn at (10, 64, -3) the player lands at (10.5, 64.1, -2.5).
        if (spawn != null) player.m_6027_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 0.1, spawn.m_123343_() + 0.5);
        old.m_284548_().entities.remove(old);
        players.set(players.indexOf(old), player);
        level.entities.add(player);
        // Clone receives the inverse of keepEverything, so a death respawn passes true.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public void save(ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        root.m_128365_("ForgeData", player.getPersistentData());
        try {
            Files.createDirectories(file(player).toPath().getParent());
            NbtIo.m_128944_(root, file(player));
        } catch (Exception e) {
            throw new IllegalStateException("Could not save player data " + player.m_6302_(), e);
        }
    }

    private File file(ServerPlayer player) {
        return server.worldDir.resolve("playerdata/" + player.m_20148_() + ".dat").toFile();
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int m_11309_() {
        return players.size();
    }
}
