// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class NaturalSpawner {
    /**
     * Spawns at most one mob per call, one block above the highest stored block in a random
     * column, or at y 64 if the column is empty; Minecraft spawns groups and checks distance and
     * light.
     */
    public static void m_47045_(MobCategory category, ServerLevel level, LevelChunk chunk, SpawnPredicate predicate, AfterSpawnCallback callback) {
        List<EntityType<?>> types = BuiltInRegistries.ENTITY_TYPE.values().stream().filter(t -> t.m_20674_() == category).toList();
        if (types.isEmpty()) return;
        EntityType<?> type = types.get(level.m_213780_().m_188503_(types.size()));
        int x = chunk.x * 16 + level.m_213780_().m_188503_(16), z = chunk.z * 16 + level.m_213780_().m_188503_(16);
        int y = level.blocks.keySet().stream().filter(p -> p.m_123341_() == x && p.m_123343_() == z).mapToInt(BlockPos::m_123342_).max().orElse(63) + 1;
        BlockPos pos = new BlockPos(x, y, z);
        if (predicate.test(type, pos, chunk) && type.m_20615_(level) instanceof Mob mob) {
            mob.m_6027_(x + 0.5, y, z + 0.5);
            if (level.m_7967_(mob)) callback.run(mob, chunk);
        }
    }

    public static boolean m_47051_(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, BlockPos pos, ChunkAccess chunk);
    }

    @FunctionalInterface
    public interface AfterSpawnCallback {
        void run(Mob mob, ChunkAccess chunk);
    }
}
