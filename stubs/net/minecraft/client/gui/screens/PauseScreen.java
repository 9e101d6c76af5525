// Stand-in for Minecraft's pause screen: opened by Escape in game; Escape returns to the game.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.literal("Game Menu")); }
}
