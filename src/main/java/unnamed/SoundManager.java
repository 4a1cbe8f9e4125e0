/*
 * Keeps one instance, created by init and dropped by destroy, that holds four PlayerHolder
 * channels: channel 0 for background music and channels 1 to 3 for sound effects. playBgm and
 * playSe only load players and mark them to play; the realize, prefetch and start steps happen
 * over later updatePlayers calls. ready stays true from init or setVolume until the next
 * updatePlayers, which is when PlayerHolder reapplies volume to a looping player.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class SoundManager {
	private static SoundManager instance;
	/**
	 * Indexed by music id: id 3 opens /mid/bgm_3.mid, and ids above 11 fall outside the array.
	 */
	private final String[] numberNames = {
			"0",
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"10",
			"11"
	};
	/**
	 * Indexed by effect id: a name containing .wav opens as audio/x-wav and any other as
	 * audio/midi, so id 0 opens /mid/se_0.mid and id 12 opens /mid/se_12, both as MIDI.
	 */
	private final String[] fileNames = {
			"0.mid",
			"1.wav",
			"2.wav",
			"3.wav",
			"4.wav",
			"5.wav",
			"6.wav",
			"7.wav",
			"8.wav",
			"9.wav",
			"10.wav",
			"11",
			"12",
			"13",
			"14",
			"15",
			"16",
			"17",
			"18",
			"19",
			"20"
	};

	private String midiDir = "/mid/";
	private String bgmPrefix = "bgm_";
	private String midExtension = ".mid";
	private String sePrefix = "se_";
	private String midiMime = "audio/midi";
	private String wavMime = "audio/x-wav";
	private PlayerHolder[] players;
	private int[] channelIds;
	/**
	 * Effect channel numbers, ordered from least to most recently used.
	 */
	private int[] channelOrder;
	public static int volume = 100;
	public boolean bgmEnabled;
	public boolean seEnabled;
	public static boolean ready;
	private int currentBgm;

	public static void init() {
		instance = new SoundManager();
		instance.initChannels();
	}

	public static SoundManager getInstance() {
		return instance;
	}

	private void initChannels() {
		players = new PlayerHolder[4];
		channelIds = new int[4];
		channelOrder = new int[3];
		for (int i = 0; i < channelIds.length; i++)
			channelIds[i] = -1;
		for (int i = 0; i < channelOrder.length; i++) {
			channelOrder[i] = i + 1;
		}
		ready = true;
	}

	public final void updatePlayers() {
		// Only the most recently used effect channel is stepped.
		if (seEnabled && players[channelOrder[channelOrder.length - 1]] != null) {
			players[channelOrder[channelOrder.length - 1]].update();
		}
		if (bgmEnabled && players[0] != null) {
			players[0].update();
		}
		ready = false;
	}

	public static void destroy() {
		instance.releaseAll();
		instance = null;
	}

	private void releaseAll() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				players[i] = null;
			}
		}
		channelIds = null;
		channelOrder = null;
	}

	/**
	 * Only a looping track is remembered for resumeBgm, and it is remembered even when music is
	 * off, so resumeBgm can start it later.
	 */
	public final void playBgm(int id, boolean looping) {
		if (looping)
			currentBgm = id;
		else {
			currentBgm = -1;
		}
		if (bgmEnabled) {
			releaseChannel(0);
			Runtime runtime = Runtime.getRuntime();
			InputStream stream = SolnovikGameCanvas.openResource(runtime.getClass(), midiDir.concat(bgmPrefix).concat(numberNames[id]).concat(midExtension));

			loadPlayer(stream, midiMime, 0);
			channelIds[0] = id;
			activate(0, looping);
		}
	}

	public final void stopBgm(boolean resetCurrent) {
		if (players[0] != null) {
			channelIds[0] = -1;
			players[0].close();
			players[0] = null;
			// With resetCurrent false, the track stays remembered for resumeBgm.
			if (resetCurrent)
				currentBgm = -1;
		}
	}

	public final void resumeBgm() {
		if (currentBgm != -1)
			playBgm(currentBgm, true);
	}

	// sound effects share the channels after 0; the least recently used one is reloaded
	public final void playSe(int id, boolean looping) {
		// index stays 0 both when no channel holds id and when the least recently used one does;
		// either way that channel is reloaded. Example: order {1, 2, 3} with id already on channel
		// 2 gives index 1, reuses that player and reorders to {1, 3, 2}.
		int index = 0;
		for (int i = 0; i < channelOrder.length; i++) {
			if (id == channelIds[channelOrder[i]]) {
				index = i;
				break;
			}
		}

		if (index == 0) {
			releaseChannel(channelOrder[index]);
			Runtime runtime = Runtime.getRuntime();
			InputStream stream = SolnovikGameCanvas.openResource(runtime.getClass(), new StringBuffer().append(midiDir).append(sePrefix).append(fileNames[id]).toString());

			String mime = fileNames[id].indexOf(".wav") != -1 ? wavMime : midiMime;
			loadPlayer(stream, mime, channelOrder[index]);
		}

		int channel = channelOrder[index];
		channelIds[channel] = id;

		for (int i = index + 1; i < channelOrder.length; i++) {
			channelOrder[i - 1] = channelOrder[i];
		}
		channelOrder[channelOrder.length - 1] = channel;

		// With effects off, the channel is still loaded and moved to the end but is not marked to
		// play.
		if (seEnabled) {
			activate(channel, looping);
		}
	}

	private void releaseChannel(int index) {
		if (players[index] != null) {
			players[index].close();
			players[index] = null;
		}
	}

	/**
	 * On a MediaException or IOException the new holder stays in its slot without a player.
	 */
	private void loadPlayer(InputStream stream, String mime, int index) {
		players[index] = new PlayerHolder();
		try {
			players[index].setPlayer(Manager.createPlayer(stream, mime));
		} catch (MediaException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	private void activate(int index, boolean loop) {
		if (players[index] != null) {
			players[index].playRequested = true;
			if (loop)
				players[index].looping = true;
			else
				players[index].looping = false;
		}
	}

	public static void setVolume(int value) {
		// Setting the volume also re-enables volume updates stopped by updatePlayers.
		volume = value;
		ready = true;
	}
}
