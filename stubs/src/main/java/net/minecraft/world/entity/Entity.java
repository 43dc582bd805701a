// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private final int id = ++nextId;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public Vec3 delta = Vec3.f_82478_;
    public double f_19854_, f_19855_, f_19856_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_, noGravity;
    private boolean invulnerable;
    private RemovalReason removed;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /**
     * Unlike the game, which gives a translatable name, this stub title-cases the registry path,
     * so zombified_piglin becomes Zombified Piglin.
     */
    public Component m_7755_() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.m_7981_(type);
        return Component.m_237113_(Arrays.stream((key == null ? "entity" : key.m_135815_()).split("_"))
                .map(s -> s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1)).collect(Collectors.joining(" ")));
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel s ? s.m_7654_() : null;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(m_20182_());
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_20206_() {
        return type.height;
    }

    public AABB m_20191_() {
        double w = type.width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public double m_20238_(Vec3 v) {
        return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity e) {
        return m_20275_(e.x, e.y, e.z);
    }

    /**
     * partialTick is ignored here, while the game uses it to interpolate the rotation.
     */
    public Vec3 m_20252_(float partialTick) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    protected double eyeHeight() {
        return type.height * 0.85;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    /**
     * hitFluids is ignored and fluids never stop the ray here, whereas the game uses it to choose
     * whether they do.
     */
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = m_146892_();
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(m_20252_(partialTick).m_82490_(distance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_20331_(boolean b) {
        invulnerable = b;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20334_(double dx, double dy, double dz) {
        delta = new Vec3(dx, dy, dz);
    }

    public void m_20256_(Vec3 v) {
        delta = v;
    }

    public void m_20242_(boolean b) {
        noGravity = b;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_142687_(RemovalReason reason) {
        removed = reason;
        if (level != null) level.entities.remove(this);
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_213877_() {
        return removed != null;
    }

    public boolean m_6084_() {
        return removed == null;
    }

    /**
     * Always false in this stub; the game reports true when the entity carries passengers.
     */
    public boolean m_20160_() {
        return false;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * Empty here, so entities never push each other.
     */
    public void m_7334_(Entity e) {
    }

    public void m_5997_(double dx, double dy, double dz) {
        delta = delta.m_82520_(dx, dy, dz);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(m_20194_(), level instanceof ServerLevel s ? s : null, m_20182_(), this,
                this instanceof ServerPlayer p ? p.permissionLevel : 0, m_7755_().getString(), false);
    }

    public Direction m_6350_() {
        return switch ((int) Math.floor(yRot / 90.0 + 0.5) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean m_5833_() {
        return false;
    }

    /**
     * Empty here; the game clears the remaining fire time.
     */
    public void m_20095_() {
    }

    /**
     * Only counts ticks; the game's tick also runs the base entity update.
     */
    public void m_8119_() {
        f_19797_++;
    }

    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
    }

    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("ForgeData", getPersistentData());
    }

    /**
     * Returns null here, while the game's entities build a spawn packet.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public enum RemovalReason { DISCARDED }
}
