/*
 * Keeps each server player's team and module state in step with the client, and carries the stored
 * team over when a player is cloned. Login, respawn and dimension change all go through
 * syncIfServerPlayer, and entity joins run the same steps inline. Both paths send the team only
 * when the module is enabled for that player, but send the enabled-module list either way. Cloning
 * copies the Team value into the new player's EvteTo data.
 */
package com.evteto.core.event;

import com.evteto.core.KeeperCore;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.network.KeeperCoreNetworking;
import com.evteto.core.team.KeeperTeams;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = KeeperCore.MOD_ID)
public final class KeeperPlayerTeamEvents {

    private KeeperPlayerTeamEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        syncIfServerPlayer(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        syncIfServerPlayer(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncIfServerPlayer(event.getEntity());
    }

    /**
     * Copies Team from the original player's EvteTo data to the clone in normalised form (None kept). It
     * is skipped when the module is disabled for the clone or the old data fails the Team check.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!KeeperModuleManager.isEnabled(event.getEntity(), KeeperCore.MOD_ID)) {
            return;
        }

        CompoundTag oldKeeperData = event.getOriginal().getPersistentData().m_128469_("EvteTo");
        if (!oldKeeperData.m_128441_("Team")) {
            return;
        }

        CompoundTag newKeeperData = event.getEntity().getPersistentData().m_128469_("EvteTo");
        newKeeperData.m_128359_("Team", KeeperTeams.getStoredTeamName(event.getOriginal()).get());
        // Stored back under EvteTo so the written Team stays on the clone's data.
        event.getEntity().getPersistentData().m_128365_("EvteTo", newKeeperData);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Joins by any other entity do nothing here; only a ServerPlayer joining causes syncing.
        if (event.getEntity() instanceof ServerPlayer player) {
            // The team packet depends on the module check, while the module list below goes out
            // regardless, so a player with the module off still learns which modules are enabled.
            if (KeeperModuleManager.isEnabled(player, KeeperCore.MOD_ID)) {
                KeeperCoreNetworking.syncPlayerTeam(player);
            }
            KeeperCoreNetworking.syncEnabledModules(player);
        }
    }

    /**
     * Shared by the login, respawn and dimension-change handlers. A Player that is not a
     * ServerPlayer is ignored, so nothing is sent for it.
     */
    private static void syncIfServerPlayer(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (KeeperModuleManager.isEnabled(serverPlayer, KeeperCore.MOD_ID)) {
                KeeperCoreNetworking.syncPlayerTeam(serverPlayer);
            }
            KeeperCoreNetworking.syncEnabledModules(serverPlayer);
        }
    }
}
