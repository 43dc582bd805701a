/*
 * Carries the enabled module ids from server to client and installs them into
 * KeeperModuleClientState on arrival. On the wire it is a count written with m_130130_ and read
 * with m_130242_, followed by that many strings. Handling is deferred to the main thread and acts
 * only on the client dist.
 */
package com.evteto.core.network;

import com.evteto.core.module.KeeperModuleClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KeeperModuleStatePacket(List<String> enabledModuleIds) {
    public KeeperModuleStatePacket {
        // The compact constructor copies into an unmodifiable list, so later changes to the
        // caller's list do not reach the packet.
        enabledModuleIds = List.copyOf(enabledModuleIds);
    }

    public static void encode(KeeperModuleStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.enabledModuleIds().size());
        for (String moduleId : packet.enabledModuleIds()) {
            buffer.m_130070_(moduleId);
        }
    }

    public static KeeperModuleStatePacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<String> enabledModuleIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            enabledModuleIds.add(buffer.m_130277_());
        }
        return new KeeperModuleStatePacket(enabledModuleIds);
    }

    public static void handle(KeeperModuleStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> KeeperModuleClientState.replace(packet.enabledModuleIds())
        ));
        context.setPacketHandled(true);
    }
}
