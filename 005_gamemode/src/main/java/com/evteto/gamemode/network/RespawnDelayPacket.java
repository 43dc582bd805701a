/*
 * Sends the number of ticks left before a respawn as a single long value, and on arrival queues a
 * client-side update with that value. handle queues the work and marks the packet handled, the
 * same way the UI state packet does.
 */
package com.evteto.gamemode.network;

import com.evteto.gamemode.client.GameModeClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RespawnDelayPacket(long remainingTicks) {

    public static void encode(RespawnDelayPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130103_(packet.remainingTicks());
    }

    public static RespawnDelayPacket decode(FriendlyByteBuf buffer) {
        return new RespawnDelayPacket(buffer.m_130258_());
    }

    public static void handle(RespawnDelayPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // Only the client dist runs the queued update; on any other side the queued task does
        // nothing.
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GameModeClientPacketHandlers.updateRespawnDelay(packet.remainingTicks())));
        contextSupplier.get().setPacketHandled(true);
    }
}
