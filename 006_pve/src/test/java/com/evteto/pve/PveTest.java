/*
 * Exercises the PVE module through a stub host: each test starts a server in a temporary
 * directory, ticks once and moves the player to the origin. Tests then send config and enable
 * commands, spawn monsters and post events, checking monster counts, wander goals, explosions and
 * event results. run returns only the chat lines that one command produced. heart places and marks
 * a red dungeon heart at HEART; spawning and the sleep block only act once it exists. cycle steps
 * a stroll goal by hand, in the order the goal selector calls it.
 */
package com.evteto.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.OptionalPveCommands;
import com.evteto.gamemode.registry.GameModeBlocks;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class PveTest {
    /**
     * The heart sits at the origin, where the player stands after start.
     */
    static final BlockPos HEART = new BlockPos(0, 64, 0);
    @TempDir Path dir;
    ExampleHost host;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = ExampleHost.start(dir);
        host.tick(1);
        host.run("tp 0 64 0");
        player = host.player();
        level = host.server().m_129783_();
    }

    String run(String line) {
        // Records the message count first, so the joined result holds only the replies to this
        // command.
        int n = player.received.size();
        host.run(line);
        return String.join("\n", player.received.subList(n, player.received.size()));
    }

    void heart() {
        level.m_7731_(HEART, GameModeBlocks.DUNGEON_HEART.get().m_49966_(), 3);
        // Marking has to succeed, or every rule that needs a heart would fail later for an unclear
        // reason.
        assertTrue(DungeonHeartManager.markHeart(level, HEART, "red").ok());
    }

    <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(level);
        mob.m_6027_(x, 64, z);
        // The mob is returned even if the level refuses it, so tests check level.entities to see
        // whether it was added.
        level.m_7967_(mob);
        return mob;
    }

    long monsters() {
        // Counts entities of the monster category only; the player and other mobs are not counted.
        return level.entities.stream().filter(e -> e.m_6095_().m_20674_() == MobCategory.MONSTER).count();
    }

    Goal stroll(Mob mob) {
        // Expects the mob's first wrapped goal to carry 5 and to wrap a HeartwardStrollGoal.
        WrappedGoal wrapped = mob.f_21345_.m_148105_().iterator().next();
        assertEquals(5, wrapped.m_26012_());
        assertInstanceOf(HeartwardStrollGoal.class, wrapped.m_26015_());
        return wrapped.m_26015_();
    }

    // One wander cycle as the goal selector runs it; the navigation gives up without getting closer.
    boolean cycle(Mob mob, Goal goal) {
        // A false result means the goal would not start; tests use this to detect that a monster
        // was despawned or a creeper ignited.
        if (!goal.m_8036_()) return false;
        goal.m_8056_();
        // The first node of the path has to be the heart position.
        assertEquals(HEART, mob.m_21573_().path.m_77396_(0));
        goal.m_8037_();
        // Stopping the navigation stands in for the mob giving up, so the goal must then report
        // that it will not continue.
        mob.m_21573_().m_26573_();
        assertFalse(goal.m_8045_());
        goal.m_8041_();
        return true;
    }

    @Test
    void enablePveCommandReportsAndPersists() throws Exception {
        assertEquals("[chat] Expected True or False.", run("keeper_enablepve maybe"));
        // Command and argument are matched without regard to case; with no heart and no monsters,
        // every count is 0.
        assertEquals("[chat] EvteTo PVE enabled. enabled=true, active dimensions=0, living hearts=0, loaded monsters=0, active monsters=0,"
                + " newly wrapped=0, already wrapped=0, eligible but not wrapped=0, unsupported=0.", run("Keeper_EnablePVE TRUE"));
        spawn(EntityType.f_20531_, 40, 0);
        heart();
        // The zombie at x 40 and the marked heart show up as one loaded monster and one living
        // heart.
        assertTrue(run("keeper_enablepve false").startsWith("[chat] EvteTo PVE disabled. enabled=false, active dimensions=0, living hearts=1, loaded monsters=1,"));
        OptionalPveCommands.applyMatchStartSelection(host.server(), true);
        host.stop();
        // The match-start selection turns PVE back on, and stopping the host writes Enabled to the
        // saved data file.
        assertTrue(NbtIo.m_128937_(dir.resolve("world/data/evteto_pve_data.dat").toFile()).m_128469_("data").m_128471_("Enabled"));
    }

    @Test
    void configCommands() throws Exception {
        String list = run("keeper_pve_config list");
        assertTrue(list.startsWith("[chat] EvteTo PVE config values 1-19 of 19:\nbaseSpawnCooldownTicks = 1200 (Integer)\n"), list);
        assertTrue(list.contains("\ndebugLogging = true (Boolean)\n"), list);
        // A start index past the end shows only the last of the 19 entries.
        assertEquals("[chat] EvteTo PVE config values 19-19 of 19:\nstuckProgressBlocks = 2.0 (Double)", run("keeper_pve_config list 500"));
        assertEquals("[chat] monsterCapPerDimension = 75 (Integer)", run("Keeper_PVE_config get monsterCapPerDimension"));
        assertEquals("[chat] Unknown EvteTo PVE config key: nope", run("keeper_pve_config get nope"));
        Path file = dir.resolve("config/evteto-pve-common.toml");
        // A successful set also writes the config file and reports its absolute path.
        assertEquals("[chat] monsterCapPerDimension = 10 (Integer)\nConfig file edited: " + file.toAbsolutePath(),
                run("keeper_pve_config set monsterCapPerDimension 10"));
        assertTrue(Files.readString(file).contains("monsterCapPerDimension = 10"));
        assertEquals("[chat] Could not set EvteTo PVE config monsterCapPerDimension: For input string: \"1.5\"",
                run("Keeper_PVE_config set monsterCapPerDimension 1.5"));
        assertEquals("[chat] Could not set EvteTo PVE config debugLogging: Expected true or false", run("keeper_pve_config set debugLogging yes"));
        assertEquals("[chat] Could not set EvteTo PVE config monsterCapPerDimension: Value out of range: 0", run("keeper_pve_config set monsterCapPerDimension 0"));
        assertEquals("[chat] Could not set EvteTo PVE config nope: Unknown EvteTo PVE config key: nope", run("keeper_pve_config set nope 1"));
        // None of the failed sets changed the stored value of 10.
        assertEquals("[chat] monsterCapPerDimension = 10 (Integer)", run("keeper_pve_config get monsterCapPerDimension"));
    }

    @Test
    void spawnDirectorSendsPacksOnCooldown() {
        run("keeper_pve_config set maxMobsIncrementInterval 1");
        run("keeper_pve_config set baseSpawnCooldownTicks 20");
        // The level time is set to 14000, the same value that lets natural placement pass in the
        // sleep test.
        level.m_8615_(14000);
        run("keeper_enablepve true");
        host.tick(40);
        // With no heart, 40 ticks spawn nothing.
        assertEquals(0, monsters());
        heart();
        host.tick(1);
        // One tick after the heart appears, the first pack, a single monster, spawns.
        assertEquals(1, monsters());
        Entity mob = level.entities.stream().filter(e -> e.m_6095_().m_20674_() == MobCategory.MONSTER).findFirst().orElseThrow();
        // The horizontal distance from the origin must be under 152.
        assertTrue(Math.hypot(mob.m_20185_(), mob.m_20189_()) < 152, "near the player");
        host.tick(19);
        assertEquals(1, monsters());
        host.tick(1);
        // The second pack arrives exactly 20 ticks after the first, matching
        // baseSpawnCooldownTicks 20.
        assertEquals(2, monsters());
        // The next world of the same game session counts its ticks from zero and sends packs on the same cooldown.
        host = ExampleHost.start(dir.resolve("next"));
        host.run("tp 0 64 0");
        player = host.player();
        level = host.server().m_129783_();
        run("keeper_pve_config set maxMobsIncrementInterval 1");
        run("keeper_pve_config set baseSpawnCooldownTicks 20");
        level.m_8615_(14000);
        heart();
        run("keeper_enablepve true");
        host.tick(21);
        // Here the heart exists before PVE is turned on, and 21 ticks give one monster.
        assertEquals(1, monsters());
    }

    @Test
    void populationCapRefusesOrReplacesTheFurthestMonster() {
        run("keeper_pve_config set monsterCapPerDimension 1");
        run("keeper_pve_config set playerDificultyScalePercent 0");
        heart();
        run("keeper_enablepve true");
        host.tick(1);
        // Right after PVE is turned on, a direct spawn is refused under the cap of 1.
        assertFalse(level.m_7967_(EntityType.f_20531_.m_20615_(level)));
        run("keeper_pve_config set maxMobsIncrementInterval 1");
        host.tick(2);
        Monster far = spawn(EntityType.f_20531_, 100, 0), farther = spawn(EntityType.f_20531_, 200, 0);
        assertTrue(level.entities.contains(far));
        // The zombie at x 100 is kept and the one at x 200 is refused.
        assertFalse(level.entities.contains(farther));
        Monster nearer = spawn(EntityType.f_20531_, 60, 0);
        // A zombie at x 60 is nearer, so it is added and the furthest one, at x 100, is removed.
        assertTrue(far.m_213877_());
        assertTrue(level.entities.contains(nearer));
        host.run("tp 60 64 0");
        // With the player at x 60, a spawn at (0, 40) would be sqrt(60² + 40²) ≈ 72 blocks away,
        // further than the one at x 60, so it is refused.
        assertFalse(level.entities.contains(spawn(EntityType.f_20531_, 0, 40)));
        assertTrue(level.entities.contains(nearer));
    }

    @Test
    void heartwardStrollDespawnsStuckMonstersAndIgnitesSiegeCreepers() {
        run("keeper_pve_config set maxMobsIncrementInterval 1");
        run("keeper_pve_config set heartwardWanderIntervalTicks 1");
        run("keeper_pve_config set creeperFuseTicks 40");
        run("keeper_pve_config set poweredCreeperRadiusMultiplier 2");
        heart();
        run("keeper_enablepve true");
        host.tick(5);
        Monster zombie = spawn(EntityType.f_20531_, 100, 0), near = spawn(EntityType.f_20531_, 30, 0);
        Goal goal = stroll(zombie), nearGoal = stroll(near);
        // Nine cycles succeed in total, with a 3-block move and a target-change event between
        // them; the tenth fails and the zombie is removed.
        for (int i = 0; i < 3; i++) assertTrue(cycle(zombie, goal));
        zombie.m_6027_(97, 64, 0);
        for (int i = 0; i < 3; i++) assertTrue(cycle(zombie, goal));
        MinecraftForge.EVENT_BUS.post(new LivingChangeTargetEvent(zombie));
        for (int i = 0; i < 3; i++) assertTrue(cycle(zombie, goal));
        assertFalse(zombie.m_213877_());
        assertFalse(cycle(zombie, goal));
        assertTrue(zombie.m_213877_());
        // The zombie spawned 30 blocks out is still wandering after five cycles.
        for (int i = 0; i < 5; i++) assertTrue(cycle(near, nearGoal));

        Creeper creeper = spawn(EntityType.CREEPER, 0, 80);
        creeper.powered = true;
        Goal creeperGoal = stroll(creeper);
        assertTrue(cycle(creeper, creeperGoal));
        // The powered creeper's second cycle fails because the creeper is ignited instead of
        // despawned.
        assertFalse(cycle(creeper, creeperGoal));
        assertTrue(creeper.ignited);
        assertFalse(cycle(creeper, creeperGoal));
        host.tick(39);
        assertTrue(level.explosions.isEmpty());
        // With creeperFuseTicks at 40, nothing explodes after 39 ticks and one explosion happens
        // on the 40th.
        host.tick(1);
        Explosion explosion = level.explosions.get(0);
        assertEquals(1, level.explosions.size());
        // poweredCreeperRadiusMultiplier 2 gives a radius of 6.4.
        assertEquals(6.4f, explosion.radius, 1e-4);
        assertEquals(68.2, explosion.getPosition().f_82480_, 1e-9);
        assertTrue(creeper.m_213877_());
    }

    @Test
    void sleepSpawnLightAndDamageBonusRules() {
        run("keeper_pve_config set maxMobsIncrementInterval 1");
        run("keeper_pve_config set maxMobDmgIncrementInterval 10");
        run("keeper_enablepve true");
        BlockPos bed = new BlockPos(5, 64, 5);
        PlayerSleepInBedEvent sleep = new PlayerSleepInBedEvent(player, bed);
        MinecraftForge.EVENT_BUS.post(sleep);
        // Without a heart, sleeping is not blocked.
        assertNull(sleep.problem);
        heart();
        MinecraftForge.EVENT_BUS.post(sleep = new PlayerSleepInBedEvent(player, bed));
        assertEquals(Player.BedSleepingProblem.OTHER_PROBLEM, sleep.problem);
        // Once a heart exists, sleeping is refused with OTHER_PROBLEM, but the player's spawn
        // point is still set to the bed.
        assertEquals(bed, player.m_8961_());

        BlockPos floor = new BlockPos(20, 63, 20);
        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        // Before the time change, natural placement gets DEFAULT; after it, ALLOW. A STRUCTURE
        // spawn and a spot two blocks above the floor both stay DEFAULT.
        assertEquals(Event.Result.DEFAULT, placement(floor.m_7494_(), MobSpawnType.NATURAL));
        level.m_8615_(14000);
        assertEquals(Event.Result.ALLOW, placement(floor.m_7494_(), MobSpawnType.NATURAL));
        assertEquals(Event.Result.DEFAULT, placement(floor.m_7494_(), MobSpawnType.STRUCTURE));
        assertEquals(Event.Result.DEFAULT, placement(floor.m_7494_().m_7494_().m_7494_(), MobSpawnType.NATURAL));

        host.tick(25);
        Monster monster = spawn(EntityType.f_20531_, 40, 0);
        // After 25 ticks with maxMobDmgIncrementInterval 10, a new zombie's attack damage is 4.0.
        assertEquals(4.0, monster.m_21051_(Attributes.f_22281_).m_22115_());
    }

    Event.Result placement(BlockPos pos, MobSpawnType type) {
        // Posts a placement check for a creeper at pos and returns the result that listeners left
        // on it.
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(EntityType.CREEPER, level, pos, type, false);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult();
    }
}
