/*
 * Carries one flag from the server that turns the client's entity stats overlay on or off. handle
 * queues the change onto the main thread and runs it only on the client dist, so on the server
 * nothing happens.
 */
package com.evteto.spells.network;

import com.evteto.spells.client.EntityStatsOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record EntityStatsOverlayPacket(boolean enabled) {
	public static void encode(EntityStatsOverlayPacket message, FriendlyByteBuf buffer) {
		buffer.writeBoolean(message.enabled());
	}

	public static EntityStatsOverlayPacket decode(FriendlyByteBuf buffer) {
		return new EntityStatsOverlayPacket(buffer.readBoolean());
	}

	public static void handle(EntityStatsOverlayPacket message, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context c = context.get();
		// The nested supplier is the form DistExecutor takes, so the overlay code is only called
		// on the client.
		c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EntityStatsOverlay.setEnabled(message.enabled())));
		c.setPacketHandled(true);
	}
}
