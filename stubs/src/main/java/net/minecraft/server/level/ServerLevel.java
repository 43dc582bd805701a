// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    public final List<ParticleOptions> particles = new ArrayList<>();
    public boolean raining, thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        recipeManager = server.m_129894_();
        dataStorage = new DimensionDataStorage(server.worldDir.resolve(dimension.equals(f_46429_) ? "DIM-1/data" : "data"));
    }

    public void tick() {
        // Ticking only advances both clocks, ticks entities not yet removed, then drops removed
        // ones.
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) e.m_8119_();
        entities.removeIf(Entity::m_213877_);
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities);
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (id.equals(e.m_20148_())) return e;
        return null;
    }

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // Both durations are ignored; only the two flags are stored.
        this.raining = raining;
        this.thundering = thundering;
    }

    public void m_8615_(long time) {
        dayTime = time;
    }

    public int m_8767_(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only the particle type is recorded, and the result counts every player in this level,
        // whatever their distance.
        particles.add(type);
        return m_6907_().size();
    }
}
