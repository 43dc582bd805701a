/*
 * Owns the mod's single channel and wraps each send in a static helper. register must be called
 * before any send, because it binds each packet class to an id, a direction and its encode, decode
 * and handle methods. Server code uses the per-player helpers to push errors, overlay flags,
 * damage maps and icon settings to one client. sendCast is the only client-to-server path.
 * broadcastHighRes repeats sendHighRes for every connected player.
 */
package com.evteto.spells.network;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.SpellConfig;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SpellNetworking {
	private static final String PROTOCOL_VERSION = "2";
	/**
	 * Both acceptance checks are exact string equality with PROTOCOL_VERSION. A peer whose channel
	 * reports any other value, for example "1", fails equals and is refused.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			ResourceLocation.fromNamespaceAndPath("evteto_spells", "main"), () -> PROTOCOL_VERSION,
			PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
	/**
	 * Ids follow the call order inside register: SpellErrorPacket gets 0, SpellCastRequestPacket
	 * 1, EntityStatsOverlayPacket 2, EntityAttackDamagePacket 3 and HighResConfigPacket 4. Both
	 * sides must register in the same order for the ids to match, and reordering the calls changes
	 * the wire ids.
	 */
	private static int nextPacketId = 0;

	private SpellNetworking() {
	}

	public static void register() {
		CHANNEL.messageBuilder(SpellErrorPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(SpellErrorPacket::encode).decoder(SpellErrorPacket::decode)
				.consumerMainThread(SpellErrorPacket::handle).add();
		CHANNEL.messageBuilder(SpellCastRequestPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_SERVER)
				.encoder(SpellCastRequestPacket::encode).decoder(SpellCastRequestPacket::decode)
				.consumerMainThread(SpellCastRequestPacket::handle).add();
		CHANNEL.messageBuilder(EntityStatsOverlayPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(EntityStatsOverlayPacket::encode).decoder(EntityStatsOverlayPacket::decode)
				.consumerMainThread(EntityStatsOverlayPacket::handle).add();
		CHANNEL.messageBuilder(EntityAttackDamagePacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(EntityAttackDamagePacket::encode).decoder(EntityAttackDamagePacket::decode)
				.consumerMainThread(EntityAttackDamagePacket::handle).add();
		CHANNEL.messageBuilder(HighResConfigPacket.class, nextPacketId++, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(HighResConfigPacket::encode).decoder(HighResConfigPacket::decode)
				.consumerMainThread(HighResConfigPacket::handle).add();
	}

	/**
	 * Each per-player helper targets only the given player through PacketDistributor.PLAYER; no
	 * other client receives the packet.
	 */
	public static void sendError(ServerPlayer player, String message) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SpellErrorPacket(message));
	}

	public static void sendCast(InteractionHand hand) {
		CHANNEL.sendToServer(new SpellCastRequestPacket(hand));
	}

	public static void sendEntityStatsOverlay(ServerPlayer player, boolean enabled) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EntityStatsOverlayPacket(enabled));
	}

	public static void sendEntityAttackDamage(ServerPlayer player, Map<Integer, Double> damageByEntityId) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EntityAttackDamagePacket(damageByEntityId));
	}

	public static void sendHighRes(ServerPlayer player) {
		// Reads the static SpellConfig values at send time, so a client gets whatever values are
		// set when this runs, not those from when it joined.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HighResConfigPacket(SpellConfig.enableHighRes, SpellConfig.debugSpellIconUpdateEneabled));
	}

	public static void broadcastHighRes(MinecraftServer server) {
		// A null server means there is nothing to send to, so the method returns quietly.
		if (server == null) return;
		if (SpellConfig.debugSpellIconUpdateEneabled) {
			EvteToSpells.LOGGER.info("[SpellIconDebug] Broadcasting enableHighRes={} to {} connected player(s)", SpellConfig.enableHighRes, server.m_6846_().m_11309_());
		}
		// Each player gets a separate packet through sendHighRes, built from the same config
		// values read at that moment.
		server.m_6846_().m_11314_().forEach(SpellNetworking::sendHighRes);
	}
}
