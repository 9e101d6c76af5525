/*
 * Centres a panel of at most 710 by 460 pixels, with a side column of cards on the left and a
 * preview area to its right. Its methods derive rectangles and button baselines from the fitted
 * values.
 */
package dev.pelvavex.ui;

public record WardrobeLayout(int left, int top, int width, int height, int side, int rows) {

    public static WardrobeLayout fit(int screenWidth, int screenHeight) {
        int maximumWidth = Math.min(710, screenWidth - 12);
        int maximumHeight = Math.min(460, screenHeight - 12);
        int sideWidth = Math.max(128, (int) (maximumWidth * 0.38));
        // Rows are 40 pixels apart; e.g. a 460-high panel gives (460-164+32)/40 = 8 rows, with at
        // least one kept.
        int rows = Math.max(1, (maximumHeight - 164 + 32) / 40);
        return new WardrobeLayout((screenWidth - maximumWidth) / 2, (screenHeight - maximumHeight) / 2,
                maximumWidth, maximumHeight, sideWidth, rows);
    }

    public int previewX() {
        return left + side + 36;
    }

    public int previewWidth() {
        return width - side - 48;
    }

    public Rect mirror() {
        return new Rect(previewX(), top + 73, previewWidth(), height - 146);
    }

    public Rect card(int row) {
        return new Rect(left + 12, top + 77 + row * 40, side + 12, 34);
    }

    public int pagingY() {
        return top + height - 68;
    }

    public int actionY() {
        return top + height - 43;
    }

    public record Rect(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }
    }
}
