/*
 * Drives the game-mode client screens through a stub host that runs a server and a client in one
 * temporary directory. Each test gets a fresh host and a second player, types commands and clicks
 * buttons by their labels through run, and then checks the rendered strings, the button labels and
 * the server's saved match data. The helpers read the host, player and level fields that start
 * sets, so they only work after it has run. Because the client UI state is static, start also
 * clears anything an earlier test left pending.
 */
package com.evteto.gamemode.client;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.core.module.KeeperModuleClientState;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.core.team.KeeperTeams;
import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.block.entity.DungeonHeartBlockEntity;
import com.evteto.gamemode.match.DungeonHeartManager;
import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.network.GameModeNetworking;
import com.evteto.gamemode.registry.GameModeBlockEntities;
import com.evteto.gamemode.registry.GameModeBlocks;
import com.evteto.gamemode.registry.GameModeEntityTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class GameModeClientScreenTest {
    private ExampleHost host;
    private ServerPlayer dev, ann;
    private ServerLevel level;

    @BeforeEach
    void start(@TempDir Path dir) {
        host = ExampleHost.start(dir);
        dev = host.player();
        level = host.server().m_129783_();
        // The second player's UUID is built from its name, so it is the same in every run; placing
        // the player makes it appear in the player rows.
        ann = new ServerPlayer(host.server(), level, UUID.nameUUIDFromBytes("Ann".getBytes()), "Ann");
        host.server().m_6846_().placeNewPlayer(ann);
        // Client state is static: drop results an earlier test left pending.
        EvteToGameModeUiClient.showDelayedDeathScreen();
    }

    /**
     * Lines run in order, so a click sees the screen that an earlier line opened.
     */
    private void run(String... lines) {
        for (String line : lines) host.run(line);
    }

    /**
     * Null while no screen is open, which the close and countdown checks assert.
     */
    private Screen screen() { return host.client().f_91080_; }

    /**
     * Joins every string from the client's render pass with " | ", the separator all text
     * assertions match on.
     */
    private String text() { return String.join(" | ", host.client().render().strings); }

    /**
     * Drops widgets that are not buttons and buttons with empty labels. A button whose f_93623_
     * flag is false is listed in parentheses, for example "(Team: Red)", so the assertions can
     * tell which buttons are off.
     */
    private List<String> buttons() {
        return screen().m_6702_().stream().filter(c -> c instanceof AbstractButton b && !b.m_6035_().getString().isEmpty()).map(c -> (AbstractButton) c)
                .map(b -> b.f_93623_ ? b.m_6035_().getString() : "(" + b.m_6035_().getString() + ")").toList();
    }

    /**
     * Returns the label of the first alliance swatch whose tooltip starts with the given text,
     * which is "" or "X" in these tests, and throws if no swatch matches.
     */
    private String swatch(String tooltip) {
        return screen().m_6702_().stream().filter(c -> c instanceof AllianceColorButton b && b.tooltip.text.getString().startsWith(tooltip))
                .map(c -> ((AllianceColorButton) c).m_6035_().getString()).findFirst().orElseThrow();
    }

    /**
     * Gives "None" for a player who has no team, so assertions compare plain strings.
     */
    private String team(ServerPlayer player) { return KeeperTeams.getTeam(player).orElse("None"); }

    private GameModeSavedData data() { return GameModeSavedData.get(host.server()); }

    private void deathScreen() { host.client().m_91152_(new DeathScreen(Component.m_237115_("deathScreen.title"), false)); }

    /**
     * Places a dungeon heart at (x, 64, 4) and sets the team on the block entity that the
     * placement created; the cast fails if no such entity exists.
     */
    private BlockPos heart(int x, String team) {
        BlockPos pos = new BlockPos(x, 64, 4);
        level.m_7731_(pos, GameModeBlocks.DUNGEON_HEART.get().m_49966_(), 3);
        ((DungeonHeartBlockEntity) level.m_7702_(pos)).setTeam(team);
        return pos;
    }

    // Saves a 9x9 arena with a Green, a Blue and a Red heart as each template named, then walks away from it.
    private void saveArena(String... names) {
        // The stone floor at y 63 lies under the hearts at y 64.
        for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        heart(1, "Green");
        heart(4, "Blue");
        heart(7, "Red");
        // The two corners, (0,64,0) and (8,70,8), enclose the floor top and all three hearts.
        run("tp 0 64 0", "keepergm arena pos1", "tp 8 70 8", "keepergm arena pos2");
        for (String name : names) run("keepergm map save " + name);
        run("tp 20 64 20");
    }

    @Test
    void pauseMenuButtonOpensTheMatchScreen() {
        run("pause");
        // The pause menu has exactly one labelled button of its own.
        assertEquals(List.of("EvteTo"), buttons());
        run("click EvteTo");
        assertInstanceOf(EvteToMatchScreen.class, screen());
        assertTrue(text().startsWith("EvteTo | Phase: EDITING    Map: None | Players | Dungeon Hearts: none | Dev | Ann | n/a"), text());
        // The open screen asks for the state again every 20 ticks.
        run("keepergm mode lobby");
        assertTrue(text().contains("Phase: EDITING"));
        host.tick(22);
        assertTrue(text().contains("Phase: LOBBY"));
    }

    @Test
    void hostRowsAndSettingsSendTheirActions() {
        run("pause", "click EvteTo");
        // The list opens with Mods, then a Team and Ready pair for each of the four team rows,
        // then Apply; the Red and Yellow team buttons are off.
        assertEquals(List.of("Mods", "Team: Green", "Not Ready", "Team: Blue", "Not Ready", "(Team: Red)", "Not Ready", "(Team: Yellow)", "Not Ready", "Apply"), buttons().subList(0, 10));
        // Indices 10 and 11 are left out of both checks.
        assertEquals(List.of("No PVE", "(Surrender)", "Open Lobby", "Start", "Stop", "Reset", "Close"), buttons().subList(12, 19));
        // Clicking the Blue team button moves the second player to Red, and the alliance swatch
        // between Green and Red now shows "X" in the rows.
        run("click Team: Blue", "click Toggle alliance between Green and Red", "click Not Ready");
        assertEquals("Red", team(ann));
        assertTrue(KeeperTeams.areAllied(level, "Green", "Red"));
        assertTrue(data().isReady(dev.m_20148_()));
        assertEquals(List.of("Team: Green", "X", "Ready", "Team: Red", "X", "Not Ready"), buttons().subList(1, 7));
        // An empty box is left out; the others are set.
        List<EditBox> boxes = screen().m_6702_().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList();
        String[] values = {"5", "", "64", "7"};
        for (int i = 0; i < 4; i++) boxes.get(i).m_94144_(values[i]);
        run("click Apply", "click No PVE");
        // The empty second box leaves respawnDelaySeconds at 10, while the other three take 5, 64
        // and 7; the No PVE click sets pveOnMatchStart, and its button then reads "PVE".
        assertEquals(List.of(5, 10, 64, 7, true), List.of(GameModeConfig.countdownSeconds, GameModeConfig.respawnDelaySeconds,
                GameModeConfig.startingRawGold, GameModeConfig.startingTorches, GameModeConfig.pveOnMatchStart));
        assertTrue(text().contains("Torches | Mods | Team: Green | X | Ready") && text().contains("5 | 10 | 64 | 7 | Apply") && text().contains("Load | PVE | Surrender"), text());
        // Five players give five rows, and the setting boxes move below the last one.
        for (String name : List.of("Bo", "Cy", "Di"))
            host.server().m_6846_().placeNewPlayer(new ServerPlayer(host.server(), level, UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Reopening the screen rebuilds the layout with five players.
        run("click Close", "pause", "click EvteTo");
        List<AbstractWidget> widgets = screen().m_6702_().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
        int lastRow = widgets.stream().filter(w -> w.m_6035_().getString().startsWith("Team: ")).mapToInt(AbstractWidget::m_252907_).max().orElseThrow();
        // With the five rows 24 apart, the last Team row sits at 56 + 4 * 24 = 152.
        assertEquals(56 + 4 * 24, lastRow);
        // The topmost box is at 152 + 24 + 4 + 14 = 194.
        assertEquals(lastRow + 24 + 4 + 14, widgets.stream().filter(w -> w instanceof EditBox).mapToInt(AbstractWidget::m_252907_).min().orElseThrow());
    }

    @Test
    void hostMatchControlsRunTheMatch() {
        saveArena("arena1", "arena2");
        // Clicking the map button moves the choice on from arena1, so Load loads arena2.
        run("pause", "click EvteTo", "click Map: arena1", "click Load");
        assertTrue(text().contains("Phase: EDITING    Map: arena2") && text().contains("Loaded EvteTo map template 'arena2'"), text());
        run("click Start");
        // Start does nothing while the phase is EDITING.
        assertEquals(MatchPhase.EDITING, data().phase());
        run("click Open Lobby");
        assertTrue(text().contains("Phase: LOBBY"));
        // The match screen closes when the countdown starts.
        run("click Start");
        assertNull(screen());
        assertEquals(MatchPhase.COUNTDOWN, data().phase());
        // Stop moves the match to ENDED, and Reset brings it back to LOBBY.
        run("pause", "click EvteTo", "click Stop");
        assertTrue(text().contains("Phase: ENDED"));
        run("click Reset");
        assertTrue(text().contains("Phase: LOBBY"));
        run("click Mods");
        assertInstanceOf(EvteToModsScreen.class, screen());
        // Cancel on the mods screen goes back to the match screen, and Close then leaves no screen
        // open.
        run("click Cancel", "click Close");
        assertNull(screen());
    }

    @Test
    void playerLayoutPicksTeamReadiesAndSurrenders() {
        saveArena("arena1");
        run("keepergm config set fakePlayer2 false", "keepergm map load arena1", "keepergm mode lobby");
        // Swapping the client's local player for the second player makes the screen show the
        // player layout instead of the host controls.
        host.client().f_91074_ = new LocalPlayer(host.client().f_91073_, ann.m_20148_(), "Ann");
        run("pause", "click EvteTo");
        // Before the match starts, Surrender and the other team's row are off.
        assertEquals(List.of("(Surrender)", "(Team: Green)", "(Not Ready)", "Team: Blue", "Not Ready", "Close"), buttons());
        // The pick stays local until Ready sends it.
        run("click Team: Blue");
        assertEquals("Blue", team(ann));
        // This click sends the Red pick and marks the player ready, so the button then reads
        // Ready; clicking it again clears the ready flag.
        run("click Not Ready");
        assertEquals("Red", team(ann));
        assertEquals(List.of("Team: Red", "Ready"), buttons().subList(3, 5));
        run("click Ready");
        assertFalse(data().isReady(ann.m_20148_()));
        run("click Close", "keepergm match start");
        // After 70 ticks the match is running, so Surrender is on.
        host.tick(70);
        run("pause", "click EvteTo");
        assertEquals(List.of("Surrender", "(Team: Green)", "(Not Ready)", "(Team: Red)", "(Not Ready)", "Close"), buttons());
        run("click Surrender");
        // The first click only changes the label; the team is defeated only after the confirm
        // click.
        assertEquals("Confirm YES?", buttons().get(0));
        assertFalse(data().isTeamDefeated("Red"));
        run("click Confirm YES?");
        assertTrue(data().isTeamDefeated("Red"));
        assertTrue(ann.received.contains("[title] You were defeated"));
        assertNull(screen());
    }

    @Test
    void modsScreenTogglesModulesAndApplies() {
        run("pause", "click EvteTo", "click Mods");
        // After this click both swatches are empty; turning PVE on marks both with "X", so the two
        // change together here.
        run("click Toggle Game Mode");
        assertEquals(List.of("", ""), List.of(swatch("Toggle Game Mode"), swatch("Toggle PVE")));
        run("click Toggle PVE");
        assertEquals(List.of("X", "X"), List.of(swatch("Toggle Game Mode"), swatch("Toggle PVE")));
        run("click Toggle Game Mode", "click Apply");
        assertInstanceOf(EvteToMatchScreen.class, screen());
        assertTrue(text().contains("EvteTo mod settings applied."));
        // After Apply, both modules are off on the server and game mode is off in the client's
        // module state.
        assertFalse(KeeperModuleManager.isEnabled(host.server(), "evteto_pve") || KeeperModuleManager.isEnabled(host.server(), "evteto_game_mode"));
        assertFalse(KeeperModuleClientState.isEnabled("evteto_game_mode"));
        run("click Open Lobby");
        assertTrue(text().contains("EvteTo Game Mode is disabled. Use Mods to enable it."));
        // Opening the lobby is refused and the phase stays EDITING while game mode is off.
        assertEquals(MatchPhase.EDITING, data().phase());
    }

    @Test
    void resultsOpen120ClientTicksAfterGameOver() {
        saveArena("arena1");
        run("pause", "click EvteTo", "click Load", "click Open Lobby", "click Start");
        // After 70 ticks the countdown is over and the match is running.
        host.tick(70);
        run("keepergm heart damage blue 5000");
        // Ticks one at a time until the victory title arrives, giving up after 200 ticks.
        for (int i = 0; i < 200 && !dev.received.contains("[title] Victory"); i++) host.tick(1);
        // These 118 ticks leave the results screen one tick short of opening.
        host.tick(118);
        // A death screen waits until the results are closed.
        host.client().f_91074_.m_21153_(0);
        deathScreen();
        assertNull(screen());
        host.tick(1);
        assertInstanceOf(EvteToGameOverScreen.class, screen());
        assertTrue(text().startsWith("EvteTo Results: | Winners: Green | Duration: ") && text().contains("Dev [Green]: | Winner | = 1"), text());
        assertTrue(text().contains("Total | = 2500 | Close"));
        // Three scroll steps bring the second player's block into view under the Total line.
        for (int i = 0; i < 3; i++) screen().m_6050_(0, 0, -1);
        assertTrue(text().contains("Total | = 2500 | Ann [Blue]: | Player kills | = 0"));
        dev.m_143403_(GameType.ADVENTURE);
        run("click Close");
        // Closing the results puts the player, who was set to ADVENTURE, back into SURVIVAL.
        assertEquals(GameType.SURVIVAL, dev.f_8941_.m_9290_());
        // The death screen that was held back opens once the results close.
        assertInstanceOf(DeathScreen.class, screen());
    }

    @Test
    void deathScreenWaitsForTheRespawnDelay() throws InterruptedException {
        GameModeNetworking.syncRespawnDelay(dev, 10);
        run("");
        deathScreen();
        assertEquals(List.of("(Respawn)"), buttons());
        assertTrue(text().contains("Respawn available in 1"));
        // The wait is in wall-clock time: the test sleeps instead of ticking before the Respawn
        // button turns on.
        Thread.sleep(600);
        assertTrue(text().contains("Respawn when ready."));
        assertEquals(List.of("Respawn"), buttons());
    }

    @Test
    void heartRenderersAreRegistered() {
        // Looks up the renderers the host recorded for the heart block entity and the heart combat
        // entity.
        assertInstanceOf(DungeonHeartBlockEntityRenderer.class, ExampleHost.RENDERERS.get(GameModeBlockEntities.DUNGEON_HEART.get()));
        assertInstanceOf(NoopRenderer.class, ExampleHost.RENDERERS.get(GameModeEntityTypes.DUNGEON_HEART_COMBAT.get()));
    }

    @Test
    void destroyedHeartPlaysItsDeathEffect() {
        DungeonHeartManager.markHeart(level, heart(3, "Red"), "Red");
        MultiBufferSource.BufferSource buffers = host.client().m_91269_().m_110104_();
        // Each call posts the AFTER_PARTICLES render stage, which is where the heart effect draws.
        Runnable render = () -> MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera()));
        // Leaving the world drops effects from earlier tests.
        ClientLevel world = host.client().f_91073_;
        host.client().f_91073_ = null;
        render.run();
        host.client().f_91073_ = world;
        render.run();
        // No vertices are drawn while the heart still stands.
        assertEquals(0, buffers.vertices);
        run("keepergm heart damage red 5000");
        render.run();
        // Once the Red heart is destroyed, the next render pass draws its death effect.
        assertTrue(buffers.vertices > 0);
    }
}
