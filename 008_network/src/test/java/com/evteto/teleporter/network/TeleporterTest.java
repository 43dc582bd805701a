/*
 * Drives the example host end to end: update packets go through the real channel, and the test
 * checks both the client record map and the teleporter list written to disk. start places one
 * block type at NEAR, NEAR2 and FAR and another at STONE. send ticks the host once after each
 * packet. saved stops the host, reads the saved file and starts a new host.
 */
package com.evteto.teleporter.network;

import static org.junit.jupiter.api.Assertions.*;

import com.evteto.core.module.KeeperModule;
import com.evteto.core.module.KeeperModuleManager;
import com.evteto.teleporter.data.TeleporterRecord;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class TeleporterTest {
    static final BlockPos NEAR = new BlockPos(3, 0, 0), NEAR2 = new BlockPos(0, 1, -4), FAR = new BlockPos(20, 0, 0), STONE = new BlockPos(0, 0, 2);
    @TempDir Path dir;
    ExampleHost host;

    void send(BlockPos pos, String base, String destination) {
        TeleporterNetworking.CHANNEL.sendToServer(new UpdateTeleporterPacket(pos, base, destination));
        host.tick(1);
    }

    void start() {
        host = ExampleHost.start(dir);
        Map.of(NEAR, Blocks.f_50682_, NEAR2, Blocks.f_50682_, FAR, Blocks.f_50682_, STONE, Blocks.f_50069_)
                .forEach((p, b) -> host.server().m_129783_().m_7731_(p, b.m_49966_(), 3));
    }

    Set<String> saved() throws Exception {
        // saved() relies on stopping to write the data file; the later start brings up a fresh
        // host with the blocks placed again, so further sends still work.
        host.stop();
        ListTag list = NbtIo.m_128937_(dir.resolve("world/data/evteto_teleporters.dat").toFile()).m_128469_("data").m_128437_("Teleporters", 10);
        Set<String> out = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            var e = list.m_128728_(i);
            out.add(e.m_128451_("X") + "," + e.m_128451_("Y") + "," + e.m_128451_("Z") + " " + e.m_128461_("BaseId") + ">" + e.m_128461_("DestinationId"));
        }
        start();
        return out;
    }

    @Test
    void updatePacketSavesRecordAndTellsClients() throws Exception {
        start();
        send(NEAR, "home", "mine");
        send(FAR, "far", "away");
        send(STONE, "stone", "away");
        // With only keepercore enabled, the next two updates are expected to change nothing: NEAR
        // keeps home>mine and NEAR2 gets no record.
        KeeperModuleManager.setEnabledModules(host.server(), List.of("keepercore"));
        send(NEAR, "off", "off");
        send(NEAR2, "off", "off");
        KeeperModuleManager.setEnabledModules(host.server(), KeeperModule.allIds());
        assertEquals(Map.of(NEAR, new TeleporterRecord(NEAR, "home", "mine")), TeleporterNetworking.CLIENT_RECORDS);
        assertEquals(Set.of("3,0,0 home>mine"), saved());
        send(NEAR2, "mine", "home");
        assertEquals(Set.of("3,0,0 home>mine", "0,1,-4 mine>home"), saved());
        // A single space is blank to isBlank, so this update clears NEAR on the client and on
        // disk.
        send(NEAR, " ", "mine");
        assertEquals(Set.of(NEAR2), TeleporterNetworking.CLIENT_RECORDS.keySet());
        assertEquals(Set.of("0,1,-4 mine>home"), saved());
    }
}
