/*
 * Holds two independent screens. An instance runs a startup sequence: update, called once per
 * tick, loads two logos and shows each for 2000 timer units. It then waits on a yes/no prompt
 * beside a drawn icon and returns the answer, while render paints whichever state was reached. The
 * static half is a paged screen: drawRecommendPage draws the page at pageIndex and loads
 * thumbnails lazily, and handleKeys changes page. width, height and smallFont are set only by the
 * constructor, so an instance must exist before the static screen draws.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RecommendPage {
    public static int width;
    public static int height;
    private static Font smallFont;
    /**
     * Maps the 2000-unit slot of frameTimer, 0 or 1, to the logo drawn in that slot.
     */
    private int[] frameOrder = new int[]{0, 1};
    private Image[] images;
    private String[] imagePaths = new String[]{"/standard/bbx.png", "/standard/cp.png"};
    private int frameIndex;
    private int frameTimer;
    /**
     * 0 loads the logos, 4 runs the logo timer, 1 is a short pause before the prompt, and 2 waits
     * for an answer.
     */
    private int state;
    private static Image[] thumbnails;
    /**
     * pageOffset 4 gives pageCount 8: page 0 is text, pages 1 and 2 each list a set of steps,
     * pages 3 to 6 show thumbnails, and page 7 holds closing text.
     */
    public static int pageOffset = 0;
    public static int pageCount = 0;
    public static int pageIndex = 0;
    private static final String[] headerTexts = new String[]{"赶快来体验精彩的MM", "ACME游戏专区吧!", "登录MMACME专区的方法", "ACME的其他手机游戏", "也将于近期陆续登场", "", "敬请期待!"};
    private static final String[] promoTexts = new String[]{"ACME游戏专区汇集了", "ACME最精彩的游戏", "", "每月不断更新", "快来看看吧", "一定会有惊喜哦!"};
    private static final String[] mobileTexts = new String[]{"1.从手机登录", "安装MM手机客户端", "进入->", "", "移动应用商场->", "热卖场->", "品牌区->ACME"};
    private static final String[] pcTexts = new String[]{"2.从电脑登录", "网址", "http://www.mmarket", ".com/", "", "品牌店->ACME"};
    private static Font savedFont;

    private RecommendPage(int screenWidth, int screenHeight, boolean isInternational) {
        width = screenWidth;
        height = screenHeight;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.state = 0;
        thumbnails = new Image[2];
        pageOffset = 4;
        pageCount = pageOffset + 4;
    }

    public RecommendPage(int screenWidth, int screenHeight) {
        this(screenWidth, screenHeight, true);
    }

    private static void resetScreen(Graphics g) {
        g.setFont(smallFont);
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
    }

    /**
     * Passes on advanceState's result: 0 while the sequence runs, and 1 or 2 for the two prompt
     * answers.
     */
    public final int update(int keyStates) {
        int completed = advanceState(keyStates);
        if (completed == 3) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
            }
            this.images = null;
            this.imagePaths = null;
        }
        return completed;
    }

    /**
     * Case 0 falls into case 4, so the first call already adds 30. Call n leaves the timer at 30 *
     * n, so the 134th call is the first past 4000; it frees the logos and enters state 1.
     */
    private int advanceState(int keyStates) {
        switch (this.state) {
            case 0:
                this.images = new Image[this.imagePaths.length];
                this.frameIndex = 0;
                for (int i = 0; i < this.images.length; i++) {
                    try {
                        this.images[i] = Image.createImage(this.imagePaths[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                this.state = 4;
                this.frameTimer = 0;
                // falls through to start the logo timer
            case 4:
                this.frameTimer += 30;
                if (this.frameTimer > 4000) {
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = null;
                    }
                    this.images = null;
                    this.state = 1;
                    break;
                }
                break;
            case 1:
                // frameIndex was zeroed in case 0, so this pause lasts imagePaths.length calls,
                // two here, and the third call enters state 2.
                if (this.frameIndex < this.imagePaths.length) {
                    this.frameIndex++;
                    break;
                }
                this.state = 2;
                break;
            case 2:
                // Bit 1048576 or bit 32 answers 1 and takes priority; otherwise bit 2097152
                // answers 2. Both return to state 4 with the timer still above 4000.
                if ((keyStates & 1048576) == 0 && (keyStates & 32) == 0) {
                    if ((keyStates & 2097152) != 0) {
                        this.state = 4;
                        return 2;
                    }
                    break;
                }
                this.state = 4;
                return 1;
        }
        return 0;
    }

    public final void render(Graphics g) {
        resetScreen(g);
        switch (this.state) {
            case 0:
                return;
            case 1:
                break;
            // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT for the two answer labels; state
            // 2 then joins state 1 to draw the prompt and icon.
            case 2:
                g.setColor(0);
                g.drawString("是", 1, height - 1, 36);
                g.drawString("否", width - 1, height - 1, 40);
                break;
            case 4:
                // frameTimer / 2000 picks slot 0 below 2000 and slot 1 from 2000 to 3999; from
                // 4000 on, no logo is drawn.
                if (this.frameTimer < 4000) {
                    g.drawImage(this.images[this.frameOrder[this.frameTimer / 2000]], width / 2, height / 2, 3);
                }
                return;
            default:
                return;
        }
        g.setColor(0);
        g.drawString("开启声音?", width / 2, (height / 2) + 20, 17);
        drawSoundIcon(g, width, height);
    }

    /**
     * Draws a 64-pixel rounded tile whose top is 48 pixels above centre, with a dark rim one pixel
     * larger, a white border and a coloured fill. The glyph of two circles, two upright bars and a
     * crossbar is drawn twice: dark first, shifted 2 pixels right and down, then white on top.
     */
    private static void drawSoundIcon(Graphics g, int screenWidth, int screenHeight) {
        int startX = (screenWidth >> 1) - 32;
        int startY = (screenHeight >> 1) - 48;
        g.setColor(5263440);
        g.fillRoundRect(startX - 1, startY - 1, 66, 66, 16, 16);
        g.setColor(16777215);
        g.fillRoundRect(startX, startY, 64, 64, 16, 16);
        g.setColor(22708);
        g.fillRoundRect(startX + 2, startY + 2, 60, 60, 16, 16);
        g.setColor(5263440);
        g.fillArc(startX + 12, (startY + 2) + 36, 16, 16, 0, 360);
        g.fillArc(startX + 36, (startY + 2) + 32, 16, 16, 0, 360);
        g.drawLine((startX + 12) + 8, (startY + 2) + 36 + 8, (startX + 12) + 16, (startY + 2) + 36 + 8);
        g.drawLine((startX + 36) + 8, (startY + 2) + 32 + 8, (startX + 36) + 16, (startY + 2) + 32 + 8);
        g.fillRect(startX + 24, (startY + 2) + 12, 4, 34);
        g.fillRect(startX + 24, (startY + 2) + 12, 24, 4);
        g.fillRect(startX + 48, (startY + 2) + 12, 4, 26);
        g.setColor(16777215);
        g.fillArc((startX - 2) + 12, startY + 36, 16, 16, 0, 360);
        g.fillArc((startX - 2) + 36, startY + 32, 16, 16, 0, 360);
        g.fillRect(startX - 2 + 24, startY + 12, 4, 34);
        g.fillRect(startX - 2 + 24, startY + 12, 24, 4);
        g.fillRect(startX - 2 + 48, startY + 12, 4, 26);
    }

    /**
     * Saves the caller's font and restores it at the end. Rows sit 18 pixels apart, starting 54
     * above centre. Pages 0 to 2 are matched before the last page, and every other page shows
     * thumbnails.
     */
    public static void drawRecommendPage(Graphics g) {
        savedFont = g.getFont();
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(16777215);
        g.drawString("== ACME经典游戏推荐 ==", width >> 1, 5, 17);
        if (pageIndex == 0) {
            drawCenteredText(g, headerTexts[0], (height >> 1) - 108, 16776960);
            drawCenteredText(g, headerTexts[1], (height >> 1) - 90, 16776960);
            for (int i = 0; i < promoTexts.length; i++) {
                drawCenteredText(g, promoTexts[i], (height >> 1) - 54 + (i * 18), 16777215);
            }
        } else if (pageIndex == 1) {
            drawCenteredText(g, headerTexts[2], (height >> 1) - 108, 101584);
            for (int i = 0; i < mobileTexts.length; i++) {
                drawCenteredText(g, mobileTexts[i], (height >> 1) - 54 + (i * 18), 16777215);
            }
        } else if (pageIndex == 2) {
            drawCenteredText(g, headerTexts[2], (height >> 1) - 108, 101584);
            for (int i = 0; i < pcTexts.length; i++) {
                drawCenteredText(g, pcTexts[i], (height >> 1) - 54 + (i * 18), 16777215);
            }
        } else if (pageIndex == pageCount - 1) {
            drawCenteredText(g, headerTexts[3], (height >> 1) - 36, 101584);
            drawCenteredText(g, headerTexts[4], (height >> 1) - 18, 101584);
            drawCenteredText(g, headerTexts[5], height >> 1, 101584);
            drawCenteredText(g, headerTexts[6], (height >> 1) + 18, 101584);
        } else {
            // Thumbnail number is (pageIndex - 3) * 2 + i, kept below 7, so page 3 shows g0 and g1
            // and page 6 only g6. The two-slot cache fills on first draw and is emptied by
            // handleKeys on every page change.
            for (int i = 0; i < 2 && (((pageIndex - 3) * 2) + i) < 7; i++) {
                int posY = (height >> 1) + ((i - 1) * 110);
                if (thumbnails[i] == null) {
                    try {
                        thumbnails[i] = Image.createImage(new StringBuffer().append("/standard/g").append(((pageIndex - 3) * 2) + i).append(".png").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                g.drawImage(thumbnails[i], width >> 1, posY, 17);
            }
        }
        g.setColor(16777215);
        if (pageIndex > 0) {
            g.drawString("<<", 1, (height >> 1) - 5, 20);
        }
        if (pageIndex < pageCount - 1) {
            g.drawString(">>", width - 1, (height >> 1) - 5, 24);
            g.drawString("下一页", 2, height - 2, 36);
        }
        g.drawString(new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString(), width >> 1, height - 2, 33);
        g.drawString("返回", width - 2, height - 2, 40);
        g.setFont(savedFont);
    }

    /**
     * Bit 2097152 leaves: it empties the cache, rewinds to page 0 and returns true. Otherwise bit
     * 16 steps back and bits 64, 32 or 1048576 step forward, each within 0 to pageCount - 1, so
     * both directions in one call cancel out.
     */
    public static boolean handleKeys(int keyStates) {
        if ((keyStates & 2097152) != 0) {
            for (int i = 0; i < thumbnails.length; i++) {
                thumbnails[i] = null;
            }
            pageIndex = 0;
            return true;
        }
        if ((keyStates & 16) != 0 && pageIndex > 0) {
            pageIndex--;
            for (int i = 0; i < thumbnails.length; i++) {
                thumbnails[i] = null;
            }
        }
        if (((keyStates & 64) != 0 || (keyStates & 32) != 0 || (keyStates & 1048576) != 0) && pageIndex < pageCount - 1) {
            pageIndex++;
            for (int i = 0; i < thumbnails.length; i++) {
                thumbnails[i] = null;
            }
        }
        return false;
    }

    private static void drawCenteredText(Graphics g, String text, int y, int color) {
        g.setColor(color);
        g.drawString(text, width >> 1, y, 17);
    }
}
