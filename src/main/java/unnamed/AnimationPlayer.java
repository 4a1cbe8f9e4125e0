/*
 * Plays frame animations from a SpriteSheet. setSequence and setFrameGroup pick what to play and
 * restart playback. Each draw call paints the current frame through drawFrame and then advances a
 * tick counter, with all playback state kept in the short array by slot. Both setters turn looping
 * off, so setLooping(true) must follow them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {
    public SpriteSheet data;
    /**
     * Slots: 0 sequence, 1 group, 2 frame, 4 ticks on frame, 5 passed to drawFrame, 6 nonzero
     * stops ticking, 7 finished, 8 one for stop-at-end, 9 nonzero skips painting.
     */
    public short[] state = new short[12];
    public Image[] frameImages;

    public AnimationPlayer(SpriteSheet data) {
        this.data = data;
        this.frameImages = new Image[data.images.length];
    }

    public final void setSequence(int sequenceIndex) {
        this.state[0] = (short) sequenceIndex;
        setFrameGroup(0);
    }

    public final void setFrameGroup(int groupIndex) {
        this.state[1] = (short) groupIndex;
        resetPlayback(0);
    }

    private void resetPlayback(int initialFrame) {
        this.state[2] = (short) initialFrame;
        this.state[4] = 0;
        this.state[7] = 0;
        this.state[6] = 0;
        this.state[9] = 0;
        setLooping(false);
    }

    public final int getFrameIndex() {
        return this.state[2];
    }

    public final boolean isFinished() {
        if (this.state[7] == 0) {
            return false;
        }
        return true;
    }

    public final void setLooping(boolean loop) {
        this.state[8] = (short) (loop ? 0 : 1);
    }

    public final void draw(Graphics g, int x, int y) {
        Object[] sequence = (Object[]) this.data.frames[this.state[0]][1];
        if (this.state[1] >= sequence.length) {
            return;
        }
        Object[][] group = (Object[][]) sequence[this.state[1]];
        if (this.state[2] >= group.length) {
            return;
        }
        if (this.state[9] == 0) {
            this.data.drawFrame(g, x, y, this.frameImages, this.state[0], this.state[1], this.state[2], this.state[5]);
        }
        // A frame with duration 3 is drawn four times: the counter climbs 0 to 3, and the fourth
        // draw resets it and moves on. After the last frame, a looping player wraps to 0.
        // Otherwise it parks on the last frame with a full counter and is marked finished.
        if (this.state[6] == 0 && this.state[7] == 0) {
            // Byte 1 of a frame's header holds its duration in ticks
            if (this.state[4] >= (((byte[]) group[this.state[2]][0])[1] & 255)) {
                this.state[4] = 0;
                if (this.state[2] < group.length - 1) {
                    this.state[2]++;
                    return;
                }
                this.state[2] = 0;
                if (this.state[8] == 1) {
                    this.state[2] = (short) (group.length - 1);
                    this.state[4] = (short) (((byte[]) group[this.state[2]][0])[1] & 255);
                    this.state[7] = 1;
                    return;
                }
                return;
            }
            this.state[4]++;
        }
    }
}
