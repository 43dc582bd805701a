/*
 * Sets up the mod's SimpleChannel with two messages: UpdateTeleporterPacket requests from client
 * to server and TeleporterRecord syncs from server to client. broadcastRecord and broadcastRemoval
 * push a record to every player in one level. On the client, handleRecord adds configured records
 * to CLIENT_RECORDS and deletes unconfigured ones. register must run before any message is sent,
 * and the mod constructor calls it.
 */
package com.evteto.teleporter.network;

import com.evteto.teleporter.data.TeleporterRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TeleporterNetworking {
    // Record syncs reuse the update packet's wire format.
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server accept only an identical version string, so a peer with another version is
     * refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("evteto_teleporter", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );
    // The records this client was told about; an unconfigured record sent to it is a removal.
    public static final Map<BlockPos, TeleporterRecord> CLIENT_RECORDS = new HashMap<>();

    private TeleporterNetworking() {
    }

    public static void register() {
        // Ids: update request 0, record sync 1.
        CHANNEL.messageBuilder(UpdateTeleporterPacket.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UpdateTeleporterPacket::encode)
                .decoder(UpdateTeleporterPacket::decode)
                .consumerMainThread(UpdateTeleporterPacket::handle)
                .add();
        CHANNEL.messageBuilder(TeleporterRecord.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((record, buffer) -> UpdateTeleporterPacket.encode(
                        new UpdateTeleporterPacket(record.pos(), record.baseId(), record.destinationId()), buffer))
                .decoder(TeleporterNetworking::decodeRecord)
                .consumerMainThread(TeleporterNetworking::handleRecord)
                .add();
    }

    public static void broadcastRecord(ServerLevel level, TeleporterRecord record) {
        // One targeted send per player of this level; players in other levels are not sent the
        // record.
        for (ServerPlayer player : level.m_6907_()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), record);
        }
    }

    public static void broadcastRemoval(ServerLevel level, BlockPos pos) {
        // Empty ids fail isConfigured, so each receiving client removes its entry at pos.
        broadcastRecord(level, new TeleporterRecord(pos, "", ""));
    }

    private static TeleporterRecord decodeRecord(FriendlyByteBuf buffer) {
        UpdateTeleporterPacket packet = UpdateTeleporterPacket.decode(buffer);
        return new TeleporterRecord(packet.pos(), packet.baseId(), packet.destinationId());
    }

    private static void handleRecord(TeleporterRecord record, Supplier<NetworkEvent.Context> context) {
        // The map change is queued for the main thread and runs only on the client distribution,
        // so a dedicated server never touches CLIENT_RECORDS.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (record.isConfigured()) {
                CLIENT_RECORDS.put(record.pos(), record);
            } else {
                CLIENT_RECORDS.remove(record.pos());
            }
        }));
        // The packet is marked handled at once, before the queued work has run.
        context.get().setPacketHandled(true);
    }
}
