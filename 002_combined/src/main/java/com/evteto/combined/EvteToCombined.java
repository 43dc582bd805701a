/*
 * Declares the Forge mod entry class, which Forge constructs during mod loading; the constructor
 * only logs one info message.
 */
package com.evteto.combined;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(EvteToCombined.MOD_ID)
public final class EvteToCombined {
    public static final String MOD_ID = "evteto_combined";
    private static final Logger LOGGER = LogUtils.getLogger();

    public EvteToCombined() {
        LOGGER.info("EvteTo Combined loaded");
    }
}
