// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    boolean ignoreEntities;
    Rotation rotation = Rotation.NONE;
    BlockPos pivot = BlockPos.f_121853_;

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    /**
     * These two flags are dropped here, while the game's settings store both and use them when
     * placing.
     */
    public StructurePlaceSettings m_74405_(boolean finalizeEntities) {
        return this;
    }

    public StructurePlaceSettings m_163782_(boolean knownShape) {
        return this;
    }

    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings m_74385_(BlockPos pivot) {
        this.pivot = pivot;
        return this;
    }
}
