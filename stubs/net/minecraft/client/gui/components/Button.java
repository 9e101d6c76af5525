// Stand-in for Minecraft's Button: a widget that runs its action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Enter or Space on a focused button does nothing here; Minecraft's button presses itself on them.
 */
public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }
    public interface CreateNarration {}
    protected static final CreateNarration DEFAULT_NARRATION = new CreateNarration() {};
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() { onPress.onPress(this); }
    @Override public void onClick(double mx, double my) { onPress(); }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float delta) {
        g.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, -1);
    }
}
