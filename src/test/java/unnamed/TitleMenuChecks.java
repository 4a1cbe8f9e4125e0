package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Test MIDlet, run by TitleMenuTest in the headless emulator, where images load: moves a title
 * menu button left from x 20 for 22 frames and prints the rightmost column that the last frame
 * covers. The frames are drawn on a Graphics that only records, since the emulator's drawRGB
 * does not clip.
 */
public class TitleMenuChecks extends MIDlet {

    protected void startApp() {
        BaseCanvas.screenWidth = 240;
        final int[] right = new int[1];
        Graphics g = new Graphics() {
            public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
                right[0] = Math.max(right[0], x + w - 1);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }
        };
        FadeEffect button = new FadeEffect("/story/bg_5.png", new int[] {0, 0, 0}, new Image[2]);
        for (int i = 0; i < 22; ++i) {
            right[0] = -1;
            button.advanceTo(5);
            button.paint(g);
        }
        System.out.println("button reaches x " + right[0]);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
