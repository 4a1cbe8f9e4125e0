/*
 * Puts a screen from AdvertTorpedoLi in front of the Solnovik startup. startApp shows that slip
 * when isStartScreen is true and otherwise runs the normal startup. startOriginApp later swaps the
 * display back to the screen recorded in originCanvas, building it through the base startApp first
 * if none was recorded. Both fields are set when the instance is built.
 */
package unnamed;

import solnovik.Solnovik;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends Solnovik {
	AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this);
	Displayable originCanvas = Display.getDisplay(this).getCurrent();

	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}

	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp() {
		Displayable current = Display.getDisplay(this).getCurrent();
		if (originCanvas == advSlip) {
			super.startApp();
			return;
		}
		if (current != null && originCanvas == null) {
			originCanvas = current;
		}
		if (advSlip.isStartScreen()) {
			Display.getDisplay(this).setCurrent(advSlip);
		} else {
			super.startApp();
		}
	}

	public void startOriginApp() {
		// A pause and resume while the slip was shown records the slip itself as the origin.
		if (originCanvas == null || originCanvas == advSlip) {
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();

			// Polls the display until its current screen is something other than the slip.
			while (originCanvas == advSlip) {
				originCanvas = Display.getDisplay(this).getCurrent();
			}
		}

		Display.getDisplay(this).setCurrent(originCanvas);
		if (!originCanvas.isShown()) {

			super.startApp();
		}

	}

	public void destroyOriginApp() {
		destroyApp(true);
	}
}
