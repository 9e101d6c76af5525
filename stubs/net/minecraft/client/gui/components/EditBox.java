// Stand-in for Minecraft's EditBox: a text field that takes typing while focused, up to its max length.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {}
    public void setTextColor(int color) {}
    public void setHint(Component hint) { this.hint = hint; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }
    public void setMaxLength(int max) { maxLength = max; if (value.length() > max) change(value.substring(0, max)); }
    public void setValue(String text) { change(text.length() > maxLength ? text.substring(0, maxLength) : text); }

    private void change(String text) {
        boolean changed = !text.equals(value);
        value = text;
        if (changed && responder != null) responder.accept(text);
    }

    @Override public void onClick(double mx, double my) { setFocused(true); }
    /**
     * Characters are appended at the end, unfiltered, with no cursor or selection as Minecraft's
     * box has.
     */
    @Override public boolean charTyped(char c, int mods) {
        if (!editable || !isFocused() || value.length() >= maxLength) return false;
        change(value + c);
        return true;
    }
    /**
     * Only Backspace is handled; arrows, Delete, Home, End and clipboard keys are ignored here.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (!editable || !isFocused() || key != 259 || value.isEmpty()) return false;
        change(value.substring(0, value.length() - 1));
        return true;
    }
    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float delta) {
        if (!value.isEmpty()) g.drawString(font, value, getX(), getY(), -1, false);
        else if (hint != null) g.drawString(font, hint, getX(), getY(), -1, false);
    }
}
