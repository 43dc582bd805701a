/*
 * Shared base for the server tests: starts a fresh ExampleHost in a JUnit temp directory before
 * each test and wraps it in short helpers. Helpers run commands or ticks while capturing what Dev
 * receives, post Forge events and return them for inspection, join extra players, move Dev, place
 * blocks and hearts, and bring a match to ACTIVE.
 */
package com.evteto.gamemode;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evteto.gamemode.match.GameModeSavedData;
import com.evteto.gamemode.match.MatchPhase;
import com.evteto.gamemode.registry.GameModeBlocks;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

abstract class ServerTestSupport {
    /**
     * JUnit gives each test a new directory, so config, maps and logs written by one test do not
     * reach another.
     */
    @TempDir Path dir;
    ExampleHost h;

    @BeforeEach
    void start() {
        h = ExampleHost.start(dir);
    }

    ServerPlayer p() { return h.player(); }
    ServerLevel level() { return h.server().m_129783_(); }
    GameModeSavedData data() { return GameModeSavedData.get(h.server()); }
    MatchPhase phase() { return data().phase(); }

    // Returns what Dev received while r ran (a respawned Dev's lines included).
    String got(Runnable r) {
        ServerPlayer before = p();
        // Only messages added after this point are returned.
        int n = before.received.size();
        r.run();
        List<String> out = new ArrayList<>(before.received.subList(n, before.received.size()));
        // A respawn replaces the player object, so every message on the new object is new and is
        // appended after the old one's.
        if (p() != before) out.addAll(p().received);
        return String.join("\n", out);
    }

    String run(String... lines) {
        // Lines run in the given order, and their combined output is returned.
        return got(() -> List.of(lines).forEach(h::run));
    }

    String tick(int n) {
        return got(() -> h.tick(n));
    }

    /**
     * Runs one command with who as the source straight through the server dispatcher and returns
     * only who's new messages; used for players other than Dev.
     */
    String as(ServerPlayer who, String line) {
        int n = who.received.size();
        h.server().m_129892_().m_230957_(who.m_20203_(), line);
        return String.join("\n", who.received.subList(n, who.received.size()));
    }

    static void has(String text, String... parts) {
        // Each part must appear as a substring; the order between parts is not checked.
        for (String part : parts) assertTrue(text.contains(part), "missing <" + part + "> in:\n" + text);
    }

    <E extends Event> E post(E event) {
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    ServerPlayer join(String name) {
        // The UUID is derived from the name bytes, so the same name always gets the same id.
        ServerPlayer other = new ServerPlayer(h.server(), level(), UUID.nameUUIDFromBytes(name.getBytes()), name);
        h.server().m_6846_().placeNewPlayer(other);
        return other;
    }

    // Stands Dev on the block above pos, looking straight down (pitch 90) or up (-90).
    void stand(BlockPos pos, float pitch) {
        h.run("tp " + (pos.m_123341_() + 0.5) + " " + (pos.m_123342_() + 1) + " " + (pos.m_123343_() + 0.5));
        p().setRot(0, pitch);
    }

    BlockPos heart(String team) {
        // Takes the first tracked heart for the team and throws if there is none.
        return data().dungeonHearts().stream().filter(r -> r.team().equals(team)).findFirst().orElseThrow().pos();
    }

    BlockPos place(BlockPos pos, Block block) {
        level().m_7731_(pos, block.m_49966_(), 3);
        return pos;
    }

    // Places a Dungeon Heart at pos and marks it for the team with /keepergm heart set.
    String newHeart(BlockPos pos, String team) {
        place(pos, GameModeBlocks.DUNGEON_HEART.get());
        stand(pos, 90);
        return run("keepergm heart set " + team);
    }

    // Loads the small bundled map where Dev stands, picks Blue and starts a match with no countdown
    // (after tick 0, where a zero end tick would read as unset).
    void activeMatch(String... config) {
        h.tick(1);
        run("tp 0.5 81 0.5", "keepergm map load pve_2ply", "keepergm mode lobby", "keepergm team select Blue", "keepergm config set countdownSeconds 0");
        for (String c : config) run("keepergm config set " + c);
        run("keepergm match start");
        h.tick(1);
        // On failure, Dev's received messages show which start check refused.
        assertTrue(phase() == MatchPhase.ACTIVE, "match not active: " + p().received);
    }

    PlayerInteractEvent.LeftClickBlock leftClick(ServerPlayer who, BlockPos pos) {
        // Builds a start-of-click left click on the top face with an empty hand.
        return post(new PlayerInteractEvent.LeftClickBlock(who, level(), pos, InteractionHand.MAIN_HAND, ItemStack.f_41583_, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    int count(Item item) {
        return p().m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }
}
