/*
 * Draws the animated garden backdrop: a background image scaled to cover the screen and drifting
 * slowly, a dark gradient wash, nine rotating leaf icons and six rising motes. Every position
 * depends only on the seconds elapsed since START, so frame() and leaf() give the same answer for
 * the same time and can be called on their own.
 */
package dev.pelvavex.ui;

import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Garden backdrop image with deterministic drifting leaves and motes. */
public final class GardenScene {
    public static final int IMAGE_WIDTH = 1672, IMAGE_HEIGHT = 940;
    public static final ResourceLocation IMAGE = ResourceLocation.fromNamespaceAndPath("pelvavex", "textures/gui/shoji-garden.png");
    /**
     * Taken once, when the class is first initialised; render measures elapsed time from it.
     */
    private static final long START = System.nanoTime();

    public record Frame(float x, float y, int width, int height) {}
    public record Leaf(float x, float y, float rotation, float alpha) {}

    /**
     * Scales the image by the larger axis ratio so it covers the screen plus 14 px, centres it,
     * then wobbles it by up to 2.5 px across and 1.5 px down, less than the 7 px spare on each
     * side. A 1672 by 940 screen gives scale 954/940 and an image of about 1697 by 954.
     */
    public static Frame frame(int width, int height, double seconds) {
        double scale = Math.max((width + 14.0) / IMAGE_WIDTH, (height + 14.0) / IMAGE_HEIGHT);
        int w = (int) Math.ceil(IMAGE_WIDTH * scale), h = (int) Math.ceil(IMAGE_HEIGHT * scale);
        return new Frame((width - w) / 2f + (float) Math.sin(seconds * .055) * 2.5F,
                (height - h) / 2f + (float) Math.cos(seconds * .04) * 1.5F, w, h);
    }

    /**
     * Each leaf's phase runs from 0 to 1 about every 67 seconds (1/.015), offset by index. The
     * leaf falls from 18% to 71% of the height, stays within 39% to 95% of the width plus a 5 px
     * sway, and fades in and out through sin(phase·π), peaking at alpha 0.43.
     */
    public static Leaf leaf(int index, int width, int height, double seconds) {
        double phase = (seconds * .015 + index * .137) % 1;
        float x = (float)(width * (.39 + (index * .163 + phase * .13) % .56));
        float y = (float)(height * (.18 + phase * .53));
        return new Leaf(x + (float) Math.sin(seconds * .35 + index) * 5, y,
                (float) Math.sin(seconds * .45 + index) * 28 - 20,
                (float) Math.sin(phase * Math.PI) * .43F);
    }

    public static void render(GuiGraphics g, int width, int height) {
        double t = (System.nanoTime() - START) / 1_000_000_000.0;
        Frame frame = frame(width, height, t);
        g.pose().pushPose();
        g.pose().translate(frame.x(), frame.y(), 0);
        UiSprites.image(g, IMAGE, 0, 0, frame.width(), frame.height(), 0xFFFFFFFF, IMAGE_WIDTH, IMAGE_HEIGHT);
        g.pose().popPose();
        g.fillGradient(0, 0, width, height, 0x120E180D, 0x351B1007);
        // The icon is offset by -4 on both axes, so each leaf rotates about a point 4 px into the
        // icon.
        for (int i = 0; i < 9; i++) {
            Leaf leaf = leaf(i, width, height, t);
            g.pose().pushPose();
            g.pose().translate(leaf.x(), leaf.y(), 0); g.pose().mulPose(Axis.ZP.rotationDegrees(leaf.rotation()));
            // With alpha at most 0.43, the top byte peaks at 109.
            int alpha = (int)(leaf.alpha() * 255);
            UiSprites.icon(g, Atelier.Icon.LEAF, -4, -4, (alpha << 24) | 0xD5C893);
            g.pose().popPose();
        }
        for (int i = 0; i < 6; i++) {
            // Motes rise from 63% to 28% of the height as their phase runs from 0 to 1 and are
            // brightest mid-cycle, at alpha 75.
            double phase = (t * .023 + i * .163) % 1;
            int alpha = (int)(Math.sin(phase * Math.PI) * 75);
            UiSprites.mote(g, (int)(width * (.38 + i * .09) + Math.sin(t * .2 + i) * 5),
                    (int)(height * (.63 - phase * .35)), 3, (alpha << 24) | 0xFFF1C6);
        }
    }
}
