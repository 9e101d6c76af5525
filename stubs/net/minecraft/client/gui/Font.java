// Stand-in for Minecraft's Font: measures text at a fixed 6 pixels a character; it never asks for font sets.
package net.minecraft.client.gui;

import java.util.function.Function;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Font {
    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {}
    /**
     * Six pixels a character here, unlike Minecraft, which adds each glyph's own width.
     */
    public int width(Component text) { return text.getString().length() * 6; }
    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / 6))); }
}
