// Stand-in for Minecraft's Screen: widgets, focus, and the mouse, key and file-drop input a player gives it.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /**
     * Only the Post init event is posted here; NeoForge also posts a Pre event before init().
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; font = minecraft.font; this.width = width; this.height = height;
        widgets.clear(); focused = null;
        init();
        Main.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }
    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    public List<AbstractWidget> children() { return widgets; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.render(g, mouseX, mouseY, delta);
    }
    public void tick() {}

    /**
     * Escape always closes the screen here, with no shouldCloseOnEsc check, and Tab does not move
     * focus as in Minecraft.
     */
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == 256) { onClose(); return true; }
        return focused != null && focused.keyPressed(key, scan, mods);
    }
    public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }

    public boolean mouseClicked(double x, double y, int button) {
        for (AbstractWidget widget : List.copyOf(widgets))
            if (widget.mouseClicked(x, y, button)) { setFocused(widget); return true; }
        return false;
    }
    public boolean mouseReleased(double x, double y, int button) { return false; }
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return false; }
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }

    public void onFilesDrop(List<Path> files) {}
    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}
}
