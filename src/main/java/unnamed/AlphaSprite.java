/*
 * Draws the upper half of the pixel data when fading in, else the lower half, at one alpha that is
 * written into those pixels in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AlphaSprite extends PixelImage {

    public AlphaSprite(String path) {
        super(path, true, false);
    }

    public final void drawFaded(Graphics g, int x, int y, int percent,
            boolean fadeIn) {
        // For example 50 percent gives 50*255/100 = 127; values over 100 percent are clamped to
        // 255.
        int alpha = percent * 255 / 100;
        if (alpha > 255) {
            alpha = 255;
        }
        int offset = 0;
        if (!fadeIn) {
            offset = pixels.length / 2;
        }
        for (int i = 0; i < pixels.length / 2; i++) {
            if (pixels[i + offset] != 0xFF00FF) {
                pixels[i + offset] = pixels[i + offset] & 0x00FFFFFF
                    | (alpha & 255) << 24;
            }
        }
        g.drawRGB(pixels, offset, width, x, y, width, height / 2, true);
    }

}
