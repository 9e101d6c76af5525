// Stand-in for Minecraft's title screen: the first screen shown; Escape leaves it for the game.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title screen")); }
}
