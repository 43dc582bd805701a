/*
 * Sets up the keepercore:main channel and pushes team and module state from the server to
 * individual players. register must run before any send; it assigns ids 0 and 1, in call order, to
 * PlayerTeamPacket and KeeperModuleStatePacket. Both the client and server version checks require
 * an exact match with PROTOCOL_VERSION, so a peer reporting any other value is refused.
 */
package com.evteto.core.network;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.team.KeeperTeams;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class KeeperCoreNetworking {
    private static final String PROTOCOL_VERSION = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("keepercore", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );
    /**
     * Packet ids come from registration order, so both sides must register the same packet types
     * in the same order.
     */
    private static int nextPacketId = 0;

    private KeeperCoreNetworking() {
    }

    public static void register() {
        CHANNEL.messageBuilder(PlayerTeamPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PlayerTeamPacket::encode)
                .decoder(PlayerTeamPacket::decode)
                .consumerMainThread(PlayerTeamPacket::handle)
                .add();

        CHANNEL.messageBuilder(KeeperModuleStatePacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(KeeperModuleStatePacket::encode)
                .decoder(KeeperModuleStatePacket::decode)
                .consumerMainThread(KeeperModuleStatePacket::handle)
                .add();
    }

    public static void syncPlayerTeam(ServerPlayer player) {
        // ensurePlayerTeamTag may assign and store a team as a side effect before the name is
        // sent.
        String team = KeeperTeams.ensurePlayerTeamTag(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PlayerTeamPacket(team));
    }

    public static void syncEnabledModules(ServerPlayer player) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new KeeperModuleStatePacket(KeeperModuleManager.enabledModules(player.m_20194_()).stream().sorted().toList())
        );
    }

    public static void syncEnabledModulesToAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncEnabledModules(player);
        }
    }
}
