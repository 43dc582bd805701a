/*
 * Owns the mod's single play channel: register binds DebugTextPacket to it, and the two send
 * methods push that packet to one player as chat or to a level's players as action-bar text.
 */
package com.evteto.network;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.villager.KeeperVillagerData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    // Both sides must report exactly this version; change it when a packet format changes.
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance predicates compare against PROTOCOL_VERSION, so either side refuses a peer
     * that reports any other string.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(EvteTo.MOD_ID, "main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private ModNetworking() {
    }

    public static void register() {
        // Discriminator 0 is this packet's id on the channel; another packet needs its own index.
        CHANNEL.messageBuilder(DebugTextPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DebugTextPacket::encode).decoder(DebugTextPacket::decode)
                .consumerMainThread(DebugTextPacket::handle).add();
    }

    public static void sendPortalDetail(ServerPlayer player, String text) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DebugTextPacket(text, false));
    }

    /** Only while the debug overlay is on; every player in the villager's level gets the line. */
    public static void sendVillagerDebug(Villager villager) {
        // Returns without sending while the overlay is off, or when the villager is not in a
        // ServerLevel, such as a client-side copy.
        if (!EvteToConfig.debugOverlayEnabled || !(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Built once outside the loop, so describe runs once and every player receives the same
        // packet.
        DebugTextPacket packet = new DebugTextPacket(KeeperVillagerData.describe(villager), true);
        for (ServerPlayer player : level.m_6907_()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }
}
