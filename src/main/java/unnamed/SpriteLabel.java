/*
 * Draws one region of a single image at the fixed position 43, 157, choosing the region by how far
 * the index passed to paintItem lies past firstIndex 35. Indices below 35 draw nothing, offsets 0
 * to 5 each have their own region, and any larger offset uses the default one; index 37, for
 * example, gives frame 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLabel {
	public int firstIndex;
	public int x;
	public int y;
	public Image image;

	public SpriteLabel(String path) {
		image = GraphicsUtil.loadImage(path);
		firstIndex = 35;
		x = 43;
		y = 157;
	}

	public final void paintItem(Graphics g, int index) {
		if (index < firstIndex) {
			return;
		}
		paintFrame(g, index - firstIndex);
	}

	private void paintFrame(Graphics g, int frame) {
		switch (frame) {
			case 0:
				GraphicsUtil.drawImageRegion(g, image, x, y, 116, 24, 12 + 1, 11 + 1, 0);
				break;
			case 1:
				GraphicsUtil.drawImageRegion(g, image, x, y, 100, 12, 40, 11 + 1, 0);
				break;
			case 2:
				GraphicsUtil.drawImageRegion(g, image, x, y, 0, 0, 54 + 1, 11 + 1, 0);
				break;
			case 3:
				GraphicsUtil.drawImageRegion(g, image, x, y, 83, 0, 71, 11 + 1, 0);
				break;
			case 4:
				GraphicsUtil.drawImageRegion(g, image, x, y, 0, 12, 86 + 1, 11 + 1, 0);
				break;
			case 5:
				GraphicsUtil.drawImageRegion(g, image, x, y, 0, 24, 108 + 1, 11 + 1, 0);
				break;
			default:
				GraphicsUtil.drawImageRegion(g, image, x, y, 0, 36, (158 - 4), 11 + 1, 0);
				break;
		}
	}

	public final void release() {
		image = null;
	}
}
