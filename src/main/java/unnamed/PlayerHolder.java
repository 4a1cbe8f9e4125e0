/*
 * Steps one Player through the MMAPI states UNREALIZED (100), REALIZED (200), PREFETCHED (300) and
 * STARTED (400), one transition per update call. playState records the last step completed, so a
 * failed realize, prefetch or start leaves it unchanged and the step is retried on the next call.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PlayerHolder {
	public Player player;
	public boolean playRequested;
	private int playState = 0;
	public boolean looping;
	private VolumeControl volumeControl;

	public final void setPlayer(Player newPlayer) {
		playRequested = false;
		looping = false;
		player = newPlayer;
	}

	public final void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	// advances the player one step per call: realize, prefetch, start
	public final void update() {
		switch (player.getState()) {
			case 100:
				try {
					player.realize();
					volumeControl = ((VolumeControl) player.getControl("VolumeControl"));
					playState = 1;
				} catch (MediaException e) {
				}
				break;
			case 200:
				if (playState == 1) {
					try {
						player.prefetch();
						playState = 2;
					} catch (MediaException e) {
					}
				}
				break;
			case 300:
				if (playRequested) {
					// A started player seen back in PREFETCHED has stopped; dropping to 2 lets the
					// next call start it again while playRequested holds.
					if (playState == 3) {
						playState = 2;
						break;
					}
					if (playState == 2) {
						volumeControl.setLevel(SoundManager.volume);
						try {
							player.start();
							playState = 3;
						} catch (MediaException e) {
						}
					}
				}
				break;
			case 400:
				// A looping player only has its volume reapplied while SoundManager.ready is set;
				// a one-shot clears playRequested so it does not restart.
				if (looping) {
					if (SoundManager.ready) {
						volumeControl.setLevel(SoundManager.volume);
					}
				} else
					playRequested = false;
				break;
		}
	}
}
