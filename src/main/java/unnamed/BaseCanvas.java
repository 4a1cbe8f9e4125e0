package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The game's Canvas: screen size, key state, the frame loop and the start-up dialog. GameView
 * implements the hooks; the loop drives update and paint once per stateDelay milliseconds.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Quit requested: ends the loop, which then calls exitGame.
     */
    public static boolean quitRequested;

    /**
     * Bits of the keys pressed since the previous frame, fixed for the whole frame.
     */
    public static int lastKey;
    private static int keyState;
    private static int pending;
    private static final Object keyLock = new Object();

    /**
     * GameView's own counter; the loop never changes it.
     */
    public long elapsed;

    /**
     * Milliseconds per frame.
     */
    public int stateDelay;

    public RecommendPage dialog;
    private Thread loop;

    public abstract void update();

    public abstract void onHide();

    public abstract void exitGame();

    public void init() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        SoundManager.init();
        dialog = new RecommendPage(screenWidth, screenHeight);
        stateDelay = 30;
    }

    public void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        while (!quitRequested) {
            long start = System.currentTimeMillis();
            synchronized (keyLock) {
                lastKey = pending;
                pending = 0;
            }
            try {
                update();
                repaint();
                serviceRepaints();
                SoundManager.getInstance().updatePlayers();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            long wait = stateDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        SoundManager.destroy();
        exitGame();
    }

    /**
     * Digits give 1 << digit, the soft keys 1 << 20 (left) and 1 << 21 (right), and the game
     * actions the bits of the keypad keys 2, 4, 5, 6 and 8.
     */
    private int toBit(int code) {
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return 1 << (code - KEY_NUM0);
        }
        if (code == -6) {
            return 1048576;
        }
        if (code == -7) {
            return 2097152;
        }
        try {
            switch (getGameAction(code)) {
                case UP:
                    return 4;
                case LEFT:
                    return 16;
                case FIRE:
                    return 32;
                case RIGHT:
                    return 64;
                case DOWN:
                    return 256;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected void keyPressed(int code) {
        int bit = toBit(code);
        synchronized (keyLock) {
            keyState |= bit;
            pending |= bit;
        }
    }

    protected void keyReleased(int code) {
        int bit = toBit(code);
        synchronized (keyLock) {
            keyState &= ~bit;
        }
    }

    protected void hideNotify() {
        onHide();
    }

    public static boolean wasPressed(int bit) {
        return (lastKey & bit) != 0;
    }

    public static boolean isHeld(int bit) {
        synchronized (keyLock) {
            return ((keyState | lastKey) & bit) != 0;
        }
    }

    public static void clearKeys() {
        synchronized (keyLock) {
            keyState = 0;
            pending = 0;
            lastKey = 0;
        }
    }
}
