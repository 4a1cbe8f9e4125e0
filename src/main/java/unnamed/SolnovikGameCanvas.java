/*
 * Drives the game's front-end screens (main and game menus, mode and confirm dialogs, stage and
 * level tables, the card picker, story gallery, help pages and settings) through one integer state
 * that update and render both dispatch on. In menus and dialogs, update only records a
 * pendingState, and render enters it after the closing animation, so both must be called each
 * frame. All screens share the static selection index and the menuMode phase. The second
 * constructor instead runs a timed splash: it decrypts a bundled resource with an RC4 key derived
 * through SHA-1, checks its SHA-1 tag, reads 20 numbers and a splash image, and a thread repaints
 * until 2048 ms of shown frames pass, then returns control to the MIDlet.
 */
package unnamed;

import solnovik.Solnovik;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable is used only for the splash timer loop in run; the game screens are driven from outside
 * through update and render.
 */
public final class SolnovikGameCanvas extends Canvas implements GameLayout, Runnable {
    /**
     * Each Targets array lists the state entered for each selectable row, plus one trailing entry
     * used as the back destination, so the row count is length - 1: the main menu has five rows
     * and backs out to state 13. A main-style Labels array holds one label per row, so
     * sprites[labels.length] in renderMenu and sprites[targets.length - 1] in updateMenu are the
     * same sprite.
     */
    public static final int[] mainMenuTargets = new int[]{7, 10, 9, 11, 12, 13};
    public static final int[] mainMenuLabels = new int[]{1, 2, 3, 4, 5};
    /**
     * Game-menu rows lead to mode select, free battle and the gallery; back returns to the main
     * menu, state 1.
     */
    public static final int[] gameMenuTargets = new int[]{14, 15, 16, 1};
    public static final int[] gameMenuLabels = new int[]{6, 7, 9};
    /**
     * Used when GameView.progress is -1: a single row that opens the stage scene (23). Dialog
     * Labels arrays start with a title id, so labels and targets have equal length and row n shows
     * labels[n + 1].
     */
    public static final int[] modeTargetsNoProgress = new int[]{23, 7};
    public static final int[] modeLabelsNoProgress = new int[]{6, 37};
    /**
     * Rows open the stage table (22) or the new-game confirmation (3); back returns to 7.
     */
    public static final int[] modeTargets = new int[]{22, 3, 7};
    public static final int[] modeLabels = new int[]{6, 36, 37};
    /**
     * Row 0 returns to mode select; row 1 enters state 23, where updateSubMenu resets the save and
     * builds the opening stage scene.
     */
    public static final int[] newGameTargets = new int[]{14, 23, 14};
    public static final int[] newGameLabels = new int[]{6, 22, 23};
    /**
     * Rows 0 and 1 both enter the card picker; updateSubMenu tells them apart by selection and
     * sizes the pick to three or four cards. Row 2 opens the level table.
     */
    public static final int[] freeBattleMenuTargets = new int[]{24, 24, 25, 7};
    public static final int[] freeBattleMenuLabels = new int[]{7, 52, 53, 57};
    /**
     * Per-instance menus with the same targets and labels layout, filled in the constructor.
     */
    public int[] optionsMenuTargets;
    public int[] optionsMenuLabels;
    /**
     * The -1 entries are never entered: confirming a settings row toggles that setting in place,
     * and only the trailing 9 is entered, on back.
     */
    public int[] settingsTargets;
    public int[] settingsLabels;
    public int[] resetTargets;
    public int[] resetLabels;
    /**
     * Row 1 of the quit dialog enters 27, which quits and stops music; row 0 and back return to
     * the main menu.
     */
    public int[] quitTargets;
    public int[] quitLabels;
    /**
     * Help paging: helpIndex is the text id of a title whose body is at helpIndex + 1, lineCount
     * is that body's segment count, and scrollOffset is the first of the 8 lines shown.
     */
    public int lineCount;
    public int scrollOffset;
    public int helpIndex;
    /**
     * Current screen id read by update and render; changed only through setState.
     */
    private int state;
    /**
     * Destination picked by a menu update when a row is confirmed or back is pressed; render
     * applies it once the closing animation ends.
     */
    private int pendingState;
    /**
     * Shared by every screen as the highlighted row, as the scroll offset in the level table and
     * as the image index in the story viewer; setState clears it to 0 on each screen change.
     */
    private static int selection;
    /**
     * Highlighted row 0..8 in the stage and level tables; setState does not clear it, so those
     * screens reset it themselves when they exit.
     */
    private int cursorRow;
    /**
     * Index of the first stage shown in the stage table, 0..21, so with 9 rows stages 0..29 can be
     * reached.
     */
    private int stageOffset;
    /**
     * Frame counter for the growing and shrinking dialog box; each step adds 40 pixels of width.
     */
    public int transitionStep;
    /**
     * Card-picker position in a 5-row by 6-column grid; the card index is gridRow * 6 + gridCol,
     * which runs from 0 to 29.
     */
    private int gridRow;
    private int gridCol;
    private int centerX;
    private int centerY;
    /**
     * Cards chosen so far, stored in a ring that starts at the last slot; pickedFlags marks each
     * of the 30 cards once it is taken, and pickedCount is the number of filled slots.
     */
    private int[] pickedCards;
    private int[] pickedFlags;
    private int pickedCount;
    private Image[] storyImages;
    private GameView session;
    private SpriteSheet uiSet;
    public AnimationPlayer[] sprites;
    public Image[] images;
    public StoryScene stageScene;
    public Image backgroundImage;
    public TransparentImage cardView;
    public String[] storyPaths;
    /**
     * Carousel slide: animFrame counts 0..2 while animating is true, and animDir is +1 after a
     * step back, -1 after a step forward and 0 at rest.
     */
    public int animFrame;
    public int animDir;
    public boolean animating;
    /**
     * Menu phase: 100 plays the opening animation, 0 accepts input, 1 and -1 close a main-style
     * menu after back or confirm, and 2 closes a dialog box.
     */
    public int menuMode;
    /**
     * strings receives 20 numbers in decimal text from the decrypted resource, which paint then
     * rewrites one per frame with decodeString; data holds the raw resource until initStrings
     * replaces it and then drops it.
     */
    private static String[] strings;
    private static byte[] data;
    /**
     * Number of strings already rewritten by paint.
     */
    private int stringIndex = 0;
    /**
     * Splash loop budget: each shown frame adds 64 ms to elapsed, so the 2048 ms limit allows 32
     * frames.
     */
    private int frameDelay;
    private long runLimit;
    private static long elapsed;
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * Byte that the encrypted resource must start with.
     */
    private byte headerTag = 2;
    private final byte[] cipherState = new byte[256];
    private int cipherI;
    private int cipherJ;
    /**
     * Running SHA-1 chaining words, the bit count of whole processed blocks, and a 64-byte staging
     * buffer with its fill level; hashWords is the 80-word message schedule.
     */
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    private long hashBitCount;
    private int hashBufferPos;
    private byte[] hashBuffer;
    private int[] hashWords;
    /**
     * Stays 0 until the splash loop ends; currentTime, openResource, currentDisplayable and paint
     * all test it.
     */
    private static int started;
    /**
     * Fixed values: checkSeedA and checkSeedC compare against checkValue14, and checkSeedB against
     * checkValue16.
     */
    private static int checkValue0 = 466587432;
    private static long checkValue1 = -126577053;
    private static int checkValue2 = -1138110844;
    private static long checkValue3 = 1788025160;
    private static int checkValue4 = -126577053;
    private static long checkValue5 = 1764157317;
    private static int checkValue6 = 19545;
    private static long checkValue7 = 34390483;
    private static int checkValue8 = -138366569;
    private static long checkValue9 = -918798506;
    private static int checkValue10 = 1802220732;
    private static long checkValue11 = 19526;
    private static int checkValue12 = 1152777076;
    private static long checkValue13 = 298515899;
    private static int checkValue14 = -779149751;
    private static long checkValue15 = -1620181059;
    private static int checkValue16 = -365611049;
    private static long checkValue17 = -1974907944;
    private static int checkValue18 = 19526;
    private static long checkValue19 = -365611049;

    static {
        // data is sized to receive the bundled resource in a single read. If opening or reading
        // fails, the exception is dropped and data stays zero-filled, which decryptData later
        // rejects because byte 0 does not match headerTag.
        strings = new String[20];
        data = new byte[4497];
        started = 0;

        try {
            // "".getClass() is String.class; the leading slash makes the lookup absolute rather
            // than relative to java.lang.
            InputStream in = "".getClass().getResourceAsStream("/_bb");
            in.read(data);
            in.close();
        } catch (Exception e) {
        }

    }

    /**
     * Game-menu constructor: builds the per-instance menus, sizes the image table for the 63
     * entries loadResources fills, and enters state 0, which the first update turns into the main
     * menu.
     */
    public SolnovikGameCanvas(GameView session) {
        super();
        this.optionsMenuTargets = new int[]{19, 20, 1};
        this.optionsMenuLabels = new int[]{10, 11};
        this.settingsTargets = new int[]{-1, -1, -1, 9};
        this.settingsLabels = new int[]{25, 26, 27};
        this.resetTargets = new int[]{9, 9, 9};
        this.resetLabels = new int[]{35, 22, 23};
        this.quitTargets = new int[]{1, 27, 1};
        this.quitLabels = new int[]{20, 22, 23};
        this.storyPaths = new String[]{"cg_51",
                "cg_11", "cg_21", "cg_31", "cg_41", "cg_42", "cg_52", "cg_53", "cg_61"};
        this.animFrame = 0;
        this.animDir = 0;
        this.animating = false;
        this.session = session;
        this.images = new Image[63];
        // Screen centre, found by halving with a shift; it is the x anchor for most centred
        // drawing.
        this.centerX = BaseCanvas.screenWidth >> 1;
        this.centerY = BaseCanvas.screenHeight >> 1;
        this.setState(0);
    }

    private void enterHome() {
        this.setState(1);
    }

    /**
     * Every screen switch passes through here: selection and the box step restart at 0, and
     * menuMode 100 makes the new screen play its opening animation before it accepts keys.
     */
    public final void setState(int state) {
        this.state = state;
        selection = 0;
        this.transitionStep = 0;
        this.menuMode = 100;
    }

    /**
     * Loads one piece per call, so loading can be spread over frames. Index 0 must come first
     * because it creates the sprite sheet and the 15-entry sprite array that later indexes fill.
     * Indexes below 15 get a sprite for the matching sequence, and indexes below 63 get an image
     * from UiImagePaths.
     */
    public final void loadResources(int index) {
        if (index == 0) {
            this.backgroundImage = GraphicsUtil.loadImage("/story/cg_61.png");
            this.uiSet = new SpriteSheet(this.session);
            this.uiSet.load("/ani/ui.dat", new int[]{1, 0, 7, 2, 4, 5, 6, 8});
            this.sprites = new AnimationPlayer[15];
        }

        if (index < this.sprites.length) {
            this.sprites[index] = new AnimationPlayer(this.uiSet);
            this.sprites[index].setSequence(index);
            this.sprites[index].setFrameGroup(0);
            // Only sequences 0, 1, 9, 10, 11 and 12 loop; the rest play once, and renderMenu
            // relies on their isFinished to end its animations.
            this.sprites[index]
                    .setLooping(index == 0 || index == 1 || index == 9 || index == 10 || index == 11 || index == 12);
        }

        if (index < 63) {
            this.images[index] = GraphicsUtil.loadImage(UiImagePaths.imagePaths[index]);
        }

    }

    /**
     * Drops the loaded assets. Render paths dereference them, so loadResources must run again from
     * index 0 before the next render.
     */
    public final void releaseResources() {
        this.uiSet = null;
        this.sprites = null;
        this.images = null;
        this.backgroundImage = null;
        this.cardView = null;
    }

    public final boolean isFinished() {
        return this.state == 17;
    }

    /**
     * Advances the current screen by one frame. State 8 and states without a case do nothing;
     * state 0 moves straight to the main menu.
     */
    public final void update() {
        switch (this.state) {
            case 0:
                this.enterHome();
                return;
            case 1:
                this.updateMainMenu();
                return;
            case 3:
                this.updateNewGameConfirm();
                return;
            case 7:
                this.updateGameMenu();
                return;
            case 8:
                return;
            case 9:
                this.updateOptionsMenu();
                return;
            case 10:
                this.updateRecommendPage();
                return;
            case 11:
                this.updateTopicList();
                return;
            case 12:
                this.updateTextScrollAlt();
                return;
            case 13:
                this.updateQuit();
                return;
            case 14:
                this.updateMode();
                return;
            case 15:
                this.updateFreeBattleMenu();
                return;
            case 16:
                this.updateGalleryLocked();
                return;
            case 19:
                this.updateSettingsPanel();
                return;
            case 20:
                this.updateResetConfirm();
                return;
            case 22:
                this.updateStageChoose();
                return;
            case 23:
                this.updateStageScene();
                return;
            case 24:
                this.updateCardPick();
                return;
            case 25:
                this.updateLevelTable();
                return;
            case 26:
                this.updateStory();
                return;
            // Quits through GameView and stops music; the state stays 27, so this repeats on each
            // later update.
            case 27:
                GameView.quit();
                GameView.stopMusic(true);
                break;
            case 29:
                this.updateTextScroll();
                return;
            // State 35 is the locked free-battle notice, set by updateMenu while session.rated is
            // false; holding the back mask returns to the game menu.
            case 35:
                if (BaseCanvas.isHeld(2097152)) {
                    this.setState(7);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current screen; each case mirrors the update dispatch, and state 27 only blanks
     * the screen.
     */
    public final void render(Graphics graphics) {
        switch (this.state) {
            case 0:
                return;
            case 1:
                this.renderStartMenu(graphics);
                return;
            case 3:
                this.renderNewGameConfirm(graphics);
                return;
            case 7:
                this.renderGameMenu(graphics);
                return;
            case 8:
                return;
            case 9:
                this.renderOptionsMenu(graphics);
                return;
            case 10:
                renderRecommendPage(graphics);
                return;
            case 11:
                this.renderTopicList(graphics);
                return;
            case 12:
                this.renderHelpText(graphics);
                return;
            case 13:
                this.renderQuit(graphics);
                return;
            case 14:
                this.renderMode(graphics);
                return;
            case 15:
                this.renderFreeBattleMenu(graphics);
                return;
            case 16:
                this.renderGalleryLocked(graphics);
                return;
            case 19:
                this.renderSettingsPanel(graphics);
                return;
            case 20:
                this.renderResetConfirm(graphics);
                return;
            case 22:
                this.renderStageChoose(graphics);
                return;
            case 23:
                this.renderStageScene(graphics);
                return;
            case 24:
                this.renderCardPick(graphics);
                return;
            case 25:
                this.renderLevelTable(graphics);
                return;
            case 26:
                this.renderStory(graphics);
                return;
            case 27:
                GraphicsUtil.fillScreen(graphics, 0);
                break;
            case 29:
                this.renderTextScroll(graphics);
                return;
            case 35:
                // Same picture as the locked gallery but without a title; the HUD's left edge is
                // -1 while session.round is 0.
                this.renderBackground(graphics);
                this.session.drawAnim(graphics, 2, true);
                this.renderOverlay(graphics, this.session.round == 0 ? -1 : 0, 2);
                GameView.drawStatusText(graphics, "\u7b2c\u4e00\u5173\u8fc7\u540e\u81ea\u52a8\u89e3\u9501");
                return;
            default:
                break;
        }
    }

    /**
     * The main menu is driven by its target ids but drawn from its label ids, with HUD edges 0 and
     * 1 instead of 0 and 2.
     */
    private void updateMainMenu() {
        this.updateMenu(mainMenuTargets);
    }

    private void renderStartMenu(Graphics graphics) {
        this.renderMenu(graphics, mainMenuLabels, 0, 1);
    }

    private void updateGameMenu() {
        this.updateMenu(gameMenuTargets);
    }

    private void renderGameMenu(Graphics graphics) {
        this.renderMenu(graphics, gameMenuLabels, 0, 2);
    }

    /**
     * Picks the option set from save state: a GameView.progress of -1 leaves only the new-story
     * row.
     */
    private void updateMode() {
        if (GameView.progress != -1) {
            this.updateSubMenu(modeTargets);
        } else {
            this.updateSubMenu(modeTargetsNoProgress);
        }

    }

    /**
     * selection is read before drawing, so the description still matches the chosen row on the
     * frame when renderSubMenu calls setState and clears it. With progress the description is 213
     * + selection; without progress it is 214.
     */
    private void renderMode(Graphics graphics) {
        int current = selection;
        if (GameView.progress != -1) {
            this.renderSubMenu(graphics, modeLabels, 0, 2);
            this.session.drawNamedText(graphics, 213 + current);
        } else {
            this.renderSubMenu(graphics, modeLabelsNoProgress, 0, 2);
            this.session.drawNamedText(graphics, 214);
        }

    }

    private void updateNewGameConfirm() {
        this.updateSubMenu(newGameTargets);
    }

    private void renderNewGameConfirm(Graphics graphics) {
        this.renderSubMenu(graphics, newGameLabels, 0, 2);
        this.session.drawNamedText(graphics, 214);
    }

    /**
     * Forwards the frame to the stage scene and stores its result in selection. A result of 88
     * ends the scene: it is freed, the stage table opens with a 100-unit state delay, and music
     * track 0 restarts.
     */
    private void updateStageScene() {
        selection = this.stageScene.update();
        if (selection == 88) {
            this.stageScene.release();
            this.stageScene = null;
            this.setState(22);
            this.session.stateDelay = 100;
            GameView.playMusic(0, true);
        }

    }

    private void renderStageScene(Graphics graphics) {
        this.stageScene.paint(graphics);
    }

    private void updateFreeBattleMenu() {
        this.updateSubMenu(freeBattleMenuTargets);
    }

    /**
     * Description text id is 216 plus selection plus cursorRow.
     */
    private void renderFreeBattleMenu(Graphics graphics) {
        int textIndex = selection + this.cursorRow;
        this.renderSubMenu(graphics, freeBattleMenuLabels, 0, 2);
        this.session.drawNamedText(graphics, 216 + textIndex);
    }

    /**
     * Scrolls a 9-row window over 21 levels: cursorRow moves within the window, and selection
     * shifts the window once the cursor sits on an edge. isHeld repeats on every frame the key
     * stays down. Example: with cursorRow 8 and selection 11, moving down gives selection 12,
     * showing levels 12..20; further moves do nothing.
     */
    private void updateLevelTable() {
        if (BaseCanvas.isHeld(4)) {
            if (this.cursorRow > 0) {
                --this.cursorRow;
            } else if (selection > 0) {
                --selection;
            }
        } else if (BaseCanvas.isHeld(256)) {
            if (this.cursorRow < 8) {
                ++this.cursorRow;
            } else if (selection < 12) {
                ++selection;
            }
        } else if (BaseCanvas.wasPressed(2097152)) {
            this.cursorRow = 0;
            this.setState(15);
            GameView.startEffect(2, false);
        }

    }

    /**
     * Layout: a 14-pixel header strip from image 59 at y 35, nine 24-pixel rows, then a 13-pixel
     * footer. The top arrow from image 60 shows when selection is not 0, and the bottom arrow when
     * it is not 12. Each row shows level name text 153 + row + selection and that level's
     * threshold, with the cursor row in a second colour.
     */
    private void renderLevelTable(Graphics graphics) {
        this.session.drawCorners(graphics);
        this.session.drawAnim(graphics, 2, false);
        int y = 35;
        GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, 35, 0, 0, 192, 14, 17);
        y += 14;
        if (selection != 0) {
            GraphicsUtil.drawImageRegion(graphics, this.images[60], this.centerX, 48, 0, 0, 9, 6, 33);
        }

        for (int row = 0; row < 9; ++row) {
            GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, y, 0, 14, 192, 24, 17);
            if (row == this.cursorRow) {
                this.sprites[14].draw(graphics, this.centerX, y);
            }

            GraphicsUtil.drawSmallString(graphics, this.session.texts[153 + row + selection], this.centerX - 10,
                    70 + row * 24, 40, row == this.cursorRow ? 12670 : 11382189);
            GraphicsUtil.drawSmallString(graphics, "" + GameView.levelThresholds[row + selection], this.centerX + 10,
                    70 + row * 24, 36, row == this.cursorRow ? 12670 : 11382189);
            y += 24;
        }

        GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, y, 0, 38, 192, 13, 17);
        if (selection != 12) {
            GraphicsUtil.drawImageRegion(graphics, this.images[60], this.centerX, y + 1, 0, 6, 9, 6, 17);
        }

        this.renderOverlay(graphics, -1, 2);
        this.session.drawTitleText(graphics, 57);
    }

    /**
     * Back leaves the locked gallery for the game menu.
     */
    private void updateGalleryLocked() {
        if (BaseCanvas.wasPressed(2097152)) {
            this.setState(7);
            GameView.startEffect(2, false);
        }

    }

    private void renderGalleryLocked(Graphics graphics) {
        this.renderBackground(graphics);
        this.session.drawAnim(graphics, 2, true);
        this.renderOverlay(graphics, this.session.round == 0 ? -1 : 0, 2);
        this.session.drawTitleText(graphics, 9);
        GameView.drawStatusText(graphics, "\u7b2c\u4e00\u5173\u8fc7\u540e\u81ea\u52a8\u89e3\u9501");
    }

    /**
     * Confirm shows the next story image, wrapping to 0 after the last; back returns to the game
     * menu and drops the images.
     */
    private void updateStory() {
        if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                this.setState(7);
                this.storyImages = null;
                GameView.startEffect(2, false);
            }
        } else {
            ++selection;
            if (selection >= this.storyImages.length) {
                selection = 0;
            }
        }

    }

    /**
     * Null entries are skipped; the others are centred on screen.
     */
    private void renderStory(Graphics graphics) {
        if (this.storyImages[selection] != null) {
            GraphicsUtil.drawImageAt(graphics, this.storyImages[selection], this.centerX, this.centerY, 3);
        }

        this.session.drawAnim(graphics, 0, false);
        this.renderOverlay(graphics, 0, 2);
    }

    /**
     * Builds the large preview for the card under the cursor, passing that card's unlocked flag;
     * card 5 takes path 36 rather than path 5.
     */
    private void createCardView() {
        int cardIndex = this.gridRow * 6 + this.gridCol;
        if (cardIndex == 5) {
            this.cardView = new TransparentImage(ImagePaths.imagePaths[36], this.session.unlocked[cardIndex]);
        } else {
            this.cardView = new TransparentImage(ImagePaths.imagePaths[cardIndex], this.session.unlocked[cardIndex]);
        }

    }

    /**
     * One frame of the card picker. While a slide runs, input is ignored for 3 frames. Mask 64
     * steps the column back and mask 16 forward, both with wrap and a slide; masks 4 and 256
     * change the row, jump to column 0 and rebuild the preview without sliding. Back removes the
     * last pick or, with none, returns to the free-battle menu. Confirm starts the battle once
     * every slot is filled; otherwise it takes the current card if that card is unlocked and not
     * yet picked.
     */
    private void updateCardPick() {
        if (this.animating) {
            ++this.animFrame;
            if (this.animFrame == 3) {
                this.animating = false;
                this.animFrame = 0;
                this.animDir = 0;
            }

        } else if (BaseCanvas.wasPressed(64)) {
            this.animating = true;
            this.animDir = 1;
            // (gridCol + 5) % 6 steps back with wrap, so column 0 becomes 5.
            this.gridCol = (this.gridCol + 6 - 1) % 6;
            this.createCardView();
        } else if (BaseCanvas.wasPressed(16)) {
            this.animating = true;
            this.animDir = -1;
            this.gridCol = (this.gridCol + 1) % 6;
            this.createCardView();
        } else if (BaseCanvas.wasPressed(4)) {
            this.gridRow = (this.gridRow + 5 - 1) % 5;
            this.gridCol = 0;
            this.createCardView();
        } else if (BaseCanvas.wasPressed(256)) {
            this.gridRow = (this.gridRow + 1) % 5;
            this.gridCol = 0;
            this.createCardView();
        } else if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                if (this.pickedCount > 0) {
                    --this.pickedCount;
                    // Slots fill in the order len-1, 0, 1 and so on; in a 3-card pick the card at
                    // count c sits in slot (2 + c) % 3, so the first pick is in slot 2. Undo
                    // recomputes that slot after lowering the count and clears its flag, which
                    // frees the card again.
                    this.pickedFlags[this.pickedCards[(this.pickedCards.length - 1 + this.pickedCount) % this.pickedCards.length]] = 0;
                } else {
                    this.setState(15);
                }

                GameView.startEffect(2, false);
            }

        } else if (this.pickedCount == this.pickedCards.length) {
            // Copies pickedCards in array order, so with three picks history holds the second,
            // third and then first card picked.
            GameView.history = new CardGroup[this.pickedCount];

            for (int n = 0; n < GameView.history.length; ++n) {
                GameView.history[n] = new CardGroup(this.pickedCards[n]);
            }

            this.session.changeState(11, 3);
        } else if (this.pickedFlags[this.gridRow * 6 + this.gridCol] == 0
                && this.session.unlocked[this.gridRow * 6 + this.gridCol]) {
            this.pickedCards[(this.pickedCards.length - 1 + this.pickedCount) % this.pickedCards.length] = this.gridRow * 6
                    + this.gridCol;
            this.pickedFlags[this.gridRow * 6 + this.gridCol] = 1;
            ++this.pickedCount;
        }
    }

    /**
     * Static backdrop: five vertical colour bands from COLOR_TABLE for the current row, the row's
     * heading images 41 + gridRow and 46 + gridRow, and fixed icons plus sprite 9.
     */
    private void renderCardPickBase(Graphics graphics) {
        this.session.drawCorners(graphics);
        GraphicsUtil.fillColoredRect(graphics, 10, 0, 1, 240, GameLayout.COLOR_TABLE[this.gridRow][2]);
        GraphicsUtil.fillColoredRect(graphics, 11, 0, 1, 240, GameLayout.COLOR_TABLE[this.gridRow][1]);
        GraphicsUtil.fillColoredRect(graphics, 12, 0, 34, 240, GameLayout.COLOR_TABLE[this.gridRow][0]);
        GraphicsUtil.fillColoredRect(graphics, 46, 0, 1, 240, GameLayout.COLOR_TABLE[this.gridRow][1]);
        GraphicsUtil.fillColoredRect(graphics, 47, 0, 1, 240, GameLayout.COLOR_TABLE[this.gridRow][2]);
        GraphicsUtil.drawImageAt(graphics, this.images[41 + this.gridRow], 0, 30, 0);
        GraphicsUtil.drawImageAt(graphics, this.images[46 + this.gridRow], 4, 80, 0);
        GraphicsUtil.drawImageAt(graphics, this.images[1], 12, 130, 0);
        this.session.drawIcon(graphics, 30, 68, 17, 2);
        this.session.drawIcon(graphics, 30, 71, 17, 2);
        this.session.drawIcon(graphics, 30, 132, 33, 3);
        this.session.drawIcon(graphics, 30, 129, 33, 3);
        this.sprites[9].draw(graphics, 151, 159);
        this.session.drawIcon(graphics, 63, 92, 0, 0);
        this.session.drawIcon(graphics, 236, 92, 24, 1);
    }

    /**
     * Draws the carousel, the tray of picked cards, the stats of the current card and the preview.
     * During a slide, animDir shifts which card each slot shows while the position walks back, so
     * cards start where they were and move to their new places over the frames.
     */
    private void renderCardPick(Graphics graphics) {
        int current = this.gridRow * 6 + this.gridCol;
        this.renderCardPickBase(graphics);

        for (int step = 2; step < 8; ++step) {
            // step % 6 maps 6 and 7 to slots 0 and 1, so slot 0, the card under the cursor, is
            // drawn last and sits on top.
            int slot = step % 6;
            int cardIndex = this.gridRow * 6 + (this.gridCol + slot + this.animDir + 6) % 6;
            if (this.session.unlocked[cardIndex]) {
                // POINT_TABLE holds 3 positions per slot, 18 in all, and the animation walks one
                // position per frame. For slot 1, frame 2 and direction -1, the position is 3 - 2
                // = 1.
                int position = (slot * 3 + this.animFrame * this.animDir + 18) % 18;
                // Slot 0 draws a frame at the unshifted slot position, then the card with larger
                // offsets (21, 13 rather than 14, 8), plus image 54 and sprite 10. Cards already
                // picked are left out of the carousel.
                if (slot == 0) {
                    if (this.pickedFlags[cardIndex] == 0) {
                        GraphicsUtil.drawImageAt(graphics, this.images[53],
                                GameLayout.POINT_TABLE[slot * 3][0],
                                GameLayout.POINT_TABLE[slot * 3][1] - 10, 0);
                        // Card 5 uses image 39 and offset entry 41 instead of image 3 + 5 and
                        // entry 5.
                        if (cardIndex == 5) {
                            GraphicsUtil.drawImageAt(graphics, this.images[39],
                                    GameLayout.POINT_TABLE[position][0] + 21 + GameLayout.DELTA_A[41],
                                    GameLayout.POINT_TABLE[position][1] + 13 + GameLayout.DELTA_B[41] - 10,
                                    33);
                        } else {
                            GraphicsUtil.drawImageAt(graphics, this.images[3 + cardIndex],
                                    GameLayout.POINT_TABLE[position][0] + 21 + GameLayout.DELTA_A[cardIndex],
                                    GameLayout.POINT_TABLE[position][1] + 13 + GameLayout.DELTA_B[cardIndex] - 10,
                                    33);
                        }

                        GraphicsUtil.drawImageAt(graphics, this.images[54], 130, 99, 0);
                        this.sprites[10].draw(graphics, 151, 159);
                    }
                } else if (this.pickedFlags[cardIndex] == 0) {
                    if (cardIndex == 5) {
                        GraphicsUtil.drawImageAt(graphics, this.images[39],
                                GameLayout.POINT_TABLE[position][0] + 14 + GameLayout.DELTA_A[41],
                                GameLayout.POINT_TABLE[position][1] + 8 + GameLayout.DELTA_B[41] - 10,
                                33);
                    } else {
                        GraphicsUtil.drawImageAt(graphics, this.images[3 + cardIndex],
                                GameLayout.POINT_TABLE[position][0] + 14 + GameLayout.DELTA_A[cardIndex],
                                GameLayout.POINT_TABLE[position][1] + 8 + GameLayout.DELTA_B[cardIndex] - 10,
                                33);
                    }
                }
            }
        }

        // Tray layout follows the pick size: filled slots show the picked cards in pick order
        // through the same ring index, and the remaining slots show an empty badge.
        if (this.pickedCards.length == 3) {
            for (int n = 0; n < this.pickedCount; ++n) {
                int picked = this.pickedCards[(this.pickedCards.length - 1 + n) % this.pickedCards.length];
                GraphicsUtil.drawImageAt(graphics, this.images[3 + picked],
                        GameLayout.PICK3_X[n] + GameLayout.DELTA_A[picked],
                        GameLayout.PICK3_Y[n] + GameLayout.DELTA_B[picked], 33);
            }

            for (int n = this.pickedCount; n < 3; ++n) {
                this.renderBadge(graphics, 0, GameLayout.SLOT3_X[n], GameLayout.SLOT3_Y[n]);
            }
        } else {
            for (int n = 0; n < this.pickedCount; ++n) {
                int picked = this.pickedCards[(this.pickedCards.length - 1 + n) % this.pickedCards.length];
                GraphicsUtil.drawImageAt(graphics, this.images[3 + picked],
                        GameLayout.PICK4_X[n] + GameLayout.DELTA_A[picked],
                        GameLayout.PICK4_Y[n] + GameLayout.DELTA_B[picked], 33);
            }

            for (int n = this.pickedCount; n < 4; ++n) {
                this.renderBadge(graphics, 0, GameLayout.SLOT4_X[n], GameLayout.SLOT4_Y[n]);
            }
        }

        // Stat panel: two 4-pixel bars and four labels taken from image 58.
        GraphicsUtil.fillColoredRect(graphics, 88, 259, 140, 4, 799813);
        GraphicsUtil.fillColoredRect(graphics, 88, 274, 140, 4, 799813);
        this.renderDigit(graphics, 1, 92, 249);
        this.renderDigit(graphics, 2, 92, 264);
        this.renderDigit(graphics, 5, 165, 249);
        this.renderDigit(graphics, 4, 165, 264);
        // Stats appear only for unlocked cards: three growth values, the skill count, the name
        // text 116 + current and, when getLevelIndex finds a level, the level name 153 + index at
        // the right screen edge.
        if (this.session.unlocked[current]) {
            this.session.drawNumber(graphics, CardGroup.GROWTH_TABLE[current][0], 159, 251, 24);
            this.session.drawNumber(graphics, CardGroup.GROWTH_TABLE[current][1], 159, 267, 24);
            this.session.drawNumber(graphics, CardGroup.GROWTH_TABLE[current][2], 223, 267, 24);
            this.session.drawNumber(graphics, CardGroup.SKILL_IDS[current].length, 223, 251, 24);
            GraphicsUtil.drawShadowText(graphics, this.session.texts[116 + current], 135, 248, 33, 16777215, 16777215);
            int levelIndex = GameView.getLevelIndex(this.session.levels[current]);
            if (levelIndex != -1) {
                GraphicsUtil.drawShadowText(graphics, this.session.texts[153 + levelIndex], BaseCanvas.screenWidth - 3, 248,
                        40, 0, 0);
            }
        }

        if (this.cardView != null) {
            // Cards 5 and 17 draw their preview 10 pixels further left.
            this.cardView.draw(graphics, current == 17 || current == 5 ? -10 : 0, 314);
        }

        this.session.drawAnim(graphics, 2, false);
        this.renderOverlay(graphics, 0, 2);
        this.session.drawTitleText(graphics, 41);
        // Prompt text is 238 + pickedCount while slots remain and 242 once full, so a 3-card pick
        // uses 238..240 and a 4-card pick uses 238..241.
        if (this.pickedCount == this.pickedCards.length) {
            this.session.drawNamedText(graphics, 242);
        } else {
            this.session.drawNamedText(graphics, 238 + this.pickedCount);
        }

    }

    /**
     * Confirm enters the stage under the cursor only if its index, stageOffset + cursorRow, is at
     * most GameView.progress; it stores that index in GameView.storyStage and asks the session for
     * state 11 with argument 1. Vertical movement scrolls 9 rows over 30 stages the same way as
     * the level table, and back resets both and returns to mode select.
     */
    private void updateStageChoose() {
        if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.isHeld(4)) {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                } else if (this.stageOffset > 0) {
                    --this.stageOffset;
                }
            } else if (BaseCanvas.isHeld(256)) {
                if (this.cursorRow < 8) {
                    ++this.cursorRow;
                } else if (this.stageOffset < 21) {
                    ++this.stageOffset;
                }
            } else if (BaseCanvas.wasPressed(2097152)) {
                this.cursorRow = 0;
                this.stageOffset = 0;
                this.setState(14);
                GameView.startEffect(2, false);
            }
        } else if (this.stageOffset + this.cursorRow <= GameView.progress) {
            GameView.storyStage = this.stageOffset + this.cursorRow;
            this.session.changeState(11, 1);
            this.cursorRow = 0;
            this.transitionStep = 0;
        }

    }

    /**
     * Stages past progress show text 93. When the cursor is on the frontier stage (stageOffset +
     * row == progress) and the story is not complete, sprite 12 marks it at the left edge instead
     * of the usual sprite 14.
     */
    private void renderStageChoose(Graphics graphics) {
        this.session.drawCorners(graphics);
        this.session.drawAnim(graphics, 2, false);
        int y = 35;
        GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, 35, 0, 0, 192, 14, 17);
        y += 14;
        if (this.stageOffset != 0) {
            GraphicsUtil.drawImageRegion(graphics, this.images[60], this.centerX, 48, 0, 0, 9, 6, 33);
        }

        for (int row = 0; row < 9; ++row) {
            GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, y, 0, 14, 192, 24, 17);
            if (row == this.cursorRow) {
                if (this.stageOffset + row == GameView.progress && !GameView.isStoryComplete()) {
                    this.sprites[12].draw(graphics, this.centerX - 91, y);
                } else {
                    this.sprites[14].draw(graphics, this.centerX, y);
                }
            }

            y += 24;
            if (this.stageOffset + row <= GameView.progress) {
                GraphicsUtil.drawSmallString(graphics, this.session.texts[62 + this.stageOffset + row],
                        this.centerX, 70 + row * 24, 33, row == this.cursorRow ? 12670 : 11382189);
            } else {
                GraphicsUtil.drawSmallString(graphics, this.session.texts[93], this.centerX, 70 + row * 24, 33,
                        row == this.cursorRow ? 12670 : 11382189);
            }
        }

        GraphicsUtil.drawImageRegion(graphics, this.images[59], this.centerX, y, 0, 38, 192, 13, 17);
        if (this.stageOffset != 21) {
            GraphicsUtil.drawImageRegion(graphics, this.images[60], this.centerX, y + 1, 0, 6, 9, 6, 17);
        }

        this.renderOverlay(graphics, 0, 2);
        this.session.drawTitleText(graphics, 51);
    }

    private void updateOptionsMenu() {
        this.updateMenu(this.optionsMenuTargets);
    }

    private void renderOptionsMenu(Graphics graphics) {
        this.renderMenu(graphics, this.optionsMenuLabels, 0, 2);
    }

    private void updateSettingsPanel() {
        this.updateSettings(this.settingsTargets);
    }

    private void renderSettingsPanel(Graphics graphics) {
        this.renderSettings(graphics, this.settingsLabels, 0, 2);
    }

    private void updateResetConfirm() {
        this.updateSubMenu(this.resetTargets);
    }

    /**
     * Text 219 shows only under row 1 of the reset dialog, the row that erases the save in
     * updateSubMenu.
     */
    private void renderResetConfirm(Graphics graphics) {
        int current = selection;
        this.renderSubMenu(graphics, this.resetLabels, 0, 2);
        if (current == 1) {
            this.session.drawNamedText(graphics, 219);
        }

    }

    /**
     * Five help topics that wrap both ways; topic n has title text 196 + 2n and body 197 + 2n.
     * Confirm counts the body's lines before entering the scrolling view (29), so renderTextPanel
     * knows when to show its arrows.
     */
    private void updateTopicList() {
        if (BaseCanvas.isHeld(4)) {
            selection = (selection + 5 - 1) % 5;
        } else if (BaseCanvas.isHeld(256)) {
            selection = (selection + 1) % 5;
        } else if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                this.setState(1);
                GameView.startEffect(2, false);
            }
        } else {
            this.helpIndex = 196 + selection * 2;
            this.scrollOffset = 0;
            this.lineCount = ArrayUtil.countSegments(this.session.texts[this.helpIndex + 1]);
            GameView.startEffect(2, false);
            this.setState(29);
        }

    }

    /**
     * Full-screen background loaded by loadResources(0) and drawn at the origin first by most
     * screens.
     */
    private void renderBackground(Graphics graphics) {
        GraphicsUtil.drawImageAt(graphics, this.backgroundImage, 0, 0, 0);
    }

    private void renderTopicList(Graphics graphics) {
        this.renderBackground(graphics);
        this.session.drawAnim(graphics, 3, true);
        this.session.drawTitleText(graphics, 4);
        this.session.drawHudEdges(graphics, 0, 2);

        // Topic rows sit 30 pixels apart from y 100; the selected one is wrapped in brackets and
        // drawn in a second colour.
        for (int n = 0; n < 5; ++n) {
            if (n == selection) {
                GraphicsUtil.drawShadowText(graphics, "\u3010" + this.session.texts[196 + n * 2] + "\u3011",
                        this.centerX, 100 + 30 * n, 33, 16711168, 16711168);
            } else {
                GraphicsUtil.drawShadowText(graphics, this.session.texts[196 + n * 2],
                        this.centerX, 100 + 30 * n, 33, 16777215, 16777215);
            }
        }

    }

    /**
     * Scrolling stops at 0 and at lineCount - 8, so the last page shows the final 8 lines; with 8
     * or fewer lines the view never moves down. Back returns to the topic list.
     */
    private void updateTextScroll() {
        if (BaseCanvas.isHeld(4)) {
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        } else if (BaseCanvas.isHeld(256)) {
            if (this.scrollOffset < this.lineCount - 8) {
                ++this.scrollOffset;
            }
        } else if (BaseCanvas.wasPressed(2097152)) {
            this.setState(11);
            GameView.startEffect(2, false);
        }

    }

    /**
     * Topic bodies are placed at session.textX with their own anchor, while renderHelpText centres
     * the main help.
     */
    private void renderTextScroll(Graphics graphics) {
        this.renderTextPanel(graphics, 4, this.session.textX, 110, 36);
    }

    /**
     * Same scrolling as updateTextScroll, but back returns to the main menu, which is where the
     * state-12 help is opened.
     */
    private void updateTextScrollAlt() {
        if (BaseCanvas.isHeld(4)) {
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        } else if (BaseCanvas.isHeld(256)) {
            if (this.scrollOffset < this.lineCount - 8) {
                ++this.scrollOffset;
            }
        } else if (BaseCanvas.wasPressed(2097152)) {
            this.setState(1);
            GameView.startEffect(2, false);
        }

    }

    private void renderHelpText(Graphics graphics) {
        this.renderTextPanel(graphics, 5, this.centerX, 110, 33);
    }

    /**
     * RecommendPage consumes the last key; a true result leaves the page for the main menu.
     */
    private void updateRecommendPage() {
        if (RecommendPage.handleKeys(BaseCanvas.lastKey)) {
            this.setState(1);
            GameView.startEffect(2, false);
        }

    }

    private static void renderRecommendPage(Graphics graphics) {
        RecommendPage.drawRecommendPage(graphics);
    }

    private void updateQuit() {
        this.updateSubMenu(this.quitTargets);
    }

    /**
     * Description text is 222 plus selection plus cursorRow.
     */
    private void renderQuit(Graphics graphics) {
        int textIndex = selection + this.cursorRow;
        this.renderSubMenu(graphics, this.quitLabels, 0, 2);
        this.session.drawNamedText(graphics, 222 + textIndex);
    }

    /**
     * Input for main-style menus, accepted only in phase 0 after the opening animation. Rows wrap
     * over length - 1 entries: moving up computes (selection + length - 2) % (length - 1), so with
     * six targets row 0 goes to 4. Back sets phase 1 and the trailing target, and confirm sets
     * phase -1 and the row's target; both switch the menu sprite to frame group 1 for renderMenu's
     * closing sequence.
     */
    private void updateMenu(int[] items) {
        if (this.menuMode != 0) {
            return;
        }
        if (BaseCanvas.wasPressed(4)) {
            GameView.startEffect(3, false);
            selection = (selection + items.length - 2) % (items.length - 1);
        } else if (BaseCanvas.wasPressed(256)) {
            selection = (selection + 1) % (items.length - 1);
            GameView.startEffect(3, false);
        } else if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                this.menuMode = 1;
                this.pendingState = items[items.length - 1];
                this.sprites[items.length - 1].setFrameGroup(1);
                GameView.startEffect(2, false);
            }
        } else {
            this.menuMode = -1;
            this.pendingState = items[selection];
            // State 12 shows the help text, identified by helpIndex 206, with its lines counted
            // beforehand.
            if (this.pendingState == 12) {
                this.helpIndex = 206;
                this.scrollOffset = 0;
                this.lineCount = ArrayUtil.countSegments(this.session.texts[this.helpIndex + 1]);
            } else if (this.pendingState == 16) {
                if (this.session.round != 0) {
                    this.pendingState = 26;
                    if (this.session.round > this.storyPaths.length) {
                        this.session.round = this.storyPaths.length;
                    }

                    this.storyImages = new Image[this.session.round];

                    for (int n = 0; n < this.storyImages.length; ++n) {
                        this.storyImages[n] = GraphicsUtil
                                .loadImage("/story/" + this.storyPaths[n] + ".png");
                    }
                }
            } else if (this.pendingState == 15 && !this.session.rated) {
                this.pendingState = 35;
            }

            this.sprites[items.length - 1].setFrameGroup(1);
            GameView.startEffect(2, false);
        }

    }

    /**
     * Draws main-style menus in phases. Phase 100 plays sprite items.length until it finishes and
     * then opens input. In the closing phases, sprite 8 and then sprite 6 play over the menu at x
     * = 105 * (menuMode + 1), which is 0 after confirm and 210 after back. Then sprite
     * items.length plays again, and once it is done the pending state is entered and the three
     * sprites return to frame group 0.
     */
    private void renderMenu(Graphics graphics, int[] items, int hudLeft, int hudRight) {
        this.renderBackground(graphics);
        if (this.menuMode == 100) {
            this.sprites[items.length].draw(graphics, 0, 0);
            if (this.sprites[items.length].isFinished()) {
                this.menuMode = 0;
            }

            this.session.drawAnim(graphics, 0, false);
            this.renderOverlay(graphics, hudLeft, hudRight);
        } else if (this.menuMode != 0) {
            if (!this.sprites[8].isFinished()) {
                // Rows are 33 pixels apart; the selected row uses sprite 0 and the others sprite
                // 7, each with its label button on top and cursor sprite 1 beside the selected
                // row.
                for (int n = 0; n < items.length; ++n) {
                    if (n == selection) {
                        this.sprites[0].draw(graphics, 8, 12 + n * 33);
                    } else {
                        this.sprites[7].draw(graphics, 0, n * 33);
                    }

                    this.renderMenuButton(graphics, items[n], n == selection, 22, 22 + n * 33, 0);
                }

                this.sprites[1].draw(graphics, 90, 15 + selection * 33);
                this.session.drawAnim(graphics, 0, false);
                this.renderOverlay(graphics, hudLeft, hudRight);
                this.sprites[8].draw(graphics, 105 * (this.menuMode + 1), 290);
                return;
            }

            if (!this.sprites[6].isFinished()) {
                for (int n = 0; n < items.length; ++n) {
                    if (n == selection) {
                        this.sprites[0].draw(graphics, 8, 12 + n * 33);
                    } else {
                        this.sprites[7].draw(graphics, 0, n * 33);
                    }

                    this.renderMenuButton(graphics, items[n], n == selection, 22, 22 + n * 33, 0);
                }

                this.sprites[1].draw(graphics, 90, 15 + selection * 33);
                this.session.drawAnim(graphics, 0, false);
                this.renderOverlay(graphics, hudLeft, hudRight);
                this.sprites[6].draw(graphics, 105 * (this.menuMode + 1), 290);
                return;
            }

            if (!this.sprites[items.length].isFinished()) {
                this.sprites[items.length].draw(graphics, 0, 0);
            } else {
                this.setState(this.pendingState);
                this.sprites[items.length].setFrameGroup(0);
                this.sprites[6].setFrameGroup(0);
                this.sprites[8].setFrameGroup(0);
            }

            this.session.drawAnim(graphics, 0, false);
            this.renderOverlay(graphics, hudLeft, hudRight);
        } else {
            for (int n = 0; n < items.length; ++n) {
                if (n == selection) {
                    this.sprites[0].draw(graphics, 8, 12 + n * 33);
                } else {
                    this.sprites[7].draw(graphics, 0, n * 33);
                }

                this.renderMenuButton(graphics, items[n], n == selection, 22, 22 + n * 33, 0);
            }

            this.sprites[1].draw(graphics, 90, 15 + selection * 33);
            this.session.drawAnim(graphics, 0, false);
            this.renderOverlay(graphics, hudLeft, hudRight);
        }

    }

    /**
     * Input for dialog boxes, accepted only in phase 0. Movement wraps as in updateMenu, and the
     * marquee resets except in single-option boxes. Back and confirm both set phase 2, so
     * renderSubMenu shrinks the box before entering pendingState. Confirm also prepares the target
     * screen: the card-pick buffers, a new game, the reset, or the stage table position.
     */
    private void updateSubMenu(int[] items) {
        if (this.menuMode != 0) {
            return;
        }
        if (BaseCanvas.wasPressed(4)) {
            selection = (selection + items.length - 2) % (items.length - 1);
            if (items.length != 2) {
                GraphicsUtil.resetMarquee();
            }
            return;
        } else if (BaseCanvas.wasPressed(256)) {
            selection = (selection + 1) % (items.length - 1);
            if (items.length != 2) {
                GraphicsUtil.resetMarquee();
            }
            return;
        } else if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                this.menuMode = 2;
                this.pendingState = items[items.length - 1];
                GameView.startEffect(2, false);
            }
            return;
        } else {
            GraphicsUtil.resetMarquee();
            this.pendingState = items[selection];
            GameView.startEffect(2, false);
            this.menuMode = 2;
            // Row 0 of the free-battle menu makes a 3-card pick and row 1 a 4-card pick, each with
            // fresh flags for all 30 cards. The preview is built for the grid position kept from
            // the last visit.
            if (this.pendingState == 24) {
                if (selection == 0) {
                    this.pickedCards = new int[3];
                    this.pickedFlags = new int[30];
                    this.pickedCount = 0;
                } else if (selection == 1) {
                    this.pickedCards = new int[4];
                    this.pickedFlags = new int[30];
                    this.pickedCount = 0;
                }

                this.createCardView();
                return;
            } else if (this.pendingState == 23) {
                this.session.initDefaults();
                this.session.saveData();
                this.stageScene = new StoryScene(this.session, "stage_-1", 0);
                ++GameView.progress;
                GameView.stopMusic(true);
                return;
            } else {
                // In the reset dialog only row 1 erases the save, with initNewData followed by
                // saveData.
                if (this.state == 20) {
                    if (selection == 1) {
                        this.session.initNewData();
                        this.session.saveData();
                    }
                } else if (this.pendingState == 22) {
                    if (GameView.progress >= 9) {
                        this.cursorRow = 8;
                        if (GameView.progress == 30) {
                            this.stageOffset = 29 - this.cursorRow;
                        } else {
                            this.stageOffset = GameView.progress - this.cursorRow;
                        }
                    } else {
                        this.stageOffset = 0;
                        this.cursorRow = GameView.progress;
                    }
                }

            }
        }
    }

    /**
     * Draws dialog boxes, 33 pixels of height per entry plus 12, for example 111 for three
     * entries. Phase 100 widens the box 40 pixels per frame, with height scaled to match, and
     * opens input at 160 after 4 frames; phase 2 shrinks it and enters pendingState at step 0.
     * Otherwise it shows items[0] as the title and the options 30 pixels apart, the selected one
     * in style 1, with sprite 11 as the cursor.
     */
    private void renderSubMenu(Graphics graphics, int[] items, int hudLeft, int hudRight) {
        this.renderBackground(graphics);
        this.session.drawAnim(graphics, 1, true);
        this.session.drawHudEdges(graphics, hudLeft, hudRight);
        int boxHeight = items.length * 33 + 45 - 33;
        if (this.menuMode == 100) {
            ++this.transitionStep;
            GraphicsUtil.drawBorderBox(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, this.transitionStep * 40,
                    boxHeight * this.transitionStep * 40 / 160);
            if (this.transitionStep * 40 >= 160) {
                this.menuMode = 0;
            }

        } else if (this.menuMode == 2) {
            --this.transitionStep;
            GraphicsUtil.drawBorderBox(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, this.transitionStep * 40,
                    boxHeight * this.transitionStep * 40 / 160);
            if (this.transitionStep <= 0) {
                this.setState(this.pendingState);
            }

        } else {
            GraphicsUtil.drawBorderBox(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, 160, boxHeight);
            // Top of the box is half the spare height, one pixel up; the first option row starts
            // 37 pixels below the title.
            int y = GameView.screenHeight - boxHeight >> 1;
            --y;
            this.session.drawTextAt(graphics, items[0], this.centerX, y, 2, 17);
            y += 39;
            y -= 2;

            for (int n = 1; n < items.length; ++n) {
                this.session.drawTextAt(graphics, items[n], this.centerX, y + (n - 1) * 30,
                        n - 1 == selection ? 1 : 0, 17);
            }

            y += 6;
            this.sprites[11].draw(graphics, this.centerX - 55, y + selection * 30);
        }
    }

    /**
     * Shared help viewer: arrows above and below show whether more text exists, and the body is
     * drawn 8 lines from scrollOffset. A bracketed topic title is added for every body except the
     * main help at 206, which has only titleId.
     */
    private void renderTextPanel(Graphics graphics, int titleId, int x, int y, int anchor) {
        this.renderBackground(graphics);
        this.session.drawAnim(graphics, 3, true);
        this.session.drawTitleText(graphics, titleId);
        this.session.drawHudEdges(graphics, -1, 2);
        if (this.scrollOffset > 0) {
            this.session.drawIcon(graphics, this.centerX, 73, 33, 2);
        }

        if (this.scrollOffset < this.lineCount - 8) {
            this.session.drawIcon(graphics, this.centerX, 288, 17, 3);
        }

        if (this.helpIndex != 206) {
            GraphicsUtil.drawShadowText(graphics, "\u3010" + this.session.texts[this.helpIndex] + "\u3011",
                    this.centerX, 40, 17, 16711168, 16711168);
        }

        GraphicsUtil.drawMultiLineText(graphics, this.session.texts[this.helpIndex + 1], x, y, anchor,
                this.scrollOffset, 8);
    }

    /**
     * Settings rows change as soon as they are confirmed: row 0 flips music, row 1 flips sound
     * effects and row 2 cycles the level. Data is saved only on back, which also starts closing
     * the panel.
     */
    private void updateSettings(int[] items) {
        if (this.menuMode != 0) {
            return;
        }
        if (BaseCanvas.wasPressed(4)) {
            selection = (selection + items.length - 2) % (items.length - 1);
            return;
        }
        if (BaseCanvas.wasPressed(256)) {
            selection = (selection + 1) % (items.length - 1);
            return;
        }
        if (!BaseCanvas.wasPressed(32) && !BaseCanvas.wasPressed(1048576)) {
            if (BaseCanvas.wasPressed(2097152)) {
                this.menuMode = 2;
                this.pendingState = items[items.length - 1];
                this.session.saveData();
                GameView.startEffect(2, false);
            }
        } else {
            if (selection == 0) {
                this.session.bgmOn = !this.session.bgmOn;
                this.session.applyBgm(false);
                return;
            }
            if (selection == 1) {
                this.session.seOn = !this.session.seOn;
                this.session.applySe();
                return;
            }
            if (selection == 2) {
                this.session.cycleLevel();
                return;
            }
        }
    }

    /**
     * Same phases as renderSubMenu, but the border grows to 200 pixels over 5 frames and the
     * height is 33 per label, 99 for the three settings. Labels sit at x 60 and values at x 150,
     * 30 pixels apart: text 30 or 31 for on or off, and text 32 + level.
     */
    private void renderSettings(Graphics graphics, int[] items, int hudLeft, int hudRight) {
        this.renderBackground(graphics);
        this.session.drawAnim(graphics, 1, true);
        this.session.drawHudEdges(graphics, hudLeft, hudRight);
        int boxHeight = items.length * 33;
        if (this.menuMode == 100) {
            ++this.transitionStep;
            GraphicsUtil.drawSmallBorder(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, this.transitionStep * 40,
                    boxHeight * this.transitionStep * 40 / 200);
            if (this.transitionStep * 40 >= 200) {
                this.menuMode = 0;
            }

        } else if (this.menuMode == 2) {
            --this.transitionStep;
            GraphicsUtil.drawSmallBorder(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, this.transitionStep * 40,
                    boxHeight * this.transitionStep * 40 / 200);
            if (this.transitionStep <= 0) {
                this.setState(this.pendingState);
            }

        } else {
            GraphicsUtil.drawSmallBorder(graphics, GameView.screenWidth >> 1, GameView.screenHeight >> 1, 200, boxHeight);
            int y = GameView.screenHeight - boxHeight >> 1;
            y -= 2;

            for (int n = 0; n < items.length; ++n) {
                this.session.drawTextAt(graphics, items[n], 60, y + n * 30, 2, 17);
            }

            this.session.drawTextAt(graphics, this.session.bgmOn ? 30 : 31, 150, y + 0, selection == 0 ? 1 : 0, 17);
            this.session.drawTextAt(graphics, this.session.seOn ? 30 : 31, 150, y + 30,
                    selection == 1 ? 1 : 0, 17);
            this.session.drawTextAt(graphics, 32 + this.session.level, 150, y + 60, selection == 2 ? 1 : 0, 17);
            y += 4;
            this.sprites[11].draw(graphics, 95, y + selection * 30);
        }
    }

    private void renderOverlay(Graphics graphics, int hudLeft, int hudRight) {
        this.session.drawHudEdges(graphics, hudLeft, hudRight);
    }

    /**
     * Images 61 and 62 are vertical strips of 11 label bitmaps, selected and normal, and label ids
     * are 1-based. Example: a 220-pixel strip gives 20-pixel labels, so label 3 is cut from y 40.
     */
    private void renderMenuButton(Graphics graphics, int label, boolean selected, int x, int y, int anchor) {
        int width = this.images[61].getWidth();
        int height = this.images[61].getHeight() / 11;
        GraphicsUtil.drawImageRegion(graphics, this.images[selected ? 61 : 62],
                x, y, 0, (label - 1) * height, width, height, anchor);
    }

    /**
     * Image 58 holds rows 13 pixels tall and 27 wide; index picks the row.
     */
    private void renderDigit(Graphics graphics, int index, int x, int y) {
        GraphicsUtil.drawImageRegion(graphics, this.images[58], x, y, 0, index * 13, 27, 13, 0);
    }

    /**
     * Public entry to the stage table with the latest stage in view; the placement matches
     * updateSubMenu except that any progress of 30 or more is capped.
     */
    public final void resetStage() {
        this.setState(22);
        if (GameView.progress >= 9) {
            this.cursorRow = 8;
            if (GameView.progress >= 30) {
                this.stageOffset = 29 - this.cursorRow;
            } else {
                this.stageOffset = GameView.progress - this.cursorRow;
            }
        } else {
            this.stageOffset = 0;
            this.cursorRow = GameView.progress;
        }
    }

    /**
     * An empty tray slot: frame image 55, with a 14-pixel row of image 56 18 pixels below it.
     */
    private void renderBadge(Graphics graphics, int index, int x, int y) {
        GraphicsUtil.drawImageAt(graphics, this.images[55], x, y, 0);
        GraphicsUtil.drawImageRegion(graphics, this.images[56], x, y + 18, 0, 14 * index, 38, 14, 0);
    }

    // RC4 key schedule
    private void initCipher(byte[] key) {
        // Starts from the identity permutation, then swaps each entry with one chosen by the
        // running sum j, cycling through the key with n % key.length. Addition binds tighter than
        // &, so the whole sum is taken modulo 256 and negative byte values still land in 0..255.
        for (int n = 0; n < 256; ++n) {
            this.cipherState[n] = (byte) n;
        }

        int j = 0;

        for (int n = 0; n < 256; ++n) {
            j = j + this.cipherState[n] + key[n % key.length] & 255;
            byte swap = this.cipherState[n];
            this.cipherState[n] = this.cipherState[j];
            this.cipherState[j] = swap;
        }

        // Counters restart at 0 so the keystream starts fresh after each new key.
        this.cipherI = 0;
        this.cipherJ = 0;
    }

    /**
     * Folds the text's bytes from last to first as hash = hash * 147 ^ byte, starting at 147; the
     * bytes come from the platform default encoding and are signed. Example: "A" gives 147 * 147 =
     * 21609, and 21609 XOR 65 = 21544. Empty text returns 147.
     */
    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;

        try {
            int length = bytes.length;
            while (length > 0) {
                --length;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    /**
     * Returns 0 until the splash loop has finished.
     */
    public static long currentTime() {
        return started >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Returns null before the splash finishes. With no owner the lookup goes through String.class,
     * so a relative path gets a leading slash and is not resolved against java.lang.
     */
    public static InputStream openResource(Class owner, String path) {
        if (started >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(path);
            } else {
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }

                return "".getClass().getResourceAsStream(path);
            }
        } else {
            return null;
        }
    }

    /**
     * Each character c at position n becomes (c - 1) XOR n, with the subtraction done first.
     * Example: 'b' (98) at position 2 gives 97 ^ 2 = 99, which is 'c'.
     */
    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int key = (char) 0;

        for (int n = 0; n < chars.length; ++n) {
            chars[n] = (char) (chars[n] - 1 ^ key++);
        }

        return new String(chars);
    }

    // RC4 keystream applied to input
    private void applyCipher(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        // Continues from the saved counters, so successive calls yield one continuous keystream;
        // each output byte is the input byte XOR one keystream byte. Input and output may be
        // separate arrays with their own offsets.
        int i = this.cipherI;
        int j = this.cipherJ;

        for (int n = 0; n < length; ++n) {
            i = i + 1 & 255;
            j = j + this.cipherState[i] & 255;
            byte swap = this.cipherState[i];
            this.cipherState[i] = this.cipherState[j];
            this.cipherState[j] = swap;
            output[outputOffset + n] = (byte) (input[inputOffset + n]
                    ^ this.cipherState[this.cipherState[i] + this.cipherState[j] & 255]);
        }

        this.cipherI = i;
        this.cipherJ = j;
    }

    // SHA-1 initial state
    private final void resetDigest() {
        // Must run before each new hash: finishDigest drops the buffer and the schedule, and
        // updateDigest cannot work without fresh ones. The constants are the SHA-1 starting
        // values.
        this.hash0 = 1732584193;
        this.hash1 = -271733879;
        this.hash2 = -1732584194;
        this.hash3 = 271733878;
        this.hash4 = 0;
        this.hashBitCount = 0L;
        this.hashBufferPos = 0;
        this.hash4 = -1009589776;
        this.hashBuffer = new byte[64];
        this.hashWords = new int[80];
    }

    /**
     * Stores value as 4 bytes, most significant first.
     */
    private static void writeIntBE(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] block, int offset) {
        // Reads 16 big-endian words and expands them to 80 with a 1-bit left rotation. It then
        // runs four 20-step rounds with the choice, parity, majority and parity functions and the
        // four round constants, written as signed ints. The result is added into the chaining
        // words and 512 bits are counted.
        int[] words = this.hashWords;
        int n = 0;
        while (n < 16) {
            // The first byte is not masked, but the 24-bit shift pushes any sign-extension bits
            // out of the int.
            words[n] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8
                    | block[offset + 3] & 255;
            ++n;
            offset += 4;
        }

        for (int t = 16; t < 80; ++t) {
            int x = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
            words[t] = x << 1 | x >>> 31;
        }

        int a = this.hash0;
        int b = this.hash1;
        int c = this.hash2;
        int d = this.hash3;
        int e = this.hash4;
        int t;
        for (t = 0; t < 20; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 40; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 60; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; t < 80; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        this.hash0 += a;
        this.hash1 += b;
        this.hash2 += c;
        this.hash3 += d;
        this.hash4 += e;
        this.hashBitCount += 512L;
    }

    /**
     * Pads and finalizes once, then writes the 5 chaining words big-endian at offset. Padding adds
     * 0x80, then zeros up to byte 56, then the 64-bit bit length; if the 0x80 leaves more than 56
     * bytes used, an extra block is needed. Example: 60 pending bytes give pos 61, so that block
     * is zero-filled and processed, and a fresh block carries the length. A later call skips
     * padding, because the buffer is null, and writes the same output.
     */
    private final void finishDigest(byte[] output, int offset) {
        byte[] buffer = this.hashBuffer;
        if (buffer != null) {
            int pos = this.hashBufferPos;
            // The bit length is taken before any extra block is processed, because processBlock
            // adds 512 to hashBitCount.
            long bits = this.hashBitCount + (pos << 3);
            buffer[pos++] = (byte) -128;
            if (pos > 56) {
                while (pos < 64) {
                    buffer[pos++] = (byte) 0;
                }

                this.processBlock(buffer, 0);
                pos = 0;
            }

            while (pos < 56) {
                buffer[pos++] = (byte) 0;
            }

            writeIntBE(buffer, 56, (int) (bits >> 32));
            writeIntBE(buffer, 60, (int) bits);
            this.processBlock(buffer, 0);
            this.hashBuffer = null;
            this.hashWords = null;
        }

        writeIntBE(output, offset, this.hash0);
        writeIntBE(output, offset + 4, this.hash1);
        writeIntBE(output, offset + 8, this.hash2);
        writeIntBE(output, offset + 12, this.hash3);
        writeIntBE(output, offset + 16, this.hash4);
    }

    /**
     * Returns the 20-byte hash of everything fed in since resetDigest.
     */
    private final byte[] digest() {
        byte[] result = new byte[20];
        this.finishDigest(result, 0);
        return result;
    }

    /**
     * Completes a partly filled buffer first, then hashes whole 64-byte blocks straight from
     * input, and keeps the tail. Example: pos 10 and 100 new bytes put 54 into the buffer, process
     * it, then buffer the remaining 46. Input too short to fill the buffer is simply appended.
     */
    private final void updateDigest(byte[] input, int offset, int length) {
        if (this.hashBufferPos > 0) {
            int free = 64 - this.hashBufferPos;
            if (length >= free) {
                System.arraycopy(input, offset, this.hashBuffer, this.hashBufferPos, free);
                this.processBlock(this.hashBuffer, 0);
                this.hashBufferPos = 0;
                offset += free;
                length -= free;
            }
        }

        for (; length >= 64; length -= 64) {
            this.processBlock(input, offset);
            offset += 64;
        }

        System.arraycopy(input, offset, this.hashBuffer, this.hashBufferPos, length);
        this.hashBufferPos += length;
    }

    /**
     * Null before the splash finishes or when nothing is on screen; otherwise the current
     * displayable of the MIDlet stored by the splash constructor.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null
                : (started < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    /**
     * Called once at the end of run; started >= 1 opens the gated helpers.
     */
    private void markStarted() {
        ++started;
    }

    /**
     * Reads 4 bytes big-endian, each masked to 0..255.
     */
    private static int readIntBE(byte[] buffer, int offset) {
        return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8
                | buffer[offset + 3] & 255;
    }

    /**
     * Expects at least 36 bytes with byte 0 equal to headerTag: 8 header bytes, then ciphertext.
     * The cipher key is the SHA-1 of header bytes 1..7 followed by key, and the last 20 plaintext
     * bytes must equal the SHA-1 of the header plus the plaintext before them. The plaintext holds
     * a size, a marker that must be -1, and the payload; any mismatch throws
     * IllegalArgumentException. Example: 100 input bytes give 92 plaintext bytes, with a 64-byte
     * payload at 8..71 and the tag at 72..91.
     */
    private byte[] decryptData(byte[] key, byte[] input) {
        int length = input.length;
        if (length >= 36 && input[0] == this.headerTag) {
            this.resetDigest();
            this.updateDigest(input, 1, 7);
            this.updateDigest(key, 0, key.length);
            this.initCipher(this.digest());
            byte[] plain = new byte[length - 8];
            this.applyCipher(input, 8, plain, 0, length - 8);
            this.resetDigest();
            this.updateDigest(input, 0, 8);
            this.updateDigest(plain, 0, length - 28);
            byte[] check = this.digest();

            for (int n = 0; n < 20; ++n) {
                if (check[n] != plain[length - 28 + n]) {
                    throw new IllegalArgumentException();
                }
            }

            int size = readIntBE(plain, 0);
            int marker = readIntBE(plain, 4);
            // The result has the stored size, and the length - 36 payload bytes are copied to its
            // start, so a larger size leaves zeros at the end and a smaller one makes arraycopy
            // throw.
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }

            throw new IllegalArgumentException();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the 16-byte key from the first 8 bytes of each decoded string, then decrypts the
     * loaded resource; any failure yields null.
     */
    private byte[] loadKeyData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(this.decodeString("2f8bb2@f").getBytes(), 0, key, 0, 8);
            System.arraycopy(this.decodeString("4cb3462g").getBytes(), 0, key, 8, 8);
            return this.decryptData(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces data with the decrypted payload: its first 80 bytes are 20 big-endian ints, stored
     * in strings as decimal text, and the rest is the splash image. data is dropped afterwards. On
     * any exception, including a null payload, the MIDlet is asked to end.
     */
    private void initStrings() {
        try {
            data = this.loadKeyData();
            int offset = 0;

            for (int n = 0; n < strings.length; ++n) {
                strings[n] = new StringBuffer().append("").append((data[offset] & 255) << 24
                        | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8
                        | data[offset + 3] & 255).toString();
                offset += 4;
            }

            this.splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (this.splashImage == null) {
                midlet.notifyDestroyed();
            }

        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws outlined text: black at the four 1-pixel neighbours, then white on top; anchor 20 is
     * TOP | LEFT in MIDP.
     */
    private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Hands control back to the MIDlet by calling onPause and then onStart; the MIDlet must be a
     * Solnovik, or the cast throws, which run discards.
     */
    public void onExit() throws Exception {
        ((Solnovik) midlet).onPause();
        ((Solnovik) midlet).onStart();
    }

    private void tick() {
    }

    /**
     * Splash constructor: resets the shared timer, stores the MIDlet statically for the other
     * helpers, decrypts the splash data and shows this canvas, which the run loop needs because it
     * counts time only while shown.
     */
    public SolnovikGameCanvas(MIDlet owner, int variant) {
        super();
        this.frameDelay = 64;
        this.runLimit = 2048L;
        elapsed = 0L;
        midlet = owner;
        this.initStrings();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Runs the splash on the thread from startThread. Only shown frames advance elapsed, by a flat
     * 64 ms each however long they took, so 32 shown frames end the loop with elapsed at exactly
     * 2048. Then started is raised and control goes back to the MIDlet.
     */
    public void run() {
        while (elapsed < this.runLimit) {
            if (this.isShown()) {
                long frameStart = System.currentTimeMillis();
                this.tick();
                this.repaint();
                this.serviceRepaints();
                int frameTime;
                // A fast frame sleeps off the rest of its 64 ms; a slow one carries on at once.
                if ((frameTime = (int) (System.currentTimeMillis() - frameStart)) < this.frameDelay) {
                    try {
                        Thread.sleep((long) (this.frameDelay - frameTime));
                    } catch (Exception e) {
                    }

                    elapsed += (long) this.frameDelay;
                } else {
                    elapsed += (long) this.frameDelay;
                }
            }
        }

        this.markStarted();

        try {
            this.onExit();
        } catch (Exception e) {
        }

    }

    /**
     * Starts run on a new thread; the splash constructor must have run first so that midlet is
     * set.
     */
    public void startThread() {
        (new Thread(this)).start();
    }

    /**
     * Draws only while started is 0: a black screen with the splash centred (anchor 3 is HCENTER |
     * VCENTER). Each call also rewrites the next of the 20 strings through decodeString, so all
     * are rewritten after 20 paints; after the splash, paint draws nothing.
     */
    public void paint(Graphics graphics) {
        if (started < 1) {
            if (this.stringIndex < 20) {
                strings[this.stringIndex] = this.decodeString(strings[this.stringIndex]);
                ++this.stringIndex;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(16777215);
            if (this.splashImage != null) {
                graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
            }
        }

    }

    /**
     * True when the hash of strings[14] minus elapsed differs from checkValue14; after the splash
     * loop elapsed is 2048, so that is what gets subtracted. The int result is widened to long for
     * the comparison.
     */
    public static boolean checkSeedA() {
        return checkValue14 != hashString(strings[14]) - elapsed;
    }

    /**
     * Same comparison, using strings[16] and checkValue16.
     */
    public static boolean checkSeedB() {
        return checkValue16 != hashString(strings[16]) - elapsed;
    }

    public static boolean checkSeedC() {
        return checkValue14 != hashString(strings[14]) - elapsed;
    }
}
