// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    public final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block b) {
        return block == b;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties.hardness;
    }

    /**
     * Gives only a full cube or nothing, chosen by the collision flag; in the game each block
     * supplies its own collision shape.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.properties.collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public int lightEmission() {
        return block.properties.light.applyAsInt(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.name + " as it does not exist in " + this);
        return (T) values.get(property);
    }

    /**
     * Checks only that the property exists; the game also throws when the value is not one the
     * property allows.
     */
    public <T extends Comparable<T>> BlockState m_61124_(Property<T> property, T value) {
        m_61143_(property);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.states.computeIfAbsent(changed, v -> new BlockState(block, v));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().name + "=" + String.valueOf(e.getValue()).toLowerCase()).collect(Collectors.joining(","));
        return BuiltInRegistries.f_256975_.m_7981_(block) + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
