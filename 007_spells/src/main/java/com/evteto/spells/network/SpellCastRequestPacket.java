/*
 * Client-to-server request to cast the spell item tied to one hand. Only the hand enum crosses the
 * wire. The server derives the item from the sending player and that hand itself, so the spell
 * type never comes from client data.
 */
package com.evteto.spells.network;

import com.evteto.spells.SpellCaster;
import com.evteto.spells.item.SpellItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;

public record SpellCastRequestPacket(InteractionHand hand) {
	public static void encode(SpellCastRequestPacket message, FriendlyByteBuf buffer) {
		buffer.m_130068_(message.hand());
	}

	public static SpellCastRequestPacket decode(FriendlyByteBuf buffer) {
		return new SpellCastRequestPacket(buffer.m_130066_(InteractionHand.class));
	}

	public static void handle(SpellCastRequestPacket message, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context c = context.get();
		ServerPlayer player = c.getSender();
		// getSender is null for packets not sent by a player; nothing is queued then, but the
		// packet is still marked handled.
		if (player != null) {
			c.enqueueWork(() -> {
				Item item = player.m_21120_(message.hand()).m_41720_();
				// Anything other than a SpellItem in that hand is ignored without a reply.
				if (item instanceof SpellItem spellItem)
					SpellCaster.cast(player, spellItem.type(), spellItem);
			});
		}
		c.setPacketHandled(true);
	}
}
