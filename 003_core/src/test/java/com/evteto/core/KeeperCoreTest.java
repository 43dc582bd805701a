/*
 * Exercises the core mod's team, alliance and module behaviour end to end through ExampleHost,
 * which starts fresh in a temporary directory before each test. Commands run as the player Dev,
 * and each reply is read back from the chat lines that player received. Teams are checked on both
 * the server player and the client player, through the Team string under the EvteTo compound of
 * their persistent data. A restart is host.stop followed by start on the same directory, so saved
 * state carries over.
 */
package com.evteto.core;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.core.module.KeeperModule;
import com.evteto.core.module.KeeperModuleClientState;
import com.evteto.core.module.KeeperModuleManager;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class KeeperCoreTest {
    /**
     * Reply prefix for a command that is not registered, used to show that turning modules off
     * removes commands.
     */
    static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    @TempDir Path dir;
    ExampleHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = ExampleHost.start(dir);
        dev = host.player();
    }

    String run(String line) {
        // Fetched again because a respawn replaces the ServerPlayer object.
        dev = host.player();
        // Cleared first so the reply holds only this command's lines, which are joined by newlines
        // below.
        dev.received.clear();
        host.run(line);
        return String.join("\n", dev.received);
    }

    static String team(Entity e) {
        return e.getPersistentData().m_128469_("EvteTo").m_128461_("Team");
    }

    String clientTeam() {
        return team(host.client().f_91074_);
    }

    ServerPlayer join(String name, int permission) {
        // The UUID comes from the name bytes, so a given name always maps to the same UUID, across
        // restarts too.
        ServerPlayer p = new ServerPlayer(host.server(), host.server().m_129783_(), UUID.nameUUIDFromBytes(name.getBytes()), name);
        p.permissionLevel = permission;
        host.server().m_6846_().placeNewPlayer(p);
        return p;
    }

    @Test
    void whoamiRepliesAndResyncsTheClient() {
        // Clearing the client copy first shows that whoami itself sends the team back.
        host.client().f_91074_.getPersistentData().m_128473_("EvteTo");
        assertEquals("[chat] Player: Dev\nUUID: " + dev.m_20148_() + "\nTeam: Green", run("/whoami"));
        assertEquals("Green", clientTeam());
    }

    @Test
    void teamGetByNameAndUuid() {
        String reply = "[chat] Dev Team: Green UUID: " + dev.m_20148_();
        assertEquals(reply, run("keeper team get Dev"));
        assertEquals(reply, run("keeper team get " + dev.m_20148_()));
    }

    @Test
    void teamSetNormalisesSyncsAndTellsOps() {
        ServerPlayer alex = join("Alex", 2);
        // Lowercase blue is stored as Blue, and Alex, who joined at permission level 2, is told in
        // brackets.
        assertEquals("[chat] Dev team set to Blue", run("keeper team set Dev blue"));
        assertEquals(List.of("[chat] [Dev: Dev team set to Blue]"), alex.received);
        assertEquals("Blue", clientTeam());
        assertEquals("[chat] Dev team set to None", run("keeper team set Dev NONE"));
        assertEquals("None", team(dev));
        assertEquals("None", clientTeam());
        assertTrue(run("whoami").endsWith("Team: None"));
        // An unknown team name and keeper_default both end up as Green.
        assertEquals("[chat] Dev team set to Green", run("keeper team set Dev purple"));
        assertEquals("[chat] Dev team set to Green", run("keeper team set Dev keeper_default"));
        run("keeper team set " + alex.m_20148_() + " Yellow");
        assertEquals("Yellow", team(alex));
        alex.permissionLevel = 0;
        alex.received.clear();
        // Run from Alex's own command source at permission 0, the set is refused and Dev stays
        // Green.
        host.server().m_129892_().m_230957_(alex.m_20203_(), "keeper team set Dev Red");
        assertEquals("[chat] Incorrect argument for command", alex.received.get(0));
        assertEquals("Green", team(dev));
    }

    @Test
    void allyAndEnemyActOnThePlayersTeams() {
        ServerPlayer alex = join("Alex", 0);
        // Dev already holds Green, so the second player to join gets Blue.
        assertEquals("Blue", team(alex));
        assertEquals("[chat] Green and Blue allied = true", run("keeper ally Dev Alex"));
        assertEquals("[chat] Allied teams:\n- Blue <-> Green", run("keeper alliances"));
        // Player order doesn't matter here; the reply names the first player's team first.
        assertEquals("[chat] Blue and Green allied = false", run("keeper enemy Alex Dev"));
        assertEquals("[chat] No allied teams.", run("keeper alliances"));
        // An unknown player leaves the alliance list unchanged and empty.
        assertTrue(run("keeper ally Dev Nobody").startsWith("[chat] No online player found for Nobody"));
        assertEquals("[chat] No allied teams.", run("keeper alliances"));
    }

    @Test
    void allyTeamAlliancesSurviveARestart() {
        assertEquals("[chat] Blue and Red allied = true", run("keeper allyTeam blue Red true"));
        run("keeper allyTeam Yellow Green true");
        // A team allied with itself and a repeated pair add nothing to the listing.
        run("keeper allyTeam Red red true");
        run("keeper allyTeam Red Blue true");
        String list = "[chat] Allied teams:\n- Blue <-> Red\n- Green <-> Yellow";
        assertEquals(list, run("keeper alliances"));
        host.stop();
        start();
        assertEquals(list, run("keeper alliances"));
        assertEquals("[chat] Red and Blue allied = false", run("keeper allyTeam Red Blue false"));
        assertEquals("[chat] Allied teams:\n- Green <-> Yellow", run("keeper alliances"));
    }

    @Test
    void loginAssignsFirstFreeTeamAndSyncsTheClient() {
        run("keeper team set Dev Red");
        host.stop();
        KeeperModuleClientState.replace(List.of());
        start();
        // One tick lets the login sync reach the client.
        host.tick(1);
        assertEquals("Red", clientTeam());
        assertEquals(KeeperModule.allIds(), KeeperModuleClientState.enabledModules());
        // With Red taken by Dev, new players fill Green and then Blue.
        assertEquals("Green", team(join("Alex", 0)));
        assertEquals("Blue", team(join("Sam", 0)));
        KeeperModuleManager.setEnabledModules(host.server(), List.of("evteto_pve"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(dev));
        host.tick(1);
        // Enabling evteto_pve alone is reported with evteto_game_mode and keepercore as well, and
        // the dimension change resends the list.
        assertEquals(Set.of("evteto_pve", "evteto_game_mode", "keepercore"), KeeperModuleClientState.enabledModules());
    }

    @Test
    void teamKeptAcrossCloneNoneIncluded() {
        run("keeper team set Dev None");
        // Runs the death-screen respawn, which clones Dev into a new ServerPlayer.
        DeathScreen.respawnAction.run();
        host.tick(1);
        assertNotSame(dev, host.player());
        assertEquals("None", team(host.player()));
        assertEquals("None", clientTeam());
        run("keeper team set Dev Yellow");
        assertEquals("Yellow", team(host.server().m_6846_().respawn(host.player(), true)));
    }

    @Test
    void moduleSwitchHidesCommandsAndSkipsClone() {
        // With only evteto_spells enabled, the alliance command stays registered.
        KeeperModuleManager.setEnabledModules(host.server(), List.of("evteto_spells"));
        assertEquals("[chat] No allied teams.", run("keeper alliances"));
        KeeperModuleManager.setEnabledModules(host.server(), List.of());
        assertTrue(run("keeper alliances").startsWith("[chat] " + UNKNOWN));
        assertTrue(run("whoami").startsWith("[chat] " + UNKNOWN));
        DeathScreen.respawnAction.run();
        host.tick(1);
        // With every module off, the clone carries no Team key at all.
        assertFalse(host.player().getPersistentData().m_128469_("EvteTo").m_128441_("Team"));
        assertEquals(Set.of(), KeeperModuleClientState.enabledModules());
        KeeperModuleManager.setEnabledModules(host.server(), KeeperModule.allIds());
        assertTrue(run("whoami").endsWith("Team: Green"));
    }
}
