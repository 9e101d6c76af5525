/*
 * Hosts WardrobeUI in a 1.7.10 GuiScreen and forwards events to it. Each frame builds a
 * LegacyCanvas sized to the screen and renders between begin and end. func_73876_c drains Host's
 * job queue, and mouse, wheel and key input are translated into the interface's calls.
 * func_146281_b calls ui.close and turns off the key repeat that func_73866_w_ enabled.
 */
package dev.pelvavex;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * The 1.7.10 screen hosting the interface. Mouse-wheel deltas come in steps
 * of 120 per notch.
 */
public final class LegacyScreen extends GuiScreen {
    private final WardrobeUI ui = new WardrobeUI();
    /**
     * Pointer x from the last click or drag, so each drag reports the horizontal movement since
     * then.
     */
    private double lastX;

    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
    }

    @Override
    public void func_73863_a(int mx, int my, float frame) {
        LegacyCanvas canvas = new LegacyCanvas(field_146297_k, field_146294_l, field_146295_m);
        canvas.begin();
        try {
            ui.render(canvas, field_146294_l, field_146295_m, mx, my);
        } finally {
            // In finally, so GL state is restored even if rendering throws.
            canvas.end();
        }
    }

    @Override
    public void func_73876_c() {
        Host.tick();
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        lastX = x;
        ui.click(x, y, button);
    }

    @Override
    protected void func_146286_b(int x, int y, int button) {
        ui.release();
    }

    @Override
    protected void func_146273_a(int x, int y, int button, long time) {
        ui.drag(x, y, x - lastX);
        lastX = x;
    }

    @Override
    public void func_146274_d() {
        int delta = Mouse.getEventDWheel();
        if (delta != 0) {
            // Wheel events carry window pixels with Y counted from the bottom, so they are scaled
            // to screen units and flipped; 120 per notch becomes 1.0.
            ui.wheel((double) (Mouse.getEventX() * field_146294_l) / field_146297_k.field_71443_c,
                    field_146295_m - (double) (Mouse.getEventY() * field_146295_m) / field_146297_k.field_71440_d - 1,
                    delta / 120.0);
        }
        super.func_146274_d();
    }

    @Override
    protected void func_73869_a(char character, int code) {
        boolean ctrl = GuiScreen.func_146271_m();
        // LWJGL key codes mapped to the GLFW codes the interface expects
        // (escape 256, enter 257, backspace 259, V 86, A 65).
        int key = code == Keyboard.KEY_ESCAPE ? 256
                : code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER ? 257
                : code == Keyboard.KEY_BACK ? 259
                : code == Keyboard.KEY_V ? 86
                : code == Keyboard.KEY_A ? 65 : code;
        ui.key(key, ctrl);
        // Characters typed with ctrl held are not sent as text, so ctrl+V and ctrl+A act only as
        // shortcuts.
        if (!ctrl) {
            ui.character(character);
        }
    }

    @Override
    public void func_146281_b() {
        ui.close();
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
