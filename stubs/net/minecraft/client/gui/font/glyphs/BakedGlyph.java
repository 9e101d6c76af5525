// Stand-in for Minecraft's BakedGlyph: only the type, for the font mixin's signature.
package net.minecraft.client.gui.font.glyphs;

public class BakedGlyph {}
