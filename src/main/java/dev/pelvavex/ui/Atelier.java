/*
 * Holds the interface's colours and text helpers and its drawing routines, most of which hand off
 * to UiSprites or GardenScene. All text goes through text(), which tags a literal with UI_FONT,
 * the same id FontFilteringMixin checks. The composite painters (shell, card, scrollBar) stack
 * shadows, panels and borders in a fixed order, so later calls paint over earlier ones.
 */
package dev.pelvavex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Shared palette, scalable typography, panels and stroke icons. */
public final class Atelier {
    /**
     * Colours are packed ARGB ints with alpha in the top byte, the layout Motion.mix blends
     * channel by channel.
     */
    public static final int INK = 0xFF292218, MUTED = 0xFF5B5144, PAPER = 0xEBFFF6E7;
    public static final int LINE = 0x75AC8E62, SAND = 0xE6F1E5D0;
    public static final int OLIVE = 0xFF285B48, CLAY = 0xFF853F32, SAGE = 0xFF446E54;
    public static final int LIGHT = 0xFFFFFBF2, FAINT = 0xFFE3D8C4, WOOD = 0xB82D2018;
    public static final int CARD = 0xBDFFFAEF, CAPTION = 0xF5FFF9ED;
    public static final ResourceLocation UI_FONT = ResourceLocation.fromNamespaceAndPath("pelvavex", "interface");

    public static MutableComponent text(String value) { return Component.literal(value).withStyle(s -> s.withFont(UI_FONT)); }

    /**
     * Returns the whole text when it fits; otherwise it drops one trailing character at a time,
     * re-measuring the text plus an ellipsis in the UI font each time. If even the bare ellipsis
     * is too wide, the loop ends at an empty string and the ellipsis alone is returned.
     */
    public static Component fit(Font font, String value, int width) {
        if (font.width(text(value)) <= width) return text(value);
        String v = value; while (!v.isEmpty() && font.width(text(v + "\u2026")) > width) v = v.substring(0, v.length() - 1);
        return text(v + "\u2026");
    }

    public enum Icon { HANGER, PLUS, HEART, TAG, SHIRT, GLOBE, CHECK, CLOSE, LEFT, RIGHT, TURN, MORE,
        FOLDER, UNDO, TRASH, SEARCH, PAUSE, PLAY, LEAF, NONE }

    public static void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
        UiSprites.panel(g, x, y, w, h, color);
    }
    public static void icon(GuiGraphics g, Icon icon, int x, int y, int color) {
        UiSprites.icon(g, icon, x, y, color);
    }

    /**
     * The translate comes before the scale, so x and y stay in screen pixels while only the glyphs
     * grow; the text is drawn without a shadow.
     */
    public static void title(GuiGraphics g, Font font, String text, int x, int y, float scale, int color) {
        g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(scale, scale, 1); g.drawString(font, text(text), 0, 0, color, false); g.pose().popPose();
    }

    public static void backdrop(GuiGraphics g, int width, int height) {
        GardenScene.render(g, width, height);
    }

    public static void studio(GuiGraphics g, WardrobeLayout.Rect r) {
        Atelier.panel(g, r.x(), r.y(), r.width(), r.height(), 0x66FFF7DF);
        UiSprites.border(g, r.x(), r.y(), r.width(), r.height(), 0x49F5D9A7);
    }
    /**
     * Draws a 5-pixel-tall glow centred on cx, starting 2 px above cy; width 40 at cx 100 spans x
     * 80 to 120.
     */
    public static void shadow(GuiGraphics g, int cx, int cy, int width) {
        UiSprites.glow(g, cx - width / 2, cy - 2, width, 5, 0x60000000);
    }

    /**
     * Order matters: the backdrop first, then the pane's shadow, body and border, then a 59 px
     * header strip and a 17 px footer strip, each 6 px wider than the grid on both sides.
     */
    public static void shell(GuiGraphics g, StudioLayout l, int width, int height) {
        backdrop(g, width, height);
        WardrobeLayout.Rect grid = l.grid();
        UiSprites.shadow(g, l.x(), l.y(), l.pane(), l.height(), 0x65000000);
        panel(g, l.x(), l.y(), l.pane(), l.height(), WOOD);
        UiSprites.border(g, l.x(), l.y(), l.pane(), l.height(), 0x59D6B57C);
        UiSprites.shadow(g, grid.x() - 6, l.y(), grid.width() + 12, 59, 0x35000000);
        panel(g, grid.x() - 6, l.y(), grid.width() + 12, 59, PAPER);
        panel(g, grid.x() - 6, l.y() + l.height() - 17, grid.width() + 12, 17, PAPER);
    }

    /**
     * Hover and press blend the fill towards a lighter card colour, capped at 1: hover 1 alone
     * gives 0.8, hover 1 with press 1 gives 0.95. The border turns olive when the card is chosen
     * or focused, and a caption strip sits 3 px inside the bottom edge.
     */
    public static void card(GuiGraphics g, int x, int y, int w, int h, float hover, float press,
                            boolean chosen, boolean focused) {
        UiSprites.shadow(g, x, y, w, h, 0x22000000);
        panel(g, x, y, w, h, Motion.mix(CARD, 0xEFFFFCF4, Math.min(1, hover * .8F + press * .15F)));
        UiSprites.border(g, x, y, w, h, chosen || focused ? OLIVE : LINE);
        panel(g, x + 3, y + h - 20, w - 6, 17, CAPTION);
    }

    /**
     * Draws nothing when the list cannot scroll. The handle is sized by the visible share of rows,
     * at least 18 px: 4 visible rows, max 4 and a 200 px grid give a 100 px handle, and row 2 puts
     * its top 50 px down.
     */
    public static void scrollBar(GuiGraphics g, StudioLayout l, int total, float row) {
        WardrobeLayout.Rect r = l.grid();
        int max = l.maxScroll(total);
        if (max == 0) return;
        int handle = Math.max(18, (int)(r.height() * ((float) l.rows() / (l.rows() + max))));
        int top = r.y() + (int)((r.height() - handle) * (row / max));
        // Track and handle are 3 px wide and sit 5 px right of the grid.
        panel(g, r.right() + 5, r.y(), 3, r.height(), 0x6AFFF5DF);
        panel(g, r.right() + 5, top, 3, handle, OLIVE);
    }
}
