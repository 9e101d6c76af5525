/*
 * Caches a font that takes its glyphs from the client font's font set for Atelier.UI_FONT, and
 * rebuilds it only when the client's font object changes.
 */
package dev.pelvavex.ui;

import dev.pelvavex.mixin.FontAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public final class UiFont {
    private static Font base;
    private static Font interfaceFont;

    public static Font get() {
        Font current = Minecraft.getInstance().font;
        if (base != current) {
            base = current;
            interfaceFont = new Font(id -> ((FontAccessor) base)
                    .wardrobe$fontSet(Atelier.UI_FONT), false);
        }
        return interfaceFont;
    }
}
