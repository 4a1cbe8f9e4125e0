/*
 * Static drawing helpers on the MIDP Graphics API: fills, small-font text with shadow or outline
 * passes, bitmap-font text, image regions, length-prefixed masked image resources, a fade overlay
 * and bordered boxes. Three effects keep progress in shared static fields and move one step per
 * draw call, so their speed follows the frame rate: the marquee in scrollOffset, the typewriter in
 * typeIndex and typingDone, and the fade in fadeAlpha and fadeStep. Two runs of one effect at once
 * would share a counter, so call resetMarquee, resetTyping, resetFade or startFade before each new
 * run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int charWidth;
    /**
     * Added to fadeAlpha on each drawFade call; at the default of 15, a fade from 0 reaches 255
     * after 17 calls.
     */
    public static int fadeStep;
    public static int scrollOffset;
    public static int typeIndex;
    public static boolean typingDone;
    /**
     * Starts at 255, so isFadeComplete reports true before any fade has begun.
     */
    public static int fadeAlpha;

    static {
        charWidth = smallFont.stringWidth("时");
        fadeStep = 15;
        scrollOffset = 0;
        typeIndex = 0;
        typingDone = false;
        fadeAlpha = 255;
    }

    public static int measureSmallText(String str) {
        return smallFont.stringWidth(str);
    }

    public static void drawColoredLine(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void fillColoredRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    }

    public static int measureText(String text) {
        return smallFont.stringWidth(text);
    }

    public static int getSmallFontHeight() {
        return smallFont.getHeight();
    }

    public static int getLargeFontHeight() {
        return largeFont.getHeight();
    }

    /**
     * Starts the next marquee 5 pixels right of its x; later wraps inside drawMarquee restart at 0
     * instead.
     */
    public static void resetMarquee() {
        scrollOffset = 5;
    }

    /**
     * Clips to a column clipWidth wide and tiles copies of the text textWidth apart, where
     * textWidth includes a 10-pixel gap. For a 40-pixel text in a 100-pixel column, textWidth is
     * 50 and copies is 3, so the loop draws four copies, enough to fill the column while the first
     * slides off. Afterwards the clip is reset to the full screen, not to the caller's clip.
     */
    public static void drawMarquee(Graphics g, String text, int x, int y, int clipWidth, int color) {
        g.setClip(x, 0, clipWidth, BaseCanvas.screenHeight);
        int textWidth = g.getFont().stringWidth(text) + 10;
        int copies = (clipWidth / textWidth) + 1;
        for (int i = 0; i <= copies; i++) {
            drawSmallString(g, text, x + textWidth * i + scrollOffset, y, 36, color);
        }
        // Scrolls left 2 pixels per call. At -textWidth the copies line up just as they do at 0,
        // so resetting there hides the seam.
        scrollOffset -= 2;
        if (scrollOffset <= -textWidth) {
            scrollOffset = 0;
        }
        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
    }

    public static void drawSmallString(Graphics graphics, String text, int x, int y, int anchor, int color) {
        graphics.setFont(smallFont);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    public static void resetTyping() {
        typeIndex = 0;
        typingDone = false;
    }

    public static boolean isTypingDone() {
        return typingDone;
    }

    /**
     * Each call reveals one more character. For "abc", successive calls draw "", "a", "ab" and
     * then "abc", and only that fourth call sets typingDone. The clamp keeps typeIndex at the
     * length, so later calls keep drawing the whole string. typeIndex is not tied to the text, so
     * resetTyping must run before a different string.
     */
    public static void drawTypewriter(Graphics g, String text, int x, int y, int anchor, int color, int maxChars) {
        if (typeIndex == text.length()) {
            drawWrappedText(g, text, x, y, anchor, color, maxChars);
            typingDone = true;
        } else {
            drawWrappedText(g, text.substring(0, typeIndex), x, y, anchor, color, maxChars);
        }
        typeIndex++;
        if (typeIndex > text.length()) {
            typeIndex = text.length();
        }
    }

    /**
     * maxChars is a character count, not pixels. The text splits into at most two lines and the
     * remainder is not split again. For example, 25 characters with maxChars 10 give lines of 10
     * and 15.
     */
    private static void drawWrappedText(Graphics g, String text, int x, int y, int anchor, int color, int maxChars) {
        if (text.length() > maxChars) {
            drawSmallString(g, text.substring(0, maxChars), x, y, anchor, color);
            y += getSmallFontHeight() + 2;
            drawSmallString(g, text.substring(maxChars), x, y, anchor, color);
            return;
        }
        drawSmallString(g, text, x, y, anchor, color);
    }

    /**
     * The shadow pass is drawn second, one pixel left, so it covers the main pass wherever the two
     * overlap.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int textColor, int shadowColor) {
        g.setFont(smallFont);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y, anchor);
    }

    private static void drawOutlineText(Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        graphics.setFont(smallFont);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x - 2, y, anchor);
    }

    public static void drawDiagonalShadowText(Graphics g, String text, int x, int y, int anchor, int textColor, int shadowColor) {
        g.setFont(smallFont);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y - 1, anchor);
    }

    /**
     * Widths are summed first so the horizontal anchor bits can move the pen. Glyphs whose index
     * is -1 add no width. For example, a width of 30 with HCENTER set starts the pen at x - 15.
     */
    public static void drawBitmapText(Graphics g, String text, int x, int y, BitmapFont bf, int anchor) {
        int textWidth = 0;
        int penX = x;
        int length = text.length();
        int index;
        int penY = y;
        char[] chars = text.toCharArray();
        for (int i = 0; i < length; i++) {
            index = bf.glyphIndex(chars[i]);
            if (index != -1) {
                textWidth += bf.advances[index];
            }
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            penX -= textWidth >> 1;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            penX -= textWidth;
        }
        // Vertical anchors move the pen's y: with lineHeight 12, VCENTER gives y + 4, TOP gives y
        // + 12 and BOTTOM gives y - 3; several set bits add together.
        if ((anchor & Graphics.VCENTER) != 0) {
            penY += (bf.lineHeight >> 1) - 2;
        }
        if ((anchor & Graphics.TOP) != 0) {
            penY += bf.lineHeight;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            penY -= 3;
        }
        for (index = 0; index < length; index++) {
            int glyphIndex = bf.glyphIndex(chars[index]);
            // drawChar is still called for an index of -1, but only found glyphs move the pen,
            // matching the width summed above.
            bf.drawChar(g, glyphIndex, penX, penY);
            if (glyphIndex != -1) {
                penX += bf.advances[glyphIndex];
            }
        }
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * Draws the whole image through drawRegion so that a transform can apply; any exception it
     * throws is printed and the image is left undrawn.
     */
    public static void drawImageTransformed(Graphics g, Image image, int x, int y, int anchor, int transform) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        try {
            g.drawRegion(image, 0, 0, imageWidth, imageHeight, transform, x, y, anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawImageRegion(Graphics g, Image image, int x, int y, int regionX, int regionY, int regionWidth, int regionHeight, int anchor) {
        g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, 0, x, y, anchor);
    }

    public static void drawImageRegionTransformed(Graphics g, Image image, int x, int y, int regionX, int regionY, int regionWidth, int regionHeight, int anchor, int transform) {
        g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, x, y, anchor);
    }

    /**
     * A resource holds a big-endian signed two-byte length, so at most 32767 bytes, followed by
     * that many image bytes read one at a time. The unmasking loop needs at least 40 bytes.
     */
    public static Image loadImage(String path) {
        DataInputStream dis;
        byte[] imageData = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream(path));
            imageData = new byte[dis.readShort()];
            for (int i = 0; i < imageData.length; i++) {
                imageData[i] = dis.readByte();
            }
            dis.close();
            // Bytes 16..39 of the stored image are XOR-masked with a length-derived key and their offset
            int key = (imageData.length / 2) & 255;
            // For a 1000-byte image the key is 500 & 255 = 244, so byte 20 becomes b ^ 244 ^ 20;
            // applying the same two XORs again gives back the stored byte.
            for (int i = 16; i < 40; i++) {
                imageData[i] = (byte) (imageData[i] ^ key);
                imageData[i] = (byte) (imageData[i] ^ i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Image.createImage(imageData, 0, imageData.length);
    }

    /**
     * Ids 35 and 34 reuse the icons of 33 and 31; the id is passed through ArrayUtil.padTwoDigits
     * to form the file name.
     */
    public static Image getCharIcon(int charId) {
        if (charId == 35) {
            charId = 33;
        } else if (charId == 34) {
            charId = 31;
        }
        return loadImage(new StringBuffer().append("/ui2/c_").append(ArrayUtil.padTwoDigits(charId)).append(".png").toString());
    }

    /**
     * Same aliasing as getCharIcon, plus 42 mapped to 13, loaded from a different folder and
     * prefix.
     */
    public static Image getCharPortrait(int charId) {
        if (charId == 35) {
            charId = 33;
        } else if (charId == 34) {
            charId = 31;
        } else if (charId == 42) {
            charId = 13;
        }
        return loadImage(new StringBuffer().append("/ui/char_").append(ArrayUtil.padTwoDigits(charId)).append(".png").toString());
    }

    public static boolean isFadeComplete() {
        if (fadeAlpha == 255) {
            return true;
        }
        return false;
    }

    /**
     * Both restart at 0, so isFadeComplete turns false. resetFade restores the default step of 15,
     * while startFade keeps the given step for later fades until it is changed.
     */
    public static void resetFade() {
        fadeAlpha = 0;
        fadeStep = 15;
    }

    public static void startFade(int step) {
        fadeAlpha = 0;
        fadeStep = step;
    }

    /**
     * With fadeIn, the overlay alpha follows fadeAlpha upward and covers more each call; without
     * it, the alpha is 255 minus fadeAlpha, so the overlay clears. Each call draws at the current
     * level and then steps it, so with step 15 the 18th call is the first drawn at 255. The
     * overlay starts at 0,0 and is sized from the clip.
     */
    public static void drawFade(Graphics g, boolean fadeIn, int color) {
        int alpha = fadeAlpha;
        if (!fadeIn) {
            alpha = 255 - fadeAlpha;
        }
        if (alpha < 0 || alpha > 255) {
            return;
        }
        fillFadeRect(g, color, alpha, g.getClipWidth(), g.getClipHeight());
        if (fadeAlpha < 255) {
            fadeAlpha += fadeStep;
        }
        if (fadeAlpha > 255) {
            fadeAlpha = 255;
        }
    }

    private static void fillFadeRect(Graphics graphics, int color, int alpha, int width, int height) {
        // Expects color as 24-bit RGB and adds the alpha byte above it; alpha 128 on black gives
        // 0x80000000.
        int alphaBits = (alpha & 255) << 24;
        int colorValue = alphaBits + color;
        int[] rgbData = new int[width];
        for (int i = 0; i < rgbData.length; i++) {
            rgbData[i] = colorValue;
        }
        // Scan length 0 repeats the single row for every line
        graphics.drawRGB(rgbData, 0, 0, 0, 0, width, height, true);
    }

    /**
     * Lines are split on '|'. The first loop drops startLine lines and leaves lineCount at 0, so
     * maxLines counts only lines drawn here. For "a|b|c" with startLine 1, maxLines 1 draws "b"
     * and maxLines 5 draws "b" and "c". The check follows each draw, so at least one line is
     * always drawn.
     */
    public static void drawMultiLineText(Graphics g, String text, int x, int y, int anchor, int startLine, int maxLines) {
        int lineCount = startLine;
        String currentText = null;
        for (; lineCount > 0; lineCount--) {
            int tagIndex = text.indexOf("|");
            if (tagIndex != -1) {
                text = text.substring(tagIndex + 1);
            }
        }
        int newlineIndex = text.indexOf("|");
        while (newlineIndex != -1) {
            currentText = text.substring(0, newlineIndex);
            text = text.substring(newlineIndex + 1);
            drawMarkupLine(g, currentText, x, y, anchor);
            y += getSmallFontHeight();
            lineCount++;
            if (lineCount >= maxLines) {
                return;
            }
            newlineIndex = text.indexOf("|");
        }
        drawMarkupLine(g, text, x, y, anchor);
    }

    /**
     * A line containing the first marker shows only the text before it, in black with a two-pixel
     * outline of colour 65176. Other lines are black with a white shadow one pixel up and left.
     */
    private static void drawMarkupLine(Graphics graphics, String text, int x, int y, int anchor) {
        int markupIndex;
        String content;
        if ((markupIndex = text.indexOf("绿色")) != -1) {
            content = text.substring(0, markupIndex);
            drawOutlineText(graphics, content, x, y, anchor, 0, 65176);
        } else if ((markupIndex = text.indexOf("$$")) != -1) {
            content = text.substring(2);
            // The first two characters are dropped and x is mirrored. The anchor loses HCENTER and
            // LEFT and gains RIGHT, so the text ends at the mirrored x.
            drawDiagonalShadowText(graphics, content, BaseCanvas.screenWidth - x, y, (anchor & ~Graphics.HCENTER & ~Graphics.LEFT) | Graphics.RIGHT, 0, 16777215);
        } else {
            drawDiagonalShadowText(graphics, text, x, y, anchor, 0, 16777215);
        }
    }

    /**
     * Stacks fills into a box centred on centerX, centerY: a white frame, an inner fill, one-pixel
     * strips down the left and across the top, a 3-pixel band, and a lower panel from 36 pixels
     * below the top to 3 above the bottom. With height 80 centred at y 160, the panel covers y 156
     * to 196.
     */
    public static void drawBorderBox(Graphics g, int centerX, int centerY, int width, int height) {
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        fillColoredRect(g, left, top, width, height, 16777215);
        fillColoredRect(g, left + 1, top + 1, width - 2, height - 2, 338796);
        fillColoredRect(g, left + 1, top + 1, 1, height - 3, 4816813);
        fillColoredRect(g, left + 1, top + 1, width - 4, 1, 4816813);
        fillColoredRect(g, left + 2, top + 2, width - 4, 3, 941436);
        fillColoredRect(g, left + 2, top + 36, width - 4, height - 39, 1003437);
    }

    /**
     * Only the first four layers of drawBorderBox, without the band and the lower panel.
     */
    public static void drawSmallBorder(Graphics g, int centerX, int centerY, int width, int height) {
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        fillColoredRect(g, left, top, width, height, 16777215);
        fillColoredRect(g, left + 1, top + 1, width - 2, height - 2, 338796);
        fillColoredRect(g, left + 1, top + 1, 1, height - 3, 4816813);
        fillColoredRect(g, left + 1, top + 1, width - 4, 1, 4816813);
    }
}
