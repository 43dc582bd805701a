package com.evteto.economy.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

public final class EconomyNetworking {
    // The channel carries no message yet; its version still makes both sides agree on the mod.
    private static final String PROTOCOL_VERSION = "1";

    private EconomyNetworking() {
    }

    public static void register() {
        NetworkRegistry.newSimpleChannel(
                ResourceLocation.fromNamespaceAndPath("evteto_economy", "main"),
                () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals,
                PROTOCOL_VERSION::equals
        );
    }
}
