/*
 * Shows the match lobby and turns button clicks into actions sent through
 * EvteToGameModeUiClient.sendAction; it never changes match state itself. The host sees at least
 * four team rows with team, alliance and ready controls, plus setting boxes, a map picker, a PvE
 * toggle and Open Lobby/Start/Stop/Reset buttons. Other players can change only their own row, and
 * only in the LOBBY phase. applyState swaps in a new snapshot and rebuilds the widgets, keeping
 * the local team and map choices while they stay valid. Widget layout and drawn text both place
 * rows from hostRows().size() or the player count, so the two must change together.
 */
package com.evteto.gamemode.client;

import com.evteto.gamemode.match.GameModeUiManager;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.network.GameModeUiState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EvteToMatchScreen extends Screen {
    /**
     * Text colours carry no alpha byte; PANEL and PANEL_BORDER below carry one (0xE0 and 0xFF) and
     * are used only for rectangle fills.
     */
    private static final int TEXT = 0xE8E8E8;
    private static final int MUTED = 0xA8A8A8;
    private static final int HEADER = 0xFFD86B;
    private static final int READY = 0x87E087;
    private static final int NOT_READY = 0xE08787;
    private static final int PANEL = 0xE0202020;
    private static final int PANEL_BORDER = 0xFF4A4A4A;

    /**
     * Alliance button colours picked by allianceColor from the team name; any other team name gets
     * grey 0xFF8A8A8A.
     */
    private static final int ALLIANCE_GREEN = 0xFF22E33A;
    private static final int ALLIANCE_BLUE = 0xFF5277F2;
    private static final int ALLIANCE_RED = 0xFFD46A6A;
    private static final int ALLIANCE_YELLOW = 0xFFE0D568;

    /**
     * Latest snapshot from the server; it is replaced whole by applyState and only read here.
     */
    private GameModeUiState state;
    /**
     * Team chosen locally with the team buttons; the server only hears it when CLIENT_READY is
     * sent.
     */
    private String selectedTeam = "";
    /**
     * Own team as last reported by the server, kept so applyState can tell a server-side change
     * from a refresh that changed nothing.
     */
    private String lastSelfTeam = "";
    /**
     * Map chosen with the host's map button; it is sent only when Load is pressed.
     */
    private String selectedMap = "";
    /**
     * Kept on the screen rather than the button so an armed surrender survives a widget rebuild.
     */
    private boolean confirmingSurrender;
    /**
     * Ticks since the last refresh request; tick asks for a refresh at 20.
     */
    private int refreshTicks;

    /**
     * Created only in the host layout, so they stay null for a non-host screen, and
     * isEditingSettings checks for that.
     */
    private EditBox countdownBox;
    private EditBox respawnBox;
    private EditBox rawGoldBox;
    private EditBox torchesBox;

    public EvteToMatchScreen(GameModeUiState state) {
        super(Component.m_237113_("EvteTo"));
        this.state = state;
        // Falls back to the first available team, or "", when this player is not in the list.
        this.selectedTeam = selfTeam();
        this.lastSelfTeam = selectedTeam;
        this.selectedMap = firstOrBlank(state.maps());
    }

    /**
     * Replaces the lobby snapshot and brings the local choices into line with it, such as the
     * refresh replies tick asks for every 20 ticks.
     */
    public void applyState(GameModeUiState state) {
        this.state = state;

        String liveSelfTeam = selfTeam();
        // Only a real server-side change overrides the local choice. Example: the server says red
        // and the player cycles to blue; refreshes still saying red keep blue, but a switch to
        // green resets the choice to green.
        if (!liveSelfTeam.equals(lastSelfTeam)) {
            selectedTeam = liveSelfTeam;
        }
        lastSelfTeam = liveSelfTeam;

        if (!state.availableTeams().contains(selectedTeam)) {
            // If the list is empty, this falls back to the server's own team, or to "" when the
            // player is not listed.
            selectedTeam = firstOrDefault(state.availableTeams(), selfTeam());
        }
        if (!state.maps().contains(selectedMap)) {
            selectedMap = firstOrBlank(state.maps());
        }
        // Rebuilds the widgets so labels and enabled flags reflect the new state.
        m_232761_();
    }

    @Override
    protected void m_7856_() {
        // This runs again on every rebuild, so the previous build's widgets are cleared first to
        // stop buttons piling up.
        m_169413_();
        int center = f_96543_ / 2;
        // Content is at most 720 px wide and centred, with 24 px kept at each side. Example: width
        // 1000 gives left 140 and right 860; width 400 gives left 24 and right 376.
        int left = Math.max(24, center - 360);
        int right = Math.min(f_96543_ - 24, center + 360);
        int playerTop = 32;

        if (state.host()) {
            m_142416_(Button.m_253074_(Component.m_237113_("Mods"), button ->
                    f_96541_.m_91152_(new EvteToModsScreen(state, this))
            ).m_252987_(left + 92, 8, 64, 20).m_253136_());
            initHostPlayerRows(left, playerTop + 24);
            // The controls clear every 24 px host row with 4 px to spare. For example, with
            // playerTop 32 and four rows the rows start at 56 and the controls at 156.
            initHostMatchControls(left, playerTop + 24 + hostRows().size() * 24 + 4);
        } else {
            initSurrenderButton(right - 118, playerTop - 2, 118);
            initClientRows(left, playerTop + 24);
            // One row is reserved even with no players, where initClientControls puts its own team
            // picker. Example: three players give 56 + 72 + 10 = 138.
            initClientControls(left, playerTop + 24 + Math.max(1, state.players().size()) * 24 + 10);
        }
    }

    /**
     * Two-step surrender. The first click only arms it and changes the label; the second sends
     * SURRENDER with empty arguments, disarms and closes the screen. The button is usable only in
     * the ACTIVE phase, compared without regard to case.
     */
    private void initSurrenderButton(int x, int y, int width) {
        Button surrender = m_142416_(Button.m_253074_(Component.m_237113_(confirmingSurrender ? "Confirm YES?" : "Surrender"), button -> {
            if (!confirmingSurrender) {
                confirmingSurrender = true;
                button.m_93666_(Component.m_237113_("Confirm YES?"));
            } else {
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.SURRENDER, GameModeUiManager.EMPTY_UUID, "", 0, false);
                confirmingSurrender = false;
                m_7379_();
            }
        }).m_252987_(x, y, width, 20).m_253136_());
        surrender.f_93623_ = isPhase("ACTIVE");
    }

    /**
     * Lays out one 24 px line per hostRows entry: a team cycle button, up to four alliance toggles
     * and a ready toggle.
     */
    private void initHostPlayerRows(int left, int y) {
        List<RowEntry> rows = hostRows();
        for (int index = 0; index < rows.size(); index++) {
            RowEntry row = rows.get(index);
            int rowY = y + index * 24;

            // Cycles through allTeams starting from the row's team. The label updates at once, but
            // the row keeps the team it was built with.
            Button team = m_142416_(Button.m_253074_(Component.m_237113_("Team: " + row.team()), button -> {
                // The next team is worked out from the row's build-time team, not from the label,
                // so a second click before new state arrives sends the same team again.
                String nextTeam = nextValue(state.allTeams(), row.team());
                button.m_93666_(Component.m_237113_("Team: " + nextTeam));
                if (row.player() != null) {
                    EvteToGameModeUiClient.sendAction(
                            GameModeUiActionType.HOST_SET_PLAYER_TEAM,
                            row.player().playerId(),
                            nextTeam,
                            0,
                            false
                    );
                } else if (row.fakePlayer()) {
                    // The fake player is addressed only by the new team name, with the empty UUID.
                    EvteToGameModeUiClient.sendAction(
                            GameModeUiActionType.HOST_SET_FAKE_TEAM,
                            GameModeUiManager.EMPTY_UUID,
                            nextTeam,
                            0,
                            false
                    );
                }
            }).m_252987_(left + 168, rowY, 72, 20).m_253136_());
            // Placeholder rows, which have neither a player nor the fake player, keep the team
            // button disabled.
            team.f_93623_ = row.player() != null || row.fakePlayer();

            // Only the first four teams get a toggle, placed 27 px apart from left + 249.
            for (int teamIndex = 0; teamIndex < state.allTeams().size() && teamIndex < 4; teamIndex++) {
                String allianceTeam = state.allTeams().get(teamIndex);
                boolean ownTeam = row.team().equalsIgnoreCase(allianceTeam);
                // The row's own team is never shown as selected, and the lookup does not depend on
                // order because it goes through allianceKey.
                boolean selected = !ownTeam && isAllied(row.team(), allianceTeam);
                // The click sends "rowTeam|otherTeam" together with the opposite of the shown
                // state, so each press asks the server to flip that alliance.
                AllianceColorButton alliance = m_142416_(new AllianceColorButton(
                        left + 249 + teamIndex * 27,
                        rowY,
                        20,
                        20,
                        allianceColor(allianceTeam),
                        selected,
                        () -> EvteToGameModeUiClient.sendAction(
                                GameModeUiActionType.HOST_SET_ALLIANCE,
                                GameModeUiManager.EMPTY_UUID,
                                row.team() + "|" + allianceTeam,
                                0,
                                !selected
                        )
                ));
                // Disabled for the row's own team and for teams not in allTeams, such as the
                // "None" placeholder.
                alliance.f_93623_ = state.allTeams().contains(row.team()) && !ownTeam;
                alliance.m_257544_(Tooltip.m_257550_(Component.m_237113_(ownTeam
                        ? row.team() + " is this row's team"
                        : "Toggle alliance between " + row.team() + " and " + allianceTeam)));
            }

            // Sends the opposite of the row's readiness. Rows with no player, whether fake or
            // placeholder, go out as HOST_SET_FAKE_READY keyed by the row's team.
            Button ready = m_142416_(Button.m_253074_(Component.m_237113_(row.ready() ? "Ready" : "Not Ready"), button -> {
                if (row.player() != null) {
                    EvteToGameModeUiClient.sendAction(
                            GameModeUiActionType.HOST_SET_PLAYER_READY,
                            row.player().playerId(),
                            "",
                            0,
                            !row.ready()
                    );
                } else {
                    EvteToGameModeUiClient.sendAction(
                            GameModeUiActionType.HOST_SET_FAKE_READY,
                            GameModeUiManager.EMPTY_UUID,
                            row.team(),
                            0,
                            !row.ready()
                    );
                }
            }).m_252987_(left + 359, rowY, 64, 20).m_253136_());
            // Placeholder rows can be toggled only while fakePlayer2 is off; rows for a player or
            // the fake player are always enabled.
            ready.f_93623_ = row.player() != null || row.fakePlayer() || !state.fakePlayer2();
        }
    }

    /**
     * Other players' rows are shown but disabled; only this player's own row can be used.
     */
    private void initClientRows(int left, int y) {
        for (int index = 0; index < state.players().size(); index++) {
            GameModeUiState.PlayerEntry player = state.players().get(index);
            int rowY = y + index * 24;
            boolean self = player.playerId().equals(state.selfId());

            // This player's row shows the locally chosen team; other rows show what the server
            // reports.
            Button team = m_142416_(Button.m_253074_(Component.m_237113_("Team: " + display(self ? selectedTeam : player.team())), button -> {
                // Only changes the local choice; nothing is sent until Ready is pressed.
                selectedTeam = nextValue(state.availableTeams(), selectedTeam);
                button.m_93666_(Component.m_237113_("Team: " + selectedTeam));
            }).m_252987_(left + 168, rowY, 132, 20).m_253136_());
            team.f_93623_ = self && isPhase("LOBBY") && !state.availableTeams().isEmpty();

            Button ready = m_142416_(Button.m_253074_(Component.m_237113_(player.ready() ? "Ready" : "Not Ready"), button -> {
                if (self) {
                    // Decides from the server's readiness for this player, not from the row's
                    // build-time value; becoming ready sends the chosen team along.
                    if (selfReady()) {
                        EvteToGameModeUiClient.sendAction(GameModeUiActionType.CLIENT_UNREADY, GameModeUiManager.EMPTY_UUID, "", 0, false);
                    } else {
                        EvteToGameModeUiClient.sendAction(GameModeUiActionType.CLIENT_READY, GameModeUiManager.EMPTY_UUID, selectedTeam, 0, false);
                    }
                }
            }).m_252987_(left + 312, rowY, 112, 20).m_253136_());
            ready.f_93623_ = self && isPhase("LOBBY");
        }
    }

    private void initClientControls(int left, int y) {
        // With no players listed, a standalone team picker fills the one-row slot that init
        // reserved.
        if (state.players().isEmpty()) {
            Button team = m_142416_(Button.m_253074_(Component.m_237113_("Team: " + selectedTeam), button -> {
                selectedTeam = nextValue(state.availableTeams(), selectedTeam);
                button.m_93666_(Component.m_237113_("Team: " + selectedTeam));
            }).m_252987_(left + 168, y, 132, 20).m_253136_());
            team.f_93623_ = isPhase("LOBBY") && !state.availableTeams().isEmpty();
        }

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
                .m_252987_(left + 312, y, 112, 20)
                .m_253136_());
    }

    /**
     * The rows stack from y: settings 14 px lower, leaving room for the labels renderHostLabels
     * draws at y, then the map row 28 px below and the match row 28 px below that. Example: y 156
     * gives 170, 198 and 226.
     */
    private void initHostMatchControls(int left, int y) {
        int settingsY = y + 14;
        countdownBox = settingBox(left, settingsY, state.countdownSeconds());
        respawnBox = settingBox(left + 88, settingsY, state.respawnDelaySeconds());
        rawGoldBox = settingBox(left + 176, settingsY, state.startingRawGold());
        torchesBox = settingBox(left + 264, settingsY, state.startingTorches());
        m_142416_(countdownBox);
        m_142416_(respawnBox);
        m_142416_(rawGoldBox);
        m_142416_(torchesBox);
        m_142416_(Button.m_253074_(Component.m_237113_("Apply"), button -> applySettings())
                .m_252987_(left + 352, settingsY, 80, 20)
                .m_253136_());

        int mapY = settingsY + 28;
        int buttonWidth = 80;
        int buttonGap = 6;
        int mapBoxWidth = 196;
        int mapButtonGap = 12;
        int mapLoadWidth = 54;
        int pveWidth = 54;
        // left + 344 is the fifth 86 px column; both the surrender button (map row) and Close
        // (match row) use it.
        int closeX = left + (buttonWidth + buttonGap) * 4;
        Button map = m_142416_(Button.m_253074_(Component.m_237113_("Map: " + display(selectedMap)), button -> {
            selectedMap = nextValue(state.maps(), selectedMap);
            button.m_93666_(Component.m_237113_("Map: " + display(selectedMap)));
        }).m_252987_(left, mapY, mapBoxWidth, 20).m_253136_());
        map.f_93623_ = !state.maps().isEmpty();

        // Load sits at left + 208 and the PvE button at left + 274.
        int loadX = left + mapBoxWidth + mapButtonGap;
        Button load = m_142416_(Button.m_253074_(Component.m_237113_("Load"), button ->
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_LOAD_MAP, GameModeUiManager.EMPTY_UUID, selectedMap, 0, false)
        ).m_252987_(loadX, mapY, mapLoadWidth, 20).m_253136_());
        // Disabled while no map is chosen, which happens when the map list is empty.
        load.f_93623_ = !selectedMap.isBlank();

        // Sends the opposite of the server's flag; the label changes only once new state arrives
        // and the widgets are rebuilt.
        m_142416_(Button.m_253074_(Component.m_237113_(state.pveOnMatchStart() ? "PVE" : "No PVE"), button ->
                EvteToGameModeUiClient.sendAction(
                        GameModeUiActionType.HOST_SET_PVE_ON_START,
                        GameModeUiManager.EMPTY_UUID,
                        "",
                        0,
                        !state.pveOnMatchStart()
                )
        ).m_252987_(loadX + mapLoadWidth + mapButtonGap, mapY, pveWidth, 20).m_253136_());

        initSurrenderButton(closeX, mapY, buttonWidth);

        int matchY = mapY + 28;
        m_142416_(Button.m_253074_(Component.m_237113_("Open Lobby"), button ->
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_OPEN_LOBBY, GameModeUiManager.EMPTY_UUID, "", 0, false)
        ).m_252987_(left, matchY, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Start"), button ->
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_START, GameModeUiManager.EMPTY_UUID, "", 0, false)
        ).m_252987_(left + buttonWidth + buttonGap, matchY, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Stop"), button ->
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_STOP, GameModeUiManager.EMPTY_UUID, "", 0, false)
        ).m_252987_(left + (buttonWidth + buttonGap) * 2, matchY, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button ->
                EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_RESET, GameModeUiManager.EMPTY_UUID, "", 0, false)
        ).m_252987_(left + (buttonWidth + buttonGap) * 3, matchY, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
                .m_252987_(closeX, matchY, buttonWidth, 20)
                .m_253136_());
    }

    /**
     * Each box is 72 px wide and starts with the current value; the filter accepts at most five
     * digits and no sign, so parsing cannot overflow an int.
     */
    private EditBox settingBox(int x, int y, int value) {
        EditBox box = new EditBox(f_96547_, x, y, 72, 20, Component.m_237113_("value"));
        box.m_94144_(String.valueOf(value));
        box.m_94153_(text -> text.matches("\\d{0,5}"));
        return box;
    }

    /**
     * Each setting goes out as its own action, even when unchanged.
     */
    private void applySettings() {
        sendSetting("countdownSeconds", countdownBox);
        sendSetting("respawnDelaySeconds", respawnBox);
        sendSetting("startingRawGold", rawGoldBox);
        sendSetting("startingTorches", torchesBox);
    }

    /**
     * An empty box passes the filter but fails to parse, so that setting alone is skipped and the
     * others still go out.
     */
    private void sendSetting(String key, EditBox box) {
        try {
            int value = Integer.parseInt(box.m_94155_());
            EvteToGameModeUiClient.sendAction(GameModeUiActionType.HOST_SET_SETTING, GameModeUiManager.EMPTY_UUID, key, value, false);
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public void m_86600_() {
        // A refresh rebuilds the widgets, so hold it while a setting is being typed
        if (isEditingSettings()) {
            return;
        }

        // While editing, the counter is paused rather than reset, so counting resumes once focus
        // leaves the boxes.
        refreshTicks++;
        if (refreshTicks >= 20) {
            refreshTicks = 0;
            EvteToGameModeUiClient.requestRefresh();
        }
    }

    private boolean isEditingSettings() {
        return countdownBox != null && countdownBox.m_93696_()
                || respawnBox != null && respawnBox.m_93696_()
                || rawGoldBox != null && rawGoldBox.m_93696_()
                || torchesBox != null && torchesBox.m_93696_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background and panel are drawn first, then the text, and the widgets last through super
        // so buttons stay on top.
        m_280273_(guiGraphics);
        int center = f_96543_ / 2;
        int left = Math.max(24, center - 360);
        int right = Math.min(f_96543_ - 24, center + 360);
        int top = 18;
        renderPanel(guiGraphics, left, right, top);
        guiGraphics.m_280056_(f_96547_, "EvteTo", left, top, HEADER, false);
        // The phase is shown as the server sends it; the map shows "None" when blank.
        guiGraphics.m_280056_(f_96547_, "Phase: " + state.phase() + "    Map: " + display(state.activeMap()), right - 260, top, TEXT, false);
        guiGraphics.m_280056_(f_96547_, "Players", left, top + 22, HEADER, false);
        if (state.host()) {
            renderHostHeartStatus(guiGraphics, right - 260, top + 22);
        }
        // top + 38 equals playerTop + 24 in init, so the names line up with the row buttons.
        renderPlayerNames(guiGraphics, left, top + 38);
        if (state.host()) {
            // Same y as the match controls (top 18 + 38 + 100 = 156 with four rows). The labels
            // sit 14 px above the setting boxes.
            renderHostLabels(guiGraphics, left, top + 38 + hostRows().size() * 24 + 4);
            if (!state.notice().isBlank()) {
                // Placed just under the match row. Example with four rows: 18 + 136 + 96 = 250,
                // while the match row runs from 226 to 246.
                guiGraphics.m_280056_(f_96547_, state.notice(), left, top + 136 + hostRows().size() * 24, NOT_READY, false);
            }
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderPanel(GuiGraphics guiGraphics, int left, int right, int top) {
        // The panel reaches 18 px beyond the content, clamped to 12 px from the sides and 8 px
        // from the top.
        int panelLeft = Math.max(12, left - 18);
        int panelRight = Math.min(f_96543_ - 12, right + 18);
        int panelTop = Math.max(8, top - 12);
        // Both panels grow by 24 px per row: host rows (at least four), or listed players with a
        // minimum of one row.
        int panelBottom = state.host()
                ? Math.min(f_96544_ - 8, top + 160 + hostRows().size() * 24)
                : Math.min(f_96544_ - 8, top + 106 + Math.max(1, state.players().size()) * 24);
        // The fill comes first, then four 1 px strips over its edges for the border.
        guiGraphics.m_280509_(panelLeft, panelTop, panelRight, panelBottom, PANEL);
        guiGraphics.m_280509_(panelLeft, panelTop, panelRight, panelTop + 1, PANEL_BORDER);
        guiGraphics.m_280509_(panelLeft, panelBottom - 1, panelRight, panelBottom, PANEL_BORDER);
        guiGraphics.m_280509_(panelLeft, panelTop, panelLeft + 1, panelBottom, PANEL_BORDER);
        guiGraphics.m_280509_(panelRight - 1, panelTop, panelRight, panelBottom, PANEL_BORDER);
    }

    /**
     * The host view takes names from hostRows, so placeholders read "n/a" and the always-ready
     * fake player is drawn in the READY colour.
     */
    private void renderPlayerNames(GuiGraphics guiGraphics, int left, int y) {
        if (state.host()) {
            List<RowEntry> rows = hostRows();
            for (int index = 0; index < rows.size(); index++) {
                RowEntry row = rows.get(index);
                // The +6 drops the text toward the middle of the 20 px buttons on the same row.
                guiGraphics.m_280056_(f_96547_, row.name(), left, y + index * 24 + 6, row.ready() ? READY : TEXT, false);
            }
            return;
        }

        for (int index = 0; index < state.players().size(); index++) {
            GameModeUiState.PlayerEntry player = state.players().get(index);
            guiGraphics.m_280056_(f_96547_, player.name(), left, y + index * 24 + 6, player.ready() ? READY : TEXT, false);
        }
    }

    private void renderHostLabels(GuiGraphics guiGraphics, int left, int y) {
        guiGraphics.m_280056_(f_96547_, "Countdown", left, y, MUTED, false);
        guiGraphics.m_280056_(f_96547_, "Respawn", left + 88, y, MUTED, false);
        guiGraphics.m_280056_(f_96547_, "Raw Gold", left + 176, y, MUTED, false);
        guiGraphics.m_280056_(f_96547_, "Torches", left + 264, y, MUTED, false);
    }

    private void renderHostHeartStatus(GuiGraphics guiGraphics, int left, int y) {
        // Lists the teams in the state's order, or "none" when the list is empty.
        String hearts = state.dungeonHeartTeams().isEmpty()
                ? "Dungeon Hearts: none"
                : "Dungeon Hearts: " + String.join(", ", state.dungeonHeartTeams());
        guiGraphics.m_280056_(f_96547_, hearts, left, y, MUTED, false);
    }

    /**
     * Builds at least four rows: every listed player, then fakePlayer2 if there is room, then
     * teams nobody uses, then "None" placeholders. More than four players are never cut off.
     * Example: one player on red, fakePlayer2 on blue and teams green, blue, red, yellow give
     * player, fakePlayer2, "n/a" green, "n/a" yellow.
     */
    private List<RowEntry> hostRows() {
        List<RowEntry> rows = new ArrayList<>();
        Set<String> usedTeams = new LinkedHashSet<>();
        for (GameModeUiState.PlayerEntry player : state.players()) {
            // The row's team goes through display, so a blank team shows and is acted on as
            // "None".
            rows.add(new RowEntry(player.name(), display(player.team()), player.ready(), player, false));
            usedTeams.add(player.team());
        }
        if (state.fakePlayer2() && rows.size() < 4) {
            // The fake player row is always ready and has no PlayerEntry.
            rows.add(new RowEntry("fakePlayer2", display(state.fakePlayer2Team()), true, null, true));
            usedTeams.add(state.fakePlayer2Team());
        }
        for (String team : state.allTeams()) {
            if (rows.size() >= 4) {
                break;
            }
            if (!usedTeams.contains(team)) {
                rows.add(new RowEntry("n/a", team, false, null, false));
            }
        }
        while (rows.size() < 4) {
            rows.add(new RowEntry("n/a", "None", false, null, false));
        }
        return rows;
    }

    private boolean selfReady() {
        // False when this player is not in the list.
        return selfEntry().map(GameModeUiState.PlayerEntry::ready).orElse(false);
    }

    private String selfTeam() {
        // Falls back to the first available team, or "" when there is none.
        return selfEntry().map(GameModeUiState.PlayerEntry::team).orElse(firstOrBlank(state.availableTeams()));
    }

    private Optional<GameModeUiState.PlayerEntry> selfEntry() {
        return state.players().stream()
                .filter(player -> player.playerId().equals(state.selfId()))
                .findFirst();
    }

    /**
     * Compared without regard to case, so "lobby" and "LOBBY" both match.
     */
    private boolean isPhase(String phase) {
        return state.phase().equalsIgnoreCase(phase);
    }

    /**
     * Steps to the next value, wrapping around; an unknown current value gives the first one.
     * Example: ["red", "blue"] with "blue" gives "red", and with "green" also gives "red". An
     * empty list returns current, or "None" when current is null or blank.
     */
    private static String nextValue(List<String> values, String current) {
        List<String> cleanValues = values.isEmpty() ? List.of(current == null || current.isBlank() ? "None" : current) : new ArrayList<>(values);
        int index = cleanValues.indexOf(current);
        if (index < 0) {
            return cleanValues.get(0);
        }
        return cleanValues.get((index + 1) % cleanValues.size());
    }

    private static String firstOrBlank(List<String> values) {
        return values.isEmpty() ? "" : values.get(0);
    }

    private static String firstOrDefault(List<String> values, String fallback) {
        return values.isEmpty() ? fallback : values.get(0);
    }

    private static String display(String value) {
        return value == null || value.isBlank() ? "None" : value;
    }

    private boolean isAllied(String firstTeam, String secondTeam) {
        return state.alliedTeamPairs().contains(allianceKey(firstTeam, secondTeam));
    }

    // Order-independent key, so "a|b" and "b|a" name the same alliance
    private static String allianceKey(String firstTeam, String secondTeam) {
        // Example: ("red", "blue") and ("blue", "red") both give "blue|red". compareTo is
        // case-sensitive, so "Red" and "red" produce different keys.
        return firstTeam.compareTo(secondTeam) <= 0
                ? firstTeam + "|" + secondTeam
                : secondTeam + "|" + firstTeam;
    }

    private static int allianceColor(String team) {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        return switch (team.toLowerCase(Locale.ROOT)) {
            case "green" -> ALLIANCE_GREEN;
            case "blue" -> ALLIANCE_BLUE;
            case "red" -> ALLIANCE_RED;
            case "yellow" -> ALLIANCE_YELLOW;
            default -> 0xFF8A8A8A;
        };
    }

    /**
     * player is null for fake and placeholder rows, fakePlayer is true only for the fakePlayer2
     * row, and team holds display text, so it can be "None".
     */
    private record RowEntry(String name, String team, boolean ready, GameModeUiState.PlayerEntry player, boolean fakePlayer) {
    }
}
