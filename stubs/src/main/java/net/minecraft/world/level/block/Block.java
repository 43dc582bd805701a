// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class Block extends BlockBehaviour implements ItemLike {
    public final BlockBehaviour.Properties properties;
    public final List<Property<?>> stateProperties;
    public final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    protected BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        this.properties = properties;
        stateProperties = List.of(createStateProperties());
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.values.get(0));
        defaultState = new BlockState(this, values);
        states.put(values, defaultState);
    }

    protected Property<?>[] createStateProperties() {
        return new Property<?>[0];
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /**
     * Drops no experience in this stub, unlike Minecraft, which spawns experience orbs.
     */
    public void m_49805_(ServerLevel level, BlockPos pos, int amount) {
    }

    /**
     * The item always appears at the block centre here, with no random offset and no game-rule
     * check as in Minecraft.
     */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (!level.m_5776_() && !stack.m_41619_())
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }
}
