/*
 * Forge event handlers that, whenever EvteTo.isEnabled holds for the level or entity, keep
 * KeeperPortalTracker in step with block placement, breaking and explosions, gate portal creation
 * and nether travel behind EvteToConfig.netherPortalEnabled, and cancel some villager breeding,
 * conversion and piglin spawns. Creative ignition is a two-step handshake:
 * onPortalIgnitionInteraction records a click per dimension with its game time, onPortalSpawn
 * accepts a portal only if isCreativePortalIgnition consumes a matching record in that same tick,
 * and onLevelTick discards records from earlier ticks. Loading a level clears its record and
 * resets the tracker for it. Placed torches are swapped for team torches before the tracker sees
 * them.
 */
package com.evteto.event;

import com.evteto.EvteTo;
import com.evteto.EvteToConfig;
import com.evteto.core.team.KeeperTeams;
import com.evteto.portal.KeeperPortalTracker;
import com.evteto.registry.ModBlocks;
import com.evteto.villager.KeeperVillagerData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "evteto")
public final class KeeperPortalEvents {
    // Last creative ignition click per dimension, valid only for the tick it happened in.
    private static final Map<ResourceKey<Level>, CreativePortalIgnition> CREATIVE_PORTAL_IGNITIONS = new HashMap<>();

    private KeeperPortalEvents() {
    }

    /**
     * Clears any ignition record and tracker state left for the loaded server level; client levels
     * are skipped.
     */
    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!EvteTo.isEnabled(event.getLevel())) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            CREATIVE_PORTAL_IGNITIONS.remove(serverLevel.m_46472_());
            KeeperPortalTracker.reset(serverLevel);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !EvteTo.isEnabled(event.level)) {
            return;
        }
        if (event.level instanceof ServerLevel serverLevel) {
            CreativePortalIgnition ignition = CREATIVE_PORTAL_IGNITIONS.get(serverLevel.m_46472_());
            // A record outlives its own tick and is dropped on the first tick with a greater game
            // time, e.g. a click stored at time 100 is still present at 100 and removed once the
            // level reports 101.
            if (ignition != null && serverLevel.m_46467_() > ignition.gameTime()) {
                CREATIVE_PORTAL_IGNITIONS.remove(serverLevel.m_46472_());
            }
            // tickSpawning always runs after rebuildIfNeeded within the same tick.
            KeeperPortalTracker.rebuildIfNeeded(serverLevel);
            KeeperPortalTracker.tickSpawning(serverLevel);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!EvteTo.isEnabled(event.getLevel()) || event.isCanceled() || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // A multi-block placement lists every replaced position, so each one is untracked; a
        // single placement untracks only the event position, and both happen before addBlock
        // records the new state.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multiPlaceEvent) {
            multiPlaceEvent.getReplacedBlockSnapshots()
                    .forEach(snapshot -> KeeperPortalTracker.removeBlock(serverLevel, snapshot.getPos()));
        } else {
            KeeperPortalTracker.removeBlock(serverLevel, event.getPos());
        }
        // Non-player placers fall back to team "Green", while a player may get "None", which
        // leaves the placed block unchanged.
        String team = event.getEntity() instanceof Player player ? activePlacementTeam(player) : "Green";
        // The tracker receives the converted state rather than the placed one, so tracked torches
        // match what is actually in the world.
        BlockState placedBlock = convertVanillaTorch(serverLevel, event.getPos(), event.getPlacedBlock(), team);
        KeeperPortalTracker.addBlock(serverLevel, event.getPos(), placedBlock, team);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!EvteTo.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockState blockState = event.getState();
        // Cancelling returns before the tracker is touched, so a protected block that survives the
        // break stays tracked. Creative players skip the protection.
        if (!event.getPlayer().m_7500_() && isProtectedPortalBlock(blockState)) {
            event.setCanceled(true);
            return;
        }
        KeeperPortalTracker.removeBlock(serverLevel, event.getPos());
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!EvteTo.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Blast-immune positions are taken out of the affected list first, so the explosion leaves
        // them standing and they stay tracked; only the remaining positions are untracked.
        event.getAffectedBlocks().removeIf(pos -> isBlastImmune(serverLevel.m_8055_(pos)));
        event.getAffectedBlocks().forEach(pos -> KeeperPortalTracker.removeBlock(serverLevel, pos));
    }

    /**
     * Covers two of the three block types in isProtectedPortalBlock, so the third is protected
     * from survival breaking but not from explosions.
     */
    private static boolean isBlastImmune(BlockState blockState) {
        return blockState.m_60713_(Blocks.f_50701_) || blockState.m_60713_(Blocks.f_50142_);
    }

    @SubscribeEvent
    public static void onPortalIgnitionInteraction(PlayerInteractEvent.RightClickBlock event) {
        if (!EvteTo.isEnabled(event.getLevel())) {
            return;
        }
        // Only acts when portals are disabled by config, the held item passes isPortalIgnitionItem
        // and the clicked block is the type checked here; every other click proceeds untouched.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)
                || EvteToConfig.netherPortalEnabled
                || !isPortalIgnitionItem(event.getItemStack())
                || !serverLevel.m_8055_(event.getPos()).m_60713_(Blocks.f_50080_)) {
            return;
        }

        // Players not in creative mode cannot ignite at all. The others have the click
        // recorded so onPortalSpawn can allow the resulting portal.
        if (!event.getEntity().m_7500_()) {
            event.setCanceled(true);
            return;
        }

        // One record per dimension: a second creative click in the same dimension overwrites the
        // first.
        CREATIVE_PORTAL_IGNITIONS.put(serverLevel.m_46472_(),
                new CreativePortalIgnition(event.getPos().m_7949_(), serverLevel.m_46467_()));
    }

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!EvteTo.isEnabled(event.getLevel())) {
            return;
        }
        // A spawn survives only when the config enables portals or a creative click from this tick
        // lies within range; everything else is cancelled.
        if (EvteToConfig.netherPortalEnabled || isCreativePortalIgnition(event)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        // Travel counts as nether travel when either the target or the entity's current dimension
        // is the nether. AbstractPiglin entities are always blocked from it, and all entities
        // are blocked when portals are disabled.
        boolean netherTravel = event.getDimension() == Level.f_46429_
                || event.getEntity().m_9236_().m_46472_() == Level.f_46429_;
        if (netherTravel && (!EvteToConfig.netherPortalEnabled || event.getEntity() instanceof AbstractPiglin)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPortalPiglinSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        // Only STRUCTURE spawns of the one entity type checked here are considered, and they are
        // cancelled only when isNearNetherPortal finds the checked block around the spawn
        // position.
        if (event.getEntity().m_6095_() != EntityType.f_20531_ || event.getSpawnType() != MobSpawnType.STRUCTURE) {
            return;
        }

        if (!isNearNetherPortal(event.getLevel(), event.getEntity().m_20183_())) {
            return;
        }

        event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onVillagerConversion(LivingConversionEvent.Pre event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        // Every conversion of a villager is cancelled while enabled, whatever it would turn into.
        if (event.getEntity() instanceof Villager) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
        if (!EvteTo.isEnabled(event.getParentA())) {
            return;
        }
        // Breeding is cancelled if either parent or the child is a villager, but enablement is
        // tested against parent A only.
        if (event.getParentA() instanceof Villager || event.getParentB() instanceof Villager || event.getChild() instanceof Villager) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!EvteTo.isEnabled(event.getLevel()) || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registration is tied to joining the level, and onLivingDeath undoes it; an entity that
        // leaves without dying is not unregistered here.
        if (event.getEntity() instanceof Villager villager
                && KeeperVillagerData.isPortalSpawnedKeeperVillager(villager)) {
            KeeperPortalTracker.registerPortalVillager(serverLevel, villager);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!EvteTo.isEnabled(event.getEntity())) {
            return;
        }
        // Deaths on a client level are ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            if (KeeperVillagerData.isPortalSpawnedKeeperVillager(villager)) {
                KeeperPortalTracker.unregisterPortalVillager(serverLevel, villager);
            }
        }
    }

    /**
     * These three block types resist breaking by non-creative players in onBlockBreak.
     */
    private static boolean isProtectedPortalBlock(BlockState blockState) {
        return blockState.m_60713_(Blocks.f_50142_)
                || blockState.m_60713_(Blocks.f_50080_)
                || blockState.m_60713_(Blocks.f_50701_);
    }

    /**
     * Either of the two items counts as an igniter.
     */
    private static boolean isPortalIgnitionItem(ItemStack stack) {
        return stack.m_150930_(Items.f_42409_) || stack.m_150930_(Items.f_42613_);
    }

    /**
     * Matches a spawn to the click only in the same game tick and within range, and removes the
     * record on success so one click allows at most one portal spawn.
     */
    private static boolean isCreativePortalIgnition(BlockEvent.PortalSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return false;
        }

        CreativePortalIgnition ignition = CREATIVE_PORTAL_IGNITIONS.get(serverLevel.m_46472_());
        if (ignition == null || ignition.gameTime() != serverLevel.m_46467_()) {
            return false;
        }

        // A portal whose squared distance from the clicked position exceeds 16.0 is not matched.
        if (ignition.clickedPos().m_123331_(event.getPos()) > 16.0D) {
            return false;
        }

        CREATIVE_PORTAL_IGNITIONS.remove(serverLevel.m_46472_());
        return true;
    }

    private static boolean isNearNetherPortal(ServerLevelAccessor level, BlockPos center) {
        // Scans a 3 by 4 by 3 box, x and z from -1 to 1 and y from two below to one above the
        // centre, 36 positions, returning at the first match.
        for (int x = -1; x <= 1; x++) {
            for (int y = -2; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (level.m_8055_(center.m_7918_(x, y, z)).m_60713_(Blocks.f_50142_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the state now at pos. For team "None" the placed block is kept. Otherwise the two
     * torch types are replaced with the team's torch, and the wall variant keeps
     * the facing from the placed state.
     */
    private static BlockState convertVanillaTorch(ServerLevel serverLevel, BlockPos pos, BlockState placedBlock, String team) {
        if (isNoTeam(team)) {
            return placedBlock;
        }

        if (placedBlock.m_60713_(Blocks.f_50081_)) {
            BlockState teamTorch = standingTeamTorch(team).m_49966_();
            serverLevel.m_7731_(pos, teamTorch, 3);
            return teamTorch;
        }
        if (placedBlock.m_60713_(Blocks.f_50082_)) {
            // Only the facing is carried over from the placed wall torch; any other property takes
            // the team block's default.
            BlockState teamWallTorch = wallTeamTorch(team).m_49966_()
                    .m_61124_(WallTorchBlock.f_58119_, placedBlock.m_61143_(WallTorchBlock.f_58119_));
            serverLevel.m_7731_(pos, teamWallTorch, 3);
            return teamWallTorch;
        }
        return placedBlock;
    }

    private static String activePlacementTeam(Player player) {
        CompoundTag keeperData = player.getPersistentData().m_128469_("EvteTo");
        // A stored "Team" of "None" in the player's EvteTo data overrides the active team
        // from KeeperTeams.
        if (keeperData.m_128441_("Team") && isNoTeam(keeperData.m_128461_("Team"))) {
            return "None";
        }
        return KeeperTeams.getActivePlayerTeam(player);
    }

    /**
     * Null is read as empty, and the comparison ignores case and surrounding whitespace, so " none
     * " also counts as no team.
     */
    private static boolean isNoTeam(String team) {
        return "None".equalsIgnoreCase((team == null ? "" : team.trim()));
    }

    private static Block standingTeamTorch(String team) {
        // The match is exact and case-sensitive: "blue" or any unknown team falls through to
        // green.
        return switch (team) {
            case "Blue" -> ModBlocks.BLUE_TORCH.get();
            case "Red" -> ModBlocks.RED_TORCH.get();
            case "Yellow" -> ModBlocks.YELLOW_TORCH.get();
            default -> ModBlocks.GREEN_TORCH.get();
        };
    }

    private static Block wallTeamTorch(String team) {
        // Same mapping as standingTeamTorch for the wall variants; both switches need the same
        // cases when a team is added.
        return switch (team) {
            case "Blue" -> ModBlocks.BLUE_WALL_TORCH.get();
            case "Red" -> ModBlocks.RED_WALL_TORCH.get();
            case "Yellow" -> ModBlocks.YELLOW_WALL_TORCH.get();
            default -> ModBlocks.GREEN_WALL_TORCH.get();
        };
    }

    /**
     * gameTime is compared for equality in isCreativePortalIgnition and for expiry in onLevelTick.
     */
    private record CreativePortalIgnition(BlockPos clickedPos, long gameTime) {
    }
}
