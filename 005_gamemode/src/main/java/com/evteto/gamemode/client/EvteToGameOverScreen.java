/*
 * Shows the end-of-match results from a GameModeUiState: the winners, the match duration and a
 * ranked, scrollable list of per-player score breakdowns. Drawing and scrolling both call
 * parseResults, which rebuilds the player list from statsText on every call. Each "- name [team]:
 * stats" line is split into counts by the before and after helpers, and each count is multiplied
 * by its GameModeConfig weight. Players are sorted by total score before drawing. scrollOffset is
 * the only mutable state, and it is clamped against the same content height that the scrollbar
 * uses.
 */
package com.evteto.gamemode.client;

import com.evteto.gamemode.GameModeConfig;
import com.evteto.gamemode.match.GameModeUiManager;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.network.GameModeUiState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class EvteToGameOverScreen extends Screen {
    private static final int TEXT = 0xE8E8E8;
    private static final int MUTED = 0xA8A8A8;
    private static final int HEADER = 0xFFD86B;
    private static final int TOTAL = 0x87E087;
    private static final int PANEL = 0xE0202020;
    private static final int PANEL_BORDER = 0xFF4A4A4A;
    /**
     * Captures the name, the team in square brackets and the rest of the stats line. Lines that
     * don't match are ignored.
     */
    private static final Pattern PLAYER_LINE = Pattern.compile("^- (.+) \\[(.+)]: (.+)$");

    private final GameModeUiState state;
    /**
     * Pixels scrolled down the player list. It stays within 0..maxScroll.
     */
    private int scrollOffset;

    public EvteToGameOverScreen(GameModeUiState state) {
        super(Component.m_237113_("EvteTo Results"));
        this.state = state;
    }

    @Override
    protected void m_7856_() {
        // The Close button is 120 wide at f_96543_ / 2 - 60, so it is centred horizontally, 32
        // above the bottom edge given by f_96544_.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
                .m_252987_(this.f_96543_ / 2 - 60, this.f_96544_ - 32, 120, 20)
                .m_253136_());
    }

    @Override
    public void m_7379_() {
        // Tells the server the results are closed, then brings up the death screen that was held
        // back. Closing by button or by other means both end here.
        EvteToGameModeUiClient.sendAction(GameModeUiActionType.CLOSE_RESULTS, GameModeUiManager.EMPTY_UUID, "", 0, false);
        EvteToGameModeUiClient.showDelayedDeathScreen();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = maxScroll(parseResults().players());
        // Each wheel step moves 24 px whatever its size. A positive delta scrolls up, so with
        // offset 48 one step gives 24. The result is clamped to 0..max.
        this.scrollOffset = Mth.m_14045_(this.scrollOffset - (int) Math.signum(delta) * 24, 0, max);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int x1 = 18;
        int y1 = 18;
        int x2 = this.f_96543_ - 18;
        int y2 = this.f_96544_ - 42;
        guiGraphics.m_280509_(x1, y1, x2, y2, PANEL);
        guiGraphics.m_280509_(x1, y1, x2, y1 + 1, PANEL_BORDER);
        guiGraphics.m_280509_(x1, y2 - 1, x2, y2, PANEL_BORDER);
        guiGraphics.m_280509_(x1, y1, x1 + 1, y2, PANEL_BORDER);
        guiGraphics.m_280509_(x2 - 1, y1, x2, y2, PANEL_BORDER);
        // Parsed again on every frame from the current state, so nothing is cached between frames.
        ParsedResults results = parseResults();
        int y = 30;
        guiGraphics.m_280056_(this.f_96547_, "EvteTo Results:", 32, y, HEADER, false);
        guiGraphics.m_280056_(this.f_96547_, displayWinners(), this.f_96543_ / 2 - 95, y, TEXT, false);
        guiGraphics.m_280056_(this.f_96547_, "Duration: " + results.duration(), this.f_96543_ - 220, y, TEXT, false);
        int listTop = 58;
        int listBottom = this.f_96544_ - 56;
        if (results.players().isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "No final stats are available.", this.f_96543_ / 2, 76, TEXT);
        } else {
            renderRankedPlayers(guiGraphics, results.players(), listTop, listBottom);
            renderScrollbar(guiGraphics, results.players(), listTop, listBottom);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderRankedPlayers(GuiGraphics g, List<PlayerResult> players, int top, int bottom) {
        // Drawing stays between this call and the matching m_280618_ below, and the list is offset
        // upward by scrollOffset.
        g.m_280588_(24, top, this.f_96543_ - 24, bottom);
        int scoreX = 36;
        int y = top - scrollOffset;
        for (PlayerResult player : players) {
            // Entries are 174 px tall. The loop stops at the first entry that starts below the
            // list and skips those that end above it.
            if (y > bottom) {
                break;
            }
            if (y + playerHeight() >= top) {
                renderPlayer(g, player, scoreX, y);
            }
            y += playerHeight();
        }
        g.m_280618_();
    }

    private void renderPlayer(GuiGraphics g, PlayerResult player, int x, int y) {
        g.m_280056_(this.f_96547_, player.name() + " [" + player.team() + "]:", x, y, HEADER, false);
        // Rows start 16 below the heading and are 12 apart. With the Winner row there are 12 rows,
        // which ends at 16 + 144 + 4 = 164 before the Total line, inside the 174 block.
        int rowY = y + 16;
        for (ScoreRow row : player.rows()) {
            g.m_280056_(this.f_96547_, row.label(), x, rowY, MUTED, false);
            g.m_280056_(this.f_96547_, "= " + row.value(), x + 94, rowY, TEXT, false);
            g.m_280056_(this.f_96547_, "Score", x + 240, rowY, MUTED, false);
            g.m_280056_(this.f_96547_, "= " + row.score(), x + 304, rowY, TEXT, false);
            rowY += 12;
        }
        rowY += 4;
        g.m_280056_(this.f_96547_, "Total", x + 240, rowY, TOTAL, false);
        g.m_280056_(this.f_96547_, "= " + player.totalScore(), x + 304, rowY, TOTAL, false);
    }

    private void renderScrollbar(GuiGraphics g, List<PlayerResult> players, int top, int bottom) {
        int max = maxScroll(players);
        if (max <= 0) {
            return;
        }
        int x = this.f_96543_ - 30;
        int height = bottom - top;
        g.m_280509_(x, top, x + 4, bottom, 0xFF353535);
        // The thumb shrinks as the content grows, with a minimum of 18. For example, with height
        // 186 and max 336 the thumb is 34596 / 522 = 66. thumbY then moves across the remaining
        // 120 px in proportion to scrollOffset / max.
        int thumb = Math.max(18, height * height / (height + max));
        int thumbY = top + (height - thumb) * this.scrollOffset / max;
        g.m_280509_(x, thumbY, x + 4, thumbY + thumb, 0xFFB0B0B0);
    }

    private ParsedResults parseResults() {
        String duration = "0m 0s";
        List<PlayerResult> players = new ArrayList<>();
        Set<String> winnerTeams = winnerTeams();
        for (String line : this.state.statsText().split("\n")) {
            if (line.startsWith("Duration: ")) {
                duration = line.substring("Duration: ".length());
                continue;
            }
            Matcher matcher = PLAYER_LINE.matcher(line);
            if (matcher.matches()) {
                players.add(parsePlayer(matcher.group(1), matcher.group(2), matcher.group(3), winnerTeams));
            }
        }
        // Sorts by highest total first, then by team, then by name, both alphabetically. This
        // gives a stable order when totals are equal.
        players.sort(Comparator.comparingInt(PlayerResult::totalScore).reversed()
                .thenComparing(PlayerResult::team)
                .thenComparing(PlayerResult::name));
        return new ParsedResults(duration, players);
    }

    private PlayerResult parsePlayer(String name, String team, String stats, Set<String> winnerTeams) {
        // Each count defaults to 0 when its marker is absent. before reads the number ending at a
        // marker, and after reads the number following one.
        int playerKills = before(stats, " player kills");
        int villagerKills = before(stats, " villager kills");
        int monsterKills = before(stats, " monster kills");
        int deaths = before(stats, " deaths");
        int xp = before(stats, " XP");
        int maxLvl = after(stats, "max lvl ", ",");
        int blocks = after(stats, "blocks ", " ");
        int goldOre = after(stats, "gold ore ", ",");
        int emeraldOre = after(stats, "emerald ore ", ")");
        int rawGold = after(stats, "raw ", ",");
        int nuggets = after(stats, "nuggets ", ")");
        int emeralds = after(stats, "emeralds ", ",");
        // Nine nuggets count as one raw gold.
        int rawGoldEquivalent = rawGold + nuggets / 9;
        // An explicit winning-name list takes precedence. winnerTeams is non-empty only when that
        // list is empty.
        boolean winner = state.winningPlayerNames().contains(name) || winnerTeams.contains(team);

        List<ScoreRow> rows = new ArrayList<>();
        if (winner) {
            // The Winner row has value 1, so its score is exactly scoreWinner.
            rows.add(new ScoreRow("Winner", 1, GameModeConfig.scoreWinner));
        }
        rows.add(score("Player kills", playerKills, GameModeConfig.scorePlayerKill));
        rows.add(score("Villager kills", villagerKills, GameModeConfig.scoreVillagerKill));
        rows.add(score("Monster kills", monsterKills, GameModeConfig.scoreMonsterKill));
        rows.add(score("Deaths", deaths, GameModeConfig.scoreDeaths));
        rows.add(score("XP", xp, GameModeConfig.scoreXP));
        rows.add(score("Max lvl", maxLvl, GameModeConfig.scoreMaxLVL));
        rows.add(score("Blocks mined", blocks, GameModeConfig.scoreBlocksMined));
        rows.add(score("Gold mined", goldOre, GameModeConfig.scoreGoldMined));
        rows.add(score("Emerald mined", emeraldOre, GameModeConfig.scoreEmeraldMined));
        rows.add(score("Raw gold", rawGoldEquivalent, GameModeConfig.scoreRawGold));
        rows.add(score("Emerald", emeralds, GameModeConfig.scoreEmerald));

        int total = rows.stream().mapToInt(ScoreRow::score).sum();
        return new PlayerResult(name, team, rows, total);
    }

    private ScoreRow score(String label, int value, int weight) {
        // Negative weights such as a death penalty are used as given. For example, 3 deaths at
        // weight -5 gives -15.
        return new ScoreRow(label, value, value * weight);
    }

    private int before(String text, String marker) {
        int index = text.indexOf(marker);
        if (index < 0) {
            return 0;
        }
        // The number runs from after the preceding ", " up to the marker, or from the start of the
        // text if there is none. For example, in "3 player kills, 2 villager kills" the marker "
        // villager kills" yields "2".
        int start = text.lastIndexOf(", ", index);
        return parseInt(text.substring(start < 0 ? 0 : start + 2, index));
    }

    private int after(String text, String marker, String end) {
        int start = text.indexOf(marker);
        if (start < 0) {
            return 0;
        }
        start += marker.length();
        // An empty end means read to the end. If the end string doesn't occur after the marker,
        // the rest of the text is used. For example, "max lvl 12," gives 12.
        int stop = end.isEmpty() ? text.length() : text.indexOf(end, start);
        if (stop < 0) {
            stop = text.length();
        }
        return parseInt(text.substring(start, stop));
    }

    private int parseInt(String value) {
        try {
            // Parsing as a double accepts decimals and truncates them, so "7.9" becomes 7. Text
            // that isn't a number gives 0 instead of an exception.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private Set<String> winnerTeams() {
        Set<String> teams = new LinkedHashSet<>();
        if (!this.state.winningPlayerNames().isEmpty()) {
            return teams;
        }
        String prefix = "Winners: ";
        // Team names come from resultText only when it starts with "Winners: ". "Winners: Red,
        // Blue" gives {Red, Blue}, and blank pieces are dropped.
        if (!this.state.resultText().startsWith(prefix)) {
            return teams;
        }
        for (String team : this.state.resultText().substring(prefix.length()).split(",")) {
            String trimmed = team.trim();
            if (!trimmed.isBlank()) {
                teams.add(trimmed);
            }
        }
        return teams;
    }

    private int maxScroll(List<PlayerResult> players) {
        int contentHeight = players.size() * playerHeight();
        // 72 + 42 equals the list span of f_96544_ - 56 - 58 used when drawing. For example, with
        // f_96544_ at 300 and three players, 522 - 186 gives max 336. Content that fits gives 0,
        // which hides the scrollbar.
        int listHeight = Math.max(0, this.f_96544_ - 72 - 42);
        return Math.max(0, contentHeight - listHeight);
    }

    private int playerHeight() {
        // A fixed block per player, sized to the rows drawn in renderPlayer.
        return 174;
    }

    private String displayWinners() {
        // resultText is shown as is, and "Winners: n/a" is used when it is blank.
        return this.state.resultText().isBlank() ? "Winners: n/a" : this.state.resultText();
    }

    private record ParsedResults(String duration, List<PlayerResult> players) {
    }

    private record PlayerResult(String name, String team, List<ScoreRow> rows, int totalScore) {
    }

    private record ScoreRow(String label, int value, int score) {
    }
}
