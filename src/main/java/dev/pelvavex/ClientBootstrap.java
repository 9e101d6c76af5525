/*
 * Wires the wardrobe into the client: init installs the LegacyHost adapter and the player
 * renderer, registers the key binding and subscribes this object to both event buses. At the end
 * of each client tick, Host's job queue is drained and hotkey presses open the screen when
 * field_71462_r is null. The title and pause menus get an extra button, and its id leads to the
 * same open path with that menu as the parent.
 */
package dev.pelvavex;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Keyboard;

/**
 * Client setup: the hotkey, the menu button on the title and pause menus,
 * and the player renderer.
 */
public final class ClientBootstrap {
    private static final KeyBinding OPEN = new KeyBinding("key.pelvavex.open", Keyboard.KEY_K, "key.categories.pelvavex");

    public void init() {
        // open casts Host.adapter to LegacyHost, so the adapter is set here before any event can
        // reach it.
        Host.adapter = new LegacyHost();
        ClientRegistry.registerKeyBinding(OPEN);
        ModernPlayerRenderer.install();
        MinecraftForge.EVENT_BUS.register(this);
        FMLCommonHandler.instance().bus().register(this);
    }

    @SubscribeEvent
    public void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Host.tick();
        while (OPEN.func_151468_f()) {
            if (Minecraft.func_71410_x().field_71462_r == null) {
                open(null);
            }
        }
    }

    public static void open(GuiScreen parent) {
        ((LegacyHost) Host.adapter).parent = parent;
        Minecraft.func_71410_x().func_147108_a(new LegacyScreen());
    }

    // Append the button into the menu's list, act on the dispatched event.
    @SubscribeEvent
    public void screen(GuiScreenEvent.InitGuiEvent.Post event) {
        GuiScreen screen = event.gui;
        if (screen instanceof GuiMainMenu || screen instanceof GuiIngameMenu) {
            // 785631 is the id that action below checks to recognise this button.
            event.buttonList.add(new GuiButton(785631, screen.field_146294_l - 102, 5, 96, 22, "Wardrobe"));
        }
    }

    @SubscribeEvent
    public void action(GuiScreenEvent.ActionPerformedEvent.Post event) {
        if (event.button.field_146127_k == 785631) {
            open(event.gui);
        }
    }
}
