// Stand-in for Minecraft's GuiGraphics: records the text and models drawn in a frame, and loads each texture drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(drawn);

    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }
    /**
     * These draw and record nothing here, unlike GuiGraphics.
     */
    public void flush() {}
    public void setColor(float r, float g, float b, float a) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}
    public void hLine(int x1, int x2, int y, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {}

    /**
     * Only fetches the texture, so a missing one is logged; no image is drawn or recorded.
     */
    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
        Minecraft.getInstance().getTextureManager().getTexture(texture);
    }

    private int text(String text, int x, int y) {
        drawn.add("text \"" + text + "\" at " + pose.x(x) + "," + pose.y(y));
        // Width is six pixels a character, not measured by the font.
        return x + text.length() * 6;
    }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return text(text, x, y); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return text(text.getString(), x, y); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { text(text.getString(), x - font.width(text) / 2, y); }
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) { text(text.getString(), x, y); }
    public void renderTooltip(Font font, Component text, int x, int y) { drawn.add("tooltip \"" + text.getString() + "\""); }
}
