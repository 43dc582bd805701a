// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class UseOnContext {
    private final Player player;
    private final BlockPos pos;

    public UseOnContext(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public BlockPos m_8083_() {
        return pos;
    }

    public Player m_43723_() {
        return player;
    }
}
