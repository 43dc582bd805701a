/*
 * Sets up the mod's single network channel and wraps sending for each packet type. register() must
 * run before any send and assigns packet ids in call order. The server calls the three
 * play-to-client send methods for individual players. The client calls sendGameModeUiAction to
 * reach the server.
 */
package com.evteto.gamemode.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GameModeNetworking {
    /**
     * Client and server accept each other only when both report exactly this string. Adding,
     * removing or reordering packets changes the ids and needs a new value here.
     */
    private static final String PROTOCOL_VERSION = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("evteto_game_mode", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Ids are handed out by incrementing this counter in register(). Both sides must register the
     * same packets in the same order for ids 0 to 3 to line up.
     */
    private static int nextPacketId = 0;

    private GameModeNetworking() {
    }

    public static void register() {
        CHANNEL.messageBuilder(RespawnDelayPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RespawnDelayPacket::encode)
                .decoder(RespawnDelayPacket::decode)
                .consumerMainThread(RespawnDelayPacket::handle)
                .add();
        CHANNEL.messageBuilder(DungeonHeartDeathEffectPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DungeonHeartDeathEffectPacket::encode)
                .decoder(DungeonHeartDeathEffectPacket::decode)
                .consumerMainThread(DungeonHeartDeathEffectPacket::handle)
                .add();
        CHANNEL.messageBuilder(GameModeUiStatePacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GameModeUiStatePacket::encode)
                .decoder(GameModeUiStatePacket::decode)
                .consumerMainThread(GameModeUiStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(GameModeUiActionPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GameModeUiActionPacket::encode)
                .decoder(GameModeUiActionPacket::decode)
                .consumerMainThread(GameModeUiActionPacket::handle)
                .add();

    }

    public static void syncRespawnDelay(ServerPlayer player, long remainingTicks) {
        // Negative remaining time is clamped to 0 before sending.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RespawnDelayPacket(Math.max(0L, remainingTicks)));
    }

    public static void sendDungeonHeartDeathEffect(ServerLevel level, BlockPos pos) {
        // Compares squared distances from the block centre, so no square root is taken. A player
        // 100 blocks away gives 10000, which is within 36864 (192 squared), so that player gets
        // the packet.
        Vec3 center = Vec3.m_82512_(pos);
        double maxDistanceSqr = 192.0 * 192.0;
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Players in other dimensions are skipped even when their coordinates are close.
            if (player.m_9236_() == level && player.m_20238_(center) <= maxDistanceSqr) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DungeonHeartDeathEffectPacket(pos));
            }
        }
    }

    public static void sendGameModeUiState(ServerPlayer player, GameModeUiState state, boolean openMenu, boolean openGameOver) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GameModeUiStatePacket(state, openMenu, openGameOver));
    }

    /**
     * Called on the client; the server side arrives in GameModeUiActionPacket.handle.
     */
    public static void sendGameModeUiAction(GameModeUiActionPacket packet) {
        CHANNEL.sendToServer(packet);
    }
}
