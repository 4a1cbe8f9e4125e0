package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wipes a character away from left to right in a given number of steps.
 */
public final class WipeEffect extends PixelImage {
    public int steps;
    public int step;

    public WipeEffect(String path, int steps, int x, int bottomY) {
        super(path, true, true);
        this.steps = steps;
        offsetX = x;
        // The image's bottom edge sits on bottomY.
        offsetY = bottomY - height;
    }

    /**
     * Sets the current step. Returns true once the image is wiped away.
     */
    public final boolean advanceTo(int step) {
        this.step = step;
        return step >= steps;
    }

    public final void paint(Graphics g) {
        int cut = width * step / steps;
        if (cut >= width) {
            return;
        }
        g.drawRGB(pixels, cut, width, offsetX + cut, offsetY, width - cut, height, true);
    }
}
