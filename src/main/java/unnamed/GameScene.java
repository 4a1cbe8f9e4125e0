/*
 * Holds the shared state of a game scene (countdown timer, state bytes, card groups, slot arrays
 * and layout fields) and a set of drawing helpers over a 57-entry sprite table. The constructor
 * centres on the screen and builds two looping animation players. Sprites are then loaded one per
 * loadSprites(step) call, and the call whose step equals the table length fills in the per-cell
 * sizes that the cell-cutting helpers divide by, so those helpers need that step done first.
 * Digits pass from drawNumbers or drawNumbersAligned through drawNumberString and
 * drawSpriteAdvance to drawSpriteFrame, which cuts one cell per digit. Card rows are built by
 * buildCardImages and then moved by repeated scrollCards calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameScene
{
    public static final int[] levelCodes = new int[]
    {   10, 200, 48, 49 };

    /**
     * Vertical offsets for drawSlideIn's drop-in steps 10 to 17, which run after the image has
     * reached the centre.
     */
    public static final int[] bounceOffsets = new int[]
    {   -5, -10, -5, 0, -5, -5, -2, 0 };

    public GameView screen;
    public int timer;
    public long lastTickTime;
    /**
     * applyBonus reads entries 0 and 2 of currentState, and restoreState overwrites it from
     * savedState.
     */
    public byte[] currentState;
    public byte[] savedState;
    public Thread loopThread;
    public Image[] sprites;
    /**
     * Cell width and height for each sprite sheet, set by setSpriteSize; sheets not listed in
     * loadSprites keep 0 and 0.
     */
    public int[][] spriteSizes;
    public AnimationPlayer[] animators;
    public AlphaSprite infoPanel;
    public Image background;
    public int counter;

    public int phase;
    public int rowSpacing;

    public Board board;

    public AnimationPlayer[] altAnimators;
    public CardGroup stats;
    public int[] levels;
    public int[] levelCounts;
    public int selectedIndex = -1;
    public int hoverIndex = -1;
    public int skillIndex = -1;

    private SpriteSheet animLoader;
    public BitmapFont nameFont;
    public SpriteSheet costs;
    public String fontPath = "/bmf/name_black.bmf";
    public int[][] slotPositions = new int[3][2];
    public int[][] forwardOffsets =
    {
        { 6, -12 },
        { 2, -4 },
        { 0, 0 }
    };
    public int[][] backwardOffsets =
    {
        { -6, 12 },
        { -2, 4 },
        { 0, 0 }
    };
    public int centerX;
    public int centerY;
    public int[] stepIndices;
    public int[] shownHp;
    public int selectedSlot;
    public int stepIndex;
    public int slotCount;
    public int gridColumns;
    public int gridRows;
    public int selectedRow;
    public int selectedColumn;
    public int marginX;
    public int marginY;
    public int cursor;

    public Image[] frontImages;
    public int firstRowCount;
    public int[] rowOffsets;
    public int layoutHeight;
    public int[] firstRowY;
    public int frameIndex;
    /**
     * Per-slot step positions for drawAnimatedNumber, indexed by its stepIdx argument;
     * drawItemSlot uses slots 7 and 8.
     */
    private int[] stepCounters = new int[10];
    /**
     * Sprite-sheet indices stepped through by drawAnimatedNumber; each index appears twice, so
     * each sheet is shown for two draws.
     */
    public final int[] frameSetA = new int[]
    {   12, 12, 13, 13, 14, 14};
    public final int[] frameSetB = new int[]
    {   22, 22, 23, 23, 24, 24};
    public Image[] firstRowImages;
    public int[] secondRowY;
    public Image[] secondRowImages;
    public Card[] rightSlots;
    public int offsetX;
    public int offsetY;
    public int waitTicks;
    public int pendingMoves;
    public CardGroup[] cards;
    /**
     * applyBonus multiplies this by shifting it left; drawItemSlot shows it beside the score.
     */
    public int multiplier;
    public boolean enabled;
    public boolean paused;
    public int[] animStarts;
    public int[] animEnds;
    public int pageNumber;
    public int delayTicks;
    public int nameIndex;
    public int baseScore;
    public int slotIndex;
    public int resultCode;
    public Card[] topSlots;
    public Card[] leftSlots;
    public Card[] bottomSlots;
    public int scrollOffset = 0;

    /**
     * Both players share the one sheet and sequence 0 and differ only in frame group 0 or 1. The
     * sprite table starts empty and is filled later by loadSprites.
     */
    public GameScene()
    {
        int i = 0;
        // Halving by shift gives the centre used by drawOrbit and drawSlideIn; with an odd screen
        // width the extra pixel falls on the right.
        this.centerX = BaseCanvas.screenWidth >> 1;
        this.centerY = BaseCanvas.screenHeight >> 1;
        this.animLoader = new SpriteSheet(this.screen);
        this.animLoader.load("/ani/gameframe.dat", new int[]
        {   0});
        this.animators = new AnimationPlayer[2];
        for (i = 0; i < this.animators.length; ++i)
        {
            this.animators[i] = new AnimationPlayer(this.animLoader);
            this.animators[i].setSequence(0);
            this.animators[i].setFrameGroup(i);
            this.animators[i].setLooping(true);
        }
        this.sprites = new Image[57];
        this.spriteSizes = new int[57][2];
    }

    /**
     * Same result as a == b.
     */
    public static boolean bothOrNeither(boolean a, boolean b)
    {
        if (a && b || !a && !b)
            return true;
        return false;
    }

    /**
     * A new array is built on each call, so callers can change it without affecting later calls.
     */
    public static byte[] defaultState()
    {
        return new byte[]
        {   120, 0, 0};
    }
    
    /**
     * The index is first reduced modulo Board.seatCount, so every index that lands on the same
     * seat counts as selected. Example: with 4 seats, index 6 gives remainder 2 and matches
     * selectedIndex 2.
     */
    public final boolean isSelected(int index)
    {
        int remainder = index % Board.seatCount;
        if (remainder == selectedIndex)
        {
            return true;
        }
        return false;
    }
    
    // Counts the timer down by the time passed since the last call, clamped to 0..30000.
    public final void updateTimer()
    {
        int elapsed = 0;
        Object activity = null;
        Object target = null;
        long conversionTarget = 0L;
        Object processRequested = null;
        long handle = 0L;
        Object waitResult = null;
        // lastTickTime is updated even when the gap is skipped, so the next call measures from
        // now. A gap of 1000 ms or more is ignored instead of being subtracted. Example: timer
        // 5000 and a gap of 400 give 4600. A negative gap raises the timer, which the clamp below
        // bounds.
        elapsed = (int) (SolnovikGameCanvas.currentTime() - this.lastTickTime);
        this.lastTickTime = SolnovikGameCanvas.currentTime();
        if (elapsed < 1000)
        {
            this.timer -= elapsed;
        }
        if (this.timer > 30000)
        {
            // The early return is possible because a timer clamped to 30000 cannot also be 0 or
            // below.
            this.timer = 30000;
            return;
        }
        if (this.timer <= 0)
        {
            this.timer = 0;
        }
    }

    public final void resetTimer()
    {
        // Sets the same upper bound that updateTimer clamps to.
        this.timer = 30000;
    }

    public abstract void tick();

    public abstract void render(Graphics g);

    /**
     * Empty by default; subclasses can override it.
     */
    public void reset()
    {
    }

    public final void setCursor(int index)
    {
        // Moving the cursor always restarts counter at 0.
        this.cursor = index;
        this.counter = 0;
    }

    public final void restoreState()
    {
        Object phase = null;
        // When SolnovikGameCanvas.checkSeedB() returns true, currentState is left unchanged.
        if (SolnovikGameCanvas.checkSeedB())
        {
            return;
        }
        // Copies currentState.length bytes, so savedState must be at least that long and both
        // arrays must be non-null.
        System.arraycopy(this.savedState, 0, this.currentState, 0, this.currentState.length);
    }

    /**
     * After this call, every helper that indexes sprites, spriteSizes or animators throws, so
     * loadSprites cannot be rerun without a new table.
     */
    public void release()
    {
        for (int i = 0; i < this.sprites.length; ++i)
        {
            this.sprites[i] = null;
        }
        this.sprites = null;
        this.spriteSizes = null;
        this.animLoader = null;
        this.animators = null;
        System.gc();
    }
    
    // Loads one sprite per step; the step after the last one computes the frame sizes.
    public final void loadSprites(int step)
    {
        // Callers pass steps 0 through sprites.length (57). Each step below the length loads one
        // image. The step equal to the length only splits the sheets into cells, and any later
        // step does nothing.
        if (step < this.sprites.length)
            this.sprites[step] = GraphicsUtil.loadImage(GameImages.GAME_IMAGE_PATHS[step]);
        if (step == this.sprites.length)
        {
            // The second and third arguments are column and row counts. Example: sheet 37 is cut
            // into 13 columns by 2 rows, giving drawSlot one rank per column and one colour per
            // row.
            this.setSpriteSize(19, 1, 1);
            this.setSpriteSize(37, 13, 2);
            this.setSpriteSize(26, 4, 1);
            this.setSpriteSize(32, 2, 1);
            this.setSpriteSize(33, 3, 1);
            this.setSpriteSize(42, 4, 3);
            this.setSpriteSize(15, 1, 4);
            this.setSpriteSize(17, 11, 1);
            this.setSpriteSize(18, 4, 1);
            this.setSpriteSize(7, 1, 2);
            this.setSpriteSize(6, 1, 4);
            this.setSpriteSize(8, 11, 1);
            this.setSpriteSize(9, 10, 2);
            this.setSpriteSize(45, 1, 1);
            this.setSpriteSize(52, 1, 6);
            this.setSpriteSize(48, 2, 1);
            this.setSpriteSize(39, 11, 1);
            this.setSpriteSize(38, 10, 2);
            this.setSpriteSize(56, 1, 2);
            this.setSpriteSize(3, 10, 1);
            this.setSpriteSize(14, 10, 1);
            this.setSpriteSize(13, 10, 1);
            this.setSpriteSize(12, 10, 1);
            this.setSpriteSize(24, 4, 1);
            this.setSpriteSize(23, 4, 1);
            this.setSpriteSize(22, 4, 1);
            this.setSpriteSize(28, 7, 1);
            this.setSpriteSize(36, 1, 2);
        }
    }

    public final void setSpriteSize(int index, int width, int height)
    {
        Object captured = null;
        // When SolnovikGameCanvas.checkSeedB() returns true, the sizes stay 0, and
        // drawNumberString, drawSpriteFrame and the other cell cutters then use zero-sized cells.
        if (SolnovikGameCanvas.checkSeedB())
        {
            return;
        }
        // Integer division drops any remainder. Example: a 135 px image split into 13 columns
        // gives 10 px cells. The sprite must already be loaded.
        this.spriteSizes[index][0] = this.sprites[index].getWidth() / width;
        this.spriteSizes[index][1] = this.sprites[index].getHeight() / height;
    }
    
    /**
     * img only supplies the size; img2 is the image drawn. At dist 0 there is one copy at the
     * centre. Otherwise four copies sit in the corners, each offset by a fifth of (centre + half
     * image) per unit. Example: centerX 120 and a 40 px image give 28 px per unit, so dist 5 puts
     * the copies 140 px out, at -20 and 260 across.
     */
    public final void drawOrbit(Graphics g, Image img, Image img2, int dist)
    {
        int ox, oy;
        if (dist == 0)
        {
            GraphicsUtil.drawImageAt(g, img2, this.centerX, this.centerY, 3);
            return;
        }
        ox = (this.centerX + img.getWidth() / 2) / 5 * dist;
        oy = (this.centerY + img.getHeight() / 2) / 5 * dist;
        GraphicsUtil.drawImageAt(g, img2, this.centerX - ox, this.centerY - oy, 3);
        GraphicsUtil.drawImageAt(g, img2, this.centerX + ox, this.centerY - oy, 3);
        GraphicsUtil.drawImageAt(g, img2, this.centerX - ox, this.centerY + oy, 3);
        GraphicsUtil.drawImageAt(g, img2, this.centerX + ox, this.centerY + oy, 3);
    }

    public final void drawCounter(Graphics g, int phase, boolean reverse)
    {
        // Phase 5 going in reverse fills the screen instead of drawing. Later reverse phases draw
        // the spreading copies plus one fixed copy at the centre.
        if (reverse && phase >= 5)
        {
            if (phase == 5)
            {
                GraphicsUtil.fillScreen(g, 16777215);
                return;
            }
            this.drawOrbit(g, this.sprites[55], this.sprites[55], phase - 5);
            this.drawOrbit(g, this.sprites[55], this.sprites[55], 0);
            return;
        }
        // Phases below 5 give a negative dist, which swaps the corners but yields the same four
        // positions. So phase 4 draws the same picture as phase 6, and phase 5 draws a single
        // centred copy.
        this.drawOrbit(g, this.sprites[55], this.sprites[55], phase - 5);
    }
    
    public final void drawSlideIn(Graphics g, Image img, int step, boolean dropIn)
    {
        if (dropIn)
        {
            if (step < 10)
            {
                // Steps 0 to 9 bring the image down in ten equal moves, starting fully above the
                // top edge. Example: centerY 160 and a 40 px image give 18 px per step, so step 0
                // puts the centre at -20 and step 9 at 142.
                int t = (this.centerY + img.getHeight() / 2) / 10 * (10 - step);
                GraphicsUtil.drawImageAt(g, img, this.centerX, this.centerY - t, 3);
                return;
            }
            if (step < 10 + bounceOffsets.length)
            {
                GraphicsUtil.drawImageAt(g, img, this.centerX, this.centerY + bounceOffsets[step - 10], 3);
                return;
            }
            GraphicsUtil.drawImageAt(g, img, this.centerX, this.centerY, 3);
            return;
        }
        // Without dropIn, the image moves down 38 px per step from the centre, with no upper
        // limit.
        GraphicsUtil.drawImageAt(g, img, this.centerX, this.centerY + step * 38, 3);
    }

    public final void applyBonus()
    {
        // state[0] 7 doubles the multiplier when seatCount is 3. Otherwise it shifts by state[2]-5
        // (6 → x2, 7 → x4) and does nothing below 6, though effect 4 still starts. Restarting
        // counter 8 replays the frameSetA animation of drawItemSlot's second number.
        if (this.currentState[0] == 7)
        {
            if (Board.seatCount == 3)
            {
                this.multiplier <<= 1;
                this.resetStepCounter(8);
            }
            else if (this.currentState[2] < 6)
            {
            }
            else
            {
                this.multiplier <<= this.currentState[2] - 5;
                this.resetStepCounter(8);
            }
            GameView.startEffect(4, false);
            return;
        }
        // state[0] 8 multiplies by 4 when seatCount is 3 and by 8 otherwise. Any other state
        // leaves the multiplier alone and starts effect 1.
        if (this.currentState[0] == 8)
        {
            if (Board.seatCount == 3)
            {
                this.multiplier <<= 2;
                this.resetStepCounter(8);
            }
            else
            {
                this.multiplier <<= 3;
                this.resetStepCounter(8);
            }
            GameView.startEffect(4, false);
            return;
        }
        GameView.startEffect(1, false);
    }

    public final void resetStepCounter(int index)
    {
        // Restarts drawAnimatedNumber's sequence for that slot at the first entry of its frame
        // set.
        this.stepCounters[index] = 0;
    }
    
    /**
     * Must run before scrollCards and drawPlayerCard, which read the arrays built here;
     * firstRowCount must not exceed cards.length. With special set, the last card's portrait and
     * icon use id 44 in place of its own id.
     */
    public final void buildCardImages(boolean special)
    {
        int j, imgId;
        this.frontImages = new Image[this.cards.length];
        for (int i = 0; i < this.cards.length; ++i)
        {
            imgId = this.cards[i].getCharacterId();
            if (special && i == this.cards.length - 1)
            {
                imgId = 44;
            }
            this.frontImages[i] = GraphicsUtil.getCharPortrait(imgId);
        }
        int[] ids = new int[this.firstRowCount];
        this.firstRowY = new int[this.firstRowCount];
        for (j = 0; j < this.firstRowCount; ++j)
        {
            ids[j] = this.cards[j].getCharacterId();
        }
        this.firstRowImages = new Image[ids.length];
        for (j = 0; j < this.firstRowImages.length; ++j)
        {
            this.firstRowImages[j] = GraphicsUtil.getCharIcon(ids[j]);
            // Icons for character id 36 are placed 80 px higher than the rest; every other icon
            // sits 6 px above the bottom edge.
            this.firstRowY[j] = BaseCanvas.screenHeight - 6 + (ids[j] == 36 ? -80 : 0);
        }
        int[] rightIds = new int[this.cards.length - this.firstRowCount];
        for (j = 0; j < rightIds.length; ++j)
        {
            rightIds[j] = this.cards[j + this.firstRowCount].getCharacterId();
        }
        if (special)
        {
            // Needs at least one card after the first row; otherwise this index is -1 and throws.
            rightIds[rightIds.length - 1] = 44;
        }
        this.secondRowY = new int[rightIds.length];
        this.secondRowImages = new Image[rightIds.length];
        for (j = 0; j < this.secondRowImages.length; ++j)
        {
            this.secondRowImages[j] = GraphicsUtil.getCharIcon(rightIds[j]);
            this.secondRowY[j] = BaseCanvas.screenHeight - 6 + (rightIds[j] == 36 ? -80 : 0);
        }
        // rowOffsets has one entry per position in the longer row. It starts at -100, the value
        // scrollCards treats as not yet moved in and as fully moved out.
        this.rowOffsets = new int[Math.max(this.secondRowImages.length, this.firstRowImages.length)];
        ArrayUtil.fill(this.rowOffsets, -100);
        this.stepIndex = 0;
    }

    // Slides the rows in until the first one is in place, waits a few steps, then slides them out.
    public final void scrollCards()
    {
        int i;
        // Moving in: the last entry leads at 10 px per call. Each earlier entry waits until the
        // one after it is 80 px ahead, then moves about 10 px per call while that gap holds and 9
        // px once it shrinks. Each entry stops at i*40. Example: with two entries, entry 0 starts
        // once entry 1 reaches -20, and entry 1 stops at 40.
        if (this.stepIndex == 0)
        {
            this.rowOffsets[this.rowOffsets.length - 1] += 10;
            for (i = 0; i < this.rowOffsets.length - 1; ++i)
            {
                // This 1 px nudge moves a waiting entry off -100, which is what lets the +9 step
                // below apply to it from then on.
                if (this.rowOffsets[i + 1] - this.rowOffsets[i] >= 80)
                {
                    ++this.rowOffsets[i];
                }
            }
            for (i = 0; i < this.rowOffsets.length; ++i)
            {
                if (this.rowOffsets[i] != -100 && i != this.rowOffsets.length - 1)
                {
                    this.rowOffsets[i] += 9;
                }
                if (this.rowOffsets[i] > 0 + i * 40)
                {
                    this.rowOffsets[i] = 0 + i * 40;
                }
            }
            // stepIndex becomes 1 once the first entry is in place, which switches later calls to
            // holding and then moving out.
            if (this.rowOffsets[0] == 0)
            {
                ++this.stepIndex;
                return;
            }
            return;
        }
        // Holding: stepIndex counts calls after arrival, and the move out starts on the eighth of
        // them, when stepIndex passes 8.
        ++this.stepIndex;
        if (this.stepIndex > 8)
        {
            // Moving out mirrors moving in. The first entry leads at 10 px per call, and each
            // later entry leaves its resting place once the one before it is 80 px further back.
            // Entries are floored at -100, and phase 0 is set when the last one gets there.
            this.rowOffsets[0] -= 10;
            for (i = 1; i < this.rowOffsets.length; ++i)
            {
                if (this.rowOffsets[i] - this.rowOffsets[i - 1] >= 80)
                {
                    --this.rowOffsets[i];
                }
            }
            for (i = 0; i < this.rowOffsets.length; ++i)
            {
                if (this.rowOffsets[i] != 0 + i * 40 && i != 0)
                {
                    this.rowOffsets[i] -= 9;
                }
                if (this.rowOffsets[i] < -100)
                {
                    this.rowOffsets[i] = -100;
                }
            }
            if (this.rowOffsets[this.rowOffsets.length - 1] == -100)
            {
                this.phase = 0;
                return;
            }
            return;
        }
    }
    
    public final int drawColumn(Graphics g, int count, int startX, int startY, int transform, int anchor, int scale, int span, int spacing)
    {
        int result = startY;
        // Above 11 items they are squeezed into span*scale and the first position is returned.
        // Otherwise they are spaced spacing*scale and centred, and the position past the last is
        // returned. Example: 4 items, spacing 10, scale 1, startY 100 draw at 80, 90, 100 and 110
        // and return 120.
        if (count > 11)
        {
            // Example: 20 items, span 100, scale 1 and startY 100 draw every 5 px from 50 to 145
            // and return 50.
            result = startY - span * scale / 2;
            for (int i = 0; i < count; ++i)
            {
                this.drawRegionFrame(g, startX, result + span * scale * i / count, transform, anchor);
            }
        }
        else
        {
            result = startY - spacing * count * scale / 2;
            for (int i = 0; i < count; ++i)
            {
                this.drawRegionFrame(g, startX, result, transform, anchor);
                result += spacing * scale;
            }
        }
        return result;
    }
    
    public final int drawRow(Graphics g, int count, int startX, int startY, int transform, int anchor, int span, int spacing)
    {
        int result = startX;
        // Unlike drawColumn, span and spacing are not scaled.
        if (count > 11)
        {
            // A count of 0 draws nothing and returns startX unchanged.
            result = startX - span / 2;
            for (int i = 0; i < count; ++i)
            {
                this.drawRegionFrame(g, result + span * i / count, startY, transform, anchor);
            }
        }
        else
        {
            result = startX - spacing * count / 2;
            for (int i = 0; i < count; ++i)
            {
                this.drawRegionFrame(g, result, startY, transform, anchor);
                result += spacing;
            }
        }
        return result;
    }
    
    public final void drawBar(Graphics g, int x, int y, int w, int h)
    {
        // Draws sprite 50 once per pixel column across the w columns, then sprite 49 at the left
        // edge and a mirrored copy at the right edge. Example: x 100 and w 38 fill columns 81 to
        // 118 and put the right cap at 119.
        int startX = x - (w >> 1);
        int startY = y - (h >> 1);
        for (int i = x - (w >> 1); i < x - (w >> 1) + w; ++i)
        {
            GraphicsUtil.drawImageAt(g, this.sprites[50], i, y, 6);
        }
        GraphicsUtil.drawImageAt(g, this.sprites[49], startX, startY, 0);
        GraphicsUtil.drawImageTransformed(g, this.sprites[49], x + (w >> 1), startY, 24, Sprite.TRANS_MIRROR);
    }

    public final void drawRightSlots(Graphics g, int count, int centerX, int centerY, int spacing)
    {
        try
        {
            if (this.rightSlots == null)
            {
                return;
            }
            // count must not exceed rightSlots.length. Example: count 3, spacing 20 and centerX
            // 100 draw at 70, 90 and 110. An exception is printed, and the rest of the row is
            // skipped.
            int startX = centerX - count * spacing / 2;
            for (int i = 0; i < count; ++i)
            {
                this.drawSlot(g, this.rightSlots[i], startX + spacing * i, centerY);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    // Lays the slots out in rows of maxColumns; the partial row is drawn topmost, odd rows are shifted.
    public final void drawSlotGrid(Graphics g, Card[] slots, int startX, int startY, int maxColumns, int cellWidth, int shift, int cellHeight, boolean highlightSelected, int[] selectable)
    {
        // Bit 0 of selectable[i] raises slot i and its highlight by 10 px; selectable must cover
        // every slot. Exceptions are caught and printed, so a bad index skips the rest of the
        // grid.
        try
        {
            if (slots == null)
                return;
            if (slots.length == 0)
                return;
            if (slots.length <= maxColumns)
            {
                int centeredX = startX - (slots.length * cellWidth / 2);
                for (int i = 0; i < slots.length; ++i)
                    this.drawSlotWithBadge(g, slots[i], centeredX + cellWidth * i, startY, (selectable[i] & 1) == 1);
                if (highlightSelected)
                    this.drawBadgeIcon(g, centeredX + cellWidth * this.selectedSlot, startY, (selectable[this.selectedSlot] & 1) == 1);
            } else
            {
                int firstRowCentered = startX - (cellWidth * maxColumns / 2);
                // Example: 7 slots and maxColumns 3 give lastRowIndex 2 and lastRowCount 1.
                // slots[0] sits alone two rows up, row 0 at startY holds slots 1 to 3, and row 1
                // holds slots 4 to 6. With an exact multiple, the top row is simply full.
                int lastRowIndex = (slots.length - 1) / maxColumns;
                int lastRowCount = slots.length - maxColumns * lastRowIndex;
                // The partial row is pushed right by the missing cells, so it lines up with the
                // right end of the full rows. It takes the shift of its own row parity.
                int lastRowStartX = firstRowCentered - ((lastRowIndex & 1) == 1 ? shift : 0) + (maxColumns - lastRowCount) * cellWidth;
                int lastRowStartY = startY - lastRowIndex * cellHeight;
                for (int i = 0; i < lastRowCount; ++i)
                    this.drawSlotWithBadge(g, slots[i], lastRowStartX + i * cellWidth, lastRowStartY, (selectable[i] & 1) == 1);
                for (int row = lastRowIndex - 1; row >= 0; --row)
                {
                    int rowX = firstRowCentered - ((row & 1) == 1 ? shift : 0);
                    int rowY = startY - row * cellHeight;
                    for (int col = 0; col < maxColumns; ++col)
                    {
                        int idx = lastRowCount + maxColumns * row + col;
                        this.drawSlotWithBadge(g, slots[idx], rowX + col * cellWidth, rowY, (selectable[idx] & 1) == 1);
                    }
                }
                if (highlightSelected)
                {
                    // A selection below lastRowCount is in the partial top row. Otherwise its row
                    // and column come from the position after those slots, matching how the loops
                    // above place them.
                    int offset = (this.selectedSlot - lastRowCount) / maxColumns;
                    int rowShift = ((offset & 1) == 1 ? shift : 0);
                    int selectedRowFirstX = firstRowCentered - rowShift;
                    if (this.selectedSlot < lastRowCount)
                        this.drawBadgeIcon(g, lastRowStartX + this.selectedSlot * cellWidth, lastRowStartY, (selectable[this.selectedSlot] & 1) == 1);
                    else
                        this.drawBadgeIcon(g, selectedRowFirstX + (this.selectedSlot - lastRowCount) % maxColumns * cellWidth, startY - (this.selectedSlot - lastRowCount) / maxColumns * cellHeight, (selectable[this.selectedSlot] & 1) == 1);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final int drawSpriteAdvance(Graphics g, int spriteIdx, int frame, int x, int y, int anchor, boolean isMini, int spacing)
    {
        // isMini selects row 0 of the sheet and otherwise row 1. The returned x is the next cell's
        // start; a negative spacing overlaps the cells.
        this.drawSpriteFrame(g, spriteIdx, x, y, frame, isMini ? 0 : 1, anchor);
        return x + this.spriteSizes[spriteIdx][0] + spacing;
    }
    
    public final int drawNumberString(Graphics g, int spriteIdx, int[] digits, int x, int y, int anchor, boolean isMini, int spacing)
    {
        // RIGHT starts the run one full width left of x and returns that start. HCENTER centres
        // on x. BOTTOM lifts y by a cell height, and VCENTER lifts it by half. Example: 3 digits,
        // cell 10, spacing -3 give a width of 3*7 = 21, so RIGHT starts at x-21.
        int startX = 0;
        boolean rightToLeft;
        if ((anchor & Graphics.RIGHT) != 0)
        {
            startX = x - digits.length * (this.spriteSizes[spriteIdx][0] + spacing);
            x = startX;
            rightToLeft = true;
        }
        else
        {
            rightToLeft = false;
            if ((anchor & Graphics.HCENTER) != 0)
                x -= digits.length * (this.spriteSizes[spriteIdx][0] + spacing) >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= this.spriteSizes[spriteIdx][1];
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= this.spriteSizes[spriteIdx][1] >> 1;
        // After the anchor adjustments above, each digit cell is placed by its top-left corner
        // (anchor 20).
        for (int i = 0; i < digits.length; ++i)
            x = this.drawSpriteAdvance(g, spriteIdx, digits[i], x, y, 20, isMini, spacing);
        if (rightToLeft)
            return startX;
        return x;
    }
    
    public final void drawSpriteFrame(Graphics g, int spriteIdx, int x, int y, int frame, int variant, int anchor)
    {
        // Cuts cell (frame, variant) from the sheet. Example: 10x12 cells with frame 3 and variant
        // 1 read from (30, 12).
        GraphicsUtil.drawImageRegion(g, this.sprites[spriteIdx], x, y, frame * this.spriteSizes[spriteIdx][0], variant * this.spriteSizes[spriteIdx][1], this.spriteSizes[spriteIdx][0], this.spriteSizes[spriteIdx][1], anchor);
    }
    
    public final void drawMainPanel(Graphics g, int scrollY)
    {
        int i;
        this.screen.drawCorners(g);
        // The upper panel is drawn shifted up by scrollY and the lower one shifted down by
        // scrollY. The four translations add up to zero, so the caller's origin is the same
        // afterwards.
        g.translate(0, -scrollY);
        GraphicsUtil.fillColoredRect(g, 6, 33, 137, 18, 1336948);
        GraphicsUtil.fillColoredRect(g, 6, 50, 228, 118, 1336948);
        GraphicsUtil.drawImageAt(g, this.sprites[53], 161, 51, 40);
        GraphicsUtil.drawColoredLine(g, 5, 32, 143, 32, 12841716);
        GraphicsUtil.drawColoredLine(g, 161, 50, 234, 50, 12841716);
        GraphicsUtil.drawColoredLine(g, 5, 32, 5, 168, 12841716);
        GraphicsUtil.drawColoredLine(g, 234, 50, 234, 168, 12841716);
        GraphicsUtil.drawImageAt(g, this.sprites[0], 5, 168, 0);
        this.drawLastCard(g, 184, 32, 0);
        GraphicsUtil.drawShadowText(g, this.screen.texts[116], 115, 60, 0, 16777215, 16777215);
        this.drawSpriteFrame(g, 7, 8, 35, 0, 0, 0);
        // Four rows: row i of sheets 6 and 52, with sprite 10 under each sheet-52 row at a 20 px
        // pitch.
        for (i = 0; i < 4; ++i)
        {
            GraphicsUtil.drawImageAt(g, this.sprites[10], 114, 81 + 20 * i + 17, 36);
            this.drawSpriteFrame(g, 6, 23, 58 + 22 * i, 0, i, 0);
            this.drawSpriteFrame(g, 52, 119, 81 + 20 * i, 0, i, 0);
        }
        g.translate(0, scrollY);
        g.translate(0, scrollY);
        GraphicsUtil.fillColoredRect(g, 6, 148, 107, 18, 1336948);
        GraphicsUtil.fillColoredRect(g, 6, 166, 228, 93, 1336948);
        GraphicsUtil.drawColoredLine(g, 5, 148, 113, 148, 12841716);
        GraphicsUtil.drawImageAt(g, this.sprites[53], 131, 167, 40);
        GraphicsUtil.drawColoredLine(g, 131, 166, 234, 166, 12841716);
        GraphicsUtil.drawImageAt(g, this.sprites[0], 5, 259, 0);
        GraphicsUtil.drawColoredLine(g, 5, 148, 5, 259, 12841716);
        GraphicsUtil.drawColoredLine(g, 234, 166, 234, 259, 12841716);
        this.drawSpriteFrame(g, 7, 8, 151, 0, 1, 0);
        // Five 38 px bars at a 42 px pitch along y 193.
        for (i = 0; i < 5; ++i)
        {
            this.drawBar(g, 36 + 42 * i, 193, 38, 38);
        }
        g.translate(0, -scrollY);
    }
    
    public final int drawNumbers(Graphics g, int[] digits, int x, int y, int anchor)
    {
        // Sheet 17, row 0, with cells overlapping by 3 px; drawDigit below draws one cell with the
        // same settings.
        return this.drawNumberString(g, 17, digits, x, y, anchor, true, -3);
    }
    
    public final int drawDigit(Graphics g, int digit, int x, int y, int anchor)
    {
        return this.drawSpriteAdvance(g, 17, digit, x, y, anchor, true, -3);
    }
    
    public final void drawNumbersAligned(Graphics g, int[] digits, int x, int y, int anchor, boolean isMini)
    {
        // Sheet 38 with a 2 px overlap; the row comes from isMini.
        this.drawNumberString(g, 38, digits, x, y, anchor, isMini, -2);
    }
    
    public final void drawCardBadge(Graphics g, int cardIndex, int x, int y, boolean selected)
    {
        // Needs screen.images to hold an entry at 3 + cardIndex; sprite 43 is drawn over it as a
        // frame.
        GraphicsUtil.drawImageAt(g, this.screen.images[3 + cardIndex], x, y, 3);
        GraphicsUtil.drawImageAt(g, this.sprites[43], x, y, 3);
        // Digits are lifted by their height (BOTTOM), so their bottom sits at y+18.
        if (selected)
            this.drawNumberString(g, 39, ArrayUtil.toDigits(GameView.cardRanks[cardIndex]), x - 18, y + 18, 36, true, -1);
    }
    
    public final void drawFrame(Graphics g)
    {
        this.screen.drawCorners(g);
        this.screen.drawAnim(g, 2, false);
    }
    
    public final void drawSlotCell(Graphics g, int type, int x, int y)
    {
        this.drawSpriteFrame(g, 15, x, y, 0, type, 0);
    }
    
    public final void drawHeaderIcon(Graphics g)
    {
        GraphicsUtil.drawImageAt(g, this.sprites[16], 15, 18, 0);
    }
    
    public final void drawItemSlot(Graphics g, int x, int y, int multiplier, int score, boolean showNumber)
    {
        // The score uses frame set B with counter 7 at x+20, and the multiplier uses frame set A
        // with counter 8, 20 px further right and 7 px lower.
        GraphicsUtil.drawImageAt(g, this.sprites[11], x, y, 0);
        if (showNumber)
        {
            this.drawAnimatedNumber(g, score, x + 20, y + 0, 20, this.frameSetB, 7);
            this.drawAnimatedNumber(g, multiplier, x + 40, y + 7, 20, this.frameSetA, 8);
        }
    }
    
    // Draws the number with the sprite from frameSrc at the counter's step, then advances the counter.
    public final void drawAnimatedNumber(Graphics g, int value, int x, int y, int anchor, int[] frameSrc, int stepIdx)
    {
        // The frame set picks which sheet the digits come from, not a frame within a sheet. The
        // counter stops at the last entry, so after five draws the last sheet stays until
        // resetStepCounter restarts it.
        this.drawNumberString(g, frameSrc[this.stepCounters[stepIdx]], ArrayUtil.toDigits(value), x, y, anchor, true, 0);
        if (this.stepCounters[stepIdx] < frameSrc.length - 1)
        {
            ++this.stepCounters[stepIdx];
        }
    }
    
    public final void drawIconAt(Graphics g, int x, int y)
    {
        GraphicsUtil.drawImageAt(g, this.sprites[21], x, y, 20);
    }
    
    public final void drawTimeline(Graphics g, byte[] available, int offsetY)
    {
        // barWidth is the share count/total of sprite 45's width, truncated. Example: 3 of 12 on a
        // 200 px track gives 50. getMaxAttackPower() must not be 0.
        int barWidth = this.stats.getAttackPower() * this.spriteSizes[45][0] / this.stats.getMaxAttackPower();

        int horizontalMargin = 5;
        int segmentWidth = this.spriteSizes[48][0];
        int edgeHeight = this.spriteSizes[48][1];

        // The clip keeps the tiled middle segments off the end-cap areas. The loop starts at i =
        // 1, so the left cap's slot is not tiled. The clip is then reset to the full screen, which
        // drops any clip the caller had set.
        g.setClip(horizontalMargin + segmentWidth, 0, GameView.screenWidth - (horizontalMargin + segmentWidth) * 2, GameView.screenHeight);
        for (int i = 1; i < (GameView.screenWidth - horizontalMargin * 2) / segmentWidth; ++i)
        {
            this.drawSpriteFrame(g, 48, horizontalMargin + segmentWidth * i, 263 + offsetY, 1, 0, 6);
        }
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.drawSpriteFrame(g, 48, horizontalMargin, 263 + offsetY, 0, 0, 6);
        // The right cap is the left cap's cell mirrored.
        GraphicsUtil.drawImageRegionTransformed(g, this.sprites[48], GameView.screenWidth - horizontalMargin, 263 + offsetY, 0, 0, segmentWidth, edgeHeight, 10, Sprite.TRANS_MIRROR);

        GraphicsUtil.drawImageAt(g, this.sprites[45], 18, 263 + offsetY, 6);
        if (barWidth != 0)
        {
            // Sheet 47 draws the bar body as two caps with one-pixel middle columns; sheet 46 then
            // draws a 4 px strip over the same span.
            GraphicsUtil.drawImageRegion(g, this.sprites[47], 18, 263 + offsetY, 0, 0, 8, 18, 10);
            GraphicsUtil.drawImageRegion(g, this.sprites[47], 18 + barWidth, 263 + offsetY, 9, 0, 8, 18, 6);
            for (int j = 0; j < barWidth; ++j)
            {
                GraphicsUtil.drawImageRegion(g, this.sprites[47], 18 + j, 263 + offsetY, 8, 0, 1, 18, 6);
            }
            for (int j = 0; j < barWidth; ++j)
            {
                GraphicsUtil.drawImageRegion(g, this.sprites[46], 18 + j, 263 + offsetY, 2, 0, 1, 4, 6);
            }
            GraphicsUtil.drawImageRegion(g, this.sprites[46], 18, 263 + offsetY, 0, 0, 2, 4, 10);
            GraphicsUtil.drawImageRegion(g, this.sprites[46], 18 + barWidth, 263 + offsetY, 3, 0, 2, 4, 6);
        }
        for (int k = 0; k < available.length; ++k)
        {
            // Each badge sits on the same scale as the bar: its card's rank out of the maximum,
            // times the track width.
            this.drawCardBadge(g, available[k], 18 + GameView.cardRanks[available[k]] * this.spriteSizes[45][0] / this.stats.getMaxAttackPower(), 263 + offsetY, true);
        }
    }
    
    public final void drawMarker(Graphics g, int x, int y, int anchor)
    {
        GraphicsUtil.drawImageAt(g, this.sprites[31], x, y, anchor);
    }
    
    public final void drawLastCard(Graphics g, int x, int y, int anchor)
    {
        Object callback = null;
        // When SolnovikGameCanvas.checkSeedA() returns true, nothing is drawn.
        if (SolnovikGameCanvas.checkSeedA())
            return;
        // Draws only after buildCardImages has run; an empty frontImages array would throw here.
        if (this.frontImages != null && this.frontImages[this.frontImages.length - 1] != null)
            GraphicsUtil.drawImageAt(g, this.frontImages[this.frontImages.length - 1], x, y, anchor);
    }
    
    // Draws a bar of the given length: left cap, one-pixel middle columns, right cap.
    public final void drawHpBar(Graphics g, int count, int x, int y)
    {
        // The total width is count + 4 px. A count of 0 draws nothing at all, not even the caps.
        if (count == 0)
            return;
        GraphicsUtil.drawImageRegion(g, this.sprites[4], x, y, 0, 0, 2, 6, 0);
        x += 2;
        for (int i = 0; i < count; ++i)
        {
            GraphicsUtil.drawImageRegion(g, this.sprites[4], x, y, 2, 0, 1, 6, 0);
            ++x;
        }
        GraphicsUtil.drawImageRegion(g, this.sprites[4], x, y, 3, 0, 2, 6, 0);
    }
    
    public final void drawProgressBar(Graphics g, int progress)
    {
        // Sheet 18 has four columns, so this is one frame's width plus a 1 px border on each side.
        int width = this.sprites[18].getWidth() / 4 + 2;
        // The height grows by 6 px across the whole deckSize-bottomCount range. Example: range
        // 60 and progress 30 add 3. The range must not be 0.
        int height = this.sprites[18].getHeight() + progress * 6 / (Board.deckSize - Board.bottomCount);
        // The filled rectangle grows upward from y 142, and the current sheet-18 frame is drawn at
        // its top edge.
        GraphicsUtil.fillColoredRect(g, 107, 142 - (height - 1), width, height - 1, 4018268);
        GraphicsUtil.fillColoredRect(g, 108, 140 + height + 1 - (height - 1), width - 2, 1, 4018268);
        this.drawRegionFrame(g, 108, 140 - (height - 1), 0, 0);
    }
    
    public final void drawSlot(Graphics g, Card slot, int x, int y)
    {
        Object captured = null;
        // When SolnovikGameCanvas.checkSeedA() returns true, nothing is drawn; a null slot throws
        // below.
        if (SolnovikGameCanvas.checkSeedA())
            return;
        if (slot.rank < 15)
        {
            GraphicsUtil.drawImageAt(g, this.sprites[19], x, y, 20);
            // Ranks below 15 are face cells. The column is the rank, except that 13 reuses column
            // 12. Even suits take sheet 37's second row, and the suit icon is column suit & 3 of
            // sheet 26.
            int rankOffset = slot.rank;
            if (slot.rank == 13)
                --rankOffset;
            int colorOffset = 0;
            if ((slot.suit & 1) == 0)
                colorOffset = this.spriteSizes[37][1];
            GraphicsUtil.drawImageRegion(g, this.sprites[37], x + 1, y + 2, rankOffset * this.spriteSizes[37][0], colorOffset, this.spriteSizes[37][0], this.spriteSizes[37][1], 0);
            GraphicsUtil.drawImageRegion(g, this.sprites[26], x + 2, y + 11, (slot.suit & 3) * this.spriteSizes[26][0], 0, this.spriteSizes[26][0], this.spriteSizes[26][1], 0);
            // Ranks 8 to 10 also get a sheet-33 overlay, using columns 0 to 2.
            if (slot.rank >= 8 && slot.rank <= 10)
                GraphicsUtil.drawImageRegion(g, this.sprites[33], x + 10, y + 1, (slot.rank - 8) * this.spriteSizes[33][0], 0, this.spriteSizes[33][0], this.spriteSizes[33][1], 0);
            return;
        }
        // Rank 15 uses sheet 32's first cell, and any higher rank uses its second.
        GraphicsUtil.drawImageRegion(g, this.sprites[32], x + 0, y + 0, (slot.rank == 15 ? 0 : this.spriteSizes[32][0]), 0, this.spriteSizes[32][0], this.spriteSizes[32][1], 0);
    }
    
    public final void drawSlotWithBadge(Graphics g, Card slot, int x, int y, boolean showBadge)
    {
        // The slot and its overlay move up together; drawBadgeIcon applies the same 10 px raise so
        // a highlight stays aligned.
        if (showBadge)
            y -= 10;
        this.drawSlot(g, slot, x, y);
        if (showBadge)
            GraphicsUtil.drawImageAt(g, this.sprites[20], x, y, 0);
    }

    public final void drawPlayer(Graphics g, int x, int y, int index, boolean showMarker)
    {
        // Non-special form of drawPlayerCard.
        this.drawPlayerCard(g, x, y, index, showMarker, false);
    }

    public final void drawPlayerCard(Graphics g, int x, int y, int index, boolean showMarker, boolean special)
    {
        Object captured = null;
        // When SolnovikGameCanvas.checkSeedB() returns true, nothing is drawn.
        if (SolnovikGameCanvas.checkSeedB())
            return;
        int imgId = this.cards[index].getCharacterId();
        // In special mode, character id 0 takes id 44 for its layout offsets; the portrait itself
        // comes from frontImages as buildCardImages built it.
        if (special && imgId == 0)
            imgId = 44;
        GraphicsUtil.drawImageAt(g, this.frontImages[index], x + GameLayout.DELTA_A[imgId], y + GameLayout.DELTA_B[imgId], 33);
        GraphicsUtil.drawImageAt(g, this.sprites[2], x, y + 1, 17);
        // Bar length scales value over max to the width less the 4 cap pixels, so at full value
        // the bar with both caps matches sprite 2's width exactly. getMaxHp() must not be 0.
        this.drawHpBar(g, this.cards[index].getHp() * (this.sprites[2].getWidth() - 4) / this.cards[index].getMaxHp(), x - (this.sprites[2].getWidth() >> 1), y + 1);
        // Anchor 40 sets the RIGHT and BOTTOM bits, so the digits end at x+16 with their bottom at
        // y.
        this.drawNumberString(g, 3, ArrayUtil.toDigits(this.cards[index].getHp()), x + 16, y, 40, true, -1);
        if (special && imgId == 0)
            imgId = 44;
        // The marker shows for every index whose seat, modulo Board.seatCount, is selectedIndex.
        if (this.isSelected(index) && showMarker)
            this.drawMarker(g, x + GameLayout.DELTA_C[imgId], y + GameLayout.DELTA_D[imgId], 33);
    }

    public final void drawName(Graphics g, int index, int x, int y)
    {
        // Nothing is drawn until nameFont is set. Names are texts 116 onward, and each is drawn 3
        // px above y.
        if (this.nameFont != null)
            GraphicsUtil.drawBitmapText(g, this.screen.texts[116 + index], x, y - 3, this.nameFont, 17);
    }

    public final void drawBadgeIcon(Graphics g, int x, int y, boolean raised)
    {
        if (raised)
            y -= 10;
        GraphicsUtil.drawImageAt(g, this.sprites[41], x + 5, y + 4, 33);
    }
    
    public final void drawCardPick(Graphics g, int rankIndex, int x, int y, boolean isBack, boolean isSelected)
    {
        Object captured = null;
        if (SolnovikGameCanvas.checkSeedA())
            return;
        // Index -1 or a card shown from the back draws nothing. Index 0 always uses row 1; other
        // indices use row 2 when selected and row 1 otherwise.
        if (rankIndex == -1 || isBack)
            return;
        if (rankIndex == 0)
            this.drawFrameAt(g, 0, 1, x, y);
        else
            this.drawFrameAt(g, rankIndex, isSelected ? 2 : 1, x, y);
    }
    
    public final void drawStateIcon(Graphics g, int state, int x, int y)
    {
        // State -1, or any value not listed, draws nothing. State 0 draws frames 4 and 5; states 1
        // to 3 draw frame state-1 paired with frame 3, both at the same point with anchors 10 and
        // 6.
        switch (state)
        {
        case -1:
            break;
        case 0:
            this.drawSpriteFrame(g, 28, x, y, 4, 0, 10);
            this.drawSpriteFrame(g, 28, x, y, 5, 0, 6);
            break;
        case 1:
        case 2:
        case 3:
            this.drawSpriteFrame(g, 28, x, y, state - 1, 0, 10);
            this.drawSpriteFrame(g, 28, x, y, 3, 0, 6);
            break;
        }
    }
    
    public final void drawStateLabel(Graphics g, int state, int value)
    {
        // Each state has a fixed position, with the icon drawn 2 or 3 px above the label; state
        // 0's label is mirrored. Other states draw nothing.
        switch (state)
        {
        case 0:
            GraphicsUtil.drawImageTransformed(g, this.sprites[27], 178, 158, 3, Sprite.TRANS_MIRROR);
            this.drawStateIcon(g, value, 178, 155);
            break;
        case 1:
            GraphicsUtil.drawImageAt(g, this.sprites[27], 212, 42, 3);
            this.drawStateIcon(g, value, 212, 40);
            break;
        case 2:
            GraphicsUtil.drawImageAt(g, this.sprites[27], 65, 64, 3);
            this.drawStateIcon(g, value, 65, 62);
            break;
        case 3:
            GraphicsUtil.drawImageAt(g, this.sprites[27], 100, 161, 3);
            this.drawStateIcon(g, value, 100, 159);
            break;
        }
    }
    
    public final void drawFrameAt(Graphics g, int column, int row, int x, int y)
    {
        // Cell (column, row) of sheet 42, which loadSprites splits into 4 columns by 3 rows.
        GraphicsUtil.drawImageRegion(g, this.sprites[42], x, y, column * this.spriteSizes[42][0], row * this.spriteSizes[42][1], this.spriteSizes[42][0], this.spriteSizes[42][1], 0);
    }
    
    public final void drawPointer(Graphics g, int x, int y)
    {
        GraphicsUtil.drawImageAt(g, this.sprites[1], x, y, 0);
    }
    
    public final void drawRegionFrame(Graphics g, int x, int y, int transform, int anchor)
    {
        Object captured = null;
        // When SolnovikGameCanvas.checkSeedA() returns true, nothing is drawn.
        if (SolnovikGameCanvas.checkSeedA())
            return;
        // frameIndex picks one of sheet 18's four columns, so it must stay within 0 to 3.
        g.drawRegion(this.sprites[18], this.spriteSizes[18][0] * this.frameIndex, 0, this.spriteSizes[18][0], this.spriteSizes[18][1], transform, x, y, anchor);
    }
    
    public final void drawNumbersAlignedAbs(Graphics g, int value, int x, int y, int anchor, boolean isMini)
    {
        // Negating Integer.MIN_VALUE overflows back to the same negative value.
        if (value < 0)
            value = -value;
        this.drawNumbersAligned(g, ArrayUtil.toDigits(value), x, y, anchor, isMini);
    }
    
    // Draws the value moved from 'from' towards 'to' by at most 'speed'.
    public final void drawAnimatedScroll(Graphics g, int from, int to, int x, int y, int anchor, boolean trailing, int speed)
    {
        // Only the drawn value moves; from is a local copy, so the caller must pass the next start
        // itself. Example: from 10, to 25 and speed 4 draw 14, while from 23 draws 25. When from
        // equals to, to is drawn.
        int current = 0;
        if (to > from)
        {
            from += speed;
            current = Math.min(from, to);
        }
        else
        {
            from -= speed;
            current = Math.max(from, to);
        }
        this.drawNumbers(g, ArrayUtil.toDigits(current), x, y, anchor);
    }
}
