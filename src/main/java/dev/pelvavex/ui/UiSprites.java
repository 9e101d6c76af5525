/*
 * Each draw flushes queued GUI drawing, turns on blending, sets the tint, blits and then resets
 * the colour to white, so the tint does not reach later drawing. Icon textures are resolved on
 * first use from the enum name and kept in a map.
 */
package dev.pelvavex.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the mod's GUI textures tinted with an ARGB colour; panels, borders and
 * shadows are nine-sliced so they can stretch to any size.
 */
public final class UiSprites {
    private static final ResourceLocation PANEL = asset("panel");
    private static final ResourceLocation BORDER = asset("border");
    private static final ResourceLocation SHADOW = asset("shadow");
    private static final ResourceLocation MOTE = asset("mote");
    private static final Map<Atelier.Icon, ResourceLocation> ICONS = new EnumMap<>(Atelier.Icon.class);

    private static ResourceLocation asset(String name) {
        return ResourceLocation.fromNamespaceAndPath("pelvavex", "textures/gui/" + name + ".png");
    }

    private static void tint(GuiGraphics g, int colour) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The unsigned shift keeps alpha in 0 to 255 when the colour's top bit is set.
        g.setColor(((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f,
                (colour & 0xFF) / 255f, (colour >>> 24) / 255f);
    }

    public static void image(GuiGraphics g, ResourceLocation image, int x, int y, int w, int h,
                      int colour, int sourceW, int sourceH) {
        if (w <= 0 || h <= 0) {
            return;
        }
        g.flush();
        tint(g, colour);
        g.blit(image, x, y, w, h, 0, 0, sourceW, sourceH, sourceW, sourceH);
        g.setColor(1, 1, 1, 1);
    }

    public static void icon(GuiGraphics g, Atelier.Icon icon, int x, int y, int colour) {
        if (icon == Atelier.Icon.NONE) {
            return;
        }
        // An icon's path is textures/gui/icons/ plus its lowercase constant name.
        ResourceLocation resource = ICONS.computeIfAbsent(icon, kind ->
                asset("icons/" + kind.name().toLowerCase(Locale.ROOT)));
        image(g, resource, x, y, 14, 14, colour, 64, 64);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h, int colour) {
        slice(g, PANEL, x, y, w, h, colour);
    }

    public static void border(GuiGraphics g, int x, int y, int w, int h, int colour) {
        slice(g, BORDER, x, y, w, h, colour);
    }

    public static void shadow(GuiGraphics g, int x, int y, int w, int h, int colour) {
        // The shadow reaches 2 pixels past each side, 1 above and 4 below.
        slice(g, SHADOW, x - 2, y - 1, w + 4, h + 5, colour);
    }

    public static void glow(GuiGraphics g, int x, int y, int w, int h, int colour) {
        image(g, MOTE, x, y, w, h, colour, 64, 64);
    }

    public static void mote(GuiGraphics g, int x, int y, int size, int colour) {
        image(g, MOTE, x, y, size, size, colour, 64, 64);
    }

    // Nine-slice: corners keep their size, edges and centre stretch to fill the rest.
    private static void slice(GuiGraphics g, ResourceLocation resource, int x, int y,
                              int w, int h, int colour) {
        if (w < 2 || h < 2) {
            return;
        }
        // Corners are 6 pixels but at most half the shorter side, so they never overlap; e.g. 20
        // by 8 gives 4.
        int r = Math.min(6, Math.min(w, h) / 2);
        int[] dx = {x, x + r, x + w - r, x + w};
        int[] dy = {y, y + r, y + h - r, y + h};
        // The 64-pixel texture is cut at 24 and 40: each corner draws a 24-pixel source square
        // into r pixels, and the middle 16 stretch.
        int[] sx = {0, 24, 40, 64};
        int[] sy = {0, 24, 40, 64};
        g.flush();
        tint(g, colour);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int ww = dx[col + 1] - dx[col];
                int hh = dy[row + 1] - dy[row];
                // A width of exactly 2r, e.g. 12 with r of 6, leaves an empty middle column, which
                // is skipped.
                if (ww > 0 && hh > 0) {
                    g.blit(resource, dx[col], dy[row], ww, hh, sx[col], sy[row],
                            sx[col + 1] - sx[col], sy[row + 1] - sy[row], 64, 64);
                }
            }
        }
        g.setColor(1, 1, 1, 1);
    }
}
