// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);

    public LightBlock(BlockBehaviour.Properties properties) {
        // Light emission follows level here; the game sets that at registration.
        super(properties.m_60953_(s -> s.m_61143_(f_153657_)));
        defaultState = defaultState.m_61124_(f_153657_, 15);
    }

    @Override
    protected Property<?>[] createStateProperties() {
        return new Property<?>[]{f_153657_};
    }
}
