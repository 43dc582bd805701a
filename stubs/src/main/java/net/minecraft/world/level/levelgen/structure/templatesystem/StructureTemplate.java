// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Saved in the game's structure layout: size [x,y,z], palette [{Name,Properties?}],
// blocks [{state,pos:[x,y,z],nbt?}] relative to the origin, entities [{pos,blockPos,nbt:{id,...}}], DataVersion.
public class StructureTemplate {
    private static final int DATA_VERSION = 3465;
    private Vec3i size = BlockPos.f_121853_;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, CompoundTag> blockData = new HashMap<>();
    private final List<CompoundTag> entities = new ArrayList<>();

    /**
     * The author is discarded here; the game's template stores it.
     */
    public void m_74612_(String author) {
    }

    public Vec3i m_163801_() {
        return size;
    }

    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block ignored) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) return;
        this.size = size;
        blocks.clear();
        blockData.clear();
        entities.clear();
        BlockPos end = origin.m_121955_(size);
        for (BlockPos p : BlockPos.m_121976_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), end.m_123341_() - 1, end.m_123342_() - 1, end.m_123343_() - 1)) {
            BlockState state = level.m_8055_(p);
            if (ignored != null && state.m_60713_(ignored)) continue;
            BlockPos rel = p.m_121996_(origin);
            blocks.put(rel, state);
            BlockEntity be = level.m_7702_(p);
            if (be != null) blockData.put(rel, be.m_187482_());
        }
        if (!withEntities) return;
        AABB box = new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), end.m_123341_(), end.m_123342_(), end.m_123343_());
        for (Entity e : level.m_6249_(null, box, e -> !(e instanceof Player))) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_());
            if (id == null) continue;
            double x = e.m_20185_() - origin.m_123341_(), y = e.m_20186_() - origin.m_123342_(), z = e.m_20189_() - origin.m_123343_();
            CompoundTag tag = new CompoundTag(), nbt = new CompoundTag();
            tag.m_128365_("pos", list(x, y, z));
            tag.m_128365_("blockPos", list((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
            nbt.m_128359_("id", id.toString());
            e.m_7380_(nbt);
            tag.m_128365_("nbt", nbt);
            entities.add(tag);
        }
    }

    public CompoundTag m_74618_(CompoundTag tag) {
        Map<BlockState, Integer> ids = new HashMap<>();
        ListTag palette = new ListTag(), blockList = new ListTag(), entityList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.m_128405_("state", ids.computeIfAbsent(state, s -> {
                palette.add(paletteEntry(s));
                return ids.size();
            }));
            b.m_128365_("pos", list(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            if (blockData.containsKey(pos)) b.m_128365_("nbt", blockData.get(pos));
            blockList.add(b);
        });
        entities.forEach(entityList::add);
        tag.m_128365_("size", list(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128365_("entities", entityList);
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("palette", palette);
        tag.m_128405_("DataVersion", DATA_VERSION);
        return tag;
    }

    /**
     * blockLookup is ignored here; the game resolves palette names through it, and an unknown name
     * there gives air.
     */
    public void m_246595_(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        blockData.clear();
        entities.clear();
        size = readPos(tag.m_128437_("size", 3));
        ListTag palette = tag.m_128437_("palette", 10), blockList = tag.m_128437_("blocks", 10), entityList = tag.m_128437_("entities", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) states.add(readState(palette.m_128728_(i)));
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            BlockPos pos = readPos(b.m_128437_("pos", 3));
            blocks.put(pos, states.get(b.m_128451_("state")));
            if (b.m_128425_("nbt", 10)) blockData.put(pos, b.m_128469_("nbt"));
        }
        for (int i = 0; i < entityList.size(); i++) entities.add(entityList.m_128728_(i));
    }

    public boolean m_230328_(ServerLevelAccessor accessor, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        ServerLevel level = accessor.m_6018_();
        Rotation rotation = settings.rotation;
        blocks.forEach((rel, state) -> {
            BlockPos at = m_74593_(rel, Mirror.NONE, rotation, settings.pivot).m_121955_(pos);
            // Only direction properties are turned here; the game rotates each state through its
            // block, which can also change properties other than a facing.
            for (Property<?> p : state.m_60734_().stateProperties)
                if (p instanceof DirectionProperty facing) state = state.m_61124_(facing, rotation.rotate(state.m_61143_(facing)));
            level.m_7731_(at, state, flags);
            BlockEntity be = level.m_7702_(at);
            if (be != null && blockData.containsKey(rel)) be.m_142466_(blockData.get(rel));
        });
        if (settings.ignoreEntities) return true;
        // Entities are moved but not turned here; the game also rotates each entity's facing with
        // the template.
        for (CompoundTag tag : entities) {
            CompoundTag nbt = tag.m_128469_("nbt");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.m_7745_(ResourceLocation.parse(nbt.m_128461_("id")));
            Entity e = type == null ? null : type.m_20615_(level);
            if (e == null) continue;
            e.m_7378_(nbt);
            ListTag offset = tag.m_128437_("pos", 6);
            Vec3 at = transform(number(offset, 0), number(offset, 1), number(offset, 2), rotation, settings.pivot);
            e.m_6034_(at.f_82479_ + pos.m_123341_(), at.f_82480_ + pos.m_123342_(), at.f_82481_ + pos.m_123343_());
            level.m_7967_(e);
        }
        return true;
    }

    /**
     * The mirror argument is ignored here; the game mirrors the position before rotating it.
     */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        return BlockPos.m_274446_(transform(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, rotation, pivot));
    }

    // Turns a point about the centre of the pivot block, seen from above.
    private static Vec3 transform(double x, double y, double z, Rotation rotation, BlockPos pivot) {
        double cx = pivot.m_123341_() + 0.5, cz = pivot.m_123343_() + 0.5, dx = x - cx, dz = z - cz;
        return switch (rotation) {
            case CLOCKWISE_90 -> new Vec3(cx - dz, y, cz + dx);
            case CLOCKWISE_180 -> new Vec3(cx - dx, y, cz - dz);
            case COUNTERCLOCKWISE_90 -> new Vec3(cx + dz, y, cz - dx);
            default -> new Vec3(x, y, z);
        };
    }

    private static CompoundTag paletteEntry(BlockState state) {
        CompoundTag entry = new CompoundTag(), properties = new CompoundTag();
        entry.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        state.values.forEach((property, value) -> properties.m_128359_(property.name, String.valueOf(value).toLowerCase()));
        if (!properties.m_128456_()) entry.m_128365_("Properties", properties);
        return entry;
    }

    private static BlockState readState(CompoundTag entry) {
        Block block = BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.parse(entry.m_128461_("Name")));
        BlockState state = block.m_49966_();
        CompoundTag properties = entry.m_128469_("Properties");
        for (Property<?> p : block.stateProperties) if (properties.m_128441_(p.name)) state = with(state, p, properties.m_128461_(p.name));
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.m_61124_(property, property.parse(value));
    }

    private static ListTag list(Number... values) {
        ListTag list = new ListTag();
        for (Number value : values) list.add(new NumericTag(value));
        return list;
    }

    private static double number(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof NumericTag n ? n.value().doubleValue() : 0;
    }

    private static BlockPos readPos(ListTag list) {
        return new BlockPos((int) number(list, 0), (int) number(list, 1), (int) number(list, 2));
    }
}
