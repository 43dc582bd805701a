/*
 * Runs the host through its console main with stdin replaced by "whoami" then "quit". It captures
 * stdout as the console and stderr as the log, then checks startup lines, the whoami reply, the
 * world's playerdata folder and that all eight mod ids are loaded.
 */
package com.evteto.combined;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubhost.ExampleHost;

class CombinedLoadTest {
    @Test
    void combinedLoadsWithTheOthersAndHostAnswersConsole(@TempDir Path dir) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream(), log = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("whoami\nquit\n".getBytes()));
        System.setOut(new PrintStream(console, true));
        System.setErr(new PrintStream(log, true));
        // The original streams are restored in finally, so a failing main does not leave later
        // tests writing into these buffers.
        try {
            ExampleHost.main(new String[] {dir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        // Startup messages are expected on the stderr capture, while chat replies appear on
        // stdout.
        assertTrue(log.toString().contains("EvteTo Combined loaded"), log::toString);
        assertTrue(log.toString().contains("KeeperCore common setup complete"));
        assertTrue(console.toString().contains("[chat] Player: Dev\nUUID: "), console::toString);
        assertTrue(dir.resolve("world/playerdata").toFile().isDirectory());
        for (String id : List.of("keepercore", "evteto", "evteto_economy", "evteto_game_mode", "evteto_pve", "evteto_spells", "evteto_teleporter", "evteto_combined"))
            assertTrue(ModList.get().isLoaded(id), id);
    }
}
