/*
 * Draws a button whose fill, text colour and border depend on its style, its active and focused
 * state and a chosen flag, with a hover fade and a short shrink after a press. Each frame
 * renderWidget calls animate, which eases the hover value toward 1 or 0 over the real time since
 * the previous frame and reads the press amount from the time stored by markPressed. All drawing
 * happens under a pushed pose that is popped in a finally block. The button shows either a centred
 * icon alone or a label, cut to fit the width, with an optional icon to its left.
 */
package dev.pelvavex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class TailoredButton extends Button {
    public enum Style {
        PRIMARY, SOFT, QUIET, DARK, DANGER
    }

    private Atelier.Icon icon;
    private final Style style;
    private final boolean iconOnly;
    /**
     * Set from outside to give the button the olive border that focus also gives.
     */
    public boolean chosen;
    protected float hover;
    private long last;
    private long pressed;

    public TailoredButton(String label, Atelier.Icon icon, int x, int y, int w, int h,
                      Style style, Runnable action, String hint) {
        // With an empty label the hint becomes the message, so icon-only buttons still have text
        // to narrate; the empty label also sets iconOnly.
        super(x, y, w, h, Atelier.text(label.isEmpty() && hint != null ? hint : label),
                b -> action.run(), DEFAULT_NARRATION);
        this.icon = icon;
        this.style = style;
        this.iconOnly = label.isEmpty();
        if (hint != null && !hint.isEmpty()) {
            setTooltip(Tooltip.create(Atelier.text(hint)));
        }
    }

    public void setIcon(Atelier.Icon icon) {
        this.icon = icon;
    }

    protected void markPressed() {
        pressed = System.nanoTime();
    }

    @Override
    public void onClick(double x, double y) {
        markPressed();
        super.onClick(x, y);
    }

    @Override
    public void onPress() {
        markPressed();
        super.onPress();
    }

    protected float animate() {
        long now = System.nanoTime();
        hover = Motion.approach(hover, isHoveredOrFocused() && active ? 1 : 0,
                last == 0 ? 16 / 1000d : (now - last) / 1e9);
        last = now;
        return Motion.press(pressed, now);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        float push = animate();
        int base = switch (style) {
            case PRIMARY -> Atelier.OLIVE;
            case SOFT -> Atelier.SAND;
            case QUIET -> 0x70FFF6E7;
            case DARK -> 0x733C2B1D;
            case DANGER -> Atelier.CLAY;
        };
        int bright = style == Style.PRIMARY ? 0xFF3B755D
                : style == Style.DANGER ? 0xFF9C5444
                : style == Style.DARK ? 0xC45B4430 : 0xFFFFFCF4;
        int bg = Motion.mix(base, bright, hover);
        int fg = style == Style.PRIMARY || style == Style.DANGER || style == Style.DARK
                ? Atelier.LIGHT : Atelier.INK;
        if (!active) {
            bg = style == Style.DARK ? 0x554B3C2B : 0xACDDD5C7;
            fg = 0xFF6B6256;
        }
        g.pose().pushPose();
        try {
            // Scales about the centre by 1 minus 2.5% of the press value and moves down by half of
            // that value.
            float scale = 1 - push * 0.025f;
            g.pose().translate(getX() + width / 2f, getY() + height / 2f + push * 0.5f, 0);
            g.pose().scale(scale, scale, 1);
            g.pose().translate(-getX() - width / 2f, -getY() - height / 2f, 0);

            UiSprites.shadow(g, getX(), getY(), width, height, 0x24000000);
            Atelier.panel(g, getX(), getY(), width, height, bg);
            UiSprites.border(g, getX(), getY(), width, height,
                    chosen || isFocused() ? Atelier.OLIVE
                            : style == Style.DARK ? 0x35EED7AD : 0x38B99865);

            Font font = UiFont.get();
            String label = getMessage().getString();
            if (iconOnly) {
                Atelier.icon(g, icon, getX() + (width - 14) / 2, getY() + (height - 14) / 2, fg);
                // Returning inside try still runs the finally block, so the pose is popped.
                return;
            }
            // The icon shows only if the whole label plus 29 pixels fits; otherwise the label gets
            // the width minus 12 pixels of padding.
            boolean show = icon != Atelier.Icon.NONE
                    && width >= font.width(Atelier.text(label)) + 29;
            int labelWidth = Math.max(0, width - (show ? 26 : 12));
            Component fitted = Atelier.fit(font, label, labelWidth);
            int content = font.width(fitted) + (show ? 20 : 0);
            int left = getX() + (width - content) / 2;
            if (show) {
                Atelier.icon(g, icon, left, getY() + (height - 14) / 2, fg);
            }
            g.drawString(font, fitted, left + (show ? 20 : 0),
                    getY() + (height - 9) / 2, fg, false);
        } finally {
            g.pose().popPose();
        }
    }
}
