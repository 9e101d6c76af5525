// Stand-in for Minecraft's FontTexture: the glyph sheet whose filtering the font mixin sets.
package net.minecraft.client.gui.font;

public class FontTexture {
    public boolean blur, mipmap;
    public void setFilter(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; }
}
