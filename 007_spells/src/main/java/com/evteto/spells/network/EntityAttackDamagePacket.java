/*
 * Carries a map of entity id to attack damage from the server to the client and hands it to the
 * client's entity stats overlay. encode and decode have to read and write fields in the same
 * order. handle queues the update onto the main thread and runs it only on the client dist.
 */
package com.evteto.spells.network;

import com.evteto.spells.client.EntityStatsOverlay;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// The wire format is the entry count, then per entry the entity id and the damage's double bits.
public record EntityAttackDamagePacket(Map<Integer, Double> damageByEntityId) {
	public static void encode(EntityAttackDamagePacket message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.damageByEntityId().size());
		message.damageByEntityId().forEach((id, damage) -> {
			buffer.m_130130_(id);
			// The damage travels as its raw long bits, so decode gets back the same double.
			buffer.m_130103_(Double.doubleToLongBits(damage));
		});
	}

	public static EntityAttackDamagePacket decode(FriendlyByteBuf buffer) {
		Map<Integer, Double> damageByEntityId = new HashMap<>();
		// The count is read first; a count of zero or less gives an empty map.
		for (int i = buffer.m_130242_(); i > 0; i--) {
			// Java evaluates arguments left to right, so the id is read before the damage,
			// matching encode.
			damageByEntityId.put(buffer.m_130242_(), Double.longBitsToDouble(buffer.m_130258_()));
		}
		return new EntityAttackDamagePacket(damageByEntityId);
	}

	public static void handle(EntityAttackDamagePacket message, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context c = context.get();
		c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> EntityStatsOverlay.updateAttackDamage(message.damageByEntityId())));
		// The packet is marked handled even though the update runs later on the main thread.
		c.setPacketHandled(true);
	}
}
