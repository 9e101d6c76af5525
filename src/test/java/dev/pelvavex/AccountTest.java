/*
 * Runs the client against the account services in a fixed order around the shared static before.
 * Start records the texture hash the account wears. The first test applies a generated skin and
 * checks that the account now wears that file's SHA-256, and that a backup and a library entry for
 * the old skin exist. The second test restores the backup, and the third restarts with another
 * token and checks that the account is left as it was.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.await;
import static dev.pelvavex.Player.file;
import static dev.pelvavex.Player.play;
import static dev.pelvavex.Player.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Needed because the restore test undoes the upload made by the apply test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountTest {
    /**
     * Hash worn before any test ran; the restore test and the refused-session test both compare
     * against it.
     */
    private static String before;

    @BeforeAll static void start() throws Exception {
        Player.start(Player.TOKEN);
        before = worn();
    }

    /** The texture hash the account wears, as the account API tells it. */
    private static String worn() throws Exception {
        String profile = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://api.minecraftservices.com/minecraft/profile"))
                .header("Authorization", "Bearer " + Player.TOKEN).build(), HttpResponse.BodyHandlers.ofString()).body();
        var skins = JsonParser.parseString(profile).getAsJsonObject().getAsJsonArray("skins");
        return skins.isEmpty() ? "" : skins.get(0).getAsJsonObject().get("url").getAsString().replaceFirst(".*/", "");
    }

    private static void applySunset() throws Exception {
        Player.inGame();
        play("press K", "click Saved", "drop " + file("Sunset.png", png(64, 64, 0xFFFF7F50, 0xFF8B008B, 0xFFFFD700)), "click Sunset", "click Apply");
        // The first Apply only asks for confirmation; the second one uploads.
        assertTrue(play("show").startsWith("screen Confirm \"Apply this skin?\""));
        play("click Apply");
    }

    @Test @Order(1) void applyUploadsTheSkinAndKeepsThePreviousOne() throws Exception {
        applySunset();
        await("Account skin updated. Rejoin for other players to refresh.");
        Library.Skin sunset = Library.get().data.skins.stream().filter(s -> s.name.equals("Sunset")).findFirst().orElseThrow();
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Library.get().path(sunset)))), worn());
        assertTrue(Library.get().data.skins.stream().anyMatch(s -> s.name.equals("Previous account skin")));
        assertTrue(Files.readString(AccountSkins.backup()).contains(before));
        assertEquals(sunset, Library.get().active(), "tried on too");
    }

    @Test @Order(2) void undoOnlineRestoresTheBackedUpAccountSkin() throws Exception {
        play("click Name, arm style", "click Undo online");
        assertTrue(play("show").startsWith("screen Confirm \"Restore your account skin?\""));
        play("click Restore");
        await("Previous account skin restored. Rejoin to refresh.");
        assertEquals(before, worn());
    }

    @Test @Order(3) void aRefusedSessionAsksToSignInAgain() throws Exception {
        // gameDir is already set, so the same library is reused and the services are not started
        // again.
        Player.start("expired-token");
        applySunset();
        await("Session expired or account unavailable. Sign in again in your launcher.");
        assertEquals(before, worn());
    }
}
