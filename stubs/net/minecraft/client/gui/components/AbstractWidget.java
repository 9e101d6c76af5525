// Stand-in for Minecraft's AbstractWidget: a clickable, focusable box on a screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int width, height;
    private int x, y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean visible = true, active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, delta);
    }
    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta);

    protected boolean clicked(double mx, double my) { return active && visible && isMouseOver(mx, my); }
    /**
     * Active and visible are not checked here; Minecraft's widget reports an inactive or hidden
     * one as not under the mouse.
     */
    public boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
    public void onClick(double mx, double my) {}
    /**
     * No click sound is played, unlike Minecraft's widget.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !clicked(mx, my)) return false;
        onClick(mx, my);
        return true;
    }
    public boolean keyPressed(int key, int scan, int mods) { return false; }
    public boolean charTyped(char c, int mods) { return false; }
}
