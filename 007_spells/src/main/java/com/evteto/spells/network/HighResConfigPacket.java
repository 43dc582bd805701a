/*
 * Server-to-client message carrying the two spell icon settings. encode and decode must keep the
 * same order, enabled first and then debugEnabled, because the buffer holds two bare booleans with
 * no tags. handle queues work that runs only on the client dist and passes both flags to
 * SpellClientConfig.applyIconSettings with the source label "server packet".
 */
package com.evteto.spells.network;

import com.evteto.spells.client.SpellClientConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HighResConfigPacket(boolean enabled, boolean debugEnabled) {
	public static void encode(HighResConfigPacket message, FriendlyByteBuf buffer) {
		buffer.writeBoolean(message.enabled());
		buffer.writeBoolean(message.debugEnabled());
	}

	public static HighResConfigPacket decode(FriendlyByteBuf buffer) {
		return new HighResConfigPacket(buffer.readBoolean(), buffer.readBoolean());
	}

	public static void handle(HighResConfigPacket message, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context c = context.get();
		c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> SpellClientConfig.applyIconSettings(message.enabled(), message.debugEnabled(),
						"server packet")));
		c.setPacketHandled(true);
	}
}
