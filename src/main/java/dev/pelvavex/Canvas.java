/*
 * Draws the interface's primitives (images, solid rectangles, nine-slice panels and borders, icons
 * and bitmap text) by turning pixel rectangles into calls to the one abstract quad method a
 * platform subclass implements. image converts a source region given in texture pixels into 0-1 UV
 * coordinates, and rect, slice, icon and the atlas path of text all go through it. Text uses a
 * 256-entry advance table read once from a bundled font file. A string containing a character
 * outside that range goes to nativeText instead. width, fit and text apply the same character
 * substitutions, so measuring and drawing agree.
 */
package dev.pelvavex;

import java.io.DataInputStream;

/**
 * Everything the interface needs on screen. Each platform supplies textured
 * quads, clipping and a native text fallback; the rest is drawn from those.
 */
public abstract class Canvas {
    /**
     * xy and uv each hold four corner pairs in the order top-left, top-right, bottom-right,
     * bottom-left, as image builds them; LegacyCanvas reads colour with alpha in the top byte.
     */
    public abstract void quad(String texture, float[] xy, float[] uv, int colour);

    public abstract void clip(int x, int y, int width, int height);

    public abstract void unclip();

    /** Vanilla font rendering, the fallback for characters the atlas lacks. */
    public abstract void nativeText(String text, float x, float y, int colour);

    public static String asset(String path) {
        return "pelvavex:textures/gui/" + path + ".png";
    }

    /**
     * u, v, regionW and regionH are in texture pixels and are divided by the texture size; for
     * example u=24 and regionW=16 on a 64-wide texture give U from 0.375 to 0.625.
     */
    public void image(String texture, float x, float y, float w, float h,
            float u, float v, float regionW, float regionH, float textureW, float textureH,
            int colour) {
        quad(texture,
                new float[] { x, y, x + w, y, x + w, y + h, x, y + h },
                new float[] { u / textureW, v / textureH, (u + regionW) / textureW, v / textureH,
                        (u + regionW) / textureW, (v + regionH) / textureH, u / textureW,
                        (v + regionH) / textureH },
                colour);
    }

    public void rect(float x, float y, float w, float h, int colour) {
        // A 1x1 region of a 1x1 texture, so the whole white image is stretched over the rectangle
        // and tinted by colour.
        image(asset("white"), x, y, w, h, 0, 0, 1, 1, 1, 1, colour);
    }

    /**
     * Nine-slice drawing: 24px source corners, with the centre and edges
     * stretched to whatever size is needed.
     */
    public void panel(float x, float y, float w, float h, int colour) {
        slice("panel", x, y, w, h, colour);
    }

    public void border(float x, float y, float w, float h, int colour) {
        slice("border", x, y, w, h, colour);
    }

    private void slice(String path, float x, float y, float w, float h, int colour) {
        // Corners shrink on small elements, to at most half the shorter side.
        if (w <= 0 || h <= 0) {
            return;
        }
        // For example w=100 and h=8 give corners of 4, so xs is x, x+4, x+96, x+100.
        float size = Math.min(6f, Math.min(w, h) / 2f);
        float[] xs = { x, x + size, x + w - size, x + w };
        float[] ys = { y, y + size, y + h - size, y + h };
        // Cuts of the 64x64 source: 24-pixel corner cells and a 16-pixel middle that stretches.
        int[] source = { 0, 24, 40, 64 };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                image(asset(path), xs[col], ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row],
                        source[col], source[row], source[col + 1] - source[col],
                        source[row + 1] - source[row], 64, 64, colour);
            }
        }
    }

    /** Icon keys name the files under icons/ (icons/&lt;key&gt;.png). */
    public void icon(String key, float x, float y, int colour) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // The whole 64x64 image is scaled down to a 14x14 square.
        image(asset("icons/" + key), x, y, 14, 14, 0, 0, 64, 64, 64, 64, colour);
    }

    private static final float[] ADVANCES = load();

    private static float[] load() {
        float[] advances = new float[256];
        try (DataInputStream in = new DataInputStream(
                Canvas.class.getResourceAsStream("/assets/pelvavex/font/atlas.bin"))) {
            // If the resource is missing or too short, the exception lands in the catch, which
            // sets all 256 entries to 5 and overwrites any already read.
            for (int i = 0; i < 256; i++) {
                advances[i] = in.readFloat();
            }
        } catch (Exception e) {
            for (int i = 0; i < 256; i++) {
                advances[i] = 5f;
            }
        }
        return advances;
    }

    public static float width(String text) {
        float w = 0f;
        for (char c : drawn(text).toCharArray()) {
            // Characters outside the table count as 6 wide.
            w += c < 256 ? ADVANCES[c] : 6f;
        }
        return w;
    }

    public void text(String value, float x, float y, int colour) {
        value = drawn(value);
        // A single character at or above 256 after substitution sends the whole string to the
        // platform font.
        if (value.chars().anyMatch(c -> c >= 256)) {
            nativeText(value, x, y, colour);
            return;
        }
        for (char c : value.toCharArray()) {
            // Characters below 32 are not drawn but still advance by their table width.
            if (c >= 32) {
                // The atlas is a 16x16 grid of 40-pixel cells in a 640-pixel texture; 'A' (65) is
                // column 1, row 4, so u=40 and v=160, drawn at 10x10.
                image(asset("font-atlas"), x, y - 1, 10, 10, (c % 16) * 40, (c / 16) * 40, 40, 40, 640,
                        640, colour);
            }
            x += ADVANCES[c];
        }
    }

    /** Typographic characters are swapped for ones the atlas has, for drawing and measuring alike. */
    private static String drawn(String value) {
        return value.replace('\u2026', '~').replace('\u201c', '"').replace('\u201d', '"')
                .replace('\u2019', '\'');
    }

    public static String fit(String value, float max) {
        if (width(value) <= max) {
            return value;
        }
        // Drops one character at a time until the text plus the ellipsis fits; if even the
        // ellipsis is too wide, value empties and "..." is returned anyway.
        while (!value.isEmpty() && width(value + "...") > max) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "...";
    }
}
