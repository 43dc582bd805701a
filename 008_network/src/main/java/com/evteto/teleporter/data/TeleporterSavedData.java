/*
 * Keeps a level's teleporter records in a map keyed by block position and persists them as saved
 * data. get finds or creates the instance in the level's data storage under DATA_NAME. load
 * rebuilds the map from the Teleporters list, and the save override writes each record back. put
 * changes the map and marks the data dirty so it gets saved.
 */
package com.evteto.teleporter.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

// Only configured teleporters are kept; putting blank ids removes the entry.
public class TeleporterSavedData extends SavedData {
    public static final String DATA_NAME = "evteto_teleporters";

    private final Map<BlockPos, TeleporterRecord> records = new HashMap<>();

    public static TeleporterSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TeleporterSavedData::load, TeleporterSavedData::new, DATA_NAME);
    }

    public static TeleporterSavedData load(CompoundTag tag) {
        TeleporterSavedData data = new TeleporterSavedData();
        // Type 10 asks for compound entries; a missing list comes back empty, so a new tag loads
        // with no records.
        ListTag entries = tag.m_128437_("Teleporters", 10);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.m_128728_(index);
            BlockPos pos = new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
            data.records.put(pos, new TeleporterRecord(pos, entry.m_128461_("BaseId"), entry.m_128461_("DestinationId")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (TeleporterRecord record : records.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("X", record.pos().m_123341_());
            entry.m_128405_("Y", record.pos().m_123342_());
            entry.m_128405_("Z", record.pos().m_123343_());
            entry.m_128359_("BaseId", record.baseId());
            entry.m_128359_("DestinationId", record.destinationId());
            entries.add(entry);
        }
        tag.m_128365_("Teleporters", entries);
        return tag;
    }

    public TeleporterRecord put(BlockPos pos, String baseId, String destinationId) {
        // The position is made immutable so a mutable BlockPos passed in cannot shift the map key
        // later.
        TeleporterRecord record = new TeleporterRecord(pos.m_7949_(), baseId, destinationId);
        if (record.isConfigured()) {
            records.put(record.pos(), record);
        } else {
            records.remove(record.pos());
        }
        m_77762_();
        // Returned whether stored or removed; broadcasting an unconfigured record makes clients
        // drop that position.
        return record;
    }
}
