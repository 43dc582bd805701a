/*
 * Keeps a set of players who switched the entity-stats overlay on, and uses it in two ways. While
 * the set is non-empty, every living-damage event is logged with attacker, victim and amount. For
 * each enabled server player, the tick handler collects the attack-damage attribute of nearby
 * living entities and sends it through SpellNetworking. setEnabled fills and empties the set, and
 * logout removes the player's entry.
 */
package com.evteto.spells.event;

import com.evteto.spells.EvteToSpells;
import com.evteto.spells.network.SpellNetworking;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto_spells")
public final class EntityStatsDiagnostics {
    /**
     * Keyed by the value of m_20148_ for each player, and shared by all the static handlers below.
     */
    private static final Set<UUID> ENABLED_PLAYERS = ConcurrentHashMap.newKeySet();

    private EntityStatsDiagnostics() {
    }

    public static void setEnabled(Player player, boolean enabled) {
        if (enabled) {
            ENABLED_PLAYERS.add(player.m_20148_());
        } else {
            ENABLED_PLAYERS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // An empty set is the cheap exit. Once any single player has enabled the overlay, every
        // damage event on the server is logged, not just those near that player.
        if (ENABLED_PLAYERS.isEmpty()) {
            return;
        }

        // Falls back from m_7639_ to m_7640_. If both are null, the name comes from the source's
        // m_19385_ string instead.
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) {
            attacker = event.getSource().m_7640_();
        }
        String attackerName = attacker == null ? event.getSource().m_19385_() : attacker.m_7755_().getString();
        String victimName = event.getEntity().m_7755_().getString();
        // Locale.ROOT with two decimals, so a 7.5 hit logs as "7.50" whatever the default locale
        // is.
        EvteToSpells.LOGGER.info(
                "EntityStats | {} -> {} | Last hit = {}",
                attackerName,
                victimName,
                String.format(Locale.ROOT, "%.2f", event.getAmount()));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and only ServerPlayer instances pass, so each server tick samples
        // once per player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Only sample every 5 ticks for players that enabled the overlay
        if (!ENABLED_PLAYERS.contains(player.m_20148_()) || player.f_19797_ % 5 != 0) {
            return;
        }

        // LinkedHashMap keeps the query's entity order. Entities whose attribute lookup returns
        // null are left out rather than sent as zero.
        Map<Integer, Double> values = new LinkedHashMap<>();
        // The player's box is grown by 64 on every side, so the search spans about 128 blocks
        // across, plus the player's own size.
        AABB area = player.m_20191_().m_82400_(64.0D);
        // The predicate drops entities for which m_213877_ is true. The player itself lies inside
        // the box and is not excluded.
        List<LivingEntity> entities = player.m_284548_().m_6443_(
                LivingEntity.class,
                area,
                entity -> !entity.m_213877_());

        for (LivingEntity entity : entities) {
            AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                values.put(entity.m_19879_(), attackDamage.m_22135_());
            }
        }

        // Sent every sampled tick, even when the map is empty.
        SpellNetworking.sendEntityAttackDamage(player, values);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the entry so that a player who logs back in starts with the overlay disabled.
        ENABLED_PLAYERS.remove(event.getEntity().m_20148_());
    }
}
