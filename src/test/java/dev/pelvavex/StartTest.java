/*
 * Checks, in a shared client, that the mod adds its Wardrobe button to the title and pause
 * screens, registers its K binding and loads its textures. It also checks that the wardrobe opens
 * from the button or from K and closes back to the screen that opened it.
 */
package dev.pelvavex;

import static dev.pelvavex.Player.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeAll static void start() throws Exception { Player.start(Player.TOKEN); }

    @Test void modLoadsWithItsButtonsKeyAndTextures() throws Exception {
        assertTrue(play("show").startsWith("screen TitleScreen"));
        assertTrue(play("show").contains("widget \"Wardrobe\" [Open your skin wardrobe]"));
        assertEquals("key.pelvavex.open", Main.KEYS.get(0).getName());
        assertTrue(play("press ESCAPE", "press ESCAPE", "show").startsWith("screen PauseScreen"));
        assertTrue(play("show").contains("widget \"Wardrobe\""));
        play("click Wardrobe", "click Saved", "click Name, arm style");
        // After the wardrobe's screens have been opened, the texture manager's missing set must be
        // empty.
        assertTrue(Minecraft.getInstance().getTextureManager().missing.isEmpty(), "missing textures");
    }

    @Test void wardrobeOpensFromTheButtonOrKAndClosesBackToItsOpener() throws Exception {
        // Three escapes clear whatever screen the previous test left open.
        play("press ESCAPE", "press ESCAPE", "press ESCAPE");
        assertTrue(play("show").startsWith("No screen"));
        assertTrue(play("press K", "show").startsWith("screen BrowseSkinsScreen \"Discover skins\""));
        assertTrue(play("click Saved", "show").startsWith("screen WardrobeScreen"));
        assertTrue(play("press ESCAPE", "show").startsWith("No screen"));

        // When the wardrobe is opened from the pause menu, Close wardrobe returns there from both
        // Discover and Saved.
        assertTrue(play("press ESCAPE", "click Wardrobe", "show").startsWith("screen BrowseSkinsScreen"));
        assertTrue(play("click Close wardrobe", "show").startsWith("screen PauseScreen"));
        assertTrue(play("click Wardrobe", "click Saved", "click Close wardrobe", "show").startsWith("screen PauseScreen"));
    }
}
