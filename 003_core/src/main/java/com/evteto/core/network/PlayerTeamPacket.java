/*
 * Sends a player's team name to that player as a single string and passes it to
 * KeeperCoreClientPacketHandlers.updateLocalPlayerTeam on the client main thread.
 */
package com.evteto.core.network;

import com.evteto.core.client.KeeperCoreClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PlayerTeamPacket(String team) {
    public static void encode(PlayerTeamPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.team());
    }

    public static PlayerTeamPacket decode(FriendlyByteBuf buffer) {
        return new PlayerTeamPacket(buffer.m_130277_());
    }

    public static void handle(PlayerTeamPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> KeeperCoreClientPacketHandlers.updateLocalPlayerTeam(packet.team())
        ));
        // The packet is marked handled at once; the queued work runs later, and on a non-client
        // dist it does nothing.
        contextSupplier.get().setPacketHandled(true);
    }
}
