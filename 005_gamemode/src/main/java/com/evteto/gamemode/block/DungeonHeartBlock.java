/*
 * Defines the dungeon heart block, whose team and health live in a DungeonHeartBlockEntity created
 * for each placed block. When the game mode is enabled, right-clicking sends the heart's team and
 * health to the player from the server side. The block also gives a 0–15 analog signal based on
 * how much of its health is left.
 */
package com.evteto.gamemode.block;

import com.evteto.gamemode.EvteToGameMode;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class DungeonHeartBlock extends BaseEntityBlock {
    public DungeonHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Creates the entity that holds team and health; the interaction and signal methods below look
     * it up again by position.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DungeonHeartBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // With the game mode off, PASS lets other interaction handling run.
        if (!EvteToGameMode.isEnabled(level)) {
            return InteractionResult.PASS;
        }

        // Status is only sent on the server and when the entity at pos is a heart. Values are
        // rounded for display, so 149.6/200 shows as 150/200.
        if (!level.m_5776_() && level.m_7702_(pos) instanceof DungeonHeartBlockEntity heart) {
            player.m_5661_(Component.m_237113_(
                    "Dungeon Heart: " + heart.teamText() + " " + Math.round(heart.health()) + "/" + Math.round(heart.maxHealth())
            ), true);
        }

        // The result depends only on whether the level is client-side, so both sides end the
        // interaction here even when no message was sent.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // A missing or non-heart entity, or a max health of zero or less, gives signal 0, so the
        // division below never runs with a zero divisor.
        if (!(level.m_7702_(pos) instanceof DungeonHeartBlockEntity heart) || heart.maxHealth() <= 0.0F) {
            return 0;
        }

        // The signal is the health fraction times 15, rounded and clamped to 0..15: 100/200 gives
        // 7.5, which rounds to 8.
        return Math.max(0, Math.min(15, Math.round((heart.health() / heart.maxHealth()) * 15.0F)));
    }
}
