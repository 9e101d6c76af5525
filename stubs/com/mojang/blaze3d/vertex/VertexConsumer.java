// Stand-in for Minecraft's VertexConsumer: where a model is drawn, recorded with its render type.
package com.mojang.blaze3d.vertex;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

public class VertexConsumer {
    public final RenderType type;
    public final List<String> drawn;
    public VertexConsumer(RenderType type, List<String> drawn) { this.type = type; this.drawn = drawn; }
}
