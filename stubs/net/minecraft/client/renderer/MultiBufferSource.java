// Stand-in for Minecraft's MultiBufferSource: hands out a VertexConsumer per render type, loading its texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final List<String> drawn;
        public BufferSource(List<String> drawn) { this.drawn = drawn; }
        @Override public VertexConsumer getBuffer(RenderType type) {
            Minecraft.getInstance().getTextureManager().getTexture(type.texture());
            return new VertexConsumer(type, drawn);
        }
    }
}
