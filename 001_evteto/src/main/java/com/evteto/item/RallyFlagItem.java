/*
 * Posts every controllable villager in the player's current Follow group at the position from the
 * use context, then empties the group. On the server, each stored follower id is looked up in the
 * level. Each loaded villager the player can still control gets a stay order and a debug update,
 * and is counted for the chat message.
 */
package com.evteto.item;

import com.evteto.EvteTo;
import com.evteto.network.ModNetworking;
import com.evteto.villager.KeeperPlayerData;
import com.evteto.villager.KeeperVillagerData;
import com.evteto.villager.KeeperVillagerTeamRules;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class RallyFlagItem extends Item {
    public RallyFlagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null || !EvteTo.isEnabled(player)) {
            return InteractionResult.PASS;
        }

        // On the client, SUCCESS is returned at once and follower data is left alone.
        if (player.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        // The id lookup below needs a ServerLevel; any other level passes the use on.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        int postedCount = 0;
        // Ids that do not resolve to a loaded Villager, or villagers the player can no longer
        // control, are skipped and not counted.
        for (UUID followerId : KeeperPlayerData.getActiveFollowerIds(player)) {
            if (!(serverLevel.m_8791_(followerId) instanceof Villager villager)) {
                continue;
            }
            if (!KeeperVillagerTeamRules.canPlayerControlVillager(player, villager)) {
                continue;
            }

            KeeperVillagerData.setStayOrder(villager, context.m_8083_());
            ModNetworking.sendVillagerDebug(villager);
            postedCount++;
        }
        // The group is cleared after the loop, so followers skipped above are dropped as well.
        KeeperPlayerData.clearActiveFollowers(player);

        player.m_5661_(
            Component.m_237113_("Rally set: " + postedCount + " villagers posted").m_130940_(ChatFormatting.YELLOW),
            true
        );
        // CONSUME is returned even when no villager was posted.
        return InteractionResult.CONSUME;
    }
}
