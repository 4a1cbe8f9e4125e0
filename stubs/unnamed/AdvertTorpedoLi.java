// Stand-in for the advertising SDK's start slip: a plain screen, no ads, no network.
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shows a plain slip before the game. Fire or the left soft key goes on to the game through
 * ExtendTorpedoMidlet.startOriginApp, the right soft key quits through destroyOriginApp.
 */
public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;
    private MIDlet midlet;
    private boolean handedOn;

    private AdvertTorpedoLi(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static AdvertTorpedoLi Instance(MIDlet midlet) {
        if (instance == null) {
            instance = new AdvertTorpedoLi(midlet);
        }
        return instance;
    }

    /**
     * True until the slip has handed on to the game.
     */
    public boolean isStartScreen() {
        return !handedOn;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString("Ad stand-in", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("OK", 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Exit", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int code) {
        if (handedOn || !(midlet instanceof ExtendTorpedoMidlet)) {
            return;
        }
        final ExtendTorpedoMidlet app = (ExtendTorpedoMidlet) midlet;
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
        }
        if (code == -6 || action == FIRE) {
            handedOn = true;
            // startOriginApp waits until the game shows its own screen, so it must not hold
            // the event thread.
            new Thread() {
                public void run() {
                    app.startOriginApp();
                }
            }.start();
        } else if (code == -7) {
            handedOn = true;
            app.destroyOriginApp();
        }
    }
}
