/*
 * A client-to-server UI request. One action type plus three generic payload fields (text, int,
 * boolean) and an optional target player id, whose meaning depends on the type. The server decodes
 * it and passes it to GameModeUiManager.handleAction on the main thread.
 */
package com.evteto.gamemode.network;

import com.evteto.gamemode.match.GameModeUiManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record GameModeUiActionPacket(
        GameModeUiActionType type,
        UUID targetPlayerId,
        String textValue,
        int intValue,
        boolean boolValue
) {
    /**
     * Menu and refresh requests carry no payload, so the factories fill the fields with
     * GameModeUiManager.EMPTY_UUID, an empty string, 0 and false.
     */
    public static GameModeUiActionPacket requestMenu() {
        return new GameModeUiActionPacket(GameModeUiActionType.REQUEST_MENU, GameModeUiManager.EMPTY_UUID, "", 0, false);
    }

    public static GameModeUiActionPacket refresh() {
        return new GameModeUiActionPacket(GameModeUiActionType.REFRESH, GameModeUiManager.EMPTY_UUID, "", 0, false);
    }

    /**
     * The type goes on the wire as its enum name. The write order here must match the read order
     * in decode.
     */
    public static void encode(GameModeUiActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.type().name());
        buffer.m_130077_(packet.targetPlayerId());
        buffer.m_130070_(packet.textValue());
        buffer.m_130130_(packet.intValue());
        buffer.writeBoolean(packet.boolValue());
    }

    /**
     * An unknown or blank type name decodes as REFRESH rather than failing.
     */
    public static GameModeUiActionPacket decode(FriendlyByteBuf buffer) {
        return new GameModeUiActionPacket(
                GameModeUiActionType.fromId(buffer.m_130277_()),
                buffer.m_130259_(),
                buffer.m_130277_(),
                buffer.m_130242_(),
                buffer.readBoolean()
        );
    }

    /**
     * Runs on the main thread. Packets without a sending player are ignored, so handleAction
     * always receives a non-null sender.
     */
    public static void handle(GameModeUiActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GameModeUiManager.handleAction(sender, packet);
            }
        });
        context.setPacketHandled(true);
    }
}
