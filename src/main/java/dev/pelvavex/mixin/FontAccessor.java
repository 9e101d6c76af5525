/*
 * Exposes Font's private getFontSet so other code can fetch the FontSet behind a font resource id.
 */
package dev.pelvavex.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Font.class)
public interface FontAccessor {
    @Invoker("getFontSet") FontSet wardrobe$fontSet(ResourceLocation id);
}
