/*
 * Teleporter entry that counts as configured only when both ids hold non-whitespace text.
 */
package com.evteto.teleporter.data;

import net.minecraft.core.BlockPos;

public record TeleporterRecord(BlockPos pos, String baseId, String destinationId) {
    public boolean isConfigured() {
        return !baseId.isBlank() && !destinationId.isBlank();
    }
}
