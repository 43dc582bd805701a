// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.withDefaultNamespace("the_nether"));
    public final boolean f_46443_;
    public final ResourceKey<Level> dimension;
    /**
     * The world has no chunks in this stub: blocks live in this map, and any position missing from
     * it reads as the air block's default state.
     */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public long gameTime, dayTime;
    public RecipeManager recipeManager = new RecipeManager();
    private final RandomSource random = RandomSource.m_216335_(0L);
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        f_46443_ = clientSide;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    /**
     * The flags argument is ignored in this stub, while Minecraft uses it to choose neighbour
     * updates and client sync.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos).setLevel(null);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.m_60734_() instanceof BaseEntityBlock block && (be = block.m_142194_(pos, state)) != null) {
            be.setLevel(this);
            blockEntities.put(pos, be);
        }
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public long m_46467_() {
        return gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Daytime here is just the day time modulo 24000 below 13000, while Minecraft derives it from
     * sky darkening.
     */
    public boolean m_46461_() {
        return Math.floorMod(dayTime, 24000L) < 13000L;
    }

    public int m_46803_(BlockPos pos) {
        return Math.max(m_46461_() ? 15 : 0, m_8055_(pos).lightEmission());
    }

    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    public int m_141937_() {
        return -64;
    }

    public RecipeManager m_7465_() {
        return recipeManager;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.EMPTY;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    /**
     * The segment is sampled about 20 times per block instead of walking block boundaries, and the
     * hit face is always UP.
     */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, delta = ctx.to.m_82549_(from.m_82490_(-1));
        int steps = Math.max(1, (int) Math.ceil(from.m_82554_(ctx.to) * 20));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) return new BlockHitResult(at, Direction.UP, pos, i == 0);
        }
        return BlockHitResult.miss(ctx.to, Direction.UP, BlockPos.m_274446_(ctx.to));
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    /**
     * Blocks are not broken, fire is ignored and exposure is taken as full in this stub; radius 4
     * gives r 8, so an entity 4 away has impact 0.5 and takes (0.25+0.5)/2*7*8+1 = 22.
     */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, new Vec3(x, y, z), radius);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return explosion;
        explosions.add(explosion);
        double r = radius * 2.0;
        List<Entity> hit = m_6249_(source, new AABB(x - r, y - r, z - r, x + r, y + r, z + r), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, new ArrayList<>(), hit));
        Entity causing = source instanceof PrimedTnt tnt ? tnt.m_19749_() : source;
        for (Entity e : hit) {
            double impact = 1.0 - Math.sqrt(e.m_20275_(x, y, z)) / r;
            if (impact > 0) e.m_6469_(damageSources.m_269036_(source, causing), (float) ((impact * impact + impact) / 2.0 * 7.0 * r + 1.0));
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        MOB, TNT
    }
}
