/*
 * Appends one line per call to logs/keepercore-debug.log under the game directory: a timestamp,
 * then the category in square brackets, then the message.
 */
package com.evteto.core.debug;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import net.minecraftforge.fml.loading.FMLPaths;

public final class KeeperDebugLog {
    private KeeperDebugLog() {
    }

    public static void append(String category, String message) {
        try {
            Path path = FMLPaths.GAMEDIR.get().resolve("logs/keepercore-debug.log");
            // The logs folder is created on first use; CREATE with APPEND starts a new file or
            // adds to its end without truncating earlier lines.
            Files.createDirectories(path.getParent());
            Files.writeString(path, LocalDateTime.now() + " [" + category + "] " + message + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // Debug logging never breaks the caller.
        }
    }
}
