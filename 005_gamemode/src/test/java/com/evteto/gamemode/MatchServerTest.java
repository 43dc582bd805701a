/*
 * Plays matches through the server tick loop and Forge events, then checks what players see and
 * what the saved data ends in. The tests cover a match from lobby through countdown, ACTIVE,
 * ENDING and ENDED, respawn delay and ghost state, heart damage by click, combat entity and
 * command, arena ore payouts, litter expiry, spawn filtering, PVE rules and the public API. Most
 * tests begin with activeMatch from ServerTestSupport. The helpers at the end kill Dev, post block
 * break events, sum dropped items near a position and spawn loose item entities.
 */
package com.evteto.gamemode;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.gamemode.api.EvteToGameModeApi;
import com.evteto.gamemode.client.ClientRespawnDelayState;
import com.evteto.gamemode.client.EvteToGameModeUiClient;
import com.evteto.gamemode.entity.DungeonHeartCombatEntity;
import com.evteto.gamemode.match.MatchPhase;
import java.util.Optional;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

class MatchServerTest extends ServerTestSupport {
    @Test
    void aWholeMatchRunsByTicksToGameOverWithStats() {
        // alwaysNight is checked below through the day time, which must read 18000 once the match
        // is active.
        has(run("keepergm map load evteto-32x64-example-map", "keepergm mode lobby", "keepergm team select Blue", "keepergm config set dungeonHeartHitCooldownTicks 0", "keepergm config set alwaysNight true"), "Dungeon Hearts found: 2.");
        // Dev starts in creative so the test can show that match start puts players back into
        // survival.
        p().m_143403_(GameType.CREATIVE);
        has(run("keepergm match start"), "[action bar] EvteTo match starts in 3 seconds.", "Dungeon Heart validation passed for Blue, Red.");
        assertEquals(MatchPhase.COUNTDOWN, phase());
        // 61 ticks are enough for the 3-second countdown, 60 ticks, to finish and the match to go
        // ACTIVE.
        has(tick(61), "Starting in 3\n[action bar] Starting in 2\n[action bar] Starting in 1\n[action bar] Spawned near your Blue Dungeon Heart.\n[action bar] Fight!");
        assertEquals(MatchPhase.ACTIVE, phase());
        assertEquals(128, count(Items.f_151053_));
        assertEquals(3, count(Items.f_42000_));
        assertEquals(GameType.SURVIVAL, p().f_8941_.m_9290_());
        assertTrue(p().m_20238_(Vec3.m_82512_(heart("Blue"))) < 4);
        assertEquals(18000, level().dayTime);
        // A slime placed at Dev's position during the match must be gone once the match has ENDED.
        Slime slime = new Slime(EntityType.SLIME, level());
        slime.m_6027_(p().m_20185_(), p().m_20186_(), p().m_20189_());
        level().m_7967_(slime);
        has(got(() -> leftClick(p(), heart("Red"))), "[action bar] Red Dungeon Heart took 10.0 damage and is now 1990/2000.");
        // A command hit of 5000 exceeds the remaining 1990 and defeats Red outright, which also
        // removes the combat entity linked to Red's heart.
        has(run("keepergm heart damage Red 5000"), "Red has been defeated. Dungeon Heart destroyed.");
        assertTrue(level().m_45976_(DungeonHeartCombatEntity.class, new AABB(heart("Red")).m_82400_(2)).stream().noneMatch(e -> e.isLinkedTo(heart("Red"))));
        assertEquals(MatchPhase.ENDING, phase());
        // Defeat moves the match to ENDING; 80 ticks later the victory title is shown and the
        // phase is ENDED.
        has(tick(80), "[title] Victory\n[subtitle] Winners: Blue");
        assertEquals(MatchPhase.ENDED, phase());
        assertTrue(slime.m_213877_());
        // Stats credit Dev with only the 10.0 from the click; the 5000 from the command is not
        // counted as Dev's heart damage.
        has(run("keepergm match status"), "Phase: ENDED", "Defeated teams: Red", "Winning teams: Blue", "- Dev [Blue]: 0 player kills", "heart damage 10.0");
        assertEquals("Winners: Blue", EvteToGameModeUiClient.latestState().resultText());
    }

    @Test
    void deathsWaitForTheRespawnDelayAndDefeatedPlayersBecomeGhosts() {
        ServerPlayer alex = join("Alex");
        // Alex gets the Yellow team and a heart of its own next to the block placed below.
        newHeart(new BlockPos(60, 100, 60), "Yellow");
        run("keeper team set Alex Yellow");
        activeMatch();
        // This block tests breaking rights across waiting, respawned and ghost states.
        BlockPos stone = place(new BlockPos(60, 100, 61), Blocks.f_50069_);
        die(p());
        h.run("");
        // After dying, the client shows a 10-second respawn countdown, and pressing respawn only
        // shows the time left.
        assertEquals(10, ClientRespawnDelayState.remainingSeconds());
        has(got(DeathScreen.respawnAction), "[action bar] Respawning in 10");
        // While waiting to respawn, Dev is in adventure mode and the break is cancelled.
        assertEquals(GameType.ADVENTURE, p().f_8941_.m_9290_());
        assertTrue(breakBlock(stone).isCanceled());
        // 200 ticks is 10 seconds at 20 ticks a second; after it Dev is back in survival and may
        // break blocks again.
        has(tick(200), "[action bar] Respawned near your Blue Dungeon Heart.");
        assertEquals(GameType.SURVIVAL, p().f_8941_.m_9290_());
        assertFalse(breakBlock(stone).isCanceled());
        // Surrender defeats Dev's team Blue and leaves the death screen open.
        has(run("keepergm surrender"), "[title] You were defeated\n[subtitle] You surrendered. You are now a ghost.", "Blue has been defeated. Dev surrendered.");
        assertInstanceOf(DeathScreen.class, h.client().f_91080_);
        die(p());
        // Dying as a defeated player and clicking Respawn makes Dev a ghost instead of a normal
        // respawn.
        has(run("click Respawn"), "[action bar] You were defeated. You are now a ghost.");
        assertEquals(GameType.ADVENTURE, p().f_8941_.m_9290_());
        assertTrue(p().m_20147_());
        // The team lookup for Dev now returns keepergm_ghosts.
        assertEquals("keepergm_ghosts", h.server().m_129896_().m_83500_("Dev").name);
        // A ghost cannot break blocks, click hearts or attack; each posted event comes back
        // cancelled.
        assertTrue(breakBlock(stone).isCanceled());
        assertTrue(leftClick(p(), heart("Red")).isCanceled());
        assertTrue(post(new AttackEntityEvent(p())).isCanceled());
        // Only Blue is listed as defeated, and the phase stays ACTIVE.
        assertEquals(MatchPhase.ACTIVE, phase());
        has(run("keepergm match status"), "Defeated teams: Blue", "- Dev [Blue]: 0 player kills, 0 villager kills, 0 monster kills, 1 deaths");
        assertFalse(alex.m_21224_());
    }

    @Test
    void heartBlockClicksCombatEntityBreakProtectionAndBossBars() {
        activeMatch();
        BlockPos red = heart("Red");
        BlockState state = level().m_8055_(red);
        Block block = state.m_60734_();
        // Using the heart block shows its team and health in the action bar.
        has(got(() -> block.m_6227_(state, level(), red, p(), InteractionHand.MAIN_HAND, null)), "[action bar] Dungeon Heart: Red 2000/2000");
        // The block gives 15 at 2000/2000; below, the same call gives 8 at 1000/2000.
        assertEquals(15, block.m_6782_(state, level(), red));
        has(got(() -> leftClick(p(), red)), "[action bar] Red Dungeon Heart took 10.0 damage and is now 1990/2000.");
        // The second click right after the first falls inside the default hit cooldown and deals
        // no damage.
        has(got(() -> leftClick(p(), red)), "[action bar] Dungeon Heart hit cooldown: 10 ticks.");
        // Dev's own Blue heart refuses damage.
        has(got(() -> leftClick(p(), heart("Blue"))), "[action bar] You cannot damage a friendly Dungeon Heart.");
        // Finds the combat entity linked to the Red heart within 2 blocks; damage taken by it is
        // applied to the heart.
        DungeonHeartCombatEntity guard = level().m_45976_(DungeonHeartCombatEntity.class, new AABB(red).m_82400_(2)).stream().filter(e -> e.isLinkedTo(red)).findFirst().orElseThrow();
        // 1990 minus 990 leaves 1000/2000.
        has(got(() -> assertTrue(guard.m_6469_(new DamageSource("player", p(), p()), 990))), "[action bar] Red Dungeon Heart took 990.0 damage and is now 1000/2000.");
        assertEquals(8, block.m_6782_(state, level(), red));
        // Dev sees a red boss bar for the Red heart, with progress 1000 of 2000, that is 0.5.
        ServerBossEvent bar = p().bossBars.stream().filter(b -> b.name.getString().equals("Red Dungeon Heart")).findFirst().orElseThrow();
        assertEquals(BossEvent.BossBarColor.RED, bar.color);
        assertEquals(0.5F, bar.progress);
        // Heart blocks cannot be broken during the match; after stop, a creative Dev can break
        // one.
        assertTrue(breakBlock(red).isCanceled());
        run("keepergm match stop");
        p().m_143403_(GameType.CREATIVE);
        assertFalse(breakBlock(red).isCanceled());
        // Stopping removes the bar from Dev, while heart tracking outlives the stop.
        assertFalse(p().bossBars.contains(bar));
        has(run("keepergm heart scan"), "Tracked Dungeon Hearts:\n- Blue");
    }

    @Test
    void arenaOresPayOutRespawnAndMineSlower() {
        activeMatch();
        // Ores placed next to the Blue heart lie inside the loaded arena.
        BlockPos gold = place(heart("Blue").m_7918_(1, 0, 0), Blocks.f_49995_);
        BlockPos emerald = place(heart("Blue").m_7918_(-1, 0, 0), Blocks.f_152479_);
        // In-arena ore breaks are cancelled and paid out as drops; the gold block is left as air,
        // while the emerald block is put back within 2 ticks.
        assertTrue(breakBlock(gold).isCanceled());
        assertTrue(breakBlock(emerald).isCanceled());
        assertTrue(level().m_8055_(gold).m_60795_());
        assertEquals(16, dropped(gold, Items.f_151053_));
        assertEquals(128, dropped(emerald, Items.f_42616_));
        h.tick(2);
        assertTrue(level().m_8055_(emerald).m_60713_(Blocks.f_152479_));
        // Far outside the arena, at (300, 100, 300), gold ore breaks normally.
        assertFalse(breakBlock(place(new BlockPos(300, 100, 300), Blocks.f_49995_)).isCanceled());
        // Mining speed at an arena position drops from 2.0 to 0.07.
        PlayerEvent.BreakSpeed speed = post(new PlayerEvent.BreakSpeed(p(), Blocks.f_152589_.m_49966_(), 2.0F, Optional.of(gold)));
        assertEquals(0.07F, speed.newSpeed, 1e-6);
        // All three break events above are counted, the outside gold ore included: gold 2, emerald
        // 1.
        has(run("keepergm match status"), "blocks 3 (gold ore 2, emerald ore 1)");
        // With vanillaMining on, arena ore breaks are no longer cancelled.
        run("keepergm config set vanillaMining true");
        assertFalse(breakBlock(place(gold, Blocks.f_49995_)).isCanceled());
    }

    @Test
    void groundItemsExpireFasterAsLitterGrows() {
        // The trident is not an item drop and must survive the cleanup.
        ThrownTrident trident = new ThrownTrident(EntityType.TRIDENT, level());
        level().m_7967_(trident);
        ItemEntity kept = drop();
        // Under the default limit, one item lasts at least 100 ticks.
        h.tick(100);
        assertFalse(kept.m_213877_());
        // With maxLitter 1, two items on the ground exceed the limit, and both go within the next
        // 100 ticks, the newer one too.
        run("keepergm config set maxLitter 1");
        ItemEntity late = drop();
        h.tick(100);
        assertTrue(kept.m_213877_());
        assertTrue(late.m_213877_());
        assertFalse(trident.m_213877_());
    }

    @Test
    void pveBucketsCreativeSlimesAndTheApi() {
        Slime slime = new Slime(EntityType.SLIME, level());
        // Natural slime spawns are blocked both through spawnCancelled and by cancelling the
        // event; structure spawns pass.
        MobSpawnEvent.FinalizeSpawn natural = post(new MobSpawnEvent.FinalizeSpawn(slime, level(), MobSpawnType.NATURAL));
        assertTrue(natural.spawnCancelled && natural.isCanceled());
        assertFalse(post(new MobSpawnEvent.FinalizeSpawn(slime, level(), MobSpawnType.STRUCTURE)).spawnCancelled);
        run("keepergm config set slimesEnabled true");
        assertFalse(post(new MobSpawnEvent.FinalizeSpawn(slime, level(), MobSpawnType.NATURAL)).spawnCancelled);
        assertFalse(EvteToGameModeApi.isMatchActive(h.server()));
        // PVE on and the fake second team off leave Blue as the only team, which PVE allows to
        // start.
        activeMatch("pveOnMatchStart true", "fakePlayer2 false");
        assertTrue(EvteToGameModeApi.isMatchActive(h.server()));
        // PVE is reported active for the server level but not for the client level.
        assertTrue(EvteToGameModeApi.isPveMatchActive(level()));
        assertFalse(EvteToGameModeApi.isPveMatchActive(h.client().f_91073_));
        ItemStack water = new ItemStack(new BucketItem(new Fluid(FluidTags.f_13131_), new Item.Properties()));
        p().m_21008_(InteractionHand.MAIN_HAND, water);
        // A water bucket used on a heart is refused, leaves a plain bucket in hand and plays a
        // sound.
        assertTrue(post(new PlayerInteractEvent.RightClickBlock(p(), level(), heart("Blue"), InteractionHand.MAIN_HAND, water, Direction.UP)).isCanceled());
        assertEquals("minecraft:bucket", net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(p().m_21205_().m_41720_()).toString());
        assertTrue(level().sounds.contains(SoundEvents.f_11778_));
        // Switching to creative mid-match returns false and leaves Dev in survival.
        has(got(() -> assertFalse(p().m_143403_(GameType.CREATIVE))), "Creative mode is disabled during an active EvteTo match.");
        assertEquals(GameType.SURVIVAL, p().f_8941_.m_9290_());
        run("keepergm match stop");
        assertFalse(EvteToGameModeApi.isPveMatchActive(h.server()));
    }

    // The game posts the death once the hit has taken the last health.
    void die(ServerPlayer who) {
        DamageSource kill = level().m_269111_().m_287172_();
        who.m_6469_(kill, Float.MAX_VALUE);
        post(new LivingDeathEvent(who, kill));
    }

    /**
     * Posts a break event as Dev for the block now at pos; callers read isCanceled to see whether
     * the mod blocked it.
     */
    BlockEvent.BreakEvent breakBlock(BlockPos pos) {
        return post(new BlockEvent.BreakEvent(level(), pos, level().m_8055_(pos), p()));
    }

    /**
     * Sums stack sizes of matching item entities within one block around pos, so stacks split
     * across entities add up.
     */
    int dropped(BlockPos pos, Item item) {
        return level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1)).stream().filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /**
     * Spawns one loose item entity at (0.5, 90, 0.5) and returns it so its removal can be checked.
     */
    ItemEntity drop() {
        ItemEntity item = new ItemEntity(level(), 0.5, 90, 0.5, new ItemStack(Items.f_42616_));
        level().m_7967_(item);
        return item;
    }
}
