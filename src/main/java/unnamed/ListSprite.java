package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListSprite extends PixelImage {

    // vertical offsets of the tiles along the edge
    public static final int[] WAVE_OFFSETS = {0, 1, 2, 1, 0, -1, -2, -1};

    // first and last opaque column of each row
    public int[][] spans;

    // first row of the image that is still drawn
    public int firstRow;

    // tiles drawn along the top edge of the visible part
    public AnimationPlayer[] tiles;

    public ListSprite(String path, AnimationPlayer[] tiles, int offsetX,
            int bottomY) {
        super(path, true, true);
        this.tiles = tiles;
        spans = new int[height][2];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // 0xFF00FF marks transparent pixels. A row with no other pixel keeps span [0, 0],
                // which drawTiles skips.
                if (pixels[i * width + j] != 0xFF00FF) {
                    if (spans[i][0] == 0 && pixels[i * width] == 0xFF00FF) {
                        spans[i][0] = j;
                    }
                    spans[i][1] = j;
                }
            }
        }
        this.offsetX = offsetX;
        // The sprite's bottom edge sits on bottomY.
        offsetY = bottomY - height;
    }

    /**
     * Sets the first row to draw. Returns true once the whole image is
     * hidden.
     */
    public final boolean advanceTo(int y) {
        firstRow = y;
        if (firstRow >= height) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (firstRow >= height) {
            return;
        }
        // Starting at row firstRow in the pixel array draws only the part below the cut.
        // spans[firstRow] is in range because firstRow < height here.
        g.drawRGB(pixels, width * firstRow, width, offsetX, offsetY + firstRow,
            width, height - firstRow, true);
        drawTiles(g, offsetX, offsetY + firstRow, spans[firstRow][0],
            spans[firstRow][1]);
    }

    private void drawTiles(Graphics g, int x, int y, int left, int right) {
        if (right == 0) {
            return;
        }
        // One tile per 7 pixels of span. Example: left 3, right 24 gives 4 tiles. The wave offsets
        // repeat every 8 tiles.
        for (int i = 0; i < (right - left) / 7 + 1; i++) {
            this.tiles[ArrayUtil.randomBelow(3)].draw(g, x + left + i * 7
                + ArrayUtil.randomCentered(2), y + WAVE_OFFSETS[i % 8]);
        }
    }

    public final void release() {
        super.release();
        spans = null;
        tiles = null;
    }

}
