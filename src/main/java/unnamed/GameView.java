/*
 * Runs the whole game on one canvas. update and paint dispatch on the static state field.
 * changeState picks a scene kind, builds the play scene or an overlay, and enters loading state 3;
 * that state loads one asset step per tick over 121 ticks and then switches to the requested
 * state. The save record is read before the sound dialog and rewritten by saveData in exactly the
 * order loadSaveData reads it. state, progress, sceneKind, loadTicks, nextState and history are
 * static, so other classes can read or change them without an instance. The title assets are built
 * during the kind 0 load and released on entering play.
 */
package unnamed;

import solnovik.Solnovik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Top-level canvas that runs the game as a state machine. States 0 and 1 restore the save and move
 * to 2. State 2 waits on the sound dialog and then calls initUi. State 3 is the load screen, which
 * then hands over to 4 (title) or 5 (play). State 9 quits, and state 11 hands
 * update and paint to the overlay.
 */
public final class GameView extends BaseCanvas {

    /**
     * Used only by exitGame, which asks it to destroy the application.
     */
    public Solnovik midlet;

    /**
     * Built by changeState for kinds 0 and 2 and released for kinds 1, 3 and 4; during loading it
     * receives each step through loadResources and in state 5 it is updated and rendered every
     * tick.
     */
    public SolnovikGameCanvas playScene;

    /**
     * Scene for state 11, built by initOverlay for kinds 1 and 3; onHide resets it instead of
     * pausing.
     */
    public GameScene overlay;

    /**
     * Allocated with 27 slots by changeState kind 0 and filled by loadSceneAssets at steps 0 to
     * 26; the drawing helpers read slots 0, 1, 2, 24, 25 and 26.
     */
    public Image[] images;

    /**
     * Loaded at step 21 into fonts at the same index, so drawTextAt's fontIndex selects one of
     * these four files.
     */
    public static final String[] fontPaths = {"/bmf/font_gray.bmf", "/bmf/font_blue.bmf", "/bmf/font_title.bmf", "/bmf/font_white.bmf"};

    public BitmapFont[] fonts;

    /**
     * Static so that quit and setState work without an instance.
     */
    public static int state;

    /**
     * The 361 strings from UIText.bin; the loading tips come from indexes 287 to 306 and the title
     * prompt from 324.
     */
    public String[] texts;

    /**
     * 21 entries read by getCardRank; an index outside 0..20 throws.
     */
    public static final int[] cardRanks = {8, 17, 35, 26, 44, 71, 12, 21, 48, 30, 39, 57, 37, 55, 64, 10, 28, 82, 19, 46, 73};

    /**
     * levels, seatIds and unlocked hold 30 entries each and are saved and loaded in that order.
     */
    public int[] levels;

    public int[] seatIds;

    public int round;

    public boolean[] unlocked;

    public boolean rated;

    /**
     * Built from savedStats, savedReserve and savedSelected; saveData writes back this group's own
     * arrays.
     */
    public CardGroup saveData;

    /**
     * Handed to the BattleScene built for kind 3.
     */
    public static CardGroup[] history;

    public int[] savedStats;

    public byte[] savedSelected = new byte[0];

    public byte[] savedReserve = new byte[0];

    private SpriteSheet bgAnimLoader;

    private AnimationPlayer bgAnim;

    private SpriteSheet loadAnimLoader;

    private AnimationPlayer loadAnim;

    /**
     * -1 for new data; isStoryComplete is true once it reaches 30.
     */
    public static int progress;

    public static int storyStage;

    /**
     * Index into volumeLevels, starting at 1; cycleLevel keeps it in 0..2.
     */
    public int level = 1;

    public static final int[] volumeLevels = {20, 45, 65};

    public int textX;

    public SpriteSheet titleAnimLoader;

    public AnimationPlayer[] titleAnims;

    public FadingImage[] cards;

    public short[][] titleData;

    public FadeEffect[] menuButtons;

    public Image[] menuImages;

    /**
     * Card indexes to paint in the current intro row, packed from the front and ended by the first
     * -1.
     */
    public int[] titleSlots;

    public final String[] buttonLabels = {TextTable.STORY_IMAGE_PATHS[11], TextTable.STORY_IMAGE_PATHS[10], TextTable.STORY_IMAGE_PATHS[6], TextTable.STORY_IMAGE_PATHS[8]};

    /**
     * Each row is handed whole to the FadeEffect at the same index as buttonLabels.
     */
    public static final int[][] buttonPos = {{0, 163, 209}, {1, 184, 145}, {2, 206, 81}, {3, 228, 17}};

    public Image tableImage;

    public SpriteLabel banner;

    /**
     * One FadeLayer per hudRects row, so five layers.
     */
    public FadeLayer[] hudButtons;

    public static final int[][] hudRects = {{55, 10, 108, 56, 20}, {60, 10, 78, 144, 20}, {65, 20, 43, 168, 20}, {25, 15, 117, 134, 3}, {10, 15, 20, 66, 20}};

    /**
     * Set by onHide and cleared by a confirm key in update; while set, paint shows only the
     * blinking prompt.
     */
    public boolean paused;

    public boolean seOn = false;

    public boolean bgmOn = true;

    /**
     * Title phase: 0 runs the intro, 1 waits for the first fade, 2 runs the scrolling menu.
     */
    public int subState = 0;

    /**
     * Row of titleData used this tick; drawTitle also uses it to place the two intro animations.
     */
    public int titleRow;

    /**
     * Kind given to changeState; loadAssetStep uses it to choose who loads each step.
     */
    public static int sceneKind;

    /**
     * Counts loading steps from 0; the load screen ends when it passes 120.
     */
    public static int loadTicks;

    /**
     * State entered when loading finishes.
     */
    public static int nextState;

    public int tipIndex;

    private Image[] loadImages;

    /**
     * 21 ascending score limits; getLevelIndex, getLevelThreshold and getNextThreshold all scan or
     * clamp against this table.
     */
    public static final int[] levelThresholds = new int[]{1000, 2000, 4000, 7000, 10000, 13000, 16000, 20000, 24000, 28000, 32000, 36000, 42000, 48000, 54000, 60000, 66000, 72000, 80000, 88000, 99999};

    public int winCount = 0;

    public static int getCardRank(int index) {
        return cardRanks[index];
    }

    /**
     * Only stores the midlet; every other field is filled as the state machine runs.
     */
    public GameView(Solnovik midlet) {
        this.midlet = midlet;
    }

    /**
     * Resets elapsed so the title intro, which uses elapsed as its row index, starts at row 0.
     */
    private void restoreState() {
        System.gc();
        loadSaveData();
        elapsed = 0L;
    }

    /**
     * Called only for scene kind 0, once per step 0..120. When SolnovikGameCanvas.checkSeedB() is
     * true the whole step is skipped. Otherwise loadStage runs first, so title objects are built
     * on every step. After that, steps below 27 load one image each, step 21 loads the fonts and
     * step 22 the background animation.
     */
    private void loadSceneAssets(int step) {
        if (SolnovikGameCanvas.checkSeedB()) {
            return;
        }
        loadStage(step);
        if (step < 27) {
            images[step] = GraphicsUtil.loadImage(AlwaysImagePaths.imagePaths[step]);
        }

        if (step == 21) {
            fonts = new BitmapFont[4];

            try {
                for (int index = 0; index < fonts.length; ++index) {
                    fonts[index] = new BitmapFont(fontPaths[index]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (step == 22) {
            bgAnimLoader = new SpriteSheet(this);
            bgAnimLoader.load("/ani/bg.dat", new int[]{0});
            bgAnim = new AnimationPlayer(bgAnimLoader);

            bgAnim.setSequence(0);
            bgAnim.setFrameGroup(0);
            bgAnim.setLooping(false);
        }

    }

    /**
     * Step 0 must run first because it allocates the arrays that later steps index. Each later
     * step fills slot step of every array still in range: menuButtons for 0..3, cards for 0..28
     * and hudButtons for 0..4. Step 88 loads the banner and the table image.
     */
    private void loadStage(int step) {
        int index;
        if (step == 0) {
            cards = new FadingImage[29];
            menuButtons = new FadeEffect[4];
            menuImages = new Image[2];

            for (index = 0; index < menuImages.length; ++index) {
                menuImages[index] = GraphicsUtil.loadImage(TitleImages.titlePaths[8 + index]);
            }

            titleData = ResourceLoader.readShortMatrix("title.bin");
            // Sized from row 0's entry count, so no later row can list more than row 0 does.
            titleSlots = new int[titleData[0].length / 4];
            ArrayUtil.fill(titleSlots, -1);
            titleAnims = new AnimationPlayer[2];
            titleAnimLoader = new SpriteSheet(this);
            titleAnimLoader.load("/ani/title.dat", new int[]{1, 0});

            for (index = 0; index < titleAnims.length; ++index) {
                titleAnims[index] = new AnimationPlayer(titleAnimLoader);
                titleAnims[index].setSequence(index);
                titleAnims[index].setFrameGroup(0);
                titleAnims[index].setLooping(true);
            }

            hudButtons = new FadeLayer[hudRects.length];
        }

        if (step < menuButtons.length) {
            menuButtons[step] = new FadeEffect(buttonLabels[step], buttonPos[step], menuImages);
        }

        if (step < cards.length) {
            if (step < 21) {
                cards[step] = new FadingImage(TitleImages.titlePaths[step], step);
            } else {
                // Cards 21 to 28 share title images in pairs: for example, steps 21 and 22 both
                // give (22 / 2) + 2 and (23 / 2) + 2 = 13, steps 23 and 24 give 14, and so on up
                // to 16 for steps 27 and 28.
                cards[step] = new FadingImage(TitleImages.titlePaths[(step + 1) / 2 + 2], step);
            }
        }

        if (step < hudButtons.length) {
            hudButtons[step] = new FadeLayer(TitleImages.titlePaths[21 + step], hudRects[step]);
        }

        if (step == 88) {
            banner = new SpriteLabel(TitleImages.titlePaths[27]);
            tableImage = GraphicsUtil.loadImage(TitleImages.titlePaths[28]);
        }

    }

    /**
     * Releases and nulls every title object built by loadStage and then requests garbage
     * collection; updateTitle calls it on entering play, after which drawTitle and updateTitle
     * must not run.
     */
    private void releaseTitle() {
        int index;
        for (index = 0; index < cards.length; ++index) {
            cards[index].release();
            cards[index] = null;
        }

        cards = null;

        for (index = 0; index < menuButtons.length; ++index) {
            menuButtons[index].release();
            menuButtons[index] = null;
        }

        menuButtons = null;

        for (index = 0; index < menuImages.length; ++index) {
            menuImages[index] = null;
        }

        menuImages = null;
        banner.release();
        banner = null;
        titleData = null;
        titleSlots = null;
        titleAnimLoader = null;

        for (index = 0; index < titleAnims.length; ++index) {
            titleAnims[index] = null;
        }

        titleAnims = null;
        tableImage = null;

        for (index = 0; index < hudButtons.length; ++index) {
            hudButtons[index].release();
            hudButtons[index] = null;
        }

        hudButtons = null;
        System.gc();
    }

    /**
     * Frees the play scene, the overlay and the assets from the kind 0 load before exitGame
     * destroys the midlet.
     */
    private void releaseGame() {
        if (playScene != null) {
            playScene.releaseResources();
            playScene = null;
        }

        if (overlay != null) {
            overlay.release();
            overlay = null;
        }

        fonts = null;
        images = null;
        bgAnimLoader = null;
        bgAnim = null;
    }

    public final void exitGame() {
        releaseGame();
        midlet.destroyApp(false);
    }

    /**
     * Sets state 9 and raises quitRequested; update calls it again on each tick spent in state 9,
     * along with stopping the music.
     */
    public static void quit() {
        setState(9);
        quitRequested = true;
    }

    public static void setState(int newState) {
        state = newState;
    }

    private void initUi() {
        // Centres a run of 11 small-font characters. For example, a 240-pixel screen with
        // charWidth 16 gives 120 - 88 = 32.
        textX = (screenWidth >> 1) - 11 * GraphicsUtil.charWidth / 2;
        // initUi runs after the sound dialog, so texts are null while the first loading screen
        // shows; drawLoading checks for that.
        texts = ResourceLoader.readUtfArray("UIText.bin", 361);
        // Loads the play scene and all title and game assets (kind 0) before the title appears.
        changeState(4, 0);
    }

    /**
     * Does nothing except wait for a confirm key while paused; otherwise runs one tick of the
     * current state.
     */
    public final void update() {
        // While paused, only key 32 or key 1048576 resumes. The title and an unfinished game also
        // call resumeMusic, which resumes the background track.
        if (paused) {
            if (wasPressed(32) || wasPressed(1048576)) {
                paused = false;
                if (state == 4) {
                    resumeMusic();
                } else if (state == 5 && !playScene.isFinished()) {
                    resumeMusic();
                }
            }

        } else {
            switch (state) {
                case 0:
                    restoreState();
                    setState(2);
                    break;
                case 1:
                    restoreState();
                    setState(2);
                    break;
                case 2:
                    // dialog is a BaseCanvas field; until it exists, state 2 waits.
                    if (dialog == null) {
                        return;
                    }

                    // Choice 1 turns both flags on and applies the volume. Choice 2 turns
                    // both off. Choice 3 keeps the values from the save. Any other result leaves
                    // the dialog open.
                    switch (dialog.update(lastKey)) {
                        case 1:
                            bgmOn = true;
                            seOn = true;
                            applyVolume();
                            break;
                        case 2:
                            bgmOn = false;
                            seOn = false;
                            break;
                        case 3:
                            break;
                        default:
                            return;
                    }

                    // Runs for choices 1, 2 and 3, so the sound manager always matches the chosen
                    // or saved flags before the title loads.
                    SoundManager.getInstance().bgmEnabled = bgmOn;
                    SoundManager.getInstance().seEnabled = seOn;
                    initUi();
                    break;
                case 3:
                    updateLoading();
                    break;
                case 4:
                    updateTitle();
                    break;
                case 5:
                    // The play tick falls through to the shared break.
                    playScene.update();
                case 6:
                case 7:
                case 8:
                case 10:
                default:
                    break;
                case 9:
                    quit();
                    stopMusic(true);
                    break;
                case 11:
                    overlay.tick();
            }

        }
    }

    /**
     * Does nothing when g is null. While paused, paints black and blinks the prompt; otherwise
     * clears the screen and draws the current state.
     */
    public final void paint(Graphics g) {
        if (g != null) {
            long blink;
            if (paused) {
                GraphicsUtil.fillScreen(g, 0);
                // Yields 0 when the millisecond count divided by 8 is odd: for example, 8 to 15 ms
                // gives 1 - 1 = 0 and draws the prompt, while 16 to 23 ms gives -1 and hides it.
                blink = System.currentTimeMillis() / 8L % 2L - 1L;
                if (blink == 0L) {
                    GraphicsUtil.drawSmallString(g, "~请按确定键~", screenWidth >> 1, screenHeight >> 1, 33, 16777215);
                }

            } else {
                GraphicsUtil.fillScreen(g, 16777215);
                switch (state) {
                    case 0:
                        GraphicsUtil.fillScreen(g, 0);
                        break;
                    case 1:
                        GraphicsUtil.fillScreen(g, 0);
                        break;
                    case 2:
                        if (dialog != null) {
                            dialog.render(g);
                        }
                        break;
                    case 3:
                        drawLoading(g);
                        break;
                    case 4:
                        drawTitle(g);
                        break;
                    case 5:
                        playScene.render(g);
                        break;
                    case 9:
                        GraphicsUtil.fillScreen(g, 0);
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    default:
                        break;
                    case 11:
                        overlay.render(g);
                }

            }
        }
    }

    /**
     * Handles the canvas being hidden. State 9 is ignored and an overlay is reset instead of
     * paused. A finished game is not paused. The title stops its music without forgetting the
     * track, so the confirm key in update can resume it.
     */
    public final void onHide() {
        clearKeys();
        if (state == 9) {
            return;
        }

        if (state == 11 && overlay != null) {
            overlay.reset();
        } else if (state == 5) {
            if (playScene.isFinished()) {
                return;
            }

            paused = true;
            stopMusic(false);
        } else {
            if (state == 4) {
                stopMusic(false);
            }

            paused = true;
        }

    }

    /**
     * Draws the shared background animation at the origin with the given frame group, after tiling
     * the background image when withBackground is set.
     */
    public final void drawAnim(Graphics g, int frameGroup, boolean withBackground) {
        if (withBackground) {
            drawBackground(g);
        }

        bgAnim.setFrameGroup(frameGroup);
        if (bgAnim != null) {
            bgAnim.draw(g, 0, 0);
        }

    }

    /**
     * Returns without drawing when SolnovikGameCanvas.checkSeedA() is true.
     */
    private void drawBackground(Graphics g) {
        if (SolnovikGameCanvas.checkSeedA()) {
            return;
        }

        int width = images[2].getWidth();
        int height = images[2].getHeight();

        // tile the background image over the screen
        for (int col = 0; col < screenWidth / width; ++col) {
            for (int row = 0; row < screenHeight / height; ++row) {
                GraphicsUtil.drawImageAt(g, images[2], col * width, row * height, 0);
            }
        }

    }

    /**
     * Always uses font 3.
     */
    private void drawText(Graphics g, int textIndex, int x, int y, int anchor) {
        drawTextAt(g, textIndex, x, y, 3, anchor);
    }

    public final void drawTitleText(Graphics g, int textIndex) {
        drawText(g, textIndex, screenWidth >> 1, -3, 17);
    }

    /**
     * Loads step loadTicks and only then advances, so an exception leaves the counter alone and
     * the same step is tried again on the next tick. The step loaded at loadTicks 120 brings the
     * count to 121 and ends the load. Play gets delay 100 and track 0, the title gets track 9 and
     * keeps the delay of 50 set by changeState, and any other target gets delay 50.
     */
    private void updateLoading() {
        try {
            loadAssetStep(loadTicks);
            loadTicks++;

            if (loadTicks <= 120) {
                return;
            }

            releaseLoadScreen();
            setState(nextState);

            if (nextState == 5) {
                super.stateDelay = 100;
                playMusic(0, true);
            } else if (nextState == 4) {
                playMusic(9, true);
            } else {
                super.stateDelay = 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a tip except before the title, then the frame image and its rotated copy, the progress
     * bar and the looping load animation.
     */
    private void drawLoading(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        if (texts != null && nextState != 4) {
            drawWrappedText(g, texts[tipIndex], 12, 140, 10066329);
        }

        GraphicsUtil.drawImageAt(g, loadImages[0], screenWidth >> 1, 260, 10);
        GraphicsUtil.drawImageTransformed(g, loadImages[0], screenWidth >> 1, 260, 6, Sprite.TRANS_ROT180);
        if (loadTicks != 0) {
            int x = 17;
            g.setClip(17, 0, 206, screenHeight);

            // progress bar: left cap, stretched middle, then end cap or cursor
            GraphicsUtil.drawImageRegion(g, loadImages[1], 17, 260, 0, 0, 3, 9, 6);
            x += 3;
            // Maps 0..120 ticks onto 0..200 one-pixel middle segments: for example, 60 ticks gives
            // 100 pixels.
            int barLength = loadTicks * 200 / 120;

            for (int segment = 0; segment < barLength; ++segment) {
                GraphicsUtil.drawImageRegion(g, loadImages[1], x, 260, 3, 0, 1, 9, 6);
                ++x;
            }

            // At 120 ticks a mirrored left cap closes the bar; before that the cursor image marks
            // its end.
            if (loadTicks == 120) {
                GraphicsUtil.drawImageRegionTransformed(g, loadImages[1], x, 260, 0, 0, 3, 9, 6, Sprite.TRANS_ROT180);
            } else {
                GraphicsUtil.drawImageAt(g, loadImages[2], x, 260, 3);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
        }

        if (loadAnim != null) {
            loadAnim.draw(g, 193, 212);
        }

    }

    /**
     * Advances the title. In phase 0, elapsed is the titleData row, one row per tick at delay 125.
     * At the last row or on a confirm key, a fade begins and then leads into the menu phase. In
     * phase 2, confirm enters state 5 directly, since the kind 0 load already built and loaded the
     * play scene.
     */
    private void updateTitle() {
        switch (subState) {
            case 0:
                super.stateDelay = 125;
                ArrayUtil.fill(titleSlots, -1);
                int slot = 0;
                titleRow = (int) elapsed;

                // each row of title data holds groups of four: card, x, y, alpha
                for (int entry = 0; entry < titleData[titleRow].length / 4; ++entry) {
                    // -8888 marks an unused entry in a row; each used entry places one card and
                    // appends it to titleSlots.
                    if (titleData[titleRow][entry * 4] != -8888) {
                        cards[titleData[titleRow][entry * 4]].setPositionAndAlpha(titleData[titleRow][entry * 4 + 1], titleData[titleRow][entry * 4 + 2], titleData[titleRow][entry * 4 + 3], titleRow);
                        titleSlots[slot++] = titleData[titleRow][entry * 4];
                    }
                }

                for (int button = 0; button < menuButtons.length; ++button) {
                    menuButtons[button].advanceTo((int) elapsed);
                }

                // The intro track is stopped at row 162 and track 6 starts one tick later.
                if (elapsed == 162L) {
                    stopMusic(true);
                } else if (elapsed == 163L) {
                    playMusic(6, true);
                }

                ++elapsed;

                if (elapsed != titleData.length && !wasPressed(32) && !wasPressed(1048576)) {
                    break;
                }

                elapsed = 0L;
                subState = 1;
                GraphicsUtil.startFade(64);
                break;
            case 1:
                if (GraphicsUtil.isFadeComplete()) {
                    subState = 2;
                    GraphicsUtil.startFade(64);
                    super.stateDelay = 50;
                    break;
                }
                break;
            case 2:
                ++elapsed;

                for (int layer = 0; layer < hudButtons.length; ++layer) {
                    hudButtons[layer].advanceTo((int) elapsed);
                }

                if (wasPressed(32) || wasPressed(1048576)) {
                    // An early press jumps elapsed forward by one screen height instead of
                    // starting, so the menu animation completes at once.
                    if (elapsed < 110L) {
                        elapsed += screenHeight;
                    } else {
                        stopMusic(true);
                        setState(5);
                        releaseTitle();
                        super.stateDelay = 100;
                        applyVolume();
                        startEffect(2, false);
                        playMusic(0, true);
                    }
                }
            default:
                break;
        }

    }

    /**
     * Paints the title phase chosen by subState.
     */
    private void drawTitle(Graphics g) {
        int index;
        switch (subState) {
            case 0:
                GraphicsUtil.fillScreen(g, 0);

                for (index = 0; index < menuButtons.length; ++index) {
                    menuButtons[index].paint(g);
                }

                for (index = 0; index < titleSlots.length && titleSlots[index] != -1; ++index) {
                    cards[titleSlots[index]].paint(g);
                }

                // Each intro animation moves 8 pixels per row over 18 rows: for example, rows 3 to
                // 20 move animation 0 from y 43 down to 179.
                if (titleRow >= 3 && titleRow <= 20) {
                    titleAnims[0].draw(g, 191, 43 + (titleRow - 3) * 8);
                    return;
                }

                if (titleRow >= 42 && titleRow <= 59) {
                    titleAnims[1].draw(g, 100, 292 - (titleRow - 42) * 8);
                    return;
                }

                // Rows 91 to 100 lie in both of the last two ranges, so both animations are drawn
                // on those rows.
                if (titleRow >= 83 && titleRow <= 100) {
                    titleAnims[0].draw(g, 50, 51 + (titleRow - 83) * 8);
                }

                if (titleRow >= 91 && titleRow <= 108) {
                    titleAnims[1].draw(g, 136, 212 - (titleRow - 91) * 8);
                    return;
                }
                break;
            case 1:
                GraphicsUtil.fillScreen(g, 0);
                GraphicsUtil.drawFade(g, true, 16777215);
                break;
            case 2:
                drawScrollingBg(g, (int) elapsed * 2);
                if (!GraphicsUtil.isFadeComplete()) {
                    GraphicsUtil.drawFade(g, false, 16777215);
                }

                for (index = 0; index < hudButtons.length; ++index) {
                    hudButtons[index].drawFaded(g, (int) elapsed);
                    if (index == 0) {
                        banner.paintItem(g, (int) elapsed);
                    }
                }

                // After tick 110 the prompt shows when elapsed mod 20 is 12 to 19, so it is on for
                // 8 ticks in every 20.
                if (elapsed > 110L && elapsed % 20L > 11L) {
                    GraphicsUtil.drawShadowText(g, texts[324], screenWidth >> 1, 240, 33, 16777215, 0);
                }
        }

    }

    /**
     * Draws two copies of the table image one screen apart and scrolls them upward, wrapping every
     * screen height. For example, with a height of 320 and an offset of 100, they land at y 220
     * and -100.
     */
    private void drawScrollingBg(Graphics g, int offset) {
        int shift = offset % screenHeight;
        int y = screenHeight - shift;
        GraphicsUtil.drawImageAt(g, tableImage, 0, y, 0);
        GraphicsUtil.drawImageAt(g, tableImage, 0, y - screenHeight, 0);
    }

    /**
     * Maps 0..99 to a tip offset of 0..19. Values 0..39 give 0..4, 40..49 give 5..9 (49 / 2 - 15 =
     * 9) and 50..99 give 10..19, so lower tips are drawn more often.
     */
    private static int tipOffset(int value) {
        return value < 40 ? value / 8 : (value < 50 ? value / 2 - 15 : value / 5);
    }

    /**
     * The only caller passes a chunk of 12 to match the length test: a 30-character text draws
     * lines of 12, 12 and 6 characters, one small-font height apart.
     */
    private static void drawWrappedText(Graphics g, String text, int chunk, int y, int color) {
        for (; text.length() > 12; y += GraphicsUtil.getSmallFontHeight()) {
            GraphicsUtil.drawSmallString(g, text.substring(0, chunk), screenWidth >> 1, y, 17, color);
            text = text.substring(chunk);
        }

        GraphicsUtil.drawSmallString(g, text, screenWidth >> 1, y, 17, color);
    }

    /**
     * Kind 0 allocates the image slots and then falls into the kind 2 path, which drops any
     * overlay and builds a fresh play scene. Kinds 1, 3 and 4 release the play scene and build an
     * overlay instead. Every kind then picks a random tip, stops the music and opens the load
     * screen, with loadTicks reset to 0.
     */
    public final void changeState(int target, int kind) {
        switch (kind) {
            case 0:
                images = new Image[27];
            case 2:
                if (overlay != null) {
                    overlay.release();
                    overlay = null;
                }

                playScene = null;
                playScene = new SolnovikGameCanvas(this);
                break;
            case 1:
            case 3:
            case 4:
                if (playScene != null) {
                    playScene.releaseResources();
                    playScene = null;
                }

                initOverlay(kind);
        }

        tipIndex = tipOffset(ArrayUtil.randomBelow(100)) + 287;
        super.stateDelay = 50;
        stopMusic(true);
        initLoadScreen();
        setState(3);
        sceneKind = kind;
        loadTicks = 0;
        nextState = target;
    }

    /**
     * Loads /load/0.png to /load/2.png (frame, bar pieces and cursor, as drawLoading uses them)
     * and a looping load animation; releaseLoadScreen drops them all when loading ends.
     */
    private void initLoadScreen() {
        loadImages = new Image[3];

        for (int index = 0; index < loadImages.length; ++index) {
            loadImages[index] = GraphicsUtil.loadImage(new StringBuffer().append("/load/").append(index).append(".png").toString());
        }

        loadAnimLoader = new SpriteSheet(this);
        loadAnimLoader.load("/ani/load.dat", new int[]{0});
        loadAnim = new AnimationPlayer(loadAnimLoader);
        loadAnim.setSequence(0);
        loadAnim.setFrameGroup(0);
        loadAnim.setLooping(true);
    }

    private void releaseLoadScreen() {
        loadAnimLoader = null;
        loadAnim = null;
        loadImages = null;
    }

    /**
     * Kind 0 sends each step both to the play scene and to this view's own asset loader. Kind 2
     * reloads only the play scene, and kinds 1, 3 and 4 load overlay sprites.
     */
    private void loadAssetStep(int step) {
        switch (sceneKind) {
            case 0:
                playScene.loadResources(step);
                loadSceneAssets(step);
                break;
            case 1:
            case 3:
            case 4:
                overlay.loadSprites(step);
                break;
            case 2:
                playScene.loadResources(step);
        }

    }

    public static boolean isDataReady() {
        return storyStage == 30;
    }

    public static boolean isStoryComplete() {
        return progress == 30;
    }

    /**
     * Returns without building anything when SolnovikGameCanvas.checkSeedA() is true; any kind
     * other than 1 or 3 leaves overlay null.
     */
    private void initOverlay(int kind) {
        if (SolnovikGameCanvas.checkSeedA()) {
            return;
        }

        overlay = null;
        switch (kind) {
            case 1:
                overlay = new BattleScene(this);
                break;
            case 3:
                overlay = new BattleScene(this, history);
        }

    }

    /**
     * Places one corner image in all four corners, mirrored or rotated so that each points
     * outward, anchored to the opposite screen edges.
     */
    public final void drawCorners(Graphics g) {
        GraphicsUtil.drawImageAt(g, images[26], 0, 0, 0);
        GraphicsUtil.drawImageTransformed(g, images[26], screenWidth - 1, 0, 24, Sprite.TRANS_MIRROR);
        GraphicsUtil.drawImageTransformed(g, images[26], 0, screenHeight - 1, 36, Sprite.TRANS_MIRROR_ROT180);
        GraphicsUtil.drawImageTransformed(g, images[26], screenWidth - 1, screenHeight - 1, 40, Sprite.TRANS_ROT180);
    }

    /**
     * Clips to a 33-pixel square in each bottom corner and draws frame group 0 of the background
     * animation into it, then restores the full-screen clip.
     */
    public final void drawBottomCorners(Graphics g) {
        g.setClip(0, screenHeight - 33, 33, 33);
        drawAnim(g, 0, false);
        g.setClip(screenWidth - 33, screenHeight - 33, 33, 33);
        drawAnim(g, 0, false);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Images 24 and 25 are strips of six equal frames, and left and right select a frame: with a
     * 60-pixel strip, 2 selects the 10-pixel frame at x 20. A left of 1 draws nothing, and neither
     * does a right of 6 or more; the right side is anchored to the right edge.
     */
    public final void drawHudEdges(Graphics g, int left, int right) {
        switch (left) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                GraphicsUtil.drawImageRegion(g, images[24], 6, screenHeight - 27, left * images[24].getWidth() / 6, 0, images[24].getWidth() / 6, images[24].getHeight(), 20);
                GraphicsUtil.drawImageRegion(g, images[25], 17, screenHeight - 18, left * images[25].getWidth() / 6, 0, images[25].getWidth() / 6, images[25].getHeight(), 20);
            case 1:
        }

        switch (right) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                GraphicsUtil.drawImageRegion(g, images[24], screenWidth - 6, screenHeight - 27, right * images[24].getWidth() / 6, 0, images[24].getWidth() / 6, images[24].getHeight(), 24);
                GraphicsUtil.drawImageRegion(g, images[25], screenWidth - 17, screenHeight - 18, right * images[25].getWidth() / 6, 0, images[25].getWidth() / 6, images[25].getHeight(), 24);
            case 6:
            default:
        }
    }

    public final void drawNamedText(Graphics g, int textIndex) {
        drawStatusText(g, texts[textIndex]);
    }

    /**
     * Scrolls text in the band between 50-pixel margins near the bottom edge.
     */
    public static void drawStatusText(Graphics g, String text) {
        GraphicsUtil.drawMarquee(g, text, 50, screenHeight - 14, screenWidth - 100, 16775652);
    }

    /**
     * Digit cells are 8 pixels wide in image 1, so digit 3 comes from x 24; the next x advances by
     * only 6, so neighbouring digits overlap by 2 pixels.
     */
    private int drawDigit(Graphics g, int digit, int x, int y) {
        GraphicsUtil.drawImageRegion(g, images[1], x, y, 8 * digit, 0, 8, 10, 0);
        return x + 8 - 2;
    }

    /**
     * HCENTER in anchor centres the number and RIGHT right-aligns it, using the 6-pixel advance. For
     * example, 3 digits centred shift left by 9.
     */
    private int drawDigits(Graphics g, int[] digits, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= digits.length * 6 / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= digits.length * 6;
        }

        for (int index = 0; index < digits.length; ++index) {
            x = drawDigit(g, digits[index], x, y);
        }

        return x;
    }

    /**
     * Returns the x just past the last digit, so callers can draw more after the number.
     */
    public final int drawNumber(Graphics g, int value, int x, int y, int anchor) {
        return drawDigits(g, ArrayUtil.toDigits(value), x, y, anchor);
    }

    /**
     * Returns the highest index whose limit the score reaches: 4500 gives 2 (limit 4000), a score
     * under 1000 gives -1 and 99999 or more gives 20.
     */
    public static int getLevelIndex(int score) {
        int result = -1;

        for (int index = 0; index < levelThresholds.length; ++index) {
            if (score >= levelThresholds[index]) {
                result = index;
            }
        }

        return result;
    }

    /**
     * Negative indexes give 0 and indexes past the end are clamped to the last limit, 99999.
     */
    public static int getLevelThreshold(int index) {
        if (index < 0) {
            return 0;
        } else {
            if (index > levelThresholds.length - 1) {
                index = levelThresholds.length - 1;
            }

            return levelThresholds[index];
        }
    }

    /**
     * Returns the first limit above the score, for example 7000 for 4000; a score of 99999 or more
     * gets 99999 itself.
     */
    public static int getNextThreshold(int score) {
        for (int index = 0; index < levelThresholds.length; ++index) {
            if (score < levelThresholds[index]) {
                return levelThresholds[index];
            }
        }

        return levelThresholds[levelThresholds.length - 1];
    }

    /**
     * Unlocks all 30 entries and saves, unless SolnovikGameCanvas.checkSeedA() is true.
     */
    public final void resetUnlocks() {
        if (SolnovikGameCanvas.checkSeedA()) {
            return;
        }

        for (int index = 0; index < unlocked.length; ++index) {
            unlocked[index] = true;
        }

        saveData();
    }

    /**
     * With no record, defaults are set but nothing is written. A record that fails to read
     * part-way replaces all progress with defaults and is rewritten. Each of the three trailing
     * arrays is read after its int length. level is read without a range check, although
     * applyVolume indexes volumeLevels with it.
     */
    private void loadSaveData() {
        byte[] data;
        if ((data = readRecord("xxxx1")) == null) {
            initNewData();
        } else {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);

            try {
                bgmOn = in.readByte() == 1;
                seOn = in.readByte() == 1;
                progress = in.readInt();
                level = in.readInt();
                round = in.readInt();
                winCount = in.readInt();
                rated = in.readInt() == 1;
                levels = new int[30];
                seatIds = new int[30];
                unlocked = new boolean[30];

                int count;
                for (count = 0; count < levels.length; ++count) {
                    levels[count] = in.readInt();
                }

                for (count = 0; count < seatIds.length; ++count) {
                    seatIds[count] = in.readInt();
                }

                for (count = 0; count < unlocked.length; ++count) {
                    unlocked[count] = in.readInt() == 1;
                }

                count = in.readInt();
                savedStats = new int[count];

                int index;
                for (index = 0; index < count; ++index) {
                    savedStats[index] = in.readInt();
                }

                count = in.readInt();
                savedReserve = new byte[count];

                for (index = 0; index < count; ++index) {
                    savedReserve[index] = in.readByte();
                }

                index = in.readInt();
                savedSelected = new byte[index];

                for (int extraIndex = 0; extraIndex < index; ++extraIndex) {
                    savedSelected[extraIndex] = in.readByte();
                }

                saveData = new CardGroup(savedStats, savedReserve, savedSelected);
                in.close();
                byteStream.close();
            } catch (Throwable readError) {
                try {
                    initNewData();
                    saveData();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Resets only progress and the card group, keeping levels, seatIds, unlocked and the settings.
     */
    public final void initDefaults() {
        progress = -1;
        savedStats = new int[]{16, 12, 11, 14, 0, 1, 0, 16, 24, 0, 0, 0, 0, 0};
        savedReserve = new byte[0];
        savedSelected = new byte[0];
        saveData = new CardGroup(savedStats, savedReserve, savedSelected);
    }

    /**
     * Fresh progress: every seat -1, only entry 0 unlocked, round 0 and unrated; bgmOn, seOn,
     * level and winCount keep their current values.
     */
    public final void initNewData() {
        progress = -1;
        levels = new int[30];
        seatIds = new int[30];
        ArrayUtil.fill(seatIds, -1);
        round = 0;
        rated = false;
        unlocked = new boolean[30];
        unlocked[0] = true;
        savedStats = new int[]{16, 12, 11, 14, 0, 1, 0, 16, 24, 0, 0, 0, 0, 0};
        savedReserve = new byte[0];
        savedSelected = new byte[0];
        saveData = new CardGroup(savedStats, savedReserve, savedSelected);
    }

    /**
     * Reads record 1 of the named store; any failure, including a missing store, returns null,
     * which loadSaveData treats as no save.
     */
    private static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the two flag bytes, then five ints, the three 30-entry arrays as ints, and the card
     * group's arrays each after its length, matching the read order in loadSaveData.
     */
    public final void saveData() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);

        try {
            out.writeByte(bgmOn ? 1 : 0);
            out.writeByte(seOn ? 1 : 0);
            out.writeInt(progress);
            out.writeInt(level);
            out.writeInt(round);
            out.writeInt(winCount);
            out.writeInt(rated ? 1 : 0);

            int index;
            for (index = 0; index < levels.length; ++index) {
                out.writeInt(levels[index]);
            }

            for (index = 0; index < seatIds.length; ++index) {
                out.writeInt(seatIds[index]);
            }

            for (index = 0; index < unlocked.length; ++index) {
                out.writeInt(unlocked[index] ? 1 : 0);
            }

            // The trailing arrays come from the CardGroup fields, not from savedStats,
            // savedReserve or savedSelected.
            int[] stats = saveData.stats;
            out.writeInt(stats.length);

            for (index = 0; index < stats.length; ++index) {
                out.writeInt(stats[index]);
            }

            byte[] reserve = saveData.reserve;
            out.writeInt(reserve.length);

            for (index = 0; index < reserve.length; ++index) {
                out.writeByte(reserve[index]);
            }

            byte[] selected = saveData.selected;
            out.writeInt(selected.length);

            for (index = 0; index < selected.length; ++index) {
                out.writeByte(selected[index]);
            }

            writeRecord("xxxx1", byteStream.toByteArray());
            out.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the store if needed. setRecord fails when record 1 does not exist yet; in that case
     * addRecord makes the first record, which RMS numbers 1.
     */
    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (Throwable missing) {
                // no record yet, create the first one
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void playMusic(int track, boolean loop) {
        SoundManager.getInstance().playBgm(track, loop);
    }

    public static void resumeMusic() {
        SoundManager.getInstance().resumeBgm();
    }

    public static void startEffect(int effect, boolean loop) {
        SoundManager.getInstance().playSe(effect, loop);
    }

    /**
     * onHide passes false so that resumeMusic can restart the same track; transitions pass true
     * before another track is chosen.
     */
    public static void stopMusic(boolean forgetTrack) {
        SoundManager.getInstance().stopBgm(forgetTrack);
    }

    /**
     * level indexes volumeLevels, so it must stay in 0..2, including a value loaded from the save.
     */
    private void applyVolume() {
        SoundManager.setVolume(volumeLevels[level]);
    }

    /**
     * Always copies bgmOn to the sound manager; unless keepState is set, it also resumes or stops
     * the music to match.
     */
    public final void applyBgm(boolean keepState) {
        SoundManager.getInstance().bgmEnabled = bgmOn;
        if (keepState) {
            return;
        }

        if (bgmOn) {
            resumeMusic();
        } else {
            stopMusic(false);
        }

    }

    /**
     * Reads the sound manager's flag, which matches bgmOn only after the flag has been applied.
     */
    public static boolean isBgmOn() {
        return SoundManager.getInstance().bgmEnabled;
    }

    public static boolean isSeOn() {
        return SoundManager.getInstance().seEnabled;
    }

    public final void applySe() {
        SoundManager.getInstance().seEnabled = seOn;
    }

    /**
     * Cycles 0, 1, 2 and back to 0, applying the matching volume each time.
     */
    public final void cycleLevel() {
        level = (level + 1) % volumeLevels.length;
        applyVolume();
    }

    /**
     * Rotation 0 to 3 draws image 0 upright, or turned 180, 90 or 270 degrees; any other value
     * draws nothing.
     */
    public final void drawIcon(Graphics g, int x, int y, int anchor, int rotation) {
        switch (rotation) {
            case 0:
                GraphicsUtil.drawImageAt(g, images[0], x, y, anchor);
                break;
            case 1:
                GraphicsUtil.drawImageTransformed(g, images[0], x, y, anchor, Sprite.TRANS_ROT180);
                break;
            case 2:
                GraphicsUtil.drawImageTransformed(g, images[0], x, y, anchor, Sprite.TRANS_ROT90);
                break;
            case 3:
                GraphicsUtil.drawImageTransformed(g, images[0], x, y, anchor, Sprite.TRANS_ROT270);
        }

    }

    /**
     * textIndex picks a string from texts and fontIndex one of the four loaded fonts.
     */
    public final void drawTextAt(Graphics g, int textIndex, int x, int y, int fontIndex, int anchor) {
        GraphicsUtil.drawBitmapText(g, texts[textIndex], x, y, fonts[fontIndex], anchor);
    }
}
