// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /**
     * Every line a player receives is also passed to this shared listener when it is set.
     */
    public static Consumer<String> messageListener;
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    public int permissionLevel;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private ResourceKey<Level> respawnDimension;
    private BlockPos respawnPosition;
    private float respawnAngle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        respawnDimension = level.m_46472_();
    }

    @Override
    public void receive(String line) {
        super.receive(line);
        if (messageListener != null) messageListener.accept(line);
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.type == GameType.CREATIVE;
    }

    /**
     * Empty body: ability changes are not sent anywhere.
     */
    public void m_6885_() {
    }

    public boolean m_143403_(GameType type) {
        PlayerEvent.PlayerChangeGameModeEvent event = new PlayerEvent.PlayerChangeGameModeEvent(this, type);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        type = event.getNewGameMode();
        if (type == f_8941_.type) return false;
        f_8941_.type = type;
        Abilities a = m_150110_();
        // Abilities follow only whether the new mode is creative, with no separate spectator case
        // as in Minecraft.
        a.f_35937_ = a.f_35936_ = type == GameType.CREATIVE;
        a.f_35935_ &= a.f_35936_;
        m_6885_();
        return true;
    }

    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) {
            level.entities.remove(this);
            target.entities.add(this);
            setLevel(target);
        }
        m_6027_(x, y, z);
        setRot(yRot, xRot);
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // The forced and sendMessage flags are ignored; no message is sent.
        respawnDimension = dimension;
        respawnPosition = pos;
        respawnAngle = angle;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public ServerRecipeBook m_8952_() {
        return recipeBook;
    }

    /**
     * Empty body: the offers are dropped.
     */
    public void m_7662_(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp, boolean showProgress, boolean canRestock) {
    }
}
