/*
 * Loads an image into an int array filled row by row through getRGB, optionally recolouring the
 * background and mirroring each row; advanceTo and paint do nothing here, and release drops the
 * array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelImage {
	public int[] pixels;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;

	public PixelImage(String path, boolean replaceBackground, boolean flipHorizontal) {
		Image image = GraphicsUtil.loadImage(path);
		width = image.getWidth();
		height = image.getHeight();

		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);

		if (replaceBackground) {
			// The background colour is whatever the top-left pixel holds.
			int color = pixels[0];
			for (int i = 0; i < pixels.length; i++) {
				if (pixels[i] == color) {
					pixels[i] = 16711935;
				}
			}
		}
		if (flipHorizontal) {
			for (int h = 0; h < height; h++) {
				// Stopping at width / 2 leaves the middle column of an odd width in place: width 5
				// swaps 0 with 4 and 1 with 3.
				for (int i = 0; i < width / 2; i++) {
					int left = h * width + i;
					int right = h * width + width - 1 - i;
					ArrayUtil.swapInts(pixels, left, right);
				}
			}
		}
	}

	public boolean advanceTo(int step) {
		return false;
	}

	public void paint(Graphics g) {
	}

	public void release() {
		pixels = null;
	}
}
