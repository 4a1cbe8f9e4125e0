package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeEffect extends PixelImage {

    public int direction;
    public int startTime;
    public boolean pending;
    public Image[] frames;
    public int alpha;

    public FadeEffect(String name, int[] params, Image[] frames) {
        super(name, false, false);
        // An even params[0] starts at x 20 and moves left. An odd one starts 20 pixels from the
        // right edge and moves right.
        if (params[0] % 2 == 0) {
            offsetX = 20;
            direction = -1;
        } else {
            offsetX = BaseCanvas.screenWidth - 20;
            direction = 1;
        }
        startTime = params[1];
        offsetY = params[2];
        this.frames = frames;
    }

    public final boolean advanceTo(int time) {
        // Only times at or after startTime take effect, and updateAlpha ignores levels of 21 and
        // above.
        if (time >= startTime && startTime < startTime + 21) {
            pending = true;
            updateAlpha(time - startTime);
        }
        return false;
    }

    private void updateAlpha(int level) {
        if (level < 0) {
            return;
        }
        if (level < 4) {
            // Alpha ramps up over levels 0-3, stays fully opaque over 4-16 and ramps down over
            // 17-20. Example: level 2 and level 18 both give 127, and level 20 gives 0.
            alpha = level * 255 / 4;
        } else if (level < 17) {
            alpha = 255;
        } else if (level < 21) {
            alpha = (21 - level - 1) * 255 / 4;
        } else {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] & 0x00FFFFFF | (alpha & 255) << 24;
        }
    }

    public final void paint(Graphics g) {
        if (pending) {
            g.drawRGB(pixels, 0, width, offsetX, offsetY, width, height, true);
            // A second copy is drawn one screen width to the left, so the scroll wraps without a
            // gap.
            g.drawRGB(pixels, 0, width, offsetX - BaseCanvas.screenWidth, offsetY, width,
                    height, true);
            g.drawImage(frames[0], 0, offsetY, 0);
            g.drawImage(frames[1], 0, offsetY + height, Graphics.BOTTOM
                    | Graphics.LEFT);
            offsetX += direction;
            // Adding a screen width before the % keeps offsetX in 0..screenWidth-1 in both
            // directions, so the copy one screen width to the left covers the part left of it.
            offsetX = (offsetX + BaseCanvas.screenWidth) % BaseCanvas.screenWidth;
            pending = false;
        }
    }

    public final void release() {
        super.release();
        frames = null;
    }
}
