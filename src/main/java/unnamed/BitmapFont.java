/*
 * Loads a bitmap font from a resource and draws its glyphs from one atlas image. The stream holds
 * the character range, the string of characters, ascent and descent, packed glyph rectangles,
 * per-glyph x and y offsets and advances, a zero byte, then a length-prefixed PNG. glyphIndex
 * turns a char into a glyph index, which drawChar uses to cut that glyph's rectangle from the
 * atlas.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private final int firstChar;
    private final int lastChar;
    private final String chars;
    public final int ascent;
    public final int descent;
    public final int lineHeight;

    private final int glyphCount;
    private final int[] glyphRegions;  // pack((x, y, w, h), [9, 9, 7, 7])
    private final byte[] glyphXOffsets;
    private final byte[] glyphYOffsets;
    public final byte[] advances;

    private final Image atlas;

    /**
     * Direct lookup from char minus firstChar to glyph index, holding -1 for chars absent from
     * chars.
     */
    private final int[] charMap;

    // shared by all loaded fonts
    private static byte[] readBuffer;

    private static DataInputStream stream;
    private static final Class resourceClass = findClass("BitmapFont");

    // falls back to Object's class when the class cannot be found
    private static Class findClass(String className) {
        Class clazz;
        try {
            if (!className.equals("XMessage") && !className.equals("XConnection")) {
                clazz = Class.forName(className);
            } else {
                clazz = null;
            }
        } catch (ClassNotFoundException e) {
            clazz = new Object().getClass();
        }
        return clazz;
    }

    /**
     * Main constructor. Loads a font from an embedded resource.
     *
     * @throws java.io.IOException if reading the resource fails
     */
    public BitmapFont(String name) throws IOException {
        // The stream is stored in the static field inside the this(...) call, where no statement
        // may come first, so the body can close it once reading is done.
        this(stream = new DataInputStream(
                SolnovikGameCanvas.openResource(resourceClass, name)));
        stream.close();
        stream = null;
    }

    /**
     * @throws java.lang.IllegalArgumentException if the glyph data is not
     *         followed by a zero byte
     */
    private BitmapFont(DataInput input) throws IOException {
        firstChar = input.readUnsignedShort();
        lastChar = input.readUnsignedShort();

        chars = input.readUTF();

        final int count = lastChar - firstChar;
        // The table holds at most 128 entries; any other char is found by searching chars in
        // glyphIndex.
        charMap = new int[(count > 128) ? 128 : count];
        for (int i = 0, c = firstChar; i < charMap.length; i++, c++) {
            charMap[i] = chars.indexOf((char) c);
        }

        ascent = input.readByte();
        descent = input.readByte();
        // For example an ascent of -9 and a descent of 3 give a line height of 12.
        lineHeight = descent - ascent;

        glyphCount = input.readUnsignedShort();

        glyphRegions = new int[glyphCount];
        for (int i = 0; i < glyphCount; i++) {
            glyphRegions[i] = input.readInt();
        }

        glyphXOffsets = new byte[glyphCount];
        input.readFully(glyphXOffsets);
        glyphYOffsets = new byte[glyphCount];
        input.readFully(glyphYOffsets);

        advances = new byte[glyphCount];
        input.readFully(advances);

        if (input.readByte() != 0) {
            throw new IllegalArgumentException();
        }
        atlas = readImage(input);
    }

    public final int glyphIndex(char c) {
        // With firstChar 32, 'A' (65) maps to table slot 33.
        final int mappedIndex = c - firstChar;
        if (mappedIndex >= 0 && mappedIndex < charMap.length) {
            return charMap[mappedIndex];
        }
        return chars.lastIndexOf(c);
    }

    public final void drawChar(Graphics g, int glyphIndex, int x, int y) {
        final int xywh = glyphRegions[glyphIndex];
        g.setColor(0x000000);
        // The packed int holds x in bits 0-8 and y in bits 9-17 (0 to 511 each), width in bits
        // 18-24 and height in bits 25-31 (0 to 127 each).
        g.drawRegion(atlas, (xywh >> 0) & 511, (xywh >> 9) & 511,
                (xywh >> 18) & 127, (xywh >> 25) & 127,
                0, x + glyphXOffsets[glyphIndex],
                y + glyphYOffsets[glyphIndex], Graphics.LEFT | Graphics.TOP);
    }

    private static Image readImage(DataInput in) throws IOException {
        final int pngLen = in.readUnsignedShort();
        // The buffer shared by all fonts only grows, to at least 2500 bytes, and is overwritten by
        // the next load.
        if (readBuffer == null || readBuffer.length < pngLen) {
            readBuffer = new byte[(pngLen > 2500) ? pngLen : 2500];
        }
        in.readFully(readBuffer, 0, pngLen);
        return Image.createImage(readBuffer, 0, pngLen);
    }

}
