/*
 * A server-to-client message holding one block position. The client plays the dungeon heart death
 * effect there. Encode and decode write and read only that position.
 */
package com.evteto.gamemode.network;

import com.evteto.gamemode.client.GameModeClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DungeonHeartDeathEffectPacket(BlockPos pos) {
    public static void encode(DungeonHeartDeathEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos());
    }

    public static DungeonHeartDeathEffectPacket decode(FriendlyByteBuf buffer) {
        return new DungeonHeartDeathEffectPacket(buffer.m_130135_());
    }

    /**
     * The work is queued onto the main thread. DistExecutor keeps the client handler class from
     * being touched on a dedicated server.
     */
    public static void handle(DungeonHeartDeathEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GameModeClientPacketHandlers.spawnDungeonHeartDeathEffect(packet.pos())));
        contextSupplier.get().setPacketHandled(true);
    }
}
