// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;

public class BlockSnapshot {
    private final BlockPos pos;

    public BlockSnapshot(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }
}
