/*
 * Implements Canvas on the 1.7.10 client: each quad binds its texture by resource name and sends
 * four textured, tinted vertices through the Tessellator. begin saves all GL attributes and sets
 * up flat alpha-blended drawing, and end clears the clip stack and restores them. Calls must be
 * paired around a frame's drawing, as LegacyScreen does with try/finally. Clipping keeps a stack
 * of rectangles in interface units, each cut down to the one beneath, and turns the top one into a
 * GL scissor box in window pixels.
 */
package dev.pelvavex;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * The Canvas over Tessellator and fixed-function OpenGL.
 */
public final class LegacyCanvas extends Canvas {
    private final Minecraft mc;
    private final int width;
    private final int height;
    /**
     * Clip stack with the top entry first; each entry is x, y, width, height already intersected
     * with its parent.
     */
    private final ArrayDeque<int[]> scissors = new ArrayDeque<>();

    LegacyCanvas(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.width = width;
        this.height = height;
    }

    public void begin() {
        // Save the game's attributes, then set the modes for flat textured
        // quads - positions are in pixels, so depth and lighting are off.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public void end() {
        scissors.clear();
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glPopAttrib();
    }

    @Override
    public void quad(String texture, float[] xy, float[] uv, int colour) {
        mc.func_110434_K().func_110577_a(new ResourceLocation(texture));
        // Linear filtering for the mod's own textures.
        if (texture.startsWith("pelvavex:textures/")) {
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        }
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        // Unpacks alpha from the top byte, then red, green and blue; >>> keeps alpha unsigned, so
        // 0xFF000000 yields 255 rather than -1.
        tessellator.func_78370_a(colour >> 16 & 255, colour >> 8 & 255, colour & 255, colour >>> 24);
        for (int i = 0; i < 4; i++) {
            tessellator.func_78374_a(xy[i * 2], xy[i * 2 + 1], 0, uv[i * 2], uv[i * 2 + 1]);
        }
        tessellator.func_78381_a();
    }

    @Override
    public void clip(int x, int y, int w, int h) {
        if (!scissors.isEmpty()) {
            int[] top = scissors.peek();
            // Intersects with the current top: a 0,0,100,100 parent and an 80,80,50,50 child leave
            // 80,80,20,20, and disjoint rectangles clamp to zero size.
            int right = Math.min(x + w, top[0] + top[2]);
            int bottom = Math.min(y + h, top[1] + top[3]);
            x = Math.max(x, top[0]);
            y = Math.max(y, top[1]);
            w = Math.max(0, right - x);
            h = Math.max(0, bottom - y);
        }
        scissors.push(new int[] { x, y, w, h });
        applyClip();
    }

    private void applyClip() {
        if (scissors.isEmpty()) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            return;
        }
        int[] rect = scissors.peek();
        // Scales from the canvas width and height to mc.field_71443_c and field_71440_d, and flips
        // Y because the scissor counts from the bottom; with a scale of 2 and height 240, a rect
        // at y=10, h=20 gets scissor y (240-10-20)*2=420.
        double sx = (double) mc.field_71443_c / width;
        double sy = (double) mc.field_71440_d / height;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor((int) (rect[0] * sx), (int) ((height - rect[1] - rect[3]) * sy),
                (int) (rect[2] * sx), (int) (rect[3] * sy));
    }

    @Override
    public void unclip() {
        // Popping an empty stack is ignored; applyClip then turns the scissor test off once
        // nothing is left.
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
        applyClip();
    }

    @Override
    public void nativeText(String text, float x, float y, int colour) {
        // Coordinates are truncated to whole pixels.
        mc.field_71466_p.func_85187_a(text, (int) x, (int) y, colour, false);
    }
}
