// Stand-in for Minecraft's Style: a text's colour and font.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public record Style(Integer color, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, null);
    public Style withColor(int color) { return new Style(color, font); }
    public Style withFont(ResourceLocation font) { return new Style(color, font); }
}
