/*
 * Wire form and client handling of a debug line: encode and decode must keep the same field order,
 * text then the boolean, or the client misreads the buffer. handle queues the work on the main
 * thread and runs the display only on the client dist, so a dedicated server never loads the
 * client class.
 */
package com.evteto.network;

import com.evteto.client.EvteToClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Debug text for the local player: chat when overlay is false, action bar when true. */
public record DebugTextPacket(String text, boolean overlay) {

    public static void encode(DebugTextPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.text());
        buffer.writeBoolean(packet.overlay());
    }

    public static DebugTextPacket decode(FriendlyByteBuf buffer) {
        return new DebugTextPacket(buffer.m_130277_(), buffer.readBoolean());
    }

    public static void handle(DebugTextPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> EvteToClientPacketHandlers.showText(packet.text(), packet.overlay())));
        contextSupplier.get().setPacketHandled(true);
    }
}
