/*
 * Fades a pixel image in: each advanceTo call writes the current alpha into every pixel's top
 * byte, raising alpha by one step once the start time is reached, and drawFaded blits the pixels
 * with alpha processing only from that time on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FadeLayer extends PixelImage {
	public int startTime;

	public int duration;

	public int alpha;

	public int alphaStep;

	public FadeLayer(String name, int[] args) {
		super(name, true, false);

		this.startTime = args[0];
		this.duration = args[1];
		this.offsetX = args[2];
		this.offsetY = args[3];
		int anchor = args[4];
		// Alpha grows per call, not per time unit: duration 10 gives step 25, reaching 250 after
		// ten calls and clamping to 255 on the eleventh; duration 0 throws.
		this.alphaStep = 255 / this.duration;
		if ((anchor & Graphics.BOTTOM) != 0) {
			this.offsetY -= this.height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			this.offsetY -= this.height >> 1;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			this.offsetX -= this.width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			this.offsetX -= this.width >> 1;
		}
	}

	public final boolean advanceTo(int time) {
		stepFade(time);

		for (int i = 0; i < this.pixels.length; i++) {
			// 0xFF00FF pixels keep their value
			if (this.pixels[i] != 16711935) {
				this.pixels[i] = this.pixels[i] & 0xFFFFFF | (this.alpha & 0xFF) << 24;

			}
		}
		return false;
	}

	private void stepFade(int time) {
		if (time < this.startTime) {
			return;
		}
		this.alpha += this.alphaStep;
		if (this.alpha >= 255) {
			this.alpha = 255;
		}
	}

	public final void drawFaded(Graphics g, int time) {
		if (time < this.startTime) {
			return;
		}

		g.drawRGB(this.pixels, 0, this.width, this.offsetX, this.offsetY, this.width, this.height, true);
	}
}
