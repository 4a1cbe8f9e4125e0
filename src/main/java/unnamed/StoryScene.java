/*
 * Plays a scripted story sequence from a table of byte-coded commands (base + ".dat") and a
 * parallel table of strings (base + ".bin"), where the first byte of each row selects the command
 * kind. loadCommand prepares a command when it becomes current and at once chains through commands
 * that need no frame time. update then drives time-based commands once per frame, while paint
 * draws the current command and also advances the ones that end during drawing: scroll text,
 * character slides and dialogue confirmed by key 32. Characters live in four stage slots holding
 * the row that placed them, so a type 3 command must come before any slot use. Reaching a type 10
 * or 88 command, or holding the skip key, sets finished; update then returns nextScene once the
 * fade completes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StoryScene {
    /**
     * Subcommand 13 of a type 4 command: it runs a WipeEffect and waits until the effect reports
     * its end.
     */
    private static final int TRANS_WIPE = 13;

    public GameView host;
    /**
     * Index shared by script and lineTexts, so row N of the command table and string N of the text
     * table always belong together.
     */
    public int scriptIndex;
    public byte[] currentCmd;
    /**
     * One row per command. Byte 0 is the command type and the remaining bytes are operands whose
     * meaning depends on that type.
     */
    public byte[][] script;
    public byte cmdType;
    public String currentLine;
    public String[] lineTexts;
    /**
     * Four stage positions, created empty by loadCharacters. Each holds the type 6 row that placed
     * a character there, or null. Byte 1 is the character id, byte 2 the slot, byte 3 the motion
     * mode and byte 4 the mirror flag for blink mode.
     */
    public byte[][] slots;

    public Image background;
    public Image charImages[];
    public byte charIds[];
    public boolean shaking;
    /**
     * Revealed height, from 0 to 16, of each of the six 16-pixel bands uncovered by a type 1
     * command.
     */
    public int[] barHeights;

    public Image cgImage;
    public Image arrowImage;
    public Image nameBg;
    public BitmapFont nameFont;

    public int frameTick;
    /**
     * Backdrop that drawBackdrop repeats under fades and effects: -1 draws nothing, 0 the
     * background with characters, 1 the cg. drawBackground and drawCg set it as a side effect, and
     * subcommand 9 toggles it.
     */
    public int activePanel = -1;
    public int textX;
    public boolean finished;
    /**
     * Scene id handed back by update once finished, either 10 or 88.
     */
    public int nextScene;

    /**
     * Text and shadow colours for drawTypewriterPlain. A type 9 command picks dark text on a light
     * shadow when its byte 2 is non-zero, and the reverse otherwise.
     */
    public int textColor = 0x000000;
    public int shadowColor = 0xffffff;

    public String[] scrollLines;
    /**
     * Brightness by height within the scroll band, dimmest at both edges and brightest in the
     * middle.
     */
    public static final int[] grayRamp = {
        0x333333, 0x666666, 0x999999,
        0xcccccc, 0xffffff, 0xcccccc,
        0x999999, 0x666666, 0x333333
    };

    public PixelImage effect;
    public int effectStep;
    /**
     * Number of characters of the current line already revealed. It is static, so every instance
     * shares it, and it is reset on each advance.
     */
    public static int charProgress = 0;
    public int offsetX = 0;

    /**
     * Per slot {x, y, anchor, nameX, nameY}. Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) put
     * slots 0 and 1 with left edges at x 0 and 40, and slots 2 and 3 with right edges at 200 and
     * 240. All four stand on y 232, the top of the dialogue box.
     */
    public static final int[][] slotLayout = {
        {0, 232, 36, 42, 215},
        {40, 232, 36, 42, 215},
        {200, 232, 40, 198, 215},
        {240, 232, 40, 198, 215}
    };

    /**
     * Three triangle waves, each {value, step, amplitude}, advanced by stepWave. Row 0 bobs the
     * continue arrow, row 1 the cg animation and row 2 character 36.
     */
    public int[][] waveState = new int[3][3];

    public AnimationPlayer cgAnim;
    public SpriteSheet animData;
    public int cgPlays;
    /**
     * Offset into the name texts used for the name tag of subcommand 61/62 dialogue; subcommands 6
     * and 14 set it to 5 and 15.
     */
    public int effectSpeaker;
    public AnimationPlayer[] transSprites;
    /**
     * Frame counter shared by the type 11 end screen and the auto-advance of subcommand 61.
     */
    public int endCounter;

    public StoryScene(GameView v, String base, int line) {
        host = v;
        v.stateDelay = 50;
        lineTexts = ResourceLoader.readCountedUtfArray(base + ".bin");
        script = ResourceLoader.readByteMatrix(base + ".dat");
        cmdType = 0;
        arrowImage = GraphicsUtil.loadImage("/story/arrow.png");
        // Subtraction binds tighter than the shift, so the whole gap is halved. With a 240-pixel
        // screen and 12-pixel characters this gives (240 - 132) >> 1 = 54, centring an
        // 11-character line.
        textX = GameView.screenWidth - 11 * GraphicsUtil.charWidth >> 1;
        nameBg = GraphicsUtil.loadImage("/story/namebg.png");
        try {
            nameFont = new BitmapFont("/bmf/name_white.bmf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Skips past targetLine type 10 commands. With types [5,10,5,10,5] and targetLine 2, the
        // loop stops at index 4, just after the second one, and cmdType 0 makes the first update
        // load that row.
        int targetLine = line - BattleScene.getCurrentLine();
        while (targetLine > 0) {
            if (script[scriptIndex][0] == 10) {
                --targetLine;
            }
            ++scriptIndex;
        }
        charProgress = 0;
        finished = false;
    }

    private void drawNameTag(Graphics g, int id, int x, int y) {
        // Anchor 17 is HCENTER|TOP. The name is taken from host.texts at 116 + id and drawn 3
        // pixels above the background plate.
        GraphicsUtil.drawImageAt(g, nameBg, x, y, 17);
        GraphicsUtil.drawBitmapText(g, host.texts[116 + id], x, y - 3, nameFont, 17);
    }

    public final void release() {
        // Drops every reference so the images and tables can be collected. The instance cannot be
        // painted or updated afterwards.
        barHeights = null;
        currentCmd = null;
        arrowImage = null;
        lineTexts = null;
        script = null;
        background = null;
        charImages = null;
        charIds = null;
        scrollLines = null;
        host = null;
        cgImage = null;
        nameFont = null;
        stageBg = null;
        cgAnim = null;
        animData = null;
        effect = null;
        transSprites = null;
        System.gc();
    }

    private void advance() {
        // Once finished, the index is frozen, so no command after a type 10 or 88 is ever loaded.
        if (finished) {
            return;
        }
        ++scriptIndex;
        // loadCommand may itself call advance, so a run of instant commands such as types 3, 9 and
        // -1 is consumed in one call, recursing once per command.
        loadCommand();
        charProgress = 0;
    }

    /**
     * Sets up the command at scriptIndex. Commands that need no frames call advance at once, while
     * the rest stay current until update or paint advances them. frameTick is reset last, so every
     * timed command counts from zero.
     */
    private void loadCommand() {
        currentCmd = script[scriptIndex];
        cmdType = currentCmd[0];
        if (cmdType == 2) {
            // The string is split on '|' into scroll lines for the type 2 credits-style scroll.
            scrollLines = splitLines(lineTexts[scriptIndex]);
        } else if (cmdType == 1) {
            if (currentCmd[2] != -1) {
                GameView.playMusic(currentCmd[2], true);
            }
            // Byte 1 of -1 clears the background and moves on. Otherwise the bar reveal starts
            // over a new background, captioned with this row's string.
            if (currentCmd[1] == -1) {
                background = null;
                currentLine = "";
                advance();
            } else {
                barHeights = new int[6];
                background = GraphicsUtil.loadImage("/story/bg_" + currentCmd[1] + ".png");
                currentLine = lineTexts[scriptIndex];
            }
        } else if (cmdType == 9) {
            if (currentCmd[1] == -1) {
                cgImage = null;
                advance();
            } else {
                cgImage = GraphicsUtil.loadImage("/story/cg_" + currentCmd[1] + ".png");
                if (currentCmd[2] != 0) {
                    textColor = 0;
                    shadowColor = 0xffffff;
                } else {
                    textColor = 0xffffff;
                    shadowColor = 0;
                }
                advance();
            }
        } else if (cmdType == 3) {
            loadCharacters();
            advance();
        } else if (cmdType == 7) {
            // no-op
        } else if (cmdType == 4) {
            // Type 4 operands: byte 1 selects a subcommand. Subcommands that reset the fade or
            // start an effect stay current until update sees them finish, and the others act and
            // advance immediately.
            switch (currentCmd[1]) {
                case 0:
                    shaking = true;
                    advance();
                    break;
                case 1:
                    shaking = false;
                    advance();
                    break;
                case 2: case 3: case 4: case 5: case 8: case 9: case 10:
                    // Starts a fade that update waits on through GraphicsUtil.isFadeComplete
                    // before advancing.
                    GraphicsUtil.resetFade();
                    break;
                case 6:
                    loadTransition();
                    effect = new ListSprite("/ui/c_40.png", transSprites,
                            slotLayout[0][0], slotLayout[0][1]);
                    // Clears slot 0, which only works after a type 3 command has created slots.
                    slots[0] = null;
                    effectStep = 0;
                    effectSpeaker = 5;
                    advance();
                    break;
                case TRANS_WIPE:
                    effect = new WipeEffect(ImagePaths.imagePaths[currentCmd[2]], 15,
                            slotLayout[0][0], slotLayout[0][1]);
                    slots[0] = null;
                    effectStep = 0;
                    break;
                case 14:
                    loadTransition();
                    effect = new ListSprite("/ui/c_15.png", transSprites,
                            slotLayout[0][0], slotLayout[0][1]);
                    slots[0] = null;
                    effectStep = 0;
                    effectSpeaker = 15;
                    advance();
                    break;
                case 15:
                    slots[2] = null;
                    slots[3] = null;
                    advance();
                    break;
                case 12:
                    cgPlays = 0;
                    animData = new SpriteSheet(host);
                    animData.load("/ani/cg.dat", new int[]{0});
                    cgAnim = new AnimationPlayer(animData);
                    cgAnim.setSequence(0);
                    cgAnim.setFrameGroup(0);
                    cgAnim.setLooping(false);
                    // Starts the cg bob at its centre with step 1 and amplitude 8, for an offset
                    // of -4 to 4.
                    setWave(1, 1, 8);
                    break;
                case 20: case 21: case 22: case 23: case 24:
                case 25: case 26: case 27: case 28: case 29: case 30:
                    // Subcommands 20 to 30 map to music tracks 0 to 10, and 40 to 50 below map to
                    // effects 0 to 10.
                    GameView.playMusic(currentCmd[1] - 20, true);
                    advance();
                    break;
                case 31:
                    GameView.stopMusic(true);
                    advance();
                    break;
                case 40: case 41: case 42: case 43: case 44:
                case 45: case 46: case 47: case 48: case 49: case 50:
                    GameView.startEffect(currentCmd[1] - 40, false);
                    advance();
                    break;
                case 51:
                    advance();
                    break;
                case 61: case 62:
                    break;
                default:
                    advance();
                    break;
            }
        } else if (cmdType == 11) {
            stageBg = GraphicsUtil.loadImage("/game/stagebg.png");
            GraphicsUtil.resetFade();
            endCounter = 0;
        } else if (cmdType == 5) {
            // Resets the arrow bob for each dialogue line, giving an offset of -3 to 3.
            setWave(0, 1, 6);
        } else if (cmdType == 88) {
            GraphicsUtil.resetFade();
            finished = true;
            GameView.stopMusic(true);
            nextScene = 88;
        } else if (cmdType == 10) {
            // The operand tells the battle scene which stage to load once the fade ends.
            BattleScene.stageIndex = currentCmd[1];
            finished = true;
            GraphicsUtil.resetFade();
            GameView.stopMusic(true);
            nextScene = 10;
        } else if (cmdType == -1) {
            advance();
        }
        frameTick = 0;
    }

    private void loadTransition() {
        animData = new SpriteSheet(host);
        animData.load("/ani/trans.dat", new int[]{0, 1, 2});
        transSprites = new AnimationPlayer[3];
        int i = 0;
        while (i < transSprites.length) {
            transSprites[i] = new AnimationPlayer(animData);
            transSprites[i].setSequence(i);
            transSprites[i].setFrameGroup(0);
            transSprites[i].setLooping(true);
            ++i;
        }
    }


    /** Advances the script by one frame; returns the next scene id once finished, otherwise 0. */
    public final int update() {
        if (BaseCanvas.isHeld(2097152) && !finished) {
            // Fast-forwards to the next type 10 or 88 command and treats it as reached, so the
            // script must contain one after the current index.
            while (script[scriptIndex][0] != 10 && script[scriptIndex][0] != 88) {
                ++scriptIndex;
            }
            if (script[scriptIndex][0] == 10) {
                BattleScene.stageIndex = script[scriptIndex][1];
                nextScene = 10;
            } else {
                nextScene = 88;
            }
            GameView.stopMusic(true);
            GraphicsUtil.resetFade();
            finished = true;
        }
        // While finished, nothing else runs; the caller receives 0 until the fade ends, then the
        // stored scene id.
        if (finished) {
            if (GraphicsUtil.isFadeComplete()) {
                GameView.stopMusic(true);
                return nextScene;
            }
            return 0;
        }
        ++frameTick;
        switch (cmdType) {
            case -1: {
                break;
            }
            case 0: {
                loadCommand();
                return 0;
            }
            case 1: {
                // Bar 0 grows one pixel per frame, and each later bar starts once the previous one
                // reaches 6. Bar i therefore starts at frame 5i+1 and is full at frame 5i+16, so
                // bar 5 completes at frame 41 and the command advances.
                int i = 0;
                while (i < 6) {
                    if (i == 0) {
                        ++barHeights[i];
                        if (barHeights[i] > 16) {
                            barHeights[i] = 16;
                        }
                    } else if (barHeights[i - 1] >= 6) {
                        ++barHeights[i];
                        if (barHeights[i] > 16) {
                            barHeights[i] = 16;
                        }
                    }
                    ++i;
                }
                if (barHeights[barHeights.length - 1] == 16) {
                    break;
                }
                return 0;
            }
            case 5: {
                // Text starts appearing 10 frames after the line loads, one character per frame.
                // Advancing is left to paint.
                if (frameTick < 10 && !finished) return 0;
                ++charProgress;
                return 0;
            }
            case 8: {
                if (frameTick < 10 && !finished) return 0;
                ++charProgress;
                return 0;
            }
            case 4: {
                switch (currentCmd[1]) {
                    case 9: {
                        if (GraphicsUtil.isFadeComplete()) {
                            // The toggle turns the initial -1 into 0, and afterwards flips between
                            // background and cg.
                            activePanel = (activePanel + 1) % 2;
                            advance();
                        }
                        return 0;
                    }
                    case 2: case 3: case 4: case 5: case 8: case 10: {
                        if (GraphicsUtil.isFadeComplete()) {
                            advance();
                        }
                        return 0;
                    }
                    case TRANS_WIPE: {
                        break;
                    }
                    case 61: case 62: {
                        ++charProgress;
                        break;
                    }
                    default: {
                        return 0;
                    }
                }
                // Wipe and 61/62 commands advance once effect.advanceTo reports true for the current
                // step. effect must have been set by an earlier 6, 13 or 14 subcommand.
                if (effect.advanceTo(effectStep)) {
                    advance();
                }
                ++effectStep;
                return 0;
            }
            case 11: {
                // Counting starts only after the opening fade. The first such frame raises
                // endCounter from 0 to 2, so 55 is reached 53 frames later. At 55 a second fade
                // starts, and the command advances once that fade completes with endCounter above
                // 55.
                if (endCounter == 0 && GraphicsUtil.isFadeComplete()) {
                    ++endCounter;
                }
                if (endCounter > 0) {
                    ++endCounter;
                }
                if (endCounter != 55) {
                    if (endCounter > 55 && GraphicsUtil.isFadeComplete()) {
                        break;
                    }
                    return 0;
                }
                // Falls through to default on purpose, so the frame that starts the closing fade
                // returns without advancing.
                GraphicsUtil.resetFade();
            }
            default: {
                return 0;
            }
        }
        advance();
        return 0;
    }

    public Image stageBg;

    /** Draws the current script command. */
    public final void paint(Graphics g) {
        switch (cmdType) {
            case 0: {
                GraphicsUtil.fillScreen(g, 0);
                break;
            }
            case 1: {
                drawBars(g);
                break;
            }
            case 2: {
                GraphicsUtil.fillScreen(g, 0);
                // Lines start at y 224 and rise one pixel per frame. Anchor 33 is HCENTER|BOTTOM.
                int y = drawLines(g, scrollLines, GameView.screenWidth >> 1, 224 - frameTick, 33);
                // Ends when the bottom of the last line has moved above y 96, the top of the
                // visible band, or when key 32 is held.
                if (y < 96 || BaseCanvas.isHeld(32)) {
                    advance();
                }
                break;
            }
            case 4: {
                switch (currentCmd[1]) {
                    case 5: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, false, 0);
                        break;
                    }
                    case 4: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, false, 0xffffff);
                        break;
                    }
                    case 9: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, true, 0xffffff);
                        break;
                    }
                    case 3: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, true, 0);
                        break;
                    }
                    case 12: {
                        drawBackdrop(g);
                        // Each paint call advances the wave, so the bob speed follows the paint
                        // rate.
                        int dy = stepWave(1);
                        cgAnim.draw(g, 120, 100 + dy);
                        if (cgAnim.isFinished()) {
                            ++cgPlays;
                            cgAnim.setFrameGroup(0);
                        }
                        // The animation restarts after each completed run, so five full plays
                        // happen before the command advances.
                        if (cgPlays > 4) {
                            advance();
                        }
                        break;
                    }
                    case TRANS_WIPE: {
                        drawBackdrop(g);
                        drawCharacters(g);
                        effect.paint(g);
                        break;
                    }
                    case 2: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, true, 0xffffff);
                        break;
                    }
                    case 8: {
                        drawBackdrop(g);
                        GraphicsUtil.drawFade(g, false, 0);
                        break;
                    }
                    case 10: {
                        GraphicsUtil.fillScreen(g, 0xffffff);
                        GraphicsUtil.drawFade(g, true, 0);
                        break;
                    }
                    case 61: case 62: {
                        drawBackdrop(g);
                        effect.paint(g);
                        drawFrame(g);
                        drawCharacters(g);
                        drawNameTag(g, effectSpeaker, slotLayout[0][3], slotLayout[0][4]);
                        // Only subcommand 61 advances here: after the line is fully shown,
                        // endCounter counts 31 painted frames and then moves on. update may still
                        // advance either subcommand through the effect.
                        if (drawTypewriter(g, lineTexts[scriptIndex], textX, 236, 0, 12041149, false) && currentCmd[1] == 61) {
                            ++endCounter;
                            if (endCounter > 30) {
                                endCounter = 0;
                                charProgress = 0;
                                advance();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                GraphicsUtil.fillScreen(g, 133148);
                int i = 0;
                // Tiles stageBg every 30 pixels, one extra tile covering the right edge,
                // vertically centred with anchor 6 (LEFT|VCENTER).
                while (i < GameView.screenWidth / 30 + 1) {
                    GraphicsUtil.drawImageAt(g, stageBg, i * 30, GameView.screenHeight >> 1, 6);
                    ++i;
                }
                GraphicsUtil.drawShadowText(g, host.texts[254], GameView.screenWidth >> 1, 140, 33, 15790320, 15790320);
                GraphicsUtil.drawShadowText(g, host.texts[61], GameView.screenWidth >> 1, 180, 33, 0xffffff, 0xffffff);
                // The first fade plays while update waits for it, and the second plays after
                // endCounter passes 55.
                if (endCounter == 0 && !GraphicsUtil.isFadeComplete()) {
                    GraphicsUtil.drawFade(g, false, 0);
                }
                if (endCounter > 55 && !GraphicsUtil.isFadeComplete()) {
                    GraphicsUtil.drawFade(g, true, 0);
                }
                break;
            }
            case 8: {
                drawCg(g);
                if (drawTypewriterPlain(g, lineTexts[scriptIndex], textX, 250, 0, 0) && BaseCanvas.isHeld(32)) {
                    charProgress = 0;
                    advance();
                }
                break;
            }
            case 6: {
                drawBackground(g, 0);
                boolean done = false;
                // Slots 1 and 2 are painted before 0 and 3. An entering character in a back slot
                // is drawn first and stays behind, while one in a front slot is drawn last and
                // stays in front.
                if (currentCmd[2] == 1 || currentCmd[2] == 2) {
                    done = drawSlide(g, currentCmd);
                    drawCharacter(g, 1);
                    drawCharacter(g, 2);
                    drawCharacter(g, 0);
                    drawCharacter(g, 3);
                } else {
                    drawCharacter(g, 1);
                    drawCharacter(g, 2);
                    drawCharacter(g, 0);
                    drawCharacter(g, 3);
                    done = drawSlide(g, currentCmd);
                }
                if (done) {
                    // The slide is stored in its slot only once it ends, after which drawCharacter
                    // shows the character standing still.
                    slots[currentCmd[2]] = currentCmd;
                    advance();
                }
                drawFrame(g);
                break;
            }
            case 88: {
                drawBackdrop(g);
                break;
            }
            case 7: {
                drawBackground(g, 0);
                // Finds the slot whose stored character matches byte 1 of this type 7 command.
                int slot = findSlot();
                boolean done = false;
                // The leaving slot is skipped by the static draws and replaced by its slide, at
                // the depth that slot has in the 1, 2, 0, 3 order.
                if (slot == 1 || slot == 2) {
                    done = drawSlide(g, slots[slot]);
                    drawCharacter(g, slot == 1 ? 2 : 1);
                    drawCharacter(g, 0);
                    drawCharacter(g, 3);
                } else {
                    drawCharacter(g, 1);
                    drawCharacter(g, 2);
                    drawCharacter(g, slot == 0 ? 3 : 0);
                    // The stored type 6 row is passed in, so the exit reuses that slot's position
                    // and motion mode, while drawSlide sees the current type 7 and moves outward.
                    done = drawSlide(g, slots[slot]);
                }
                if (done) {
                    slots[slot] = null;
                    advance();
                }
                break;
            }
            case 10: {
                drawBackdrop(g);
                break;
            }
            case 5: {
                // The shake offset cycles through 0 to 6 pixels: frameTick 1, 2, 3 give 5, 3, 1.
                drawBackground(g, shaking ? frameTick * 5 % 7 : 0);
                drawCharacters(g);
                drawFrame(g);
                int slot = findSlot();
                // The name tag sits at the speaker's slot; findSlot matches the line's character
                // id against the occupied slots.
                drawNameTag(g, ArrayUtil.baseCharacterId(currentCmd[1]), slotLayout[slot][3], slotLayout[slot][4]);
                // After the last character is revealed, key 32 clears charProgress and moves to
                // the next command.
                if (drawTypewriter(g, lineTexts[scriptIndex], textX, 236, 0, 12041149, true) && BaseCanvas.isHeld(32)) {
                    charProgress = 0;
                    advance();
                }
            }
        }
        // Drawn over every command at the bottom-right corner with anchor 40 (RIGHT|BOTTOM).
        GraphicsUtil.drawDiagonalShadowText(g, host.texts[38], GameView.screenWidth - 1, GameView.screenHeight - 1, 40, 0, 0xffffff);
        if (finished) {
            GraphicsUtil.drawFade(g, true, 0);
        }
    }

    private void drawBackdrop(Graphics g) {
        // Repeats whichever backdrop was drawn last, so fades and effects keep the background or
        // cg under them.
        if (activePanel == 0) {
            drawBackground(g, shaking ? frameTick * 5 % 7 : 0);
            drawCharacters(g);
            return;
        }
        if (activePanel == 1) {
            drawCg(g);
        }
    }

    private void drawBackground(Graphics g, int shift) {
        // The offset comes from shaking and frameTick, the same value paint computes for dialogue.
        shift = shaking ? frameTick * 5 % 7 : 0;
        // Marks the background as the current backdrop for drawBackdrop.
        activePanel = 0;
        GraphicsUtil.fillScreen(g, 0);
        if (background != null) {
            GraphicsUtil.drawImageAt(g, background, 0, 80 + shift, 0);
            // Captions the background with currentLine at (6, 6) and underlines it at the small
            // font's height, from x 4 to 4 plus the text width.
            GraphicsUtil.drawSmallString(g, currentLine, 6, 6, 0, 8425116);
            GraphicsUtil.drawColoredLine(g, 4, 6 + GraphicsUtil.getSmallFontHeight(), 4 + GraphicsUtil.measureSmallText(currentLine), 6 + GraphicsUtil.getSmallFontHeight(), 4081745);
        }
    }

    private void drawCg(Graphics g) {
        // Marks the cg as the current backdrop for drawBackdrop.
        activePanel = 1;
        if (cgImage != null) {
            GraphicsUtil.drawImageAt(g, cgImage, BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight >> 1, 3);
        }
    }

    private boolean drawBars(Graphics g) {
        drawBackground(g, 0);
        int i = 0;
        while (i < barHeights.length) {
            // Each black rect covers the unrevealed lower part of band i, which starts at y 112 +
            // 16i. As barHeights grows, the band opens from the top down.
            GraphicsUtil.fillColoredRect(g, 0, 112 + i * 16 + barHeights[i], GameView.screenWidth, 16 - barHeights[i], 0);
            ++i;
        }
        return false;
    }

    /** Draws the dialogue box frame. */
    private static void drawFrame(Graphics g) {
        // Box fill covers y 232 to 278 across 240 pixels, with one-pixel light lines at 231 and
        // 279.
        GraphicsUtil.fillColoredRect(g, 0, 231, 240, 1, 0xb3c6fb);
        GraphicsUtil.fillColoredRect(g, 0, 232, 240, 47, 657976);
        GraphicsUtil.fillColoredRect(g, 0, 279, 240, 1, 0xb3c6fb);
    }

    private int findSlot() {
        int i = 0;
        while (i < slots.length) {
            // Matches on byte 1, the character id, and returns the first slot holding it, or -1.
            if (slots[i] != null && currentCmd[1] == slots[i][1]) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Loads a type 3 command's cast and empties the stage. Bytes after the type are character ids
     * with -1 as padding. Only the first n ids are copied, so the padding is expected at the end
     * only.
     */
    private void loadCharacters() {
        int i;
        int n = 0;
        i = 1;
        while (i < currentCmd.length) {
            if (currentCmd[i] != -1) {
                ++n;
            }
            ++i;
        }
        charIds = new byte[n];
        charImages = new Image[n];
        i = 0;
        while (i < n) {
            charIds[i] = currentCmd[i + 1];
            charImages[i] = GraphicsUtil.getCharIcon(charIds[i]);
            ++i;
        }
        slots = new byte[4][];
        // Starts the character 36 bob at its centre with amplitude 18, giving an offset of -9 to
        // 9.
        setWave(2, 1, 18);
    }

    private boolean drawSlide(Graphics g, byte[] data) {
        boolean result = false;
        // The direction comes from the current command: type 6 slides in and type 7 slides out.
        // Position and mode come from data.
        boolean entering = (currentCmd[0] == 6);
        // Slides move 10 pixels per frame from when the command loaded.
        int dist = frameTick * 10;
        int charIdx = indexOfCharacter(data[1]);
        if (charImages[charIdx] == null) {
            // A character without an image counts as finished at once, so the script does not
            // stall.
            return true;
        }
        int y = slotLayout[data[2]][1];
        // Character 36 is drawn 80 pixels higher than the slot height.
        if (data[1] == 36) {
            y -= 80;
        }
        switch (data[3]) {
            case 1: {
                if (entering) {
                    // Mode 1 enters from the right. A 60-pixel image in slot 2 starts at x 260 and
                    // reaches 200 at frame 6. Leaving, it moves right until x passes 240 plus the
                    // image width.
                    offsetX = slotLayout[data[2]][0] + charImages[charIdx].getWidth() - dist;
                    if (offsetX <= slotLayout[data[2]][0]) {
                        offsetX = slotLayout[data[2]][0];
                        result = true;
                    }
                } else {
                    offsetX = slotLayout[data[2]][0] + dist;
                    if (offsetX >= 240 + charImages[charIdx].getWidth()) {
                        offsetX = 240 + charImages[charIdx].getWidth();
                        result = true;
                    }
                }
                GraphicsUtil.drawImageAt(g, charImages[charIdx], offsetX, y, slotLayout[data[2]][2]);
                break;
            }
            case 2: {
                // Mode 2 blinks in place, drawn 5 frames out of every 10, and ends after frame 30.
                // Byte 4 of 1 mirrors the image.
                if (frameTick % 10 >= 5) {
                    if (data[4] == 1) {
                        GraphicsUtil.drawImageTransformed(g, charImages[charIdx], slotLayout[data[2]][0], y, slotLayout[data[2]][2], Sprite.TRANS_MIRROR);
                    } else {
                        GraphicsUtil.drawImageAt(g, charImages[charIdx], slotLayout[data[2]][0], y, slotLayout[data[2]][2]);
                    }
                }
                if (frameTick > 30) {
                    result = true;
                }
                break;
            }
            case 0: {
                if (entering) {
                    // Mode 0 enters from the left, mirrored. A 60-pixel image bound for slot 0
                    // starts at x -60 and reaches 0 at frame 6. Leaving, it ends once x is at or
                    // below minus the image width.
                    offsetX = -charImages[charIdx].getWidth() + dist;
                    if (offsetX >= slotLayout[data[2]][0]) {
                        offsetX = slotLayout[data[2]][0];
                        result = true;
                    }
                } else {
                    offsetX = slotLayout[data[2]][0] - dist;
                    if (offsetX <= -charImages[charIdx].getWidth()) {
                        result = true;
                    }
                }
                GraphicsUtil.drawImageTransformed(g, charImages[charIdx], offsetX, y, slotLayout[data[2]][2], Sprite.TRANS_MIRROR);
            }
        }
        return result;
    }

    private void drawCharacters(Graphics g) {
        drawCharacter(g, 1);
        drawCharacter(g, 2);
        drawCharacter(g, 0);
        drawCharacter(g, 3);
    }

    private void drawCharacter(Graphics g, int slot) {
        byte[] data = null;
        // Nothing is drawn when SolnovikGameCanvas.checkSeedB() returns true.
        if (SolnovikGameCanvas.checkSeedB()) {
            return;
        }
        // Left-side slots 0 and 1 are drawn mirrored.
        boolean flip = (slot == 0 || slot == 1);
        drawSprite(g, slots[slot], flip);
    }

    private void drawSprite(Graphics g, byte[] data, boolean flip) {
        if (data == null) {
            return;
        }
        // Skips empty slots and rows whose type byte is 0.
        if (data[0] == 0) {
            return;
        }
        int charIdx = indexOfCharacter(data[1]);
        if (charImages[charIdx] == null) {
            return;
        }
        int y = slotLayout[data[2]][1];
        if (data[1] == 36) {
            // Character 36 floats 80 pixels up and bobs by the row 2 wave, which advances on each
            // draw.
            y -= 80 + stepWave(2);
        }
        if (flip) {
            GraphicsUtil.drawImageTransformed(g, charImages[charIdx], slotLayout[data[2]][0], y, slotLayout[data[2]][2], Sprite.TRANS_MIRROR);
        } else {
            GraphicsUtil.drawImageAt(g, charImages[charIdx], slotLayout[data[2]][0], y, slotLayout[data[2]][2]);
        }
    }

    private int indexOfCharacter(byte id) {
        // Returns -1 before any type 3 command or for an id that is not in the cast.
        if (charIds == null) {
            return -1;
        }
        int i = 0;
        while (i < charIds.length) {
            if (id == charIds[i]) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    private boolean drawTypewriter(Graphics g, String text, int x, int y, int anchor, int color, boolean showArrow) {
        // Shows the first charProgress characters and returns true only once the whole line is
        // visible. The continue arrow then bobs at x 220 unless the scene is finishing.
        if (charProgress < text.length()) {
            drawWrappedText(g, text.substring(0, charProgress), x, y, anchor, color, 11);
            return false;
        }
        drawWrappedText(g, text, x, y, anchor, color, 11);
        if (!finished && showArrow) {
            GraphicsUtil.drawImageAt(g, arrowImage, 220, 264 + stepWave(0), 0);
        }
        return true;
    }

    private boolean drawTypewriterPlain(Graphics g, String text, int x, int y, int anchor, int color) {
        // Same reveal as drawTypewriter, in the cg colours chosen by the type 9 command and
        // without an arrow.
        if (charProgress < text.length()) {
            drawColoredWrapped(g, text.substring(0, charProgress), x, y, anchor, 11);
            return false;
        }
        drawColoredWrapped(g, text, x, y, anchor, 11);
        return true;
    }

    private static void drawWrappedText(Graphics g, String text, int x, int y, int anchor, int color, int wrap) {
        // Splits only once: the first wrap characters go on one line and all the rest on the next.
        // With wrap 11, a 15-character line breaks 11 + 4.
        if (text.length() > wrap) {
            GraphicsUtil.drawSmallString(g, text.substring(0, wrap), x, y, anchor, color);
            y += GraphicsUtil.getSmallFontHeight();
            GraphicsUtil.drawSmallString(g, text.substring(wrap), x, y, anchor, color);
        } else {
            GraphicsUtil.drawSmallString(g, text, x, y, anchor, color);
        }
    }

    private void drawColoredWrapped(Graphics g, String text, int x, int y, int anchor, int wrap) {
        if (text.length() > wrap) {
            // Same single split as drawWrappedText, drawn with the diagonal shadow in textColor
            // and shadowColor.
            GraphicsUtil.drawDiagonalShadowText(g, text.substring(0, wrap), x, y, anchor, textColor, shadowColor);
            y += GraphicsUtil.getSmallFontHeight();
            GraphicsUtil.drawDiagonalShadowText(g, text.substring(wrap), x, y, anchor, textColor, shadowColor);
        } else {
            GraphicsUtil.drawDiagonalShadowText(g, text, x, y, anchor, textColor, shadowColor);
        }
    }

    /** Draws scrolling lines, fading them by their height on screen; returns the y below the last line. */
    private static int drawLines(Graphics g, String[] lines, int x, int y, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            // Only lines strictly between y 96 and 224 are drawn. The ramp index is (y - 96) * 9 /
            // 128: y 100 gives 0 (0x333333) and y 160 gives 4 (0xffffff).
            if (y > 96 && y < 224) {
                int ramp = grayRamp[(y - 96) * grayRamp.length / 128];
                int level = ramp & 0xff;
                // Rebuilds a gray from the ramp's low byte, so each channel gets the same level.
                int color = (level << 16) + (level << 8) + level;
                GraphicsUtil.drawSmallString(g, lines[i], x, y, anchor, color);
            }
            // Lines are spaced by the font height plus 3 pixels.
            y += GraphicsUtil.getSmallFontHeight() + 3;
        }
        return y;
    }

    private static String[] splitLines(String text) {
        // Counts '|' first to size the array: "a|b|" gives three entries, "a", "b" and "", and an
        // empty string gives one empty entry.
        int pipes = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '|') {
                ++pipes;
            }
            ++i;
        }
        String[] lines = new String[pipes + 1];
        i = 0;
        int idx = 0;
        while ((idx = text.indexOf("|")) != -1) {
            lines[i++] = text.substring(0, idx);
            text = text.substring(idx + 1);
        }
        lines[i] = text;
        return lines;
    }

    private void setWave(int slot, int speed, int amp) {
        // The value starts at half the amplitude, so the first offset returned by stepWave is
        // about 0.
        waveState[slot][0] = amp / 2;
        waveState[slot][1] = speed;
        waveState[slot][2] = amp;
    }

    /**
     * Moves the value one step and reverses direction at either end, returning it centred on zero.
     * For amplitude 6 and step 1 the sequence is 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, and so on. The
     * same SolnovikGameCanvas.checkSeedB() check as drawCharacter returns 0 without stepping.
     */
    private int stepWave(int slot) {
        byte[] data = null;
        if (SolnovikGameCanvas.checkSeedB()) {
            return 0;
        }
        waveState[slot][0] += waveState[slot][1];
        if (waveState[slot][0] >= waveState[slot][2]) {
            waveState[slot][1] = -waveState[slot][1];
        }
        if (waveState[slot][0] <= 0) {
            waveState[slot][1] = -waveState[slot][1];
        }
        return waveState[slot][0] - waveState[slot][2] / 2;
    }
}
