/*
 * Adds the keeper_portal command tree when Forge's command registration event reaches this
 * game-bus subscriber. The literal is hidden from any source that fails the requires check, which
 * also asks KeeperModuleManager whether the module is on for the server. Running reset_job_map
 * clears the job map of every server level through KeeperPortalTracker and reports the count.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.portal.KeeperPortalTracker;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /keeper_portal reset_job_map (perm 4), run by the game mode after a match and a map load. */
@Mod.EventBusSubscriber(modid = EvteTo.MOD_ID)
public final class KeeperPortalCommandEvents {
    private KeeperPortalCommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("keeper_portal")
                .requires(source -> source.m_6761_(4) && KeeperModuleManager.isEnabled(source.m_81377_(), EvteTo.MOD_ID))
                .then(Commands.m_82127_("reset_job_map")
                        .executes(context -> resetJobMap(context.getSource()))));
    }

    // Resets every level's job map; the result is the number of levels.
    private static int resetJobMap(CommandSourceStack source) {
        int levels = 0;
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            KeeperPortalTracker.resetJobMap(level);
            levels++;
        }
        // Copied into an effectively final local because the message lambda cannot capture levels,
        // which the loop reassigns.
        int resetLevels = levels;
        source.m_288197_(() -> Component.m_237113_("Keeper portal job map reset in " + resetLevels + " level(s)"), true);
        // Brigadier takes the returned int as the command's result, here the level count.
        return levels;
    }
}
