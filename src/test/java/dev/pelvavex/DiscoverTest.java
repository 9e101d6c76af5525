/*
 * Drives the Discover screen in one shared client; before each test it returns to the game, opens
 * the screen with K and waits for the status line. The tests cover the merged trending list,
 * search order and its 64-character box, appending pages, turning, pausing and zooming the preview
 * mannequin, and saving a previewed skin only once.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.await;
import static dev.pelvavex.Player.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiscoverTest {
    @BeforeAll static void start() throws Exception { Player.start(Player.TOKEN); }

    @BeforeEach void openDiscover() throws Exception {
        Player.inGame();
        play("press K");
        await("Trending & more\" at 258");
    }

    /** The number of skins the status line counts. */
    private static int count(String shown) {
        // (?s) lets .* cross lines, so the whole output collapses to the captured digits: text "24
        // skins · Trending & more" gives 24. Without that line nothing is replaced and parseInt
        // throws.
        return Integer.parseInt(shown.replaceAll("(?s).*text \"(\\d+) skins · Trending & more\".*", "$1"));
    }

    @Test void trendingMergesVotesAndLeavesBlankSkinsOut() throws Exception {
        String shown = play("show");
        assertTrue(shown.contains("[Community skin 1 · 842 community votes]"), shown);
        assertTrue(shown.contains("text \"842\""), shown);
        // Blank and plain skins and the twelfth community skin must be absent.
        assertFalse(shown.contains("Plain") || shown.contains("Blank") || shown.contains("Community skin 12"), shown);
        assertTrue(count(shown) > 11, "trending and SkinsMC's page together");
    }

    @Test void searchListsBestMatchesFirstAndPreviewsTheFirst() throws Exception {
        play("click Search skin themes", "type outfit hoodie", "press ENTER");
        String shown = await("Matches for");
        assertTrue(shown.indexOf("widget \"Red Hoodie\"") < shown.indexOf("widget \"Blue Hoodie Gamer\""), shown);
        assertFalse(shown.contains("Golden Knight"), shown);
        assertTrue(shown.contains("widget \"Load more skins\""), "the theme has a next page");
        assertTrue(shown.contains("text \"Red Hoodie\" at 24,26"), shown);

        // Thirteen backspaces erase outfit hoodie, which is 13 characters.
        for (int i = 0; i < 13; i++) play("press BACKSPACE");
        play("type zebra", "click Search skins. Enter also searches.");
        assertTrue(await("No matches").contains("No matches. Try another theme."));

        play("click Search skin themes", "type " + "x".repeat(70));
        // zebra followed by 70 x's is cut at 64 characters, which leaves 59 x's.
        assertTrue(play("show").contains("text \"zebra" + "x".repeat(59) + "\""), "the box takes 64 characters");
    }

    @Test void moreSkinsAppendsTheNextPage() throws Exception {
        int first = count(play("show"));
        play("click Load more skins");
        String shown = await(" skins · Trending & more\" at 258");
        assertTrue(count(shown) > first, shown);
        assertTrue(shown.contains("widget \"Community skin 1\""), "the next page is appended");

        // Loads one more page when offered, then scrolls and checks that no visible widget is
        // unnamed.
        if (shown.contains("widget \"Load more skins\"")) { play("click Load more skins"); await(" skins · Trending & more\" at 258"); }
        assertFalse(play("scroll 600 300 -1", "wait 1500", "show").contains("widget \"\" []"), "the row scrolled into view names its skins");
    }

    /** The mannequin's turn and size, from the preview's model draw. */
    private static String hero(String shown) {
        // Model lines whose size has at most two digits are skipped, so the first line with size
        // 100 or more is taken as the preview; none is returned when there is none.
        return shown.lines().filter(l -> l.startsWith("model ") && !l.matches(".* size [1-9]?[0-9]$")).findFirst().orElse("none");
    }

    @Test void previewShowsTheSkinWithItsArmsOnAMannequinThePlayerTurnsAndZooms() throws Exception {
        play("click Search skin themes", "type hoodie", "press ENTER");
        await("Matches for");
        play("click Red Hoodie", "wait 300");
        // Red Hoodie is shown slim at size 155, with a texture from the catalogue namespace.
        assertTrue(hero(play("show")).matches("model minecraft:dynamic/pelvavex/catalogue/1003_\\d+ slim facing \\d+ size 155"), play("show"));
        play("click Pause", "wait 1000");
        String paused = hero(play("show"));
        assertEquals(paused, hero(play("wait 300", "show")), "paused");
        int facing = Integer.parseInt(paused.replaceAll(".* facing (\\d+) .*", "$1"));
        // Turn around adds 180 degrees: facing 300 becomes 120.
        assertTrue(hero(play("click Turn around", "wait 1000", "show")).contains("facing " + (facing + 180) % 360 + " "));
        // The 50-pixel drag adds 70 degrees on top of the turn, 250 in all: 300 becomes 190.
        assertTrue(hero(play("drag 100 200 150 200", "show")).contains("facing " + (facing + 250) % 360 + " "));
        // Three scroll notches grow the size from 155 to 185, 10 per notch.
        assertTrue(hero(play("scroll 100 200 3", "wait 1000", "show")).endsWith("size 185"));
        assertTrue(hero(play("click Reset view", "wait 1500", "show")).endsWith("facing 340 size 155"));
        // A second Pause resumes the spin, so facing leaves 340.
        assertFalse(hero(play("click Pause", "wait 300", "show")).contains("facing 340 "), "spinning again");
    }

    @Test void saveStoresThePreviewedSkinOnce() throws Exception {
        play("click Search skin themes", "type golden knight", "press ENTER");
        await("text \"Golden Knight\" at 24,26");
        play("wait 500");
        assertTrue(play("click Save to wardrobe", "show").contains("Saved to your wardrobe. Find it again under Saved."));
        assertTrue(play("show").contains("widget \"Saved\" [Save locally without changing your account skin]"));
        // After two clicks on Save locally there is still one Golden Knight. It keeps its
        // catalogue image URL as its source, is written to library.json and has a file behind it.
        play("click Save locally", "click Save locally");
        var skins = Library.get().data.skins.stream().filter(s -> s.name.equals("Golden Knight")).toList();
        assertEquals(1, skins.size());
        assertTrue(skins.get(0).source.startsWith("https://skinsmc.s3.us-east-2.amazonaws.com/"));
        String json = Files.readString(Player.gameDir.resolve("pelvavex/library.json"));
        assertTrue(json.contains("\"name\": \"Golden Knight\"") && json.contains(skins.get(0).source), json);
        assertTrue(Files.isRegularFile(Library.get().path(skins.get(0))));
    }
}
