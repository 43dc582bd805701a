// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class WallTorchBlock extends TorchBlock {
    public static final DirectionProperty f_58119_ = new DirectionProperty("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    /**
     * The flame particle is dropped here; Minecraft keeps it for torch particles.
     */
    public WallTorchBlock(BlockBehaviour.Properties properties, ParticleOptions flame) {
        super(properties, flame);
    }

    @Override
    protected Property<?>[] createStateProperties() {
        return new Property<?>[]{f_58119_};
    }
}
