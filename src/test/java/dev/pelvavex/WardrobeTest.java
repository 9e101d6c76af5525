/*
 * Exercises the Saved wardrobe in one shared client and library; before each test it returns to
 * the game and opens Saved. Skins are added by dropping generated PNGs. The tests then check
 * sorting, favourites, search, recently worn, import conversion and refusals, duplicates, try-on
 * records and editing, read from the screen, the in-memory library and library.json.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.file;
import static dev.pelvavex.Player.play;
import static dev.pelvavex.Player.png;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WardrobeTest {
    @BeforeAll static void start() throws Exception { Player.start(Player.TOKEN); }

    @BeforeEach void openSaved() throws Exception {
        Player.inGame();
        play("press K", "click Saved");
    }

    /**
     * First library entry with exactly that name, or null.
     */
    private static Library.Skin skin(String name) {
        return Library.get().data.skins.stream().filter(s -> s.name.equals(name)).findFirst().orElse(null);
    }

    private static String json() throws Exception { return Files.readString(Player.gameDir.resolve("pelvavex/library.json")); }

    /** The saved cards shown, in order. */
    private static List<String> cards() throws Exception {
        // Keeps widget lines whose tooltip ends in · Saved or · Worn before, then cuts the name
        // between the quotes: substring from 8 skips widget and the opening quote, so widget
        // "Cedar" [... · Saved] gives Cedar.
        return play("show").lines().filter(l -> l.matches("widget \"[^\"]+\" \\[[^]]+ · (Saved|Worn before)\\].*"))
                .map(l -> l.substring(8, l.indexOf('"', 8))).toList();
    }

    @Test void savedListSortsFiltersAndRemembersWhatWasWorn() throws Exception {
        play("drop " + file("Cedar.png", png(64, 64, 0xFF3B5323, 0xFF8B5A2B)) + " " + file("alder.png", png(64, 64, 0xFF6B8E23, 0xFFD2B48C))
                + " " + file("Birch.png", png(64, 64, 0xFFF5F5DC, 0xFF2F4F4F)));
        // Filtered to these three because other tests share the library; the order ignores case,
        // so lowercase alder comes first.
        assertEquals(List.of("alder", "Birch", "Cedar"), cards().stream().filter(List.of("alder", "Birch", "Cedar")::contains).toList());
        play("click Cedar", "click Favourite this skin");
        assertEquals("Cedar", cards().get(0), "favourites first");

        // BIR finds Birch, so the search ignores case; three backspaces clear it for the steps
        // that follow.
        play("click Search saved skins", "type BIR");
        assertEquals(List.of("Birch"), cards());
        play("press BACKSPACE", "press BACKSPACE", "press BACKSPACE");

        play("click alder", "click Try on", "click Birch", "click Try on", "click Recently worn");
        // Recently worn puts the skin tried on last first: Birch, then alder.
        assertEquals(List.of("Birch", "alder"), cards().stream().filter(List.of("alder", "Birch")::contains).toList());
        // The second click turns Recently worn off before the list is filtered to favourites.
        play("click Recently worn", "click Show favourites");
        assertEquals(List.of("Cedar"), cards());
    }

    @Test void importAddsDroppedAndChosenPngsConvertsLegacyAndRefusesBadFiles() throws Exception {
        byte[] legacy = png(64, 32, 0xFF123456, 0xFF654321);
        assertTrue(play("drop " + file("Old-look.png", legacy), "show").contains("Added 1 skin(s). Select Try or Apply to wear one."));
        byte[] converted = Files.readAllBytes(Library.get().path(skin("Old-look")));
        // The stored file equals normalise's output byte for byte, so an import converts a legacy
        // skin to 64 x 64.
        assertArrayEquals(SkinImages.normalise(legacy), converted);
        assertEquals(64, javax.imageio.ImageIO.read(Library.get().path(skin("Old-look")).toFile()).getHeight());

        // A text file fails the PNG signature check, a 32 x 32 image fails the size check, and 1
        // MB plus one byte fails the length limit, which runs first.
        String shown = play("drop " + file("notes.png", "not a picture".getBytes()), "show");
        assertTrue(shown.contains("No skin added. Choose a PNG skin"), shown);
        assertTrue(play("drop " + file("tiny.png", png(32, 32, 0xFF000000)), "show").contains("No skin added. Use a 64 x 64 Minecraft skin PNG"));
        assertTrue(play("drop " + file("huge.png", new byte[1_048_577]), "show").contains("No skin added. Skin exceeds 1 MB"));
        int count = Library.get().data.skins.size();
        play("drop " + Player.gameDir.resolve("files/Old-look.png"));
        assertEquals(count, Library.get().data.skins.size(), "a duplicate is not added twice");

        assertTrue(play("click Upload your skin PNG", "show").startsWith("screen ImportScreen \"Add your next look\""));
        Path chosen = file("Chosen.png", png(64, 64, 0xFFAA0000, 0xFF00AA00, 0xFF0000AA));
        // A path typed into the name box and added returns to the wardrobe with an entry named
        // after the file.
        play("click Skin name or file path", "type " + chosen, "click Add file");
        shown = play("show");
        assertTrue(shown.startsWith("screen WardrobeScreen") && skin("Chosen") != null, shown);

        // A PNG placed in the library's import folder is added by Import folder.
        Files.write(Library.get().root.resolve("import/Folder-look.png"), png(64, 64, 0xFF445566, 0xFFFFEEDD));
        play("click Upload your skin PNG", "click Import folder");
        assertTrue(skin("Folder-look") != null);
    }

    @Test void heartMarksAndUnmarksTheSelectedSkin() throws Exception {
        play("drop " + file("Maple.png", png(64, 64, 0xFFB22222, 0xFFFFD700)), "click Maple", "click Favourite this skin");
        assertTrue(skin("Maple").favourite && json().contains("\"favourite\": true"));
        play("click Favourite this skin");
        assertFalse(skin("Maple").favourite);
    }

    @Test void tryOnMakesTheSkinThisAccountsLocalLook() throws Exception {
        play("drop " + file("Willow.png", png(64, 64, 0xFF556B2F, 0xFFF0E68C)), "click Willow", "click Try on");
        Library.Skin willow = skin("Willow");
        // Try on maps the player's UUID to the skin id in library.json and stamps lastWorn; K then
        // previews it as the current skin, with a texture named from its id.
        assertTrue(json().contains("\"" + Player.UUID + "\": \"" + willow.id + "\""), json());
        assertTrue(willow.lastWorn > 0);
        Player.inGame();
        String shown = play("press K", "show");
        assertTrue(shown.contains("text \"Your current skin\" at 24,26"), shown);
        assertTrue(shown.contains("model minecraft:dynamic/pelvavex/" + willow.id + "_"), shown);
    }

    @Test void editLookRenamesRestylesClearsAndRemoves() throws Exception {
        play("drop " + file("Pine.png", png(64, 64, 0xFF01796F, 0xFF654321)), "click Pine", "click Try on", "click Name, arm style");
        // Four backspaces erase Pine before Spruce is typed.
        play("click Skin name or file path", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "type Spruce");
        // Clicking Classic arms makes the saved look slim, as the assertion below shows.
        play("click Classic arms", "click Favourite", "click Save look");
        Library.Skin spruce = skin("Spruce");
        assertTrue(spruce != null && spruce.slim && spruce.favourite && json().contains("\"name\": \"Spruce\""));

        play("click Name, arm style", "click Clear try-on");
        assertTrue(play("show").contains("Local try-on cleared.") && Library.get().active() == null);

        // Removal drops the entry from the library and from library.json but keeps its PNG file.
        play("click Name, arm style", "click Remove look", "click Remove");
        assertTrue(play("show").contains("Look removed. Original PNG retained for recovery."));
        assertTrue(skin("Spruce") == null && !json().contains("Spruce") && Files.exists(Library.get().path(spruce)));
    }
}
