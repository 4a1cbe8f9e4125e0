package unnamed;

import javax.microedition.lcdui.Graphics;

/** 0, 0 is the bottom left corner. */
public final class TransparentImage extends PixelImage {

	public TransparentImage (String path, boolean usingColor) {
		super(path, true, true);

		// Every pixel except 0xff00ff becomes opaque black, pixel 0 too, since the mirroring has
		// moved the top-right pixel there.
		if (!usingColor) {
			for (int i = 0; i < pixels.length; i ++) {
				if (pixels[i] != 0xff00ff)
					pixels[i] = 0xff000000;
			}   
		}
	}
	
	public final void draw (Graphics g, int x, int y) {
		// y is the bottom edge, so drawing starts height pixels above it.
		g.drawRGB(pixels, 0, width, x, y - height, width, height, true);
	}
}
