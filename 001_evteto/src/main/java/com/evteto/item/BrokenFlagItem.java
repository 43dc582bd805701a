package com.evteto.item;

import com.evteto.EvteTo;
import com.evteto.villager.KeeperPlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class BrokenFlagItem extends Item {
    public BrokenFlagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A null player or a player with EvteTo disabled gets PASS, so the item leaves the
        // use to other handlers.
        if (player == null || !EvteTo.isEnabled(player)) {
            return InteractionResult.PASS;
        }

        // Followers are cleared and the message sent only on the server; the result
        // below comes from the same flag.
        if (!player.m_9236_().m_5776_()) {
            KeeperPlayerData.clearActiveFollowers(player);
            player.m_5661_(Component.m_237113_("Follow group cleared").m_130940_(ChatFormatting.RED), true);
        }

        return InteractionResult.m_19078_(player.m_9236_().m_5776_());
    }
}
