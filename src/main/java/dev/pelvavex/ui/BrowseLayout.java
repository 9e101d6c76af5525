/*
 * Works out a centred browse-screen box with a card grid in its left 55% and a mirror area on the
 * right.
 */
package dev.pelvavex.ui;

public record BrowseLayout(int x, int y, int width, int height, int columns, int rows) {
    /**
     * The box is at most 760 by 460 with a 6 px margin on each side, and it has three columns from
     * 560 px wide. Height 460 gives (460 - 166) / 48 + 1 = 7 rows.
     */
    public static BrowseLayout fit(int sw, int sh) {
        int w = Math.min(760, sw - 12), h = Math.min(460, sh - 12);
        return new BrowseLayout((sw - w) / 2, (sh - h) / 2, w, h,
                w >= 560 ? 3 : 2, Math.max(1, (h - 166) / 48 + 1));
    }
    public int split() { return (int)(width * .55); }
    public int gridWidth() { return split() - 24; }
    public int count() { return columns * rows; }
    /**
     * Cards fill row by row: with 3 columns, n = 4 lands in column 1 of row 1.
     */
    public WardrobeLayout.Rect card(int n) {
        int w = (gridWidth() - (columns - 1) * 6) / columns;
        return new WardrobeLayout.Rect(x + 12 + n % columns * (w + 6), y + 80 + n / columns * 48, w, 43);
    }
    public WardrobeLayout.Rect mirror() { return new WardrobeLayout.Rect(x + split() + 8, y + 77, width - split() - 20, height - 130); }
    public int footer() { return y + height - 43; }
}
