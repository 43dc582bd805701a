/*
 * Carries one message string and shows it through SpellErrorOverlay on the client. The string is
 * written and read back as a single value; handle queues the display onto the main thread, runs it
 * only on the client dist and marks the packet handled.
 */
package com.evteto.spells.network;

import com.evteto.spells.client.SpellErrorOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SpellErrorPacket(String message) {
	public static void encode(SpellErrorPacket message, FriendlyByteBuf buffer) {
		buffer.m_130070_(message.message());
	}

	public static SpellErrorPacket decode(FriendlyByteBuf buffer) {
		return new SpellErrorPacket(buffer.m_130277_());
	}

	public static void handle(SpellErrorPacket message, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context c = context.get();
		c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SpellErrorOverlay.show(message.message())));
		c.setPacketHandled(true);
	}
}
