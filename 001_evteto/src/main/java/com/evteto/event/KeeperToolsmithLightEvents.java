/*
 * Places a light block at each toolsmith villager's head or feet and moves or removes it as the
 * villager moves or changes. onLivingTick drives updates at the configured interval but clears the
 * light on any tick when the villager is no longer a toolsmith or the configured level is zero or
 * less; death and leaving the level clear it too. TOOLSMITH_LIGHTS maps each villager UUID to the
 * dimension and position of its light. clearLight deletes the block only when no other villager's
 * record points at the same place.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a light block at each toolsmith villager. Placements
 * are recorded per villager UUID so they can be moved or removed later.
 */
@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperToolsmithLightEvents {
    /**
     * Static and shared by all dimensions; each entry keeps its dimension so clearLight only
     * removes blocks in the level that owns them.
     */
    private static final Map<UUID, LightPlacement> TOOLSMITH_LIGHTS = new HashMap<>();

    private KeeperToolsmithLightEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        if (!(event.getEntity() instanceof Villager villager)
                || !(villager.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A villager that is no longer a toolsmith, e.g. its workstation was broken, loses its light.
        if (villager.m_7141_().m_35571_() != VillagerProfession.f_35598_) {
            clearLight(villager.m_20148_(), serverLevel);
            return;
        }

        if (EvteToConfig.toolsmithTorchLightLevel <= 0) {
            clearLight(villager.m_20148_(), serverLevel);
            return;
        }

        // The clearing checks above run every tick, but placement only runs when game time is a
        // multiple of toolsmithTorchLightUpdateTicks, e.g. with 20 on times 0, 20, 40.
        if (serverLevel.m_46467_() % EvteToConfig.toolsmithTorchLightUpdateTicks != 0L) {
            return;
        }

        updateLight(villager, serverLevel);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            clearLight(villager.m_20148_(), villager.m_9236_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!EvteTo.isEnabled(event.getLevel())) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            clearLight(villager.m_20148_(), event.getLevel());
        }
    }

    private static void updateLight(Villager villager, ServerLevel serverLevel) {
        UUID villagerId = villager.m_20148_();
        Optional<BlockPos> desiredPos = findLightPos(villager, serverLevel);
        if (desiredPos.isEmpty()) {
            clearLight(villagerId, serverLevel);
            return;
        }

        LightPlacement current = TOOLSMITH_LIGHTS.get(villagerId);
        BlockPos nextPos = desiredPos.get();
        ResourceKey<Level> dimension = serverLevel.m_46472_();
        // Same dimension and position: the record is kept, and ensureLightBlock only rewrites the
        // block if it was changed or its level no longer matches the config.
        if (current != null && current.dimension().equals(dimension) && current.pos().equals(nextPos)) {
            ensureLightBlock(serverLevel, nextPos);
            return;
        }

        // Moving: the old placement is cleared first, so its block goes unless shared, then the
        // new block is placed and recorded.
        clearLight(villagerId, serverLevel);
        ensureLightBlock(serverLevel, nextPos);
        TOOLSMITH_LIGHTS.put(villagerId, new LightPlacement(dimension, nextPos));
    }

    private static Optional<BlockPos> findLightPos(Villager villager, ServerLevel serverLevel) {
        // The head position is preferred, and the villager's own position is the fallback.
        BlockPos head = villager.m_20183_().m_7494_();
        if (canPlaceLight(serverLevel.m_8055_(head))) {
            return Optional.of(head);
        }
        BlockPos body = villager.m_20183_();
        if (canPlaceLight(serverLevel.m_8055_(body))) {
            return Optional.of(body);
        }
        return Optional.empty();
    }

    private static boolean canPlaceLight(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_152480_);
    }

    private static void ensureLightBlock(ServerLevel serverLevel, BlockPos pos) {
        BlockState state = serverLevel.m_8055_(pos);
        // A light already at the configured level needs no write, so repeated updates leave the
        // block alone.
        if (state.m_60713_(Blocks.f_152480_)
                && state.m_61143_(LightBlock.f_153657_) == EvteToConfig.toolsmithTorchLightLevel) {
            return;
        }

        if (!canPlaceLight(state)) {
            return;
        }

        serverLevel.m_7731_(
                pos,
                Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, EvteToConfig.toolsmithTorchLightLevel),
                3);
    }

    private static void clearLight(UUID villagerId, Level level) {
        LightPlacement placement = TOOLSMITH_LIGHTS.remove(villagerId);
        // The entry is removed before the dimension check, so a call with a level of another
        // dimension drops the record without touching any block.
        if (placement == null || !placement.dimension().equals(level.m_46472_())) {
            return;
        }

        // Another villager may share the same light block.
        if (isLightStillUsed(placement)) {
            return;
        }

        // Only removes the block if it is still a light block, so anything placed over it since is
        // left alone.
        if (level instanceof ServerLevel serverLevel && serverLevel.m_8055_(placement.pos()).m_60713_(Blocks.f_152480_)) {
            serverLevel.m_7471_(placement.pos(), false);
        }
    }

    private static boolean isLightStillUsed(LightPlacement placement) {
        // The caller's own entry was already removed, so any remaining equal record belongs to
        // another villager; record equality compares dimension and position.
        return TOOLSMITH_LIGHTS.values().stream().anyMatch(other -> other.equals(placement));
    }

    private record LightPlacement(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
