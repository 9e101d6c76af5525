/*
 * Checks that an unreadable library.json is reported on the Saved screen, blocks imports, and
 * stays exactly as written.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DamagedLibraryTest {
    @Test void aDamagedLibraryIsReportedAndNeverOverwritten() throws Exception {
        // Set before start so the client reads the damaged file from this fresh directory.
        Player.gameDir = Files.createTempDirectory("pelvavex");
        Path library = Files.createDirectories(Player.gameDir.resolve("pelvavex")).resolve("library.json");
        // Truncated JSON that cannot be parsed.
        Files.writeString(library, "{\"skins\": [{\"id\": \"not-an-id\"");
        Player.start(Player.TOKEN);
        String shown = play("press ESCAPE", "press K", "click Saved", "show");
        assertTrue(shown.contains("Cannot read library.json. Back up and repair it before importing."), shown);
        shown = play("drop " + Player.file("Any.png", Player.png(64, 64, 0xFF102030, 0xFF405060)), "show");
        assertTrue(shown.contains("No skin added. Cannot read library.json."), shown);
        // Compared with the exact text written, so any rewrite fails.
        assertEquals("{\"skins\": [{\"id\": \"not-an-id\"", Files.readString(library));
    }
}
