package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FadingImage extends PixelImage {

    /**
     * Set when the image has to be drawn on the next paint.
     */
    public boolean dirty;

    /**
     * index is not used; pixels start as loaded.
     */
    public FadingImage(String path, int index){
        super(path, true, false);
    }

    public final void setPositionAndAlpha(int screenX, int screenY, int alpha, int row) {
        dirty = true;

        super.offsetX = screenX;
        super.offsetY = screenY;
        // alpha is a percentage: 50 gives 255 * 50 / 100 = 127.
        fadePixels(255 * alpha / 100);
        if (row > 160) {
            return;
        }
    }

    // Replaces the alpha of every pixel except the magenta key colour
    private void fadePixels(int alpha) {
        for (int index = 0; index < pixels.length; index++) {
            // The whole int is compared, so the key pixel is skipped only when its alpha byte also
            // matches.
            if (pixels[index] != 16711935) {
                pixels[index] = pixels[index] & 0xffffff | (alpha & 0xff) << 24;
            }
        }
    }

    public final void paint(Graphics g) {
        if (dirty) {
            g.drawRGB(pixels, 0, width, offsetX, offsetY, width, height, true);
            dirty = false;
        }
    }
}
