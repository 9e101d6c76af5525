/*
 * Splits the screen into a left pane and a grid of equal cards on its right. fit computes every
 * size once, using more rows when that fills the height better. The other methods turn those sizes
 * into rectangles and map an item count or a mouse position to a row offset.
 */
package dev.pelvavex.ui;

public record StudioLayout(int x, int y, int width, int height, int pane, int columns, int rows, int cardWidth, int cardHeight) {
    public static final int GAP = 8;

    public static StudioLayout fit(int screenWidth, int screenHeight) {
        int w = screenWidth - 24;
        int h = screenHeight - 24;
        int pane = Math.max(108, Math.min(300, (int) (w * 0.28)));
        int grid = w - pane - 28;
        // Each column takes about 74 pixels with its gap; e.g. a 900-wide grid gives (900+8)/74 =
        // 12 columns, held within 2 to 14.
        int cols = Math.max(2, Math.min(14, (grid + GAP) / 74));
        int cw = (grid - GAP * (cols - 1)) / cols;
        int available = h - 84;
        int desired = Math.min(112, Math.max(76, (int) (cw * 1.32)));
        int rows = Math.max(1, (int) Math.ceil((available + GAP) / (float) (desired + GAP)));
        // Rows round up, so cards shrink below the desired height to fill the grid.
        int ch = Math.min(desired, (available - GAP * (rows - 1)) / rows);
        return new StudioLayout(12, 12, w, h, pane, cols, rows, cw, ch);
    }

    public WardrobeLayout.Rect hero() {
        return new WardrobeLayout.Rect(x + 12, y + 40, pane - 24, height - 118);
    }

    public WardrobeLayout.Rect grid() {
        return new WardrobeLayout.Rect(x + pane + 14, y + 64, width - pane - 28, height - 84);
    }

    public WardrobeLayout.Rect card(int n) {
        WardrobeLayout.Rect g = grid();
        return new WardrobeLayout.Rect(g.x() + (n % columns) * (cardWidth + GAP),
                g.y() + (n / columns) * (cardHeight + GAP), cardWidth, cardHeight);
    }

    public int count() {
        return columns * rows;
    }

    public int toolbar() {
        return y + height - 70;
    }

    public int actions() {
        return y + height - 44;
    }

    public int maxScroll(int items) {
        // Ceiling division counts item rows; e.g. 30 items in 7 columns need 5 rows, so with 3
        // visible rows the limit is 2.
        return Math.max(0, (items + columns - 1) / columns - rows);
    }

    public float scrollFor(double mouseY, int items) {
        WardrobeLayout.Rect r = grid();
        double ratio = Math.max(0, Math.min(1, (mouseY - r.y()) / Math.max(1, r.height())));
        return (float) (ratio * maxScroll(items));
    }
}
