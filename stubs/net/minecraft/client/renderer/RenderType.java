// Stand-in for Minecraft's RenderType: names the texture a model is drawn with.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(ResourceLocation texture) {
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType(texture); }
}
