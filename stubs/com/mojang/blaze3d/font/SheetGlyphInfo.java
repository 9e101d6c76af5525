// Stand-in for Minecraft's SheetGlyphInfo: only the type, for the font mixin's signature.
package com.mojang.blaze3d.font;

/**
 * No methods, unlike Minecraft's.
 */
public interface SheetGlyphInfo {}
