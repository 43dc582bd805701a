/*
 * Drives the keepergm command tree end to end against a fresh host server and checks the text each
 * command sends back. Each test starts from the state ServerTestSupport sets up, issues commands
 * with run or as, and asserts substrings with has. Some tests also read saved match data, client
 * UI state, the config file or the debug log. Order within a test matters: the lobby opens before
 * team selection, a template loads before a match starts, and arena corners are set before a map
 * is saved.
 */
package com.evteto.gamemode;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.gamemode.client.EvteToGameModeUiClient;
import com.evteto.gamemode.client.EvteToMatchScreen;
import com.evteto.gamemode.match.GameModeUiManager;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.registry.GameModeBlocks;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class GameModeCommandsServerTest extends ServerTestSupport {
    @Test
    void modeSetsThePhase() {
        has(run("keepergm mode lobby"), "EvteTo Game Mode phase set to LOBBY");
        has(run("keepergm mode ended"), "EvteTo Game Mode phase set to ENDED");
        // An unknown phase word is refused without changing anything, so the phase stays at ENDED
        // from the line before.
        has(run("keepergm mode banana"), "Unknown EvteTo Game Mode phase: banana");
        assertEquals(MatchPhase.ENDED, phase());
        // Alex, a joined player other than Dev, gets a command parse error instead of the phase
        // change Dev gets.
        has(as(join("Alex"), "keepergm mode lobby"), "Incorrect argument for command");
    }

    @Test
    void matchStartRefusalsStatusResetAndStop() {
        // Start checks come in a fixed order, and each step below clears one refusal to expose the
        // next: open lobby, a selected team, two active teams, a loaded template, then one heart
        // per team.
        has(run("keepergm match start"), "Open the lobby before starting a EvteTo match.");
        // Dev's team is cleared through the separate keeper command so that the selected-team
        // check is the one that fails.
        run("keepergm mode lobby", "keeper team set Dev none");
        has(run("keepergm match start"), "No online players have EvteTo teams selected.");
        run("keepergm team select Blue", "keepergm config set fakePlayer2 false");
        // With only Blue selected and fakePlayer2 off there is one active team; turning it back on
        // passes the count, and the later validation line names Blue and Red.
        has(run("keepergm match start"), "A match requires at least two active teams unless PVE or allowSingleTeamStartForTesting is enabled.");
        run("keepergm config set fakePlayer2 true");
        has(run("keepergm match start"), "Load a map template before starting a EvteTo match.");
        run("keepergm map load pve_2ply");
        // Dev stands on the Red heart looking down, so heart clear targets it and Red is left with
        // no heart.
        stand(heart("Red"), 90);
        run("keepergm heart clear");
        has(run("keepergm match start"), "No dungeon heart for Red. Set player colors match the available dungeon hearts.");
        has(run("keepergm match status"), "Phase: LOBBY\nReady players:\n- Dev: not ready", "Active template: pve_2ply");
        // Reset reloads the active template, which brings back both hearts, so the next start
        // passes validation.
        has(run("keepergm match reset"), "EvteTo Game Mode reset to LOBBY.\nLoaded EvteTo map template 'pve_2ply'", "Dungeon Hearts found: 2.");
        has(run("keepergm match start"), "Dungeon Heart validation passed for Blue, Red.\nEvteTo Game Mode phase set to COUNTDOWN.");
        // countdownSeconds defaults to 3, as the config test also reads.
        has(run("keepergm match status"), "Phase: COUNTDOWN\nCountdown: 3s");
        has(run("keepergm match stop"), "EvteTo Game Mode phase set to ENDED");
        // Through 80 more ticks after stop, the phase stays ENDED.
        h.tick(80);
        assertEquals(MatchPhase.ENDED, phase());
    }

    @Test
    void arenaCornersAndStatus() {
        // Dev stands at (10.5, 101, 10.5) looking up, and pos1 is recorded at that standing block,
        // (10, 101, 10).
        stand(new BlockPos(10, 100, 10), -90);
        has(run("keepergm arena pos1"), "Arena pos1 set to minecraft:overworld (10, 101, 10)");
        has(run("keepergm arena status"), "pos1: minecraft:overworld (10, 101, 10)\npos2: unset\nSelected arena is incomplete or crosses dimensions.");
        // Looking down at the placed block makes pos2 the block itself, (13, 100, 15).
        stand(place(new BlockPos(13, 100, 15), Blocks.f_50069_), 90);
        has(run("keepergm arena pos2"), "Arena pos2 set to minecraft:overworld (13, 100, 15)");
        // Size counts blocks inclusively per axis between the ordered corners: x 10 to 13 is 4, y
        // 100 to 101 is 2, z 10 to 15 is 6.
        has(run("keepergm arena status"), "Selected size: 4x2x6 from (10, 100, 10) to (13, 101, 15)");
    }

    @Test
    void mapListSaveLoadAndBundledTemplates() throws Exception {
        has(run("keepergm map list"), "Map templates:\n- evteto-32x64-example-map\n- over-world\n- pve_2ply");
        for (String name : List.of("evteto-32x64-example-map", "over-world", "pve_2ply"))
            has(run("keepergm map load " + name), "Loaded EvteTo map template '" + name + "'", "Dungeon Hearts found: 2.");
        // Saving is refused until both corners are set in one dimension, and none are set yet in
        // this test.
        has(run("keepergm map save Test_Map"), "Set arena pos1 and pos2 in the same dimension before saving a map.");
        stand(new BlockPos(50, 100, 50), -90);
        run("keepergm arena pos1");
        stand(new BlockPos(52, 100, 52), -90);
        run("keepergm arena pos2");
        newHeart(new BlockPos(51, 101, 51), "Yellow");
        // The saved name is lowercased, Test_Map to test_map, and the 3x1x3 box spans x 50 to 52,
        // y 101, z 50 to 52, with the Yellow heart at its centre.
        has(run("keepergm map save Test_Map"), "Saved EvteTo map template 'test_map' with pos1 (50, 101, 50) and pos2 (52, 101, 52) size 3x1x3.");
        stand(new BlockPos(80, 100, 80), 0);
        // The origin and rotation follow where Dev stands and faces: standing at (80.5, 101, 80.5)
        // with yaw 0 gives origin (80, 100, 81) and CLOCKWISE_90.
        has(run("keepergm map load test_map"), "Loaded EvteTo map template 'test_map' at (80, 100, 81) size 3x1x3 rotation CLOCKWISE_90", "Dungeon Hearts found: 1.");
        // The original heart sits at offset (1, 0, 1) from pos1; a quarter turn clockwise maps
        // that offset to (-1, 0, 1), so the copy lands at (79, 100, 82) from origin (80, 100, 81).
        has(run("keepergm heart scan"), "- Yellow minecraft:overworld (51, 101, 51) 2000/2000", "- Yellow minecraft:overworld (79, 100, 82) 2000/2000");
        has(run("keepergm map load nope"), "Map template not found: nope");
        // A name with a dot fails the allowed-character rule, which gives a different message than
        // a well-formed name that has no file.
        has(run("keepergm map load bad.name"), "Map names can only use letters, numbers, underscores, and hyphens.");
        Path maps = dir.resolve("config/evteto_game_mode/maps");
        // A template file copied straight into the maps folder under a capitalised name is listed
        // as Arena but loaded under the lowercased name arena.
        Files.copy(maps.resolve("pve_2ply.nbt"), maps.resolve("Arena.nbt"));
        has(run("keepergm map list"), "- Arena\n- evteto-32x64-example-map");
        has(run("keepergm map load Arena"), "Loaded EvteTo map template 'arena'", "Dungeon Hearts found: 2.");
        // The debug log must hold the job-map reset request made while clearing for a template
        // load, and no command execution lines.
        String log = Files.readString(dir.resolve("logs/keepercore-debug.log"));
        has(log, "[GameMode] Requested Aggressive Villagers job-map reset for map template clear; modLoaded=false.");
        assertFalse(log.contains("Executing"), log);
    }

    @Test
    void heartCommandsOnAPlacedHeart() {
        BlockPos pos = place(new BlockPos(5, 100, 5), GameModeBlocks.DUNGEON_HEART.get());
        // Looking up from the block above, Dev targets no heart, so info refuses.
        stand(pos, -90);
        has(run("keepergm heart info"), "Look at a Dungeon Heart block within 32 blocks.");
        stand(pos, 90);
        // A placed heart with no team reports 200/200 and is not tracked.
        has(run("keepergm heart info"), "Dungeon Heart at (5, 100, 5)\nTeam: None\nHealth: 200/200\nTracked: false");
        has(run("keepergm heart set Purple"), "Unknown EvteTo team: Purple");
        // Team names match without regard to case, and assigning a team starts tracking at the
        // configured dungeonHeartMaxHealth of 2000.
        has(run("keepergm heart set blue"), "Dungeon Heart at (5, 100, 5) set to Blue with 2000/2000 health.");
        has(run("keepergm heart scan"), "Tracked Dungeon Hearts:\n- Blue minecraft:overworld (5, 100, 5) 2000/2000");
        // 2000 minus 150 is 1850; the heal of 50 then brings it to 1900.
        has(run("keepergm heart damage Blue 150"), "Blue Dungeon Heart took 150.0 damage and is now 1850/2000.");
        has(run("keepergm heart heal Blue 50"), "Blue Dungeon Heart healed 50.0 and is now 1900/2000.");
        has(run("keepergm heart info"), "Team: Blue\nHealth: 1900/2000\nTracked: true");
        has(run("keepergm heart reset blue"), "Blue Dungeon Heart reset to 2000/2000.");
        has(run("keepergm heart damage Red 5"), "No Dungeon Heart is tracked for Red.");
        // A negative amount fails argument parsing against the float lower bound of 0.
        has(run("keepergm heart damage Blue -1"), "Float must not be less than 0.0");
        has(run("keepergm heart clear"), "Dungeon Heart at (5, 100, 5) cleared.");
        has(run("keepergm heart scan"), "No tracked Dungeon Hearts.");
        // Once the heart block is replaced, set refuses because the target is no longer a heart.
        place(pos, Blocks.f_50069_);
        has(run("keepergm heart set Blue"), "Target block is not a Dungeon Heart.");
    }

    @Test
    void teamSelectReadyAndSurrenderOutsideAMatch() {
        // Team and ready commands are refused until the lobby is open.
        has(run("keepergm team select Blue"), "EvteTo team selection is only available while the lobby is open.");
        has(run("keepergm ready true"), "EvteTo ready state is only available while the lobby is open.");
        run("keepergm mode lobby");
        has(run("keepergm team select Purple"), "Unknown EvteTo team: Purple");
        has(run("keepergm team select blue"), "Selected EvteTo team Blue. Ready state cleared.");
        ServerPlayer alex = join("Alex");
        // A team Dev already holds is refused to Alex.
        has(as(alex, "keepergm team select Blue"), "Blue is already selected. Ask the host to override teams if needed.");
        // For Alex the word after ready is read as the boolean, so naming another player fails to
        // parse.
        has(as(alex, "keepergm ready Dev true"), "Invalid boolean, expected true or false but found Dev");
        has(run("keepergm ready true"), "Dev is ready on team Blue");
        // Dev can set another player's ready state; Alex has no team, so the printed team name is
        // empty.
        has(run("keepergm ready Alex true"), "Alex is ready on team ");
        has(run("keepergm match status"), "- Dev: ready\n- Alex: ready");
        // Switching team clears Dev's ready flag, so status shows Dev not ready again.
        has(run("keepergm team select Red"), "Selected EvteTo team Red. Ready state cleared.");
        has(run("keepergm match status"), "- Dev: not ready");
        has(run("keepergm surrender"), "Surrender is only available during an active EvteTo match.");
    }

    @Test
    void menuCommandsSendTheUiStateToTheClient() {
        // Opening the menu sends UI state to the client: the match screen opens, Dev is marked
        // host and the maps match the bundled templates in map list order.
        run("keepergm menu");
        assertInstanceOf(EvteToMatchScreen.class, h.client().f_91080_);
        assertTrue(EvteToGameModeUiClient.latestState().host());
        assertEquals(List.of("evteto-32x64-example-map", "over-world", "pve_2ply"), EvteToGameModeUiClient.latestState().maps());
        // Turning the server menu off and on flips the host flag in the state the client last
        // received; both spellings, with a space and with an underscore, are accepted.
        has(run("keepergm server_menu false"), "EvteTo server menu disabled for this session.");
        assertFalse(EvteToGameModeUiClient.latestState().host());
        has(run("keepergm_server_menu true"), "EvteTo server menu enabled for this session.");
        assertTrue(EvteToGameModeUiClient.latestState().host());
    }

    @Test
    void menuStartHonoursTheHeartRuleAsTheCommandDoes() {
        stand(new BlockPos(3, 100, 3), -90);
        run("keepergm arena pos1");
        stand(new BlockPos(6, 100, 6), -90);
        run("keepergm arena pos2");
        // The arena spans x and z 3 to 6 at y 101, so the saved 4x1x4 template holds no heart and
        // Blue has none after loading.
        has(run("keepergm map save bare", "keepergm map load bare", "keepergm mode lobby", "keepergm team select Blue"), "Dungeon Hearts found: 0.");
        Runnable menuStart = () -> {
            // Sends the host start action as the menu does, then an empty host run comes before
            // the state is read.
            EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_START, GameModeUiManager.EMPTY_UUID, "", 0, false);
            h.run("");
        };
        menuStart.run();
        // The menu path reports the same heart refusal as a notice that the command prints.
        has(EvteToGameModeUiClient.latestState().notice(), "No dungeon heart for Blue.");
        has(run("keepergm match start"), "No dungeon heart for Blue.");
        // With the one-heart-per-team rule off, the same menu action starts the countdown and the
        // notice goes back to an empty string.
        run("keepergm config set requireOneDungeonHeartPerActiveTeam false");
        menuStart.run();
        assertEquals(MatchPhase.COUNTDOWN, phase());
        assertEquals("", EvteToGameModeUiClient.latestState().notice());
    }

    @Test
    void configListGetAndSet() throws Exception {
        has(run("keepergm config get countdownSeconds"), "countdownSeconds = 3 (Integer)");
        // A set writes through to the common TOML file in the config folder and echoes that file's
        // path.
        has(run("keepergm config set countdownSeconds 5"), "countdownSeconds = 5 (Integer)\nConfig file edited: " + dir.resolve("config/evteto-game-mode-common.toml"));
        has(Files.readString(dir.resolve("config/evteto-game-mode-common.toml")), "countdownSeconds = 5");
        // Bad input is refused with the parser's reason: a non-number, a non-boolean, then a
        // number below the key's range.
        has(run("keepergm config set countdownSeconds abc"), "Could not set EvteTo Game Mode config countdownSeconds: For input string: \"abc\"");
        has(run("keepergm config set alwaysNight yes"), "Could not set EvteTo Game Mode config alwaysNight: Expected true or false");
        has(run("keepergm config set dungeonHeartMaxHealth 0"), "Could not set EvteTo Game Mode config dungeonHeartMaxHealth: Value out of range: 0");
        // The refused 0 leaves the earlier value, 2000, in place.
        has(run("keepergm config get dungeonHeartMaxHealth"), "dungeonHeartMaxHealth = 2000 (Integer)");
        // An unknown key fails the same way for set and get.
        has(run("keepergm config set nope 1"), "Could not set EvteTo Game Mode config nope: Unknown EvteTo Game Mode config key: nope");
        has(run("keepergm config get nope"), "Unknown EvteTo Game Mode config key: nope");
        has(run("keepergm config list"), "EvteTo Game Mode config values 1-47 of 47:\nPVEHeartHealth = 500 (Integer)\nallowSingleTeamStartForTesting = false (Boolean)");
        // All 47 keys fit in one listing; asking for 99, past the end, shows only entry 47,
        // vanillaMining.
        has(run("keepergm config list 99"), "EvteTo Game Mode config values 47-47 of 47:\nvanillaMining = false (Boolean)");
    }
}
