/*
 * Adds a villager to the player's Follow group when the glove is used on it. On the server it
 * checks the team rule, records the villager as one of the player's active followers, gives it a
 * follow order and sends its debug state over the network. The follower count from
 * tagVillagerForFollow goes into the chat message. Players with EvteTo disabled and targets that
 * are not villagers pass the use on.
 */
package com.evteto.item;

import com.evteto.EvteTo;
import com.evteto.network.ModNetworking;
import com.evteto.villager.KeeperPlayerData;
import com.evteto.villager.KeeperVillagerData;
import com.evteto.villager.KeeperVillagerTeamRules;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class KeeperGloveItem extends Item {
    private static final String ROOT_TAG = "EvteTo";
    private static final String ORDER_TAG = "Order";
    private static final String FOLLOW_PLAYER_TAG = "FollowPlayer";

    public KeeperGloveItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand usedHand) {
        if (!EvteTo.isEnabled(player)) {
            return InteractionResult.PASS;
        }

        if (!(target instanceof Villager villager)) {
            return InteractionResult.PASS;
        }

        // Checks, tagging and messages run only on the server.
        if (!player.m_9236_().m_5776_()) {
            if (!KeeperVillagerTeamRules.canPlayerControlVillager(player, villager)) {
                player.m_5661_(Component.m_237113_("That villager is not on your team").m_130940_(ChatFormatting.RED), true);
                // A refused villager is left untagged, and CONSUME still ends the use.
                return InteractionResult.CONSUME;
            }

            int followerCount = tagVillagerForFollow(villager, player);
            player.m_5661_(Component.m_237113_("Villager added to Follow group (" + followerCount + ")").m_130940_(ChatFormatting.GREEN), true);
            EvteTo.LOGGER.info("{} tagged villager {} with Follow", player.m_6302_(), villager.m_20148_());
        }

        return InteractionResult.m_19078_(player.m_9236_().m_5776_());
    }

    /**
     * The returned count comes from addActiveFollower. The debug send comes after setFollowOrder,
     * so the packet is sent once the order is set.
     */
    public static int tagVillagerForFollow(Villager villager, Player player) {
        int followerCount = KeeperPlayerData.addActiveFollower(player, villager);
        KeeperVillagerData.setFollowOrder(villager, player);
        ModNetworking.sendVillagerDebug(villager);
        return followerCount;
    }

}
