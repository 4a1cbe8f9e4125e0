/*
 * Loads a binary sprite sheet from a resource and draws its frames with MIDP Graphics. load reads
 * frame definitions, image region tables and name lists, then creates images. Drawing starts at
 * drawFrame, which picks a box from a bounds group; drawFrameParts then sends each part to an
 * image-region, filled-rect, outline or nested-frame painter, and the nested case recurses back
 * into drawFrameParts. Flip flags 0x2 and 0x4 mirror offsets about the draw origin, and load must
 * have succeeded before any draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	/**
	 * Indexed by transform ^ flags to pick the transform argument for drawRegion; only indices 0
	 * to 7 exist.
	 */
	private static final byte[] transforms = { 0, 6, 2, 4, 1, 7, 3, 5 };

	public String[][] names;

	/**
	 * One slot per animation: [0] holds its frames' part, polygon and rect lists, [1] its bounds
	 * groups, and [2] stays null.
	 */
	public Object[][] frames;

	/**
	 * Per image: [0] the resource path, [1] a short[n][4] of source rectangles read as x, y,
	 * width, height.
	 */
	public Object[][] imageRegions;

	/**
	 * Lazily created images, parallel to imageRegions.
	 */
	public Image[] images;

	private boolean loaded;

	private static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int transform, int dstX, int dstY) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so dstX, dstY is the region's top-left
		// corner.
		g.drawRegion(img, x, y, w, h, transforms[transform], dstX, dstY, 20);
	}

	/**
	 * The view argument is not used.
	 */
	public SpriteSheet(GameView view) {
	}

	private void allocateFrames(int count) {
		// Drops the old table and requests collection before allocating, so old frame data can be
		// reclaimed first.
		this.frames = null;
		System.gc();
		this.frames = new Object[count][];
	}

	private void readFrame(DataInputStream in, int frameIndex) {
		try {
			this.frames[frameIndex] = new Object[3];

			// Layout per frame: entries, each with parts, polygons and rectangle lists, then
			// bounds groups; all counts are unsigned bytes and all coordinates signed shorts.
			int entryCount = in.readByte() & 0xFF;
			Object[][] entries = new Object[entryCount][3];
			for (int e = 0; e < entryCount; e++) {
				int partCount = in.readByte() & 0xFF;
				Object[][] parts = new Object[partCount][3];
				for (int p = 0; p < partCount; p++) {
					byte[] partType = new byte[1];
					partType[0] = in.readByte();
					parts[p][0] = partType;

					byte[] params = null;
					short[] pos = null;
					// Each part type has its own byte layout; an unknown type reads nothing more
					// and leaves params and pos null.
					if (partType[0] == 0) {
						params = new byte[3];
						pos = new short[2];
						params[0] = in.readByte();
						params[1] = in.readByte();
						params[2] = in.readByte();
						pos[0] = in.readShort();
						pos[1] = in.readShort();
					} else if (partType[0] == 1) {
						pos = new short[4];
						params = new byte[3];
						pos[0] = in.readShort();
						pos[1] = in.readShort();
						params[0] = in.readByte();
						params[1] = in.readByte();
						params[2] = in.readByte();
						pos[2] = in.readShort();
						pos[3] = in.readShort();
					} else if (partType[0] == 2) {
						pos = new short[4];
						params = new byte[3];
						pos[0] = in.readShort();
						pos[1] = in.readShort();
						params[0] = in.readByte();
						params[1] = in.readByte();
						params[2] = in.readByte();
						pos[2] = in.readShort();
						pos[3] = in.readShort();
					} else if (partType[0] == 3) {
						pos = new short[2];
						params = new byte[7];
						params[0] = in.readByte();
						params[1] = in.readByte();
						params[2] = in.readByte();
						params[3] = in.readByte();
						params[4] = in.readByte();
						params[5] = in.readByte();
						params[6] = in.readByte();
						pos[0] = in.readShort();
						pos[1] = in.readShort();
					} else if (partType[0] == 4) {
						pos = new short[4];
						pos[0] = in.readShort();
						pos[1] = in.readShort();
						pos[2] = in.readShort();
						pos[3] = in.readShort();
					} else if (partType[0] == 5) {
						pos = new short[2];
						pos[0] = in.readShort();
						pos[1] = in.readShort();
					} else if (partType[0] == 6) {
						pos = new short[2];
						params = new byte[2];
						params[0] = in.readByte();
						params[1] = in.readByte();
						pos[0] = in.readShort();
						pos[1] = in.readShort();
					}
					parts[p][1] = params;
					parts[p][2] = pos;
				}
				entries[e][0] = parts;

				int polyCount = in.readByte() & 0xFF;
				Object[] polyArr = new Object[polyCount];
				for (int pg = 0; pg < polyCount; pg++) {
					int polyLen = in.readByte() & 0xFF;
					Object[] poly = new Object[polyLen];
					for (int pt = 0; pt < polyLen; pt++) {
						short[] point = new short[4];
						point[0] = in.readShort();
						point[1] = in.readShort();
						point[2] = in.readShort();
						point[3] = in.readShort();

						poly[pt] = point;
					}
					polyArr[pg] = poly;
				}
				entries[e][1] = polyArr;

				int rectCount = in.readByte() & 0xFF;
				Object[] rects = new Object[rectCount];
				for (int r = 0; r < rectCount; r++) {
					int rectLen = in.readByte() & 0xFF;
					Object[] rect = new Object[rectLen];
					for (int rr = 0; rr < rectLen; rr++) {
						short[] xy = new short[2];
						xy[0] = in.readShort();
						xy[1] = in.readShort();
						rect[rr] = xy;
					}
					rects[r] = rect;
				}
				entries[e][2] = rects;
			}
			this.frames[frameIndex][0] = entries;

			int boundsCount = in.readByte() & 0xFF;
			Object[] bounds = new Object[boundsCount];
			for (int b = 0; b < boundsCount; b++) {
				int boxCount = in.readByte() & 0xFF;
				Object[][] boxes = new Object[boxCount][2];
				// Each box stores two bytes, of which drawFrame uses the first as a frame index,
				// and an x, y offset.
				for (int bb = 0; bb < boxCount; bb++) {
					byte[] bType = new byte[2];
					bType[0] = in.readByte();
					bType[1] = in.readByte();
					boxes[bb][0] = bType;

					short[] bPos = new short[2];
					bPos[0] = in.readShort();
					bPos[1] = in.readShort();
					boxes[bb][1] = bPos;
				}
				bounds[b] = boxes;
			}
			this.frames[frameIndex][1] = bounds;
		} catch (Exception e) {
			// A read error is printed and swallowed, leaving this frame partly filled; load then
			// continues with its next read.
			e.printStackTrace();
		}
	}

	public final boolean load(String path, int[] indices) {
		// Stays false unless every read below succeeds.
		this.loaded = false;

		InputStream stream = SolnovikGameCanvas.openResource(getClass(), path);
		if (stream == null) {
			return false;
		}
		DataInputStream in = new DataInputStream(stream);
		try {
			int count = in.readByte() & 0xFF;
			allocateFrames(count);
			for (int i = 0; i < count; i++) {
				// A 4-byte value before each frame is read and ignored.
				in.readInt();
				readFrame(in, i);
			}

			this.imageRegions = new Object[in.readByte() & 0xFF][2];
			this.images = new Image[this.imageRegions.length];
			for (int i = 0; i < this.imageRegions.length; i++) {
				short[][] rects = new short[in.readByte() & 0xFF][4];
				for (int j = 0; j < rects.length; j++) {
					for (int k = 0; k < rects[j].length; k++) {
						rects[j][k] = in.readShort();
					}
				}
				// The path follows its rectangles in the stream.
				this.imageRegions[i][0] = in.readUTF();
				this.imageRegions[i][1] = rects;
			}
			this.names = new String[in.readByte() & 0xFF][];
			for (int i = 0; i < this.names.length; i++) {
				this.names[i] = new String[in.readByte() & 0xFF];
				for (int j = 0; j < this.names[i].length; j++) {
					this.names[i][j] = in.readUTF();
				}
			}
			// null loads every image; otherwise only the listed indices load, with out-of-range
			// ones ignored by loadImage.
			if (indices == null) {
				for (int i = 0; i < this.imageRegions.length; i++) {
					loadImage(i);
				}
			} else {
				for (int i = 0; i < indices.length; i++) {
					loadImage(indices[i]);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Fields read before the failure keep their new values.
			return false;
		}
		this.loaded = true;
		return this.loaded;
	}

	private Image loadImage(int index) {
		if ((index >= this.images.length) || (index < 0)) {
			return null;
		}
		// Cached per index; a failed creation leaves null, so a later call tries again.
		if (this.images[index] == null) {
			try {
				this.images[index] = Image.createImage((String) this.imageRegions[index][0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.images[index];
	}

	private static void fillPart(Graphics g, int x, int y, Object[][] parts, int partIndex, int flags, int ox, int oy) {
		byte[] color = (byte[]) parts[partIndex][1];
		short[] extra = (short[]) parts[partIndex][2];
		int px = ox + extra[2];
		int py = oy + extra[3];
		// Mirroring about the origin: offset 3 and width 10 cover x 3..12, and flag 0x2 makes px
		// -12, covering -12..-3.
		if ((flags & 0x2) > 0) {
			px = -px - extra[0] + 1;
		}
		if ((flags & 0x4) > 0) {
			py = -py - extra[1] + 1;
		}
		g.setColor(color[0] & 0xFF, color[1] & 0xFF, color[2] & 0xFF);
		g.fillRect(x + px, y + py, extra[0], extra[1]);
	}

	private static void drawPartOutline(Graphics g, int x, int y, Object[][] parts, int partIndex, int flags, int ox, int oy) {
		byte[] color = (byte[]) parts[partIndex][1];
		short[] extra = (short[]) parts[partIndex][2];
		int px = ox + extra[2];
		int py = oy + extra[3];
		if ((flags & 0x2) > 0) {
			px = -px - extra[0] + 1;
		}
		if ((flags & 0x4) > 0) {
			py = -py - extra[1] + 1;
		}
		g.setColor(color[0] & 0xFF, color[1] & 0xFF, color[2] & 0xFF);
		g.drawRect(x + px, y + py, extra[0], extra[1]);
	}

	private void drawNestedPart(Graphics g, int x, int y, Image[] imgs, Object[][] parts, int partIndex, int flags, int ox, int oy) {
		byte[] info = (byte[]) parts[partIndex][1];
		short[] extra = (short[]) parts[partIndex][2];
		// Nested frames inherit the flip flags and add this part's offset to the running one.
		drawFrameParts(g, x, y, imgs, info[0], info[1], flags, ox + extra[0], oy + extra[1]);
	}

	private void drawSpritePart(Graphics g, int x, int y, Image[] region, Object[][] part, int partIndex, int flags, int dx, int dy) {
		Image img = null;
		// Draws nothing while SolnovikGameCanvas.checkSeedA() is true.
		if (SolnovikGameCanvas.checkSeedA()) {
			return;
		}
		int imageIdx = ((byte[]) part[partIndex][1])[0] & 0xFF;
		// A caller-supplied image for this index takes precedence over the sheet's own.
		if ((region != null) && (region.length > imageIdx) && (region[imageIdx] != null)) {
			img = region[imageIdx];
		} else {
			img = loadImage(imageIdx);
		}
		if (img == null) {
			return;
		}
		int rectIdx = ((byte[]) part[partIndex][1])[1] & 0xFF;
		short[] rects = ((short[][]) this.imageRegions[imageIdx][1])[rectIdx];
		byte transform = ((byte[]) part[partIndex][1])[2];
		short offsetX = ((short[]) part[partIndex][2])[0];
		short offsetY = ((short[]) part[partIndex][2])[1];
		int px = dx + offsetX;
		int py = dy + offsetY;
		// Bit 0 of transform swaps width and height on screen, so mirrored offsets use the rect's
		// other dimension.
		if ((transform & 0x1) > 0) {
			// width and height trade places for a rotated region
			if (((flags & 0x2) > 0) && ((flags & 0x4) > 0)) {
				px = -px - rects[3] + 1;
				py = -py - rects[2] + 1;
			} else if ((flags & 0x2) > 0) {
				px = -px - rects[3] + 1;
				flags = flags & 0xFFFFFFFD | 0x4;
			} else if ((flags & 0x4) > 0) {
				py = -py - rects[2] + 1;
				flags = flags & 0xFFFFFFFB | 0x2;
			}
		} else {
			if ((flags & 0x2) > 0) {
				px = -px - rects[2] + 1;
			}
			if ((flags & 0x4) > 0) {
				py = -py - rects[3] + 1;
			}
		}
		// Only bits 0..2 of transform and flags may be set, or the transforms lookup goes out of
		// range.
		flags = transform ^ flags;
		drawImageRegion(g, img, rects[0], rects[1], rects[2], rects[3], flags, x + px, y + py);
	}

	private void drawFrameParts(Graphics g, int x, int y, Image[] region, int anim, int frame, int flags, int dx, int dy) {
		Object[][] parts = (Object[][]) ((Object[][]) this.frames[anim][0])[frame][0];
		for (int i = 0; i < parts.length; i++) {
			// Parts are drawn in stored order, later ones on top; types 3, 4 and 5 are read by
			// load but draw nothing here.
			switch (((byte[]) parts[i][0])[0]) {
			case 0:
				drawSpritePart(g, x, y, region, parts, i, flags, dx, dy);
				break;
			case 1:
				fillPart(g, x, y, parts, i, flags, dx, dy);
				break;
			case 2:
				drawPartOutline(g, x, y, parts, i, flags, dx, dy);
				break;
			case 6:
				drawNestedPart(g, x, y, region, parts, i, flags, dx, dy);
			}
		}
	}

	public final void drawFrame(Graphics g, int x, int y, Image[] region, int anim, int group, int subIdx, int flags) {
		// group selects a bounds group and subIdx a box in it; the box's first byte, read
		// unsigned, picks the frame, and its shorts give the start offset.
		Object[][] boxes = (Object[][]) ((Object[]) this.frames[anim][1])[group];
		drawFrameParts(g, x, y, region, anim, ((byte[]) boxes[subIdx][0])[0] & 0xFF, flags, ((short[]) boxes[subIdx][1])[0],
				((short[]) boxes[subIdx][1])[1]);
	}
}
