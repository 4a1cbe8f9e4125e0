/*
 * Starts the game screen for this MIDlet: startGame builds one GameView, makes it current on the
 * static Display that other classes can read, then calls init and start on it. launchCount is
 * static, so the first-pass check in startApp holds across instances. onStart goes to startGame,
 * while onPause only calls the empty onResume.
 */
package solnovik;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SolnovikGameCanvas;
import unnamed.GameView;

/**
 * Startup runs in two passes: the first startApp only starts a SolnovikGameCanvas thread, and
 * every later call goes to startGame.
 */
public class Solnovik extends MIDlet {
    public static Display display;
    private GameView canvas;
    public static int launchCount = 0;

    public void destroyApp(boolean unconditional) {
        canvas = null;
        try {
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    public void startApp() {
        if (launchCount == 0) {
            new SolnovikGameCanvas(this, 0).startThread();
            launchCount++;
        } else {
            startGame();
        }
    }

    public void onResume() {
    }

    public void startGame() {
        // The null check keeps repeated calls from building a second view; destroyApp clears
        // canvas, so a later call would build a new one.
        if (canvas == null) {
            canvas = new GameView(this);
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
            canvas.init();
            canvas.start();
        }
    }

    public void onPause() {
        onResume();
    }

    public void onStart() {
        startGame();
    }
}
