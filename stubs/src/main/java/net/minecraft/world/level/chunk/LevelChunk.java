// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
    public final int x, z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
