/*
 * Turns on texture filtering for the glyph atlases of the interface font, leaving other fonts
 * unchanged. The hook runs after each glyph stitch in a FontSet, compares the set's name with
 * Atelier.UI_FONT, and reapplies the filter to every texture that set owns.
 */
package dev.pelvavex.mixin;

import com.mojang.blaze3d.font.SheetGlyphInfo;

import dev.pelvavex.ui.Atelier;

import java.util.List;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FontSet.class)
public abstract class FontFilteringMixin {
    @Shadow @Final private ResourceLocation name;
    @Shadow @Final private List<FontTexture> textures;

    /**
     * Injecting at RETURN means any texture stitch created for this glyph is already in textures,
     * so new atlases get the filter too.
     */
    @Inject(method = "stitch", at = @At("RETURN"))
    private void wardrobe$smooth(SheetGlyphInfo glyph, CallbackInfoReturnable<BakedGlyph> info) {
        if (name.equals(Atelier.UI_FONT))
            for (FontTexture texture : textures) texture.setFilter(true, false);
    }
}
