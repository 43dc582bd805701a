/*
 * Tests drive the mod by building Forge events by hand, posting them on the global event bus, then
 * checking cancellation, results, player messages, persistent NBT and world state. Each test gets
 * a fresh ExampleHost in a temporary directory, with its player put on team Blue and an empty
 * message log. The helpers create villagers, projectiles, interaction, placement and break events.
 * config rewrites the common TOML and reloads the configs so that later events see the new values.
 * Timed behaviour is advanced with host.tick, so the expected countdowns and spawns depend on how
 * many ticks each test has run.
 */
package com.evteto;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.team.KeeperTeams;
import com.evteto.event.KeeperMasonTntEvents;
import com.evteto.item.BrokenFlagItem;
import com.evteto.item.KeeperGloveItem;
import com.evteto.item.RallyFlagItem;
import com.evteto.portal.KeeperPortalTracker;
import com.evteto.registry.ModBlocks;
import com.evteto.registry.ModItems;
import com.evteto.villager.KeeperPlayerData;
import com.evteto.villager.KeeperVillagerData;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class EvteToTest {
    static final VillagerProfession NONE = VillagerProfession.NONE;
    /**
     * Recreated by start before every test; dev is the host's player and level is the level it is
     * in, where all entities and blocks are placed.
     */
    ExampleHost host;
    ServerPlayer dev;
    ServerLevel level;

    /**
     * The received list is cleared after the team is set, so that last(dev) and the emptiness
     * checks see only messages sent during the test body.
     */
    @BeforeEach
    void start(@TempDir Path dir) {
        host = ExampleHost.start(dir);
        dev = host.player();
        level = dev.m_284548_();
        KeeperTeams.setTeam(dev, "Blue");
        dev.received.clear();
    }

    /**
     * writeString replaces the whole file, so each call's lines are the complete set of overrides;
     * lines from an earlier call that are not repeated are no longer in the file. All loaded
     * configs are then reloaded.
     */
    void config(String... lines) throws Exception {
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("evteto-common.toml"), String.join("\n", lines));
        ModConfig.configs.forEach(ModConfig::load);
    }

    /**
     * EventBus.post returns true when a handler cancelled the event, so assertTrue(post(...))
     * means blocked and assertFalse means allowed.
     */
    static boolean post(Event e) {
        return MinecraftForge.EVENT_BUS.post(e);
    }

    /**
     * Returns an empty string when nothing was received, so an assertEquals against an expected
     * message fails with a readable mismatch instead of an index error.
     */
    static String last(Player p) {
        return p.received.isEmpty() ? "" : p.received.get(p.received.size() - 1);
    }

    /**
     * Queued client tasks run first so that messages sent toward the client are delivered before
     * its player's received list is read.
     */
    Player client() {
        host.client().runQueuedTasks();
        return host.client().f_91074_;
    }

    /**
     * A null team leaves the villager teamless, which the enemy-interaction test relies on. Every
     * villager stands at y 64 and is added to the level so that area queries such as villagers()
     * find it.
     */
    Villager villager(String team, VillagerProfession job, int lvl, double x, double z) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_34375_(new VillagerData(job, lvl));
        if (team != null) KeeperTeams.setTeam(v, team);
        v.m_6034_(x, 64, z);
        level.m_7967_(v);
        return v;
    }

    <T extends Projectile> T shot(EntityType<T> type, Entity owner) {
        T p = type.m_20615_(level);
        p.owner = owner;
        return p;
    }

    /**
     * The event position is the target's block position and the hand holds a fresh single item;
     * the event is returned so callers can read isCanceled and cancellationResult.
     */
    PlayerInteractEvent.EntityInteract interact(Item item, Entity target) {
        var e = new PlayerInteractEvent.EntityInteract(dev, level, target.m_20183_(), InteractionHand.MAIN_HAND, new ItemStack(item), null, target);
        post(e);
        return e;
    }

    /**
     * The clicked face is always UP, and the held stack is new on every call.
     */
    PlayerInteractEvent.RightClickBlock click(Item item, BlockPos pos) {
        var e = new PlayerInteractEvent.RightClickBlock(dev, level, pos, InteractionHand.MAIN_HAND, new ItemStack(item), Direction.UP);
        post(e);
        return e;
    }

    // What the game does on a right-click on a block: the event, then the item's useOn unless cancelled.
    InteractionResult useOn(Item item, BlockPos pos) {
        var e = click(item, pos);
        // When a handler cancels the click, its cancellationResult is returned and the item's own
        // useOn is never called; brokenFlagReleasesVillagerOrClearsGroup expects CONSUME this way.
        return e.isCanceled() ? e.cancellationResult : item.m_6225_(new UseOnContext(dev, pos));
    }

    /**
     * The block is set before the place event is posted, so handlers find it already in the world
     * and may swap it. Reading the position back returns whatever handlers left there.
     */
    BlockState place(BlockPos pos, BlockState state, Entity by) {
        level.m_7731_(pos, state, 3);
        post(new BlockEvent.EntityPlaceEvent(level, pos, state, by, state));
        return level.m_8055_(pos);
    }

    /**
     * True means the break event was cancelled, i.e. the block is protected.
     */
    boolean breaks(BlockPos pos) {
        return post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), dev));
    }

    /**
     * Tests match this text by prefix or substring: "Keeper portal at ..." while the position is
     * tracked, "No keeper portal tracked" once it is not.
     */
    String audit(BlockPos pos) {
        return KeeperPortalTracker.portalAuditText(level, pos);
    }

    /**
     * The mod's per-entity state under the EvteTo key, read here for Order, FollowPlayer, StayPos
     * and SuppressGoldDrops.
     */
    CompoundTag data(Entity e) {
        return e.getPersistentData().m_128469_("EvteTo");
    }

    /**
     * direct is the immediate source (player, projectile or TNT) and cause is its owner; by(dev,
     * dev) models a plain melee hit from the player.
     */
    static DamageSource by(Entity direct, Entity cause) {
        return new DamageSource("test", direct, cause);
    }

    static Item glove() { return ModItems.KEEPER_GLOVE.get(); }

    static Item flag() { return ModItems.BROKEN_FLAG.get(); }

    @Test
    void gloveTagsOwnTeamVillagersOnly() {
        Villager own = villager("Blue", NONE, 1, 0, 0), red = villager("Red", NONE, 1, 0, 0);
        assertTrue(interact(glove(), own).isCanceled());
        assertEquals("[action bar] Villager added to Follow group (1)", last(dev));
        assertEquals("Follow", data(own).m_128461_("Order"));
        assertEquals(dev.m_20148_(), data(own).m_128342_("FollowPlayer"));
        // The glove on a Red villager is still cancelled, but only the refusal is sent and the
        // follower list keeps the single Blue entry.
        assertTrue(interact(glove(), red).isCanceled());
        assertEquals("[action bar] That villager is not on your team", last(dev));
        assertEquals(List.of(own.m_20148_()), KeeperPlayerData.getActiveFollowerIds(dev));
        // Once Blue and Red are allied, the same Red villager counts as friendly, so it joins and
        // the group count becomes 2.
        KeeperTeams.setAllied(level, "Blue", "Red", true);
        interact(glove(), red);
        assertEquals("[action bar] Villager added to Follow group (2)", last(dev));
    }

    @Test
    void brokenFlagReleasesVillagerOrClearsGroup() {
        Villager a = villager("Blue", NONE, 1, 0, 0), b = villager("Blue", NONE, 1, 0, 0);
        interact(glove(), a);
        interact(glove(), b);
        // The flag on a follower releases only that one: its Order is removed and one villager
        // still follows.
        assertTrue(interact(flag(), a).isCanceled());
        assertEquals("[action bar] Villager released (1 still following)", last(dev));
        assertFalse(data(a).m_128441_("Order"));
        // Using the flag on a block instead of a villager clears the whole group, and the
        // cancelled click reports CONSUME.
        assertEquals(InteractionResult.CONSUME, useOn(flag(), new BlockPos(3, 63, 3)));
        assertEquals("[action bar] Follow group cleared", last(dev));
        assertEquals(List.of(), KeeperPlayerData.getActiveFollowerIds(dev));
    }

    @Test
    void rallyFlagPostsControllableFollowers() {
        Villager a = villager("Blue", NONE, 1, 0, 0), b = villager("Blue", NONE, 1, 0, 0), c = villager("Blue", NONE, 1, 0, 0);
        List.of(a, b, c).forEach(v -> interact(glove(), v));
        // c stays in the follow list but now belongs to Red, so it no longer counts as
        // controllable: three followers, two posted.
        KeeperTeams.setTeam(c, "Red");
        Item rally = ModItems.RALLY_FLAG.get();
        assertEquals(InteractionResult.CONSUME, useOn(rally, new BlockPos(5, 64, 6)));
        assertEquals("[action bar] Rally set: 2 villagers posted", last(dev));
        assertEquals("Stay", data(b).m_128461_("Order"));
        // StayPos keeps the clicked block's coordinates, so Z is 6 from BlockPos(5, 64, 6).
        assertEquals(6, data(b).m_128469_("StayPos").m_128451_("Z"));
        assertFalse(data(c).m_128441_("StayPos"));
        // Posted villagers are no longer counted by a second rally, which therefore reports 0.
        useOn(rally, new BlockPos(5, 64, 6));
        assertEquals("[action bar] Rally set: 0 villagers posted", last(dev));
    }

    @Test
    void enemyVillagerInteractionRefused() {
        // Using an item on a Red villager is cancelled with FAIL. Blue and teamless villagers pass
        // through uncancelled, matching isEnemyVillager's rule that teamless villagers are not
        // enemies.
        var e = interact(Items.f_42616_, villager("Red", NONE, 1, 0, 0));
        assertTrue(e.isCanceled());
        assertEquals(InteractionResult.FAIL, e.cancellationResult);
        assertFalse(interact(Items.f_42616_, villager("Blue", NONE, 1, 0, 0)).isCanceled());
        assertFalse(interact(Items.f_42616_, villager(null, NONE, 1, 0, 0)).isCanceled());
    }

    @Test
    void shroomlightAuditReachesClient() throws Exception {
        BlockPos p = new BlockPos(20, 64, 20);
        place(p, Blocks.f_50701_.m_49966_(), dev);
        // The audit on click is off until both debug options are enabled, so the first click is
        // not cancelled.
        assertFalse(click(Items.f_41852_, p).isCanceled());
        config("debugOverlayEnabled = true", "portalMouseDebugWindow = true");
        var e = click(Items.f_41852_, p);
        assertTrue(e.isCanceled());
        assertEquals(InteractionResult.SUCCESS, e.cancellationResult);
        // The audit is sent as chat to the client's player: 0 of 5 villagers, librarian next in
        // 30s (600 ticks at 20 per second), no team torches yet.
        assertEquals("[chat] Keeper portal at 20 64 20\nTeam: Blue\nVillagers (0/5): none\nNext spawn: librarian in 30s\nTeam torches placed: 0", last(client()));
        // Nothing reaches the server-side player; the audit goes only to the client.
        assertTrue(dev.received.isEmpty());
    }

    @Test
    void torchBecomesPlacersTeamTorch() {
        BlockPos p = new BlockPos(1, 64, 1);
        // A plain torch placed by a Blue player is replaced by the Blue team torch's default
        // state.
        assertEquals(ModBlocks.BLUE_TORCH.get().m_49966_(), place(p, Blocks.f_50081_.m_49966_(), dev));
        // The wall torch placed one block up keeps its EAST facing when it is swapped for the team
        // version.
        BlockState wall = place(p.m_7494_(), Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.EAST), dev);
        assertEquals(ModBlocks.BLUE_WALL_TORCH.get(), wall.m_60734_());
        assertEquals(Direction.EAST, wall.m_61143_(WallTorchBlock.f_58119_));
        KeeperTeams.setTeam(dev, "Red");
        assertEquals(ModBlocks.RED_TORCH.get(), place(p, Blocks.f_50081_.m_49966_(), dev).m_60734_());
        assertEquals(ModBlocks.GREEN_TORCH.get(), place(p, Blocks.f_50081_.m_49966_(), null).m_60734_());
        // After setPlayerTeam with "None", a placed torch stays the plain torch.
        KeeperTeams.setPlayerTeam(dev, "None");
        assertEquals(Blocks.f_50081_, place(p, Blocks.f_50081_.m_49966_(), dev).m_60734_());
        KeeperTeams.setTeam(dev, "Blue");
        BlockPos portal = new BlockPos(9, 64, 9);
        place(portal, Blocks.f_50701_.m_49966_(), dev);
        // The portal audit counts team torches; after the placements above it expects 1.
        assertTrue(audit(portal).endsWith("Team torches placed: 1"));
    }

    @Test
    void portalBlocksProtected() {
        // Four blocks stacked upward from y 70: marker, portal, obsidian, stone.
        BlockPos shroom = new BlockPos(0, 70, 0), portal = shroom.m_7494_(), obsidian = portal.m_7494_(), stone = obsidian.m_7494_();
        place(shroom, Blocks.f_50701_.m_49966_(), dev);
        level.m_7731_(portal, Blocks.f_50142_.m_49966_(), 3);
        level.m_7731_(obsidian, Blocks.f_50080_.m_49966_(), 3);
        level.m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
        // For the survival player, breaking the marker, portal or obsidian is cancelled; breaking
        // stone is not.
        assertTrue(breaks(shroom) && breaks(portal) && breaks(obsidian));
        assertFalse(breaks(stone));
        List<BlockPos> blasted = new ArrayList<>(List.of(shroom, portal, obsidian, stone));
        post(new ExplosionEvent.Detonate(level, new Explosion(null, Vec3.f_82478_, 4), blasted, new ArrayList<>()));
        // The detonate handler removes positions from the affected list in place: the marker and
        // portal drop out, while obsidian and stone stay in the list.
        assertEquals(List.of(obsidian, stone), blasted);
        assertTrue(audit(shroom).startsWith("Keeper portal"));
        // In creative the marker break goes through, and the portal stops being tracked.
        dev.m_143403_(GameType.CREATIVE);
        assertFalse(breaks(shroom));
        assertTrue(audit(shroom).startsWith("No keeper portal tracked"));
    }

    @Test
    void netherPortalGated() throws Exception {
        BlockPos frame = new BlockPos(30, 64, 30), inside = frame.m_7494_();
        level.m_7731_(frame, Blocks.f_50080_.m_49966_(), 3);
        BlockState portal = Blocks.f_50142_.m_49966_();
        // In survival the item use on the obsidian frame is cancelled and a portal spawn above it
        // is blocked.
        assertTrue(click(Items.f_42409_, frame).isCanceled());
        assertTrue(post(new BlockEvent.PortalSpawnEvent(level, inside, portal)));
        dev.m_143403_(GameType.CREATIVE);
        assertFalse(click(Items.f_42613_, frame).isCanceled());
        // In creative, after the click on the frame, a spawn five blocks along z is still blocked.
        assertTrue(post(new BlockEvent.PortalSpawnEvent(level, inside.m_7918_(0, 0, 5), portal)));
        assertFalse(post(new BlockEvent.PortalSpawnEvent(level, inside, portal)));
        // The spawn at the clicked frame is allowed once; an immediate repeat is blocked again.
        assertTrue(post(new BlockEvent.PortalSpawnEvent(level, inside, portal)));
        click(Items.f_42409_, frame);
        host.tick(1);
        // After another click with the first item and one tick, the spawn at the same spot is
        // still expected to be blocked.
        assertTrue(post(new BlockEvent.PortalSpawnEvent(level, inside, portal)));
        // An empty anonymous subclass gives a concrete piglin instance; the raw EntityType cast
        // satisfies the constructor's generic type.
        AbstractPiglin piglin = new AbstractPiglin((EntityType) EntityType.f_20531_, level) { };
        assertTrue(post(new EntityTravelToDimensionEvent(dev, Level.f_46429_)));
        config("netherPortalEnabled = true");
        // With netherPortalEnabled, portal spawns and the player's travel are allowed. Piglins are
        // still kept from travelling to Level.f_46429_, but may travel to the overworld.
        assertFalse(post(new BlockEvent.PortalSpawnEvent(level, inside, portal)));
        assertFalse(post(new EntityTravelToDimensionEvent(dev, Level.f_46429_)));
        assertTrue(post(new EntityTravelToDimensionEvent(piglin, Level.f_46429_)));
        assertFalse(post(new EntityTravelToDimensionEvent(piglin, Level.OVERWORLD)));
    }

    @Test
    void piglinConversionAndBreedingRules() {
        BlockPos portal = new BlockPos(40, 64, 40);
        level.m_7731_(portal, Blocks.f_50142_.m_49966_(), 3);
        Mob piglin = EntityType.f_20531_.m_20615_(level);
        // At (40.5, 65, 41.5) the piglin is one block along z from the portal column at (40, 64,
        // 40). A STRUCTURE spawn is cancelled there and a NATURAL one is not.
        piglin.m_6034_(40.5, 65, 41.5);
        var spawn = new MobSpawnEvent.FinalizeSpawn(piglin, level, MobSpawnType.STRUCTURE);
        post(spawn);
        assertTrue(spawn.spawnCancelled);
        spawn = new MobSpawnEvent.FinalizeSpawn(piglin, level, MobSpawnType.NATURAL);
        post(spawn);
        assertFalse(spawn.spawnCancelled);
        // At z 43.5, three blocks off, the same STRUCTURE spawn is allowed, so the blocked area
        // around the portal is smaller than that.
        piglin.m_6034_(40.5, 65, 43.5);
        spawn = new MobSpawnEvent.FinalizeSpawn(piglin, level, MobSpawnType.STRUCTURE);
        post(spawn);
        assertFalse(spawn.spawnCancelled);
        Villager a = villager("Blue", NONE, 1, 0, 0), b = villager("Blue", NONE, 1, 0, 0);
        // Conversion of a team villager is cancelled and piglin conversion is not; breeding two
        // team villagers is cancelled too.
        assertTrue(post(new LivingConversionEvent.Pre(a)));
        assertFalse(post(new LivingConversionEvent.Pre(piglin)));
        assertTrue(post(new BabyEntitySpawnEvent(a, b, EntityType.f_20492_.m_20615_(level))));
    }

    @Test
    void portalSpawnsKeeperVillagersOnTicks() {
        BlockPos p = new BlockPos(10, 64, 10);
        place(p, Blocks.f_50701_.m_49966_(), dev);
        // 599 ticks is one short of the 600-tick (30s) spawn interval, so no villager exists yet.
        host.tick(599);
        assertTrue(villagers().isEmpty());
        host.tick(1);
        Villager v = villagers().get(0);
        assertTrue(KeeperVillagerData.isPortalSpawnedKeeperVillager(v));
        assertEquals("Blue", KeeperTeams.getTeam(v).orElseThrow());
        assertEquals(VillagerProfession.f_35594_, v.m_7141_().m_35571_());
        // The villager spawns one block above the marker at (10, 64, 10).
        assertEquals(new BlockPos(10, 65, 10), v.m_20183_());
        // Jobs rotate: librarian first, then cleric, with the interval restarting at 30s.
        assertTrue(audit(p).contains("Villagers (1/5): librarian\nNext spawn: cleric in 30s"));
        // A level load clears tracking; on the next tick the marker is found again and the
        // existing villager is counted again.
        post(new LevelEvent.Load(level));
        assertTrue(audit(p).startsWith("No keeper portal tracked"));
        host.tick(1);
        assertTrue(audit(p).contains("Villagers (1/5): librarian"));
        // The death frees the slot, and the next spawn goes back to librarian.
        post(new LivingDeathEvent(v, by(dev, dev)));
        assertTrue(audit(p).contains("Villagers (0/5): none\nNext spawn: librarian"));
        level.m_7471_(p, false);
        // One tick after this call on the marker position, the portal is no longer tracked.
        host.tick(1);
        assertTrue(audit(p).startsWith("No keeper portal tracked"));
    }

    /**
     * Searches a 200 by 200 block area over the full height range around the origin, which covers
     * every position these tests use.
     */
    List<Villager> villagers() {
        return level.m_45976_(Villager.class, new AABB(-100, -64, -100, 100, 320, 100));
    }

    @Test
    void lootByLevelMonsterAndEmeraldMode() throws Exception {
        Villager keeper = villager("Blue", NONE, 2, 0, 0);
        KeeperVillagerData.markPortalSpawned(keeper, BlockPos.f_121853_);
        // A portal-spawned level 2 keeper drops 4 raw gold and 8 nuggets. The same villager
        // without the portal mark drops nothing.
        assertEquals(List.of("4 raw_gold", "8 gold_nugget"), drops(keeper));
        assertEquals(List.of(), drops(villager("Blue", NONE, 2, 0, 0)));
        // Setting min and max to 2 and the raw chance to 1 makes monster drops fixed: 1 raw gold
        // and 2 nuggets from a creeper.
        config("monsterGoldNuggetMin = 2", "monsterGoldNuggetMax = 2", "monsterRawGoldChance = 1");
        assertEquals(List.of("1 raw_gold", "2 gold_nugget"), drops(EntityType.CREEPER.m_20615_(level)));
        // This rewrite drops the monster lines. In emerald mode the keeper drops 10 emeralds
        // instead of gold.
        config("deathsDropEmeralds = true");
        assertEquals(List.of("10 emerald"), drops(keeper));
        // The flag is set on the tag and the tag is put back under EvteTo. With it the keeper
        // drops nothing, even in emerald mode.
        data(keeper).m_128379_("SuppressGoldDrops", true);
        keeper.getPersistentData().m_128365_("EvteTo", data(keeper));
        assertEquals(List.of(), drops(keeper));
    }

    /**
     * Each drop becomes "count path" from the item registry key, in drop order, e.g. "4 raw_gold".
     */
    List<String> drops(LivingEntity e) {
        List<ItemEntity> drops = new ArrayList<>();
        post(new LivingDropsEvent(e, drops));
        return drops.stream().map(d -> d.m_32055_().m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(d.m_32055_().m_41720_()).m_135815_()).toList();
    }

    @Test
    void friendlyFireBlocked() {
        Villager blue = villager("Blue", NONE, 1, 0, 0), red = villager("Red", NONE, 1, 0, 0);
        // A melee hit from the Blue player on a Blue villager is cancelled; the same hit on a Red
        // villager is not.
        assertTrue(post(new LivingAttackEvent(blue, by(dev, dev))));
        assertFalse(post(new LivingAttackEvent(red, by(dev, dev))));
        SmallFireball ball = shot(EntityType.SMALL_FIREBALL, dev);
        // A fireball owned by a Blue player is cancelled against a Blue villager, and the fireball
        // is checked afterwards.
        assertTrue(post(new LivingHurtEvent(blue, by(ball, dev), 4)));
        assertTrue(ball.m_213877_());
        var impact = new ProjectileImpactEvent(ball, new EntityHitResult(blue));
        post(impact);
        // On impact with a friendly villager, the projectile skips the entity; against the Red
        // villager the result stays DEFAULT.
        assertEquals(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY, impact.impactResult);
        impact = new ProjectileImpactEvent(ball, new EntityHitResult(red));
        post(impact);
        assertEquals(ProjectileImpactEvent.ImpactResult.DEFAULT, impact.impactResult);
    }

    @Test
    void villagerProjectilesDealConfiguredDamage() {
        // The base amount is 1, so each expected value is the damage set by profession, level and
        // projectile. The f_35589_ fireball at level 3 keeps the base 1.
        assertEquals(6f, hurt(shot(EntityType.SMALL_FIREBALL, villager("Red", VillagerProfession.f_35594_, 3, 0, 0))));
        assertEquals(3f, hurt(shot(EntityType.LLAMA_SPIT, villager("Red", VillagerProfession.f_35589_, 1, 0, 0))));
        assertEquals(5f, hurt(shot(EntityType.SHULKER_BULLET, villager("Red", VillagerProfession.f_35598_, 2, 0, 0))));
        assertEquals(5f, hurt(shot(EntityType.TRIDENT, villager("Red", VillagerProfession.f_35591_, 1, 0, 0))));
        assertEquals(1f, hurt(shot(EntityType.SMALL_FIREBALL, villager("Red", VillagerProfession.f_35589_, 3, 0, 0))));
    }

    /**
     * Hurts dev with base amount 1, taking the projectile as the direct source and its owner as
     * the cause, and returns the amount after the handlers ran.
     */
    float hurt(Projectile p) {
        var e = new LivingHurtEvent(dev, by(p, p.owner), 1);
        post(e);
        return e.getAmount();
    }

    @Test
    void toolsmithLevitationExpires() {
        // The bullet hit starts the tracking. A levitation effect of 1000 ticks is then added
        // directly.
        hurt(shot(EntityType.SHULKER_BULLET, villager("Red", VillagerProfession.f_35598_, 1, 0, 0)));
        dev.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 1000, 0));
        host.tick(99);
        post(new LivingEvent.LivingTickEvent(dev));
        assertTrue(dev.m_21023_(MobEffects.f_19620_));
        // At 99 ticks the effect remains; after the 100th tick, the next living tick removes it
        // well before its own 1000-tick duration.
        host.tick(1);
        post(new LivingEvent.LivingTickEvent(dev));
        assertFalse(dev.m_21023_(MobEffects.f_19620_));
    }

    @Test
    void moodOnTradeAndHurt() throws Exception {
        Villager v = villager("Red", NONE, 1, 0, 0);
        // The player's hit lowers mood from 100 to 90, and a drain is due in 60s (1200 ticks).
        post(new LivingHurtEvent(v, by(dev, dev), 2));
        assertEquals("[action bar] Mood: 90/100, next drain in 60s", last(dev));
        host.tick(600);
        post(new LivingHurtEvent(v, by(dev, dev), 2));
        // 600 ticks later a second hit gives 80 with 30s left (1200 - 600 = 600 ticks). The drain
        // after another 600 ticks takes 5, giving 75.
        assertEquals("[action bar] Mood: 80/100, next drain in 30s", last(dev));
        host.tick(600);
        assertEquals(75, KeeperVillagerData.getHappiness(v));
        config("debugOverlayEnabled = true");
        // The trade raises happiness by 20, from 75 to 95, and emits a particle. With the debug
        // overlay on, a status line goes to the client.
        post(new TradeWithVillagerEvent(dev, v));
        assertEquals(95, KeeperVillagerData.getHappiness(v));
        assertTrue(level.particles.contains(ParticleTypes.f_123748_));
        assertEquals("[action bar] Villager " + v.m_20148_() + ": order None, follow -, happiness 95/100", last(client()));
        // Damage from another villager with no cause entity leaves mood at 95.
        post(new LivingHurtEvent(v, by(villager("Red", NONE, 1, 0, 0), null), 2));
        assertEquals(95, KeeperVillagerData.getHappiness(v));
    }

    @Test
    void masonTntReplacedAndCapped() {
        // The mason is at x 1000, a Red villager 3 blocks away and a Blue one 5 blocks away.
        Villager mason = villager("Red", VillagerProfession.f_35595_, 3, 1000, 0);
        Villager near = villager("Red", NONE, 1, 1003, 0), far = villager("Blue", NONE, 1, 1005, 0);
        PrimedTnt tnt = EntityType.TNT.m_20615_(level);
        tnt.owner = mason;
        tnt.m_6034_(1000, 64, 0);
        KeeperMasonTntEvents.markMasonTnt(tnt, mason);
        level.m_254849_(tnt, 1000, 64, 0, 1f, Level.ExplosionInteraction.TNT);
        // Marked mason TNT turns the power-1 explosion into radius 4. The near villager drops from
        // 20 to 11, while the far villager and the mason keep 20.
        assertEquals(List.of(4f), level.explosions.stream().map(x -> x.radius).toList());
        assertEquals(11f, near.m_21223_());
        assertEquals(20f, far.m_21223_());
        assertEquals(20f, mason.m_21223_());
        var e = new LivingHurtEvent(near, by(tnt, mason), 30);
        post(e);
        // A 30-point hit from the mason's TNT is capped at 9.
        assertEquals(9f, e.getAmount());
        level.m_254849_(EntityType.TNT.m_20615_(level), 1000, 64, 0, 1f, Level.ExplosionInteraction.TNT);
        // Unmarked TNT keeps its radius of 1 as the second recorded explosion.
        assertEquals(1f, level.explosions.get(1).radius);
    }

    @Test
    void toolsmithLightFollowsAndIsRemoved() throws Exception {
        Villager smith = villager("Blue", VillagerProfession.f_35598_, 1, 50.5, 50.5);
        BlockPos head = new BlockPos(50, 65, 50), moved = new BlockPos(52, 65, 50);
        // The light block sits one block above the smith's feet at (50, 65, 50), with level 14.
        lightTick(smith);
        assertEquals(14, level.m_8055_(head).m_61143_(LightBlock.f_153657_));
        smith.m_6034_(52.5, 64, 50.5);
        // After a 2-block move the new light is at the head and the old position is empty.
        assertTrue(lightTick(smith) && level.m_8055_(head).m_60795_());
        // Without the profession there is no light; restoring the profession brings it back on the
        // next update.
        smith.m_34375_(new VillagerData(NONE, 1));
        assertFalse(lightTick(smith));
        smith.m_34375_(new VillagerData(VillagerProfession.f_35598_, 1));
        assertTrue(lightTick(smith));
        // Death clears the light. The villager is still in the level, so the next update places it
        // again, and leaving the level clears it once more.
        post(new LivingDeathEvent(smith, by(dev, dev)));
        assertTrue(level.m_8055_(moved).m_60795_());
        assertTrue(lightTick(smith));
        post(new EntityLeaveLevelEvent(smith, level));
        assertTrue(level.m_8055_(moved).m_60795_());
        assertTrue(lightTick(smith));
        // With the level set to 0, one living tick clears the light without waiting for the
        // 20-tick update.
        config("toolsmithTorchLightLevel = 0");
        post(new LivingEvent.LivingTickEvent(smith));
        assertTrue(level.m_8055_(moved).m_60795_());
    }

    // Ticks to the next light update and reports whether the light is at the smith's head.
    boolean lightTick(Villager v) {
        // Advances to the next multiple of 20 in game time, e.g. from 37 it ticks 3 to reach 40;
        // at exactly 40 it ticks a full 20, never 0.
        host.tick((int) (20 - level.m_46467_() % 20));
        post(new LivingEvent.LivingTickEvent(v));
        return level.m_8055_(v.m_20183_().m_7494_()).m_60713_(Blocks.f_152480_);
    }

    @Test
    void resetJobMapCommand() {
        BlockPos p = new BlockPos(10, 64, 10);
        place(p, Blocks.f_50701_.m_49966_(), dev);
        host.tick(600);
        // The villager is removed without a death event, so the portal still counts it as 1/5.
        villagers().get(0).m_146870_();
        assertTrue(audit(p).contains("Villagers (1/5): librarian"));
        // The reset reports two levels; after one tick the job map is rebuilt from what exists, so
        // 0/5.
        host.run("keeper_portal reset_job_map");
        assertEquals("[chat] Keeper portal job map reset in 2 level(s)", last(dev));
        host.tick(1);
        assertTrue(audit(p).contains("Villagers (0/5): none"));
        // At permission level 2 the command is not recognised.
        dev.permissionLevel = 2;
        host.run("keeper_portal reset_job_map");
        assertTrue(dev.received.contains("[chat] Unknown or incomplete command, see below for error"));
    }

    @Test
    void itemsAndTorchBlocksRegistered() {
        assertInstanceOf(KeeperGloveItem.class, BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.fromNamespaceAndPath("evteto", "keeper_glove")));
        assertInstanceOf(BrokenFlagItem.class, BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.fromNamespaceAndPath("evteto", "broken_flag")));
        assertInstanceOf(RallyFlagItem.class, BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.fromNamespaceAndPath("evteto", "rally_flag")));
        // Each of the four team colours registers a standing torch and a wall torch block.
        for (String team : List.of("blue", "red", "yellow", "green")) {
            assertInstanceOf(TorchBlock.class, BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath("evteto", team + "_torch")));
            assertInstanceOf(WallTorchBlock.class, BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath("evteto", team + "_wall_torch")));
        }
    }

    @Test
    void moduleSwitchedOffLeavesEverythingAlone() {
        // With only keepercore enabled, this mod's handlers leave events alone: the glove is not
        // cancelled, friendly fire passes, the torch stays plain, the command is unknown and no
        // follow messages are sent.
        KeeperModuleManager.setEnabledModules(host.server(), List.of("keepercore"));
        Villager own = villager("Blue", NONE, 1, 0, 0);
        assertFalse(interact(glove(), own).isCanceled());
        assertFalse(post(new LivingAttackEvent(own, by(dev, dev))));
        assertEquals(Blocks.f_50081_, place(BlockPos.f_121853_, Blocks.f_50081_.m_49966_(), dev).m_60734_());
        host.run("keeper_portal reset_job_map");
        assertTrue(dev.received.contains("[chat] Unknown or incomplete command, see below for error"));
        assertTrue(dev.received.stream().noneMatch(s -> s.contains("Follow group")));
    }
}
