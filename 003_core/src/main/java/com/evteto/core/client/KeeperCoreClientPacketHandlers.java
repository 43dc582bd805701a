package com.evteto.core.client;

import com.evteto.core.team.KeeperTeams;

import net.minecraft.client.Minecraft;

public final class KeeperCoreClientPacketHandlers {

    private KeeperCoreClientPacketHandlers() {
    }

    /**
     * Does nothing while there is no local player, so a team that arrives then is dropped.
     */
    public static void updateLocalPlayerTeam(String team) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            KeeperTeams.setPlayerTeam(Minecraft.m_91087_().f_91074_, team);
        }
    }
}
