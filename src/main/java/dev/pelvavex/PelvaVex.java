/*
 * Registers a K key mapping and adds a Wardrobe button to the title and pause menus. Either one
 * opens a BrowseSkinsScreen wrapping a WardrobeScreen. Setup listens on the mod bus, where key
 * mappings must be registered, while Client listens on the game bus for ticks and screen setup.
 */
package dev.pelvavex;

import com.mojang.blaze3d.platform.InputConstants;

import dev.pelvavex.ui.Atelier;
import dev.pelvavex.ui.TailoredButton;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@Mod("pelvavex")
public class PelvaVex {
    @EventBusSubscriber(modid = "pelvavex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class Setup {
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent e) { e.register(Client.OPEN); }
    }

    @EventBusSubscriber(modid = "pelvavex", value = Dist.CLIENT)
    public static class Client {
        public static final KeyMapping OPEN = new KeyMapping("key.pelvavex.open", InputConstants.Type.KEYSYM, InputConstants.KEY_K, "key.categories.pelvavex");

        @SubscribeEvent public static void tick(ClientTickEvent.Post e) {
            // Drains every press queued since the last tick, but opens a screen only when none is
            // showing, so presses made while a menu is open do nothing.
            while (OPEN.consumeClick()) {
                var mc = Minecraft.getInstance();
                if (mc.screen == null) mc.setScreen(new BrowseSkinsScreen(new WardrobeScreen(null)));
            }
        }

        /** Adds the wardrobe button to the title and pause screens. */
        @SubscribeEvent public static void screen(ScreenEvent.Init.Post e) {
            if (e.getScreen() instanceof TitleScreen || e.getScreen() instanceof PauseScreen) {
                Screen s = e.getScreen();
                // Starts 100 pixels left of the right edge and is 94 wide, so it ends 6 pixels
                // from the edge; the WardrobeScreen receives the menu s, where the key path passes
                // null.
                e.addListener(new TailoredButton("Wardrobe", Atelier.Icon.HANGER, s.width - 100, 5, 94, 23, TailoredButton.Style.PRIMARY,
                        () -> Minecraft.getInstance().setScreen(new BrowseSkinsScreen(new WardrobeScreen(s))), "Open your skin wardrobe"));
            }
        }
    }
}
