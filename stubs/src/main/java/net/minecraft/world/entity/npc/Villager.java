// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData data = new VillagerData(VillagerProfession.NONE, 1);
    /**
     * This list starts empty and is never filled; unlike Minecraft, no trades are generated on
     * first access.
     */
    private final MerchantOffers offers = new MerchantOffers();
    public Player tradingPlayer;
    public int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() {
        return data;
    }

    public void m_34375_(VillagerData data) {
        this.data = data;
    }

    public MerchantOffers m_6616_() {
        return offers;
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    public int m_7809_() {
        return villagerXp;
    }

    public boolean m_7826_() {
        return true;
    }

    public boolean m_7862_() {
        return true;
    }
}
