/*
 * Carries a snapshot of the game-mode UI state, plus two flags that tell the client whether to
 * open the menu or the game-over view. encode writes the two flags first and then every state
 * field in a fixed order. decode reads them back in exactly that order, so any field added,
 * removed or reordered in writeState must be changed the same way in readState. handle queues the
 * client-side update and marks the packet handled; on a non-client dist the queued task does
 * nothing.
 */
package com.evteto.gamemode.network;

import com.evteto.gamemode.client.GameModeClientPacketHandlers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record GameModeUiStatePacket(GameModeUiState state, boolean openMenu, boolean openGameOver) {

    /**
     * The stream starts with openMenu, then openGameOver, then the state block, and decode depends
     * on that order.
     */
    public static void encode(GameModeUiStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.openMenu());
        buffer.writeBoolean(packet.openGameOver());
        writeState(buffer, packet.state());
    }

    public static GameModeUiStatePacket decode(FriendlyByteBuf buffer) {
        boolean openMenu = buffer.readBoolean();
        boolean openGameOver = buffer.readBoolean();
        // The two booleans go into locals first because the record constructor takes the state
        // first; calling readState before reading them would consume the wrong bytes.
        return new GameModeUiStatePacket(readState(buffer), openMenu, openGameOver);
    }

    public static void handle(GameModeUiStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // enqueueWork moves the update off the network thread onto the main thread, and
        // DistExecutor invokes the inner supplier only on the client dist, so the client handler
        // is reached only there.
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GameModeClientPacketHandlers.updateGameModeUi(packet.state(), packet.openMenu(), packet.openGameOver())));
        // The packet is marked handled at once, before the queued work has run.
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Every list is written as its size and then its elements, so readState knows how many times
     * to loop. Player and module entries use the same count-then-entries layout inline instead of
     * going through writeStringList.
     */
    private static void writeState(FriendlyByteBuf buffer, GameModeUiState state) {
        buffer.m_130070_(state.phase());
        buffer.m_130070_(state.activeMap());
        buffer.writeBoolean(state.host());
        buffer.m_130077_(state.selfId());
        writeStringList(buffer, state.allTeams());
        writeStringList(buffer, state.availableTeams());
        // Each player entry is written as id, name, team, ready, the same order in which readState
        // passes values to the PlayerEntry constructor.
        buffer.m_130130_(state.players().size());
        for (GameModeUiState.PlayerEntry player : state.players()) {
            buffer.m_130077_(player.playerId());
            buffer.m_130070_(player.name());
            buffer.m_130070_(player.team());
            buffer.writeBoolean(player.ready());
        }
        writeStringList(buffer, state.maps());
        buffer.m_130130_(state.countdownSeconds());
        buffer.m_130130_(state.respawnDelaySeconds());
        buffer.m_130130_(state.startingRawGold());
        buffer.m_130130_(state.startingTorches());
        writeStringList(buffer, state.dungeonHeartTeams());
        writeStringList(buffer, state.alliedTeamPairs());
        buffer.writeBoolean(state.pveOnMatchStart());
        buffer.writeBoolean(state.fakePlayer2());
        buffer.m_130070_(state.fakePlayer2Team());
        buffer.m_130070_(state.notice());
        writeStringList(buffer, state.winningPlayerNames());
        buffer.m_130070_(state.resultText());
        buffer.m_130070_(state.statsText());
        // Each module carries its own counted list of required module ids, so the stream nests one
        // counted list inside another counted loop.
        buffer.m_130130_(state.modules().size());
        for (GameModeUiState.ModuleEntry module : state.modules()) {
            buffer.m_130070_(module.id());
            buffer.m_130070_(module.name());
            buffer.writeBoolean(module.enabled());
            writeStringList(buffer, module.requiredModuleIds());
        }
    }

    /**
     * Mirrors writeState field by field. If a read differs in order or type from its write, every
     * later read goes out of step.
     */
    private static GameModeUiState readState(FriendlyByteBuf buffer) {
        String phase = buffer.m_130277_();
        String activeMap = buffer.m_130277_();
        boolean host = buffer.readBoolean();
        UUID selfId = buffer.m_130259_();
        List<String> allTeams = readStringList(buffer);
        List<String> availableTeams = readStringList(buffer);
        int playerCount = buffer.m_130242_();
        List<GameModeUiState.PlayerEntry> players = new ArrayList<>();
        for (int index = 0; index < playerCount; index++) {
            // Java evaluates constructor arguments left to right, so the four reads inside this
            // call line up with the id, name, team, ready write order.
            players.add(new GameModeUiState.PlayerEntry(buffer.m_130259_(), buffer.m_130277_(), buffer.m_130277_(), buffer.readBoolean()));
        }
        List<String> maps = readStringList(buffer);
        int countdownSeconds = buffer.m_130242_();
        int respawnDelaySeconds = buffer.m_130242_();
        int startingRawGold = buffer.m_130242_();
        int startingTorches = buffer.m_130242_();
        List<String> dungeonHeartTeams = readStringList(buffer);
        List<String> alliedTeamPairs = readStringList(buffer);
        boolean pveOnMatchStart = buffer.readBoolean();
        boolean fakePlayer2 = buffer.readBoolean();
        String fakePlayer2Team = buffer.m_130277_();
        String notice = buffer.m_130277_();
        List<String> winningPlayerNames = readStringList(buffer);
        String resultText = buffer.m_130277_();
        String statsText = buffer.m_130277_();
        int moduleCount = buffer.m_130242_();
        List<GameModeUiState.ModuleEntry> modules = new ArrayList<>(moduleCount);
        for (int index = 0; index < moduleCount; index++) {
            // The arguments are read in the order id, name, enabled, required ids, which matches
            // the module loop in writeState.
            modules.add(new GameModeUiState.ModuleEntry(
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.readBoolean(),
                    readStringList(buffer)
            ));
        }
        // The locals are passed in the order they were read from the stream.
        return new GameModeUiState(phase, activeMap, host, selfId, allTeams, availableTeams, players, maps, countdownSeconds, respawnDelaySeconds, startingRawGold, startingTorches, dungeonHeartTeams, alliedTeamPairs, pveOnMatchStart, fakePlayer2, fakePlayer2Team, notice, winningPlayerNames, resultText, statsText, modules);
    }

    /**
     * For example, ["red","blue"] is written as the count 2 followed by the two strings. An empty
     * list writes only the count 0.
     */
    private static void writeStringList(FriendlyByteBuf buffer, List<String> values) {
        buffer.m_130130_(values.size());
        for (String value : values) {
            buffer.m_130070_(value);
        }
    }

    /**
     * Reads the count written by writeStringList, then reads that many strings. A count of 0
     * returns an empty, mutable list.
     */
    private static List<String> readStringList(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<String> values = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            values.add(buffer.m_130277_());
        }
        return values;
    }

}
