/*
 * Carries a client's request to set the base and destination ids of a teleporter block to the
 * server. There the work is queued, checked against the sender and the block at the position,
 * stored in the level's saved data, and sent on to clients as either an updated record or a
 * removal. Encode and decode must keep the same field order.
 */
package com.evteto.teleporter.network;

import com.evteto.teleporter.EvteToTeleporter;
import com.evteto.teleporter.data.TeleporterRecord;
import com.evteto.teleporter.data.TeleporterSavedData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record UpdateTeleporterPacket(BlockPos pos, String baseId, String destinationId) {

    /**
     * Writes the position, then both ids capped at 64, in the order decode reads them back.
     */
    public static void encode(UpdateTeleporterPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos());
        buffer.m_130072_(packet.baseId(), 64);
        buffer.m_130072_(packet.destinationId(), 64);
    }

    public static UpdateTeleporterPacket decode(FriendlyByteBuf buffer) {
        return new UpdateTeleporterPacket(buffer.m_130135_(), buffer.m_130136_(64), buffer.m_130136_(64));
    }

    public static void handle(UpdateTeleporterPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The packet is marked handled at once, even if the queued checks later reject it.
        context.enqueueWork(() -> applyUpdate(context.getSender(), packet));
        context.setPacketHandled(true);
    }

    private static void applyUpdate(ServerPlayer player, UpdateTeleporterPacket packet) {
        // A null sender or a disabled feature drops the request without a reply.
        if (player == null || !EvteToTeleporter.isEnabled(player)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // The player must be within 8 blocks of the teleporter block
        if (player.m_20238_(Vec3.m_82512_(packet.pos())) > 64.0D || !level.m_8055_(packet.pos()).m_60713_(Blocks.f_50682_)) {
            return;
        }

        // The returned record picks what clients receive: the full record if configured, otherwise
        // a removal for that position.
        TeleporterRecord record = TeleporterSavedData.get(level).put(packet.pos(), packet.baseId(), packet.destinationId());
        if (record.isConfigured()) {
            TeleporterNetworking.broadcastRecord(level, record);
        } else {
            TeleporterNetworking.broadcastRemoval(level, packet.pos());
        }
    }
}
