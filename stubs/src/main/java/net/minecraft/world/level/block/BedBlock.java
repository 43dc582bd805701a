// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class BedBlock extends Block {
    public static final DirectionProperty FACING = WallTorchBlock.f_58119_;

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Property<?>[] createStateProperties() {
        return new Property<?>[]{FACING};
    }

    public static Direction m_49485_(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof BedBlock ? state.m_61143_(FACING) : null;
    }

    /**
     * Beds fail only in the nether here, while Minecraft asks the dimension type.
     */
    public static boolean m_49488_(Level level) {
        return !level.m_46472_().equals(Level.f_46429_);
    }

    /**
     * Facing, yaw and type are ignored here; the first neighbour with two free blocks over a solid
     * one wins.
     */
    public static Optional<Vec3> m_260958_(EntityType<?> type, CollisionGetter level, BlockPos pos, Direction facing, float yaw) {
        for (Direction d : FACING.values) {
            BlockPos at = pos.m_121945_(d);
            if (level.m_8055_(at).m_60812_(level, at).m_83281_() && level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()
                    && !level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_())
                return Optional.of(new Vec3(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5));
        }
        return Optional.empty();
    }
}
