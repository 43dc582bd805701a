/*
 * Persists a single enabled flag for the PVE mode as world saved data under DATA_NAME, loading it
 * from its tag or creating it fresh on first access.
 */
package com.evteto.pve;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PveSavedData extends SavedData {
    public static final String DATA_NAME = "evteto_pve_data";
    private static final String ENABLED_TAG = "Enabled";
    private boolean enabled;

    public static PveSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(PveSavedData::load, PveSavedData::new, DATA_NAME);
    }

    /**
     * Server-wide callers all read the instance held by the level from m_129783_, so one flag
     * covers every dimension.
     */
    public static PveSavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }

    public static PveSavedData load(CompoundTag tag) {
        PveSavedData data = new PveSavedData();
        data.enabled = tag.m_128471_(ENABLED_TAG);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_(ENABLED_TAG, this.enabled);
        return tag;
    }

    public boolean enabled() {
        return this.enabled;
    }

    /**
     * m_77762_ runs only when the value actually changes.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        m_77762_();
    }
}
