/*
 * Replaces vanilla mining of six emerald, gold and iron ore blocks with configured hardness, drops
 * and experience, unless the config keeps vanilla mining or player.m_7500_() is true. Emerald ores
 * are handled anywhere, while the other ores are handled only for an active, undefeated match
 * player inside the active arena's bounds, in the arena's dimension. One further block gets a
 * configured break speed but no custom drops. Breaking an emerald ore schedules a respawn in the
 * saved data, and onServerTick puts the saved block back once its tick is reached and the spot is
 * air.
 */
package com.evteto.gamemode.match;

import com.evteto.gamemode.GameModeConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class ArenaMiningManager {
    private static final float INSTANT_BREAK_SPEED = 1000.0F;

    private ArenaMiningManager() {
    }

    /**
     * Returns true when this method has broken the block itself, so the caller should skip vanilla
     * handling, and false to leave the break to vanilla. Because && binds tighter than ||, a state
     * without ore config returns false, and an emerald ore passes without the arena check.
     */
    public static boolean handleConfiguredOreBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        if (GameModeConfig.vanillaMining || player.m_7500_()) {
            return false;
        }

        Optional<OreConfig> ore = oreConfig(state);
        if (ore.isEmpty() || !isEmeraldOre(state) && !appliesToActiveMatchPlayer(level, player, pos)) {
            return false;
        }

        // Flags 35: notify neighbours, update clients and suppress vanilla drops.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
        // The drop item and count come from the ore's config, and its xp value (3 for both emerald
        // ores, 0 for the rest) is passed to the call that follows.
        dropItems(level, pos, ore.get().dropItem(), ore.get().dropCount());
        Blocks.f_50264_.m_49805_(level, pos, ore.get().xp());
        if (isEmeraldOre(state)) {
            // The respawn is due one tick after the break and stores the broken block's registry
            // key, so each emerald variant comes back as itself.
            GameModeSavedData.get(level.m_7654_()).scheduleEmeraldOreRespawn(level.m_46472_().m_135782_(), pos, level.m_46467_() + 1L, blockKey(state));
        }
        return true;
    }

    public static Optional<Float> customBreakSpeed(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, float originalSpeed) {
        if (GameModeConfig.vanillaMining || player.m_7500_()) {
            return Optional.empty();
        }
        // Uses the same gate as the break handler, but a state with no ore config can still get a
        // speed from configuredBreakSpeed through the brick hardness setting.
        if (!isEmeraldOre(state) && !appliesToActiveMatchPlayer(level, player, pos)) {
            return Optional.empty();
        }
        return configuredBreakSpeed(level, pos, state, originalSpeed);
    }

    /**
     * The client prediction skips the match-player and arena checks and applies the configured
     * speed to any block that has one.
     */
    public static Optional<Float> clientPredictedBreakSpeed(Player player, Level level, BlockPos pos, BlockState state, float originalSpeed) {
        if (GameModeConfig.vanillaMining || player.m_7500_()) {
            return Optional.empty();
        }
        return configuredBreakSpeed(level, pos, state, originalSpeed);
    }

    private static Optional<Float> configuredBreakSpeed(Level level, BlockPos pos, BlockState state, float originalSpeed) {
        double customHardness;
        if (state.m_60713_(Blocks.f_152589_)) {
            customHardness = GameModeConfig.deepslateBricksMiningHardness;
        } else {
            Optional<OreConfig> ore = oreConfig(state);
            if (ore.isEmpty()) {
                return Optional.empty();
            }
            customHardness = ore.get().hardness();
        }

        // A configured hardness of zero or less means an instant break: the speed becomes at least
        // 1000, and the original speed is kept when it is already higher.
        if (customHardness <= 0.0D) {
            return Optional.of(Math.max(originalSpeed, INSTANT_BREAK_SPEED));
        }

        // Example: an original speed of 6, a block hardness of 3 and a configured hardness of 9
        // give 6 × 3 / 9 = 2, so the block takes three times as long to break.
        float vanillaHardness = state.m_60800_(level, pos);
        // With a block hardness of zero or less the ratio has no meaning, so the vanilla speed is
        // kept.
        if (vanillaHardness <= 0.0F) {
            return Optional.empty();
        }

        // Rescale the vanilla speed so the block takes as long as the configured hardness implies.
        return Optional.of((float) (originalSpeed * vanillaHardness / customHardness));
    }

    /**
     * Each handled ore maps to its hardness, drop item, drop count and experience, and each
     * deepslate variant reads its own hardness and count settings. Any other state yields empty.
     */
    private static Optional<OreConfig> oreConfig(BlockState state) {
        if (state.m_60713_(Blocks.f_50264_)) {
            return Optional.of(new OreConfig(GameModeConfig.emeraldOreMiningHardness, Items.f_42616_, GameModeConfig.emeraldsPerOre, 3));
        }
        if (state.m_60713_(Blocks.f_152479_)) {
            return Optional.of(new OreConfig(GameModeConfig.deepslateEmeraldOreMiningHardness, Items.f_42616_, GameModeConfig.emeraldsPerDeepslateOre, 3));
        }
        if (state.m_60713_(Blocks.f_49995_)) {
            return Optional.of(new OreConfig(GameModeConfig.goldOreMiningHardness, Items.f_151053_, GameModeConfig.goldPerOre, 0));
        }
        if (state.m_60713_(Blocks.f_152467_)) {
            return Optional.of(new OreConfig(GameModeConfig.deepslateGoldOreMiningHardness, Items.f_151053_, GameModeConfig.goldPerDeepslateOre, 0));
        }
        if (state.m_60713_(Blocks.f_49996_)) {
            return Optional.of(new OreConfig(GameModeConfig.ironOreMiningHardness, Items.f_151050_, GameModeConfig.ironPerOre, 0));
        }
        if (state.m_60713_(Blocks.f_152468_)) {
            return Optional.of(new OreConfig(GameModeConfig.deepslateIronOreMiningHardness, Items.f_151050_, GameModeConfig.ironPerDeepslateOre, 0));
        }
        return Optional.empty();
    }

    private static void dropItems(ServerLevel level, BlockPos pos, Item item, int count) {
        // A negative count drops nothing, and larger counts are split into stacks no bigger than
        // the item's max stack size. Example: 70 with a max of 64 drops 64, then 6.
        int remaining = Math.max(0, count);
        while (remaining > 0) {
            int stackSize = Math.min(remaining, item.m_7968_().m_41741_());
            Block.m_49840_(level, pos, new ItemStack(item, stackSize));
            remaining -= stackSize;
        }
    }

    public static void onServerTick(MinecraftServer server) {
        GameModeSavedData data = GameModeSavedData.get(server);
        // The loop runs over a copy because entries are removed from the saved data inside it.
        for (GameModeSavedData.PendingOreRespawn respawn : List.copyOf(data.pendingOreRespawns())) {
            ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, respawn.dimension());
            ServerLevel level = server.m_129880_(dimensionKey);
            // When the dimension is not loaded the entry is kept and tried again on a later tick.
            if (level == null) {
                continue;
            }

            BlockState currentState = level.m_8055_(respawn.pos());
            if (level.m_46467_() < respawn.respawnTick()) {
                continue;
            }
            // The block is restored only into air. If something else fills the spot, the entry is
            // still removed and that respawn is dropped.
            if (currentState.m_60795_()) {
                Block block = BuiltInRegistries.f_256975_.m_7745_(respawn.block());
                // Unknown block keys resolve to air; fall back to deepslate emerald ore.
                if (block == Blocks.f_50016_) {
                    block = Blocks.f_152479_;
                }
                level.m_7731_(respawn.pos(), block.m_49966_(), 3);
            }
            data.removePendingEmeraldOreRespawn(respawn);
        }
    }

    public static boolean isEmeraldOre(BlockState state) {
        return state.m_60713_(Blocks.f_50264_) || state.m_60713_(Blocks.f_152479_);
    }

    private static ResourceLocation blockKey(BlockState state) {
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
    }

    private static boolean appliesToActiveMatchPlayer(ServerLevel level, ServerPlayer player, BlockPos pos) {
        GameModeSavedData data = GameModeSavedData.get(level.m_7654_());
        return MatchPlayerStateManager.isActiveUndefeatedPlayer(player) && isInsideActiveArena(data, level, pos);
    }

    /**
     * Positions count only in the active arena's own dimension. With no active arena, no position
     * is inside one.
     */
    private static boolean isInsideActiveArena(GameModeSavedData data, ServerLevel level, BlockPos pos) {
        Optional<GameModeSavedData.ActiveArena> activeArena = data.activeArena();
        if (activeArena.isEmpty() || !activeArena.get().dimension().equals(level.m_46472_().m_135782_())) {
            return false;
        }
        BoundingBox bounds = MapTemplateManager.boundsFromActiveArena(activeArena.get());
        return bounds.m_71051_(pos);
    }

    private record OreConfig(double hardness, Item dropItem, int dropCount, int xp) {
    }
}
