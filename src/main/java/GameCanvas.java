/*
 * Runs a Doudizhu card game on a full-screen canvas. The constructor starts one thread that loops
 * in run(): it drains the buffered key events into a single pressedKey code, updates the current
 * screen or the card table, then repaints and sleeps so a frame lasts about 120 ms. Screens are
 * named by a state and sub-state pair. setScreenState loads what the new screen draws and
 * remembers the old pair, and resetCursor, called just before it, zeroes the new screen's cursor.
 * On the play screen run() steps the board through numbered phases; each phase queues its
 * successor through nextPhase and phase 6, which waits for animations to finish. The key callbacks
 * share static buffers with run() and only queue events.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. Queued key events are consumed by the game loop in {@link #run()}.
 * Canvas that paints the game's menu and panel screens and records key events in a fixed buffer.
 * The key buffer fields are static, so every instance shares them.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set to the newest canvas by the constructor. Phase 11 of the board loop reaches maxUnlocked
     * and npcSlot through it, and phase 13 changes screens through it.
     */
    private static GameCanvas instance = null;
    /**
     * The one key code a frame acts on. While a key is held it is that key's game bit from the map
     * in run(), after release it is the bit's complement (~bit, a negative number), for the soft
     * keys it is 4096 or 8192, and it is 0 when idle. A new press takes effect only while it is 0,
     * so a second key pressed during a hold is ignored.
     */
    private static int pressedKey;
    /**
     * Up to 20 key events wait between the event thread and run(). An event that finds no free
     * slot is dropped.
     */
    private static final int KEY_BUFFER_SIZE = 20;
    /**
     * Slot type: 0 press, 1 release, 2 repeat, 3 soft-key press, -1 free. The array starts as
     * zeros, so queueKey finds a free slot only after run() has passed over the buffer once and
     * marked each slot -1.
     */
    private static int[] keyEventTypes = new int[KEY_BUFFER_SIZE];
    /**
     * Normalised key code for the slot at the same index in keyEventTypes.
     */
    private static int[] keyEventCodes = new int[KEY_BUFFER_SIZE];
    /**
     * Screen group that paint() and run() switch on: 0 to 2 are splash images, 6 is the first
     * loading screen, 7 the menus, and 16 the table with its pause screens. States 4 and 5 are
     * handled in run() only.
     */
    private int currentState = -1;
    /**
     * Screen within the group, for example 8 main menu, 10 loading and 15 opponent choice under 7,
     * or 20 play and 22 pause under 16. It is -1 where the group has a single screen.
     */
    private int currentSubState = -1;
    /**
     * Holds the state that was current before the last setScreenState call, and -1 until the first
     * call; previousSubState holds the matching sub-state.
     */
    private int previousState = -1;
    private int previousSubState = -1;
    /**
     * Counts 0 to 9 across frames on loading screens 6 and 7/10. Each frame does one step of
     * loading, and the frame after step 9 sets it back to 0 and leaves the screen.
     */
    private int loadStep;
    /**
     * Card table state and play-screen drawing. It is created once in the constructor and reused
     * across matches.
     */
    public DoudizhuScreen board;
    /**
     * Number of opponent slots that 7/15 cycles through. It is set to 6, matching the six
     * portraits and the six rows of the name image.
     */
    private int npcCount;
    /**
     * How many opponents, counted from slot 0, may be chosen. 7/15 seats only a slot below it,
     * winning a match at the newest level raises it (capped at 6), and the mode-0 reset in 7/14
     * puts it back to 1.
     */
    public int maxUnlocked;
    /**
     * Set by 7/36 and 7/37 together with running = false. After the loop ends, run() then calls
     * platformRequest with exitUrl before exiting.
     */
    private boolean openUrlOnExit;
    /**
     * Whether the opponent shown in the open 7/15 dialogue may be seated. It is fixed when the
     * dialogue opens, as npcSlot < maxUnlocked, and also picks which line of the pair is shown.
     */
    private boolean canSelect;
    /**
     * Main menu row 0 to 5, wrapped by left and right. It also picks which row of the item-name
     * image shows.
     */
    private int menuIndex = 0;
    /**
     * Shared cursor. It is the opponent slot on 7/15 and in scene loading, and the on/off row (0
     * or 1) on the sound screens 7/11 and 16/23. This is why resetCursor zeroes it for each of
     * those screens.
     */
    private int npcSlot = 0;
    /**
     * Row 0 or 1 on 7/9. It also indexes GameConfig.saveMenuTexts for the ticker text.
     */
    private int modeChoice = 0;
    /**
     * Pause menu row 0 to 3. On confirm, run() maps the rows to 16/20, 16/23, 16/24 and 16/33.
     */
    private int pauseRow = 0;
    /**
     * Passed to board.setLevel: true after mode 0, false after mode 1.
     */
    private boolean newMatch = true;
    /**
     * True while the 7/15 talk bubble is open. It stops the list arrows, the ticker and slot
     * changes, and back closes it before back can leave the screen.
     */
    private boolean inDialog;
    /**
     * Six small portraits indexed by opponent slot, loaded in scene step 1.
     */
    private Image[] portraitImages;
    /**
     * Figure of the opponent shown on 7/15. It is rebuilt whenever the slot changes. It is set to
     * null before a new game, so scene loading rebuilds it for slot maxUnlocked - 1.
     */
    private Sprite npcSprite;
    private Image arrowImage;
    /**
     * Cached size of arrowImage, set wherever that image is loaded.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Two message images, each split into four rows. Their widths and per-row heights are cached
     * at the same index in the two arrays below.
     */
    private Image[] opponentMessageImages;
    private int[] opponentMessageWidths;
    private int[] opponentMessageRowHeights;
    /**
     * Six stacked name rows. peopleNameRowHeight is a sixth of the image height.
     */
    private Image peopleNameImage;
    private int peopleNameWidth;
    private int peopleNameRowHeight;
    private Image numberImage;
    /**
     * Background of the 7/34 story. It is loaded in scene step 1 and dropped on entering 7/15.
     */
    private Image interludeBackground;
    /**
     * Bubble behind the 7/15 dialogue text. The text is centred on it and wrapped to its width
     * less 10.
     */
    private Image talkImage;
    /**
     * Loaded in menu step 1, with sizes cached in the arrays below, and dropped by
     * releaseMenuImages. Index 0 is the background of most state 7 screens.
     */
    private Image[] mainMenuImages;
    private int[] mainMenuWidths;
    private int[] mainMenuHeights;
    /**
     * Panel pieces for drawPanel: 0 is the corner and side strip, 1 the fill texture, 2 the edge
     * strip. They are loaded on entering state 6 or in menu step 2, are never released here, and
     * are also handed to board.loadStage.
     */
    private Image[] selectBoxImages;
    private int[] selectBoxWidths;
    private int[] selectBoxHeights;
    /**
     * Tile for drawTiledArea, loaded once in the constructor.
     */
    private Image shadowImage;
    /**
     * Background of the state 16 screens other than play, loaded by loadPauseImages. It comes from
     * the same file as mainMenuImages[0].
     */
    private Image pauseBackground;
    /**
     * Four stacked pause menu rows. The coin cursor moves a quarter of this image's height per
     * row.
     */
    private Image pauseFontImage;
    private Image[] fontImages;
    private Image[] effectImages;
    private Image buttonImage2;
    private Image labelImage;
    private Image dialogImage;
    private int cursorX2;
    private int cursorY2;
    private boolean animating;
    private Image arrowImage2;
    private Image bannerImage;
    private int[] indexBuffer;
    private boolean sliding;
    /**
     * Set by drawTextPanel from the return value of GameUtil.drawTextLines. run() stops scrolling
     * down while it holds, so the last paint decides whether the next frame may scroll.
     */
    private boolean atScrollEnd;
    /**
     * Four title rows. It is loaded in menu step 2 and on entering 16/22, and dropped on entering
     * 16/20. Each screen shows one row through a clip titleRowHeight high, a quarter of the image
     * height.
     */
    private Image titleImage;
    private int titleWidth;
    private int titleRowHeight;
    /**
     * 0 is the end cap, 1 the middle tile and 2 the thumb, as drawScrollBar uses them. Every
     * setScreenState clears them, and the text screens load them again.
     */
    private Image[] scrollBarImages;
    private int[] scrollBarWidths;
    private int[] scrollBarHeights;
    /**
     * Label image for the current screen (/font/sound, /font/newGame or /font/sure). It is cleared
     * on every screen change and loaded by whichever screen needs it.
     */
    private Image buttonsImage;
    /**
     * Loaded for 7/14 only when that screen is entered from 7/9. drawDialog then shows it in place
     * of buttonsImage.
     */
    private Image deleteDateImage;
    /**
     * Image for states 0 to 2 and for the suspended screen. Null means the splash was skipped by a
     * resume, which also makes run() leave state 2.
     */
    private Image splashImage;
    /**
     * Looping marker drawn on both sides of the current row in several menus. It is cleared on
     * each screen change and rebuilt by the screens that use it.
     */
    private Sprite coinSprite;
    /**
     * Loaded by hideNotify and drawn under the splash while suspended. It is dropped on the key
     * press that resumes.
     */
    private Image anyKeyImage;
    /**
     * Frames spent on state 2. It starts at -1, and run() leaves the splash once the
     * pre-incremented value passes 15.
     */
    private int splashFrames;
    private int animFrame;
    private int altFrame;
    private int swayOffset;
    private boolean swayingBack;
    private int scrollY;
    private int frameNumber;
    private int cursorOffset;
    /**
     * How many characters of the 7/15 line are shown. It can pass the line length once confirms
     * add 3, so drawOpponentChoice cuts the line with Math.min.
     */
    private int revealedChars;
    /**
     * Left x of the scrolling ticker text. scrollTicker moves it 3 px a frame, and it restarts at
     * screenWidth + 10 whenever the shown text changes.
     */
    private int infoX;
    /**
     * Top of the first 7/34 story line. It drops by one each frame until the last line passes
     * storyMargin.
     */
    private int textY;
    /**
     * Frame counter shared by the ticker cycle and the held-key scroll delay on the text screens.
     * A value of -1 means the next increment gives 0.
     */
    private int holdFrames;
    /**
     * Height of the bands above and below the 7/34 text that the clip hides.
     */
    private int storyMargin;
    private int storyHeight;
    /**
     * First shown line of the text panels, counting from 0. drawScrollBar turns it into the thumb
     * position.
     */
    private int scrollLine;
    /**
     * Bounce offset from 0 to 5, added to the side arrows' distance from centre.
     */
    private int arrowOffset;
    private int arrowTick;
    /**
     * Set once the whole 7/15 line is shown. The next confirm then seats the opponent instead of
     * revealing more text.
     */
    private boolean allowSelect;
    private boolean arrowDown;
    /**
     * True when the device maps key -6 to DOWN. normalizeKeyCode then keeps -6 as a direction
     * instead of turning it into soft key 100.
     */
    private boolean softKeyIsDown;
    /**
     * Loop flag for run(). The exit screens 7/36 and 7/37 clear it.
     */
    private boolean running;
    /**
     * frameStart is taken after each repaint, frameDuration is the span since the previous
     * frameStart, and lastFrameTime keeps that previous value.
     */
    private long frameStart;
    private long frameDuration;
    private long lastFrameTime;
    /**
     * Address opened through platformRequest after the loop, when openUrlOnExit is set.
     */
    private String exitUrl;
    /**
     * Set by hideNotify and cleared by the next key press. While it is set, run() skips input and
     * updates, and paint() shows only the splash and the press-any-key image.
     */
    public boolean suspended;
    /**
     * Story text for 7/34, wrapped on entering that screen.
     */
    private String[] lines;
    /**
     * Background of loading screens 6 and 7/10. It may be the same object as mainMenuImages[0] or
     * pauseBackground.
     */
    private Image loadingBackground;
    /**
     * Full-screen image for 7/36 and 7/37, loaded on entering either screen.
     */
    private Image endImage;

    /**
     * Sets up full-screen mode, the shared instance, the board and the GameUtil state, then enters
     * the splash. Starting the loop thread is the last step, so run() only starts once every field
     * has been set.
     */
    public GameCanvas() {
        new Form("Canvas");
        this.animating = false;
        this.splashImage = null;
        this.splashFrames = -1;
        this.animFrame = 0;
        this.altFrame = 0;
        this.swayOffset = 0;
        this.swayingBack = false;
        this.cursorOffset = 0;
        this.allowSelect = false;
        this.storyMargin = 60;
        // This is the screen height minus storyMargin on both ends, for example 320 - 120 = 200.
        this.storyHeight = GameUtil.screenHeight - (this.storyMargin << 1);
        this.frameStart = 0L;
        this.frameDuration = 0L;
        this.lastFrameTime = 0L;
        this.exitUrl = "http://portal.example/gamecms/go/jpgd";
        this.suspended = false;
        this.setFullScreenMode(true);
        // Published before the thread starts, so the board phases in run() that go through
        // instance find this canvas.
        instance = this;
        try {
            // getGameAction throws for a key code it does not recognise, so the catch leaves
            // softKeyIsDown false on such devices.
            int gameAction = getGameAction(-6);

            if (gameAction == Canvas.DOWN) softKeyIsDown = true;
        } catch (Exception e) {
            // ignore
        }

        // Loaded before the loading screen, whose drawTiledArea call tiles it. drawTiledArea skips
        // the tiles if it is null.
        if (this.shadowImage == null) {
            this.shadowImage = GameUtil.loadImage("/menu/shadow");
        }

        // The board must exist before setScreenState below, which clears board.human.menuSprite on
        // every call.
        if (this.board == null) {
            this.board = new DoudizhuScreen();
        }

        GameUtil.setup();
        // Six opponent slots. Only the first is unlocked at start.
        this.npcCount = 6;
        this.maxUnlocked = 1;
        GameUtil.initialize();
        this.loadStep = 0;
        resetCursor(2, -1);
        // Entering state 2 loads /splash and records -1/-1 as the previous pair. run() then shows
        // the splash for 17 frames before moving to loading state 6.
        setScreenState(2, -1);
        // The loop runs on its own thread. Key callbacks on the event thread only queue into the
        // static buffers that it drains.
        Thread thread = new Thread(this);

        thread.start();
    }

    public static GameCanvas getInstance() {
        // Returns the canvas most recently constructed, or null before the first one.
        return instance;
    }

    // Scrolls the info text to the left and wraps it back in from the right edge.
    private void scrollTicker(int delta, int depth, int itemWidth) {
        // holdFrames counts up to 101 and then drops to -1, so the next tick returns it to 0.
        // That gives a 102-tick cycle.
        this.holdFrames++;

        this.infoX -= 3;
        // Wraps once the right end of the text (infoX + itemWidth) is left of the screen. With
        // itemWidth 250 and a 240 px screen, infoX starts at 250 and wraps after 167 frames, about
        // 20 s at 120 ms a frame.
        if (this.infoX + itemWidth < 0) {
            this.infoX = GameUtil.screenWidth + 10;
        }

        if (this.holdFrames > 100) {
            this.holdFrames = -1;
        }
    }

    private void releaseSceneImages() {
        // Drops the scene images so their memory is free for the table; loadSceneImages rebuilds
        // each one that is null. Dropping npcSprite makes the next scene load rebuild it for slot
        // maxUnlocked - 1. interludeBackground is not touched here.
        this.peopleNameImage = null;
        this.portraitImages = null;
        this.npcSprite = null;
        this.peopleNameImage = null;
        this.opponentMessageImages = null;
        this.numberImage = null;
        this.talkImage = null;
    }

    private void loadSceneImages(int step) {
        // Only steps 1 and 3 load anything. The 7/10 loader calls this with each step 0 to 9, one
        // per frame, so the work is split over two frames. Each image is loaded only while its
        // field is null, so a repeated call loads nothing twice.
        if (step != 0) {
            if (step == 1) {
                if (this.interludeBackground == null) {
                    this.interludeBackground = GameUtil.loadImage("/menu/InterludeBackground");
                }

                if (this.portraitImages == null) {
                    this.portraitImages = new Image[6];
                }

                int i;

                for (i = 0; i < this.portraitImages.length; ++i) {
                    if (this.portraitImages[i] == null) {
                        // Portraits /npc/small0 to small5 fill the slots in order.
                        this.portraitImages[i] = GameUtil.loadImage("/npc/small" + i);
                    }
                }

                // The sprite is built only when none exists. Its slot is the newest unlocked
                // opponent, and npcSlot is set to match so 7/15 opens on it. For example,
                // maxUnlocked 3 gives slot 2 and /npc/npc2.sprite.
                if (this.npcSprite == null) {
                    this.npcSlot = this.maxUnlocked - 1;
                    this.npcSprite = new Sprite("/npc/npc" + this.npcSlot + ".sprite", "/npc/npc" + this.npcSlot + ".png");
                    this.npcSprite.setLooping(true);
                }
            } else if (step == 3) {
                if (this.opponentMessageImages == null) {
                    this.opponentMessageImages = new Image[2];
                    this.opponentMessageWidths = new int[2];
                    this.opponentMessageRowHeights = new int[2];
                }

                int i;

                for (i = 0; i < this.opponentMessageImages.length; ++i) {
                    if (this.opponentMessageImages[i] == null) {
                        this.opponentMessageImages[i] = GameUtil.loadImage("/font/opponentMessage" + i);
                        this.opponentMessageWidths[i] = this.opponentMessageImages[i].getWidth();
                        // Each message image has four rows of equal height, so an image 80 px high
                        // gives rows of 20 px.
                        this.opponentMessageRowHeights[i] = this.opponentMessageImages[i].getHeight() / 4;
                    }
                }

                if (this.peopleNameImage == null) {
                    this.peopleNameImage = GameUtil.loadImage("/menu/peopleName");
                    this.peopleNameWidth = this.peopleNameImage.getWidth();
                    // Six name rows, so a 120 px image gives 20 px rows, the clip height that
                    // drawOpponentChoice uses.
                    this.peopleNameRowHeight = this.peopleNameImage.getHeight() / 6;
                }

                // arrowImage may already be loaded by menu step 1. The null check keeps that copy.
                if (this.arrowImage == null) {
                    this.arrowImage = GameUtil.loadImage("/menu/arrow");
                    this.arrowWidth = this.arrowImage.getWidth();
                    this.arrowHeight = this.arrowImage.getHeight();
                }

                if (this.numberImage == null) {
                    this.numberImage = GameUtil.loadImage("/font/number");
                }

                if (this.talkImage == null) {
                    this.talkImage = GameUtil.loadImage("/menu/talk");
                }
            }
        }
    }

    /**
     * arrowImage is shared with the step 3 screen, so releasing it here also forces that
     * screen to reload it.
     */
    private void releaseMenuImages() {
        // Only the arrays' contents are dropped here. loadMenuImages rebuilds mainMenuImages and
        // its size arrays on the next step 1.
        this.mainMenuImages = null;
        this.arrowImage = null;
    }

    private void loadMenuImages(int step) {
        try {
            // Only steps 1 and 2 load. State 6 and the 7/10 loader pass each step 0 to 9 in turn.
            if (step == 0) {
                return;
            }

            int i;

            if (step != 1) {
                if (step == 2) {
                    // The same null-checked load also runs on entering state 6, so whichever comes
                    // first fills the array and the other reuses it.
                    if (this.selectBoxImages == null) {
                        this.selectBoxImages = new Image[3];
                        this.selectBoxWidths = new int[this.selectBoxImages.length];
                        this.selectBoxHeights = new int[this.selectBoxImages.length];
                    }

                    // Widths and heights are cached in selectBoxWidths and selectBoxHeights at the same index as each
                    // frame.
                    for (i = 0; i < this.selectBoxImages.length; ++i) {
                        if (this.selectBoxImages[i] == null) {
                            this.selectBoxImages[i] = GameUtil.loadImage("/menu/selectBox" + i);
                            this.selectBoxWidths[i] = this.selectBoxImages[i].getWidth();
                            this.selectBoxHeights[i] = this.selectBoxImages[i].getHeight();
                        }
                    }

                    if (this.titleImage == null) {
                        this.titleImage = GameUtil.loadImage("/menu/title");
                        this.titleWidth = this.titleImage.getWidth();
                        // The title image holds four rows. titleRowHeight is a quarter of its
                        // height and is used as the clip height when one row is drawn.
                        this.titleRowHeight = this.titleImage.getHeight() / 4;
                    }
                }

                return;
            }

            if (this.mainMenuImages == null) {
                this.mainMenuImages = new Image[4];
                this.mainMenuWidths = new int[this.mainMenuImages.length];
                this.mainMenuHeights = new int[this.mainMenuImages.length];
            }

            for (i = 0; i < this.mainMenuImages.length; ++i) {
                if (this.mainMenuImages[i] == null) {
                    this.mainMenuImages[i] = GameUtil.loadImage("/menu/mainmenu" + i);
                    this.mainMenuWidths[i] = this.mainMenuImages[i].getWidth();
                    this.mainMenuHeights[i] = this.mainMenuImages[i].getHeight();
                }
            }

            // arrowImage is shared with scene step 3, so a copy that is already loaded is kept.
            if (this.arrowImage != null) {
                return;
            }

            this.arrowImage = GameUtil.loadImage("/menu/arrow");
            this.arrowWidth = this.arrowImage.getWidth();
            this.arrowHeight = this.arrowImage.getHeight();
        } catch (Exception exception) {
            // A failed load prints its trace and ends this step early. The images after it in the
            // same step stay null until the step runs again.
            exception.printStackTrace();
        }

    }

    private void releasePauseImages() {
        // Called when the main menu opens and on the 7/10 paths that reload the table.
        // loadPauseImages(1) reloads both images.
        this.pauseBackground = null;
        this.pauseFontImage = null;
    }

    /**
     * Only step 1 loads anything, and the pause background comes from the same resource as the
     * first main menu frame.
     */
    private void loadPauseImages(int step) {
        if (step == 1) {
            if (this.pauseBackground == null) {
                this.pauseBackground = GameUtil.loadImage("/menu/mainmenu0");
            }

            if (this.pauseFontImage == null) {
                this.pauseFontImage = GameUtil.loadImage("/font/pause");
            }
        }

    }

    /**
     * Resets the cursor or scroll line of the screen about to be entered. Only states 7 and 16
     * have one; all other screens are ignored.
     */
    public final void resetCursor(int state, int subState) {
        // Transitions that skip this call keep the old cursor. For example, returning to 7/8 from
        // 7/11 or 7/12 leaves menuIndex on the item that was chosen.
        if (state == 7) {
            switch (subState) {
            case 8:
                this.menuIndex = 0;
                return;

            case 9:
                this.modeChoice = 0;
                return;

            // Both 7/10 and 7/15 zero npcSlot. The 7/10 loader may then set it to maxUnlocked - 1
            // before opening 7/15, and scene loading does the same when it builds npcSprite.
            case 10:
            case 15:
                this.npcSlot = 0;
                return;

            case 11:
                // Here npcSlot is the on/off row of the sound screen.
                this.npcSlot = 0;
                return;

            case 12:
            case 13:
                // Help and credits open at their first line.
                this.scrollLine = 0;
                return;

            default:
                return;
            }
        } else {
            if (state == 16) {
                switch (subState) {
                case 20:
                    // Returning to play keeps all the table state, which lives in the board.
                    return;

                case 22:
                    // The pause menu always opens on row 0.
                    this.pauseRow = 0;
                    return;

                case 23:
                    // npcSlot is the sound row again, as on 7/11.
                    this.npcSlot = 0;
                    return;

                case 24:
                    // The paused help text opens at its first line.
                    this.scrollLine = 0;
                    return;

                default:
                    return;
                }
            }

        }
    }

    public final void setScreenState(int newState, int newSubState) {
        // The outgoing state and sub-state are saved in previousState and previousSubState,
        // so the new state can tell where it came from (the sub-state 14 case below checks this).
        this.previousState = this.currentState;
        this.previousSubState = this.currentSubState;
        this.currentState = newState;
        this.currentSubState = newSubState;
        // Screen-only images and sprites are dropped on every change, so each case below must load
        // what its screen draws. board.human.menuSprite is cleared as well, so 7/8 picks its menu
        // figure again each time it opens.
        this.board.human.menuSprite = null;
        this.buttonsImage = null;
        this.deleteDateImage = null;
        this.coinSprite = null;
        this.loadingBackground = null;
        this.scrollBarImages = null;
        this.splashImage = null;
        // selectBoxImages and titleImage are not cleared above, so once loaded they carry over into later
        // states.
        switch (this.currentState) {
        // States 0 to 2 each show one splash image through drawSplash. run() advances on its own
        // only from state 2.
        case 0:
            this.splashImage = GameUtil.loadImage("/monternet");
            break;

        case 1:
            this.splashImage = GameUtil.loadImage("/sp");
            break;

        case 2:
            this.splashImage = GameUtil.loadImage("/splash");
            break;

        case 3:
        default:
            break;

        case 4:
            // The sound image for state 4, whose confirm and back keys run() handles.
            if (this.buttonsImage == null) {
                this.buttonsImage = GameUtil.loadImage("/font/sound");
            }
            break;

        case 6:
            // The first loading screen draws from its first frame, before any menu step has run,
            // so the coin, the background and the panel pieces are all loaded here.
            if (this.coinSprite == null) {
                this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                this.coinSprite.setLooping(true);
            }

            if (this.loadingBackground == null) {
                this.loadingBackground = GameUtil.loadImage("/menu/mainmenu0");
            }

            if (this.selectBoxImages == null) {
                this.selectBoxImages = new Image[3];
                this.selectBoxWidths = new int[this.selectBoxImages.length];
                this.selectBoxHeights = new int[this.selectBoxImages.length];
            }

            for (int i = 0; i < this.selectBoxImages.length; ++i) {
                if (this.selectBoxImages[i] == null) {
                    this.selectBoxImages[i] = GameUtil.loadImage("/menu/selectBox" + i);
                    this.selectBoxWidths[i] = this.selectBoxImages[i].getWidth();
                    this.selectBoxHeights[i] = this.selectBoxImages[i].getHeight();
                }
            }
            break;

        case 7:
            switch (this.currentSubState) {
            case 8:
                // Opening the main menu frees the scene and pause images. The next game or loader
                // reloads them.
                this.releaseSceneImages();
                this.releasePauseImages();
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                // GameUtil.random(4) indexes this four-entry array, choosing among figures 0, 1, 2
                // and 5.
                int[] allNpcIds = {0, 1, 2, 5};
                int randomIndex = GameUtil.random(4);

                // The arrow bounce restarts from the centre each time the menu opens.
                this.arrowOffset = 0;
                this.arrowTick = 0;
                this.arrowDown = false;
                CardPile pile = this.board.human;
                int selectedNpcId = allNpcIds[randomIndex];

                // When the human pile already has an npcSprite, that sprite is reused instead of
                // loading a second copy.
                if (pile.menuSprite == null) {
                    if (pile.npcSprite != null) {
                        pile.menuSprite = pile.npcSprite;
                        pile.menuSprite.setLooping(true);
                    } else {
                        pile.menuSprite = new Sprite("/npc/npc" + selectedNpcId + ".sprite", "/npc/npc" + selectedNpcId + ".png");
                        pile.menuSprite.setLooping(true);
                    }
                }
                break;

            case 9:
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                this.holdFrames = -1;
                // Starting 10 pixels past the right edge matches the wrap point in scrollTicker,
                // so the info text scrolls in from off-screen. A holdFrames of -1 becomes 0 on
                // the first tick.
                this.infoX = GameUtil.screenWidth + 10;
                if (this.buttonsImage == null) {
                    // /font/newGame holds the two mode rows that drawModeChoice draws.
                    this.buttonsImage = GameUtil.loadImage("/font/newGame");
                }

                if (this.coinSprite == null) {
                    this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.coinSprite.setLooping(true);
                }
                break;

            case 10:
                // Music stops while loading. The screens entered after it pick their own music.
                MusicPlayer.stopMusic();
                if (this.coinSprite == null) {
                    this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.coinSprite.setLooping(true);
                }

                if (this.loadingBackground == null) {
                    // mainMenuImages[0] and pauseBackground are loaded from the same resource as the
                    // fallback, so either one is reused before a third copy is loaded.
                    if (this.mainMenuImages != null) {
                        if (this.mainMenuImages[0] != null) {
                            this.loadingBackground = this.mainMenuImages[0];
                        } else if (this.pauseBackground != null) {
                            this.loadingBackground = this.pauseBackground;
                        } else {
                            this.loadingBackground = GameUtil.loadImage("/menu/mainmenu0");
                        }
                    } else if (this.pauseBackground != null) {
                        this.loadingBackground = this.pauseBackground;
                    } else {
                        this.loadingBackground = GameUtil.loadImage("/menu/mainmenu0");
                    }
                }
                break;

            case 11:
                if (this.buttonsImage == null) {
                    this.buttonsImage = GameUtil.loadImage("/font/sound");
                }

                if (this.coinSprite == null) {
                    this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.coinSprite.setLooping(true);
                }
                break;

            case 12:
                // Both text screens restart their hold counter and clear the end flag, so the
                // first paint decides whether scrolling down is allowed.
                this.holdFrames = -1;
                this.atScrollEnd = false;
                // Three scroll bar pieces, with their sizes cached at the same index.
                if (this.scrollBarImages == null) {
                    this.scrollBarImages = new Image[3];
                    this.scrollBarWidths = new int[this.scrollBarImages.length];
                    this.scrollBarHeights = new int[this.scrollBarImages.length];
                }

                for (int i = 0; i < this.scrollBarImages.length; ++i) {
                    if (this.scrollBarImages[i] == null) {
                        this.scrollBarImages[i] = GameUtil.loadImage("/menu/scroll" + i);
                        this.scrollBarWidths[i] = this.scrollBarImages[i].getWidth();
                        this.scrollBarHeights[i] = this.scrollBarImages[i].getHeight();
                    }
                }
                break;

            case 13:
                this.holdFrames = -1;
                this.atScrollEnd = false;
                if (this.scrollBarImages == null) {
                    this.scrollBarImages = new Image[3];
                    this.scrollBarWidths = new int[this.scrollBarImages.length];
                    this.scrollBarHeights = new int[this.scrollBarImages.length];
                }

                for (int i = 0; i < this.scrollBarImages.length; ++i) {
                    if (this.scrollBarImages[i] == null) {
                        this.scrollBarImages[i] = GameUtil.loadImage("/menu/scroll" + i);
                        this.scrollBarWidths[i] = this.scrollBarImages[i].getWidth();
                        this.scrollBarHeights[i] = this.scrollBarImages[i].getHeight();
                    }
                }
                break;

            case 14:
                if (this.buttonsImage == null) {
                    // Both dialogs, from 7/8 and from 7/9, use the confirm-button image.
                    this.buttonsImage = GameUtil.loadImage("/font/sure");
                }

                // previousSubState was updated at the top of this method, so here it names the
                // screen 7/14 was entered from.
                if (this.previousSubState == 9 && this.deleteDateImage == null) {
                    this.deleteDateImage = GameUtil.loadImage("/font/deleteDate");
                }
                break;

            case 15:
                // Opening the opponent list closes any dialogue and restarts the ticker and the
                // arrows.
                MusicPlayer.playTrack(1, true, "audio/midi", false);
                this.arrowOffset = 0;
                this.arrowTick = 0;
                this.arrowDown = false;
                this.inDialog = false;
                this.canSelect = false;
                this.holdFrames = -1;
                this.infoX = GameUtil.screenWidth + 10;
                this.allowSelect = false;
                // The story background is not drawn on this screen, so its memory is freed. Scene
                // step 1 loads it again.
                this.interludeBackground = null;
                break;

            case 34:
                MusicPlayer.playTrack(1, true, "audio/midi", false);
                // The story text starts below the list area. With storyMargin 60 and a screen 320
                // pixels high, textY is 286.
                this.textY = GameUtil.screenHeight - this.storyMargin + 26;
                // Lines are wrapped to the screen width less 26. Because drawIntroStory centres
                // them, this leaves 13 px on each side.
                this.lines = GameUtil.wrapText("他是传说中的牌王，之前却历经坎坷。相传他的大哥是盗圣，二哥是大侠，可谓家世显赫。两位大哥的威名，始终把他笼罩在阴影之下。争强好胜的他，选择了离家出走的路，在父亲的指引下，让他进入了江湖的第一站。从此他便开始了艰苦卓绝的牌艺生涯。真正的江湖，跟他想象中的一样么？岁月的流逝，他能为自己扬名吗？只能让事实来说话...", GameUtil.screenWidth - 26);
                break;

            default:
                break;

            case 36:
            case 37:
                try {
                    // A failed load is swallowed and endImage keeps whatever value it had before.
                    this.endImage = Image.createImage("/end.png");
                } catch (Exception exception) {
                }
            }
            break;

        case 16:
            switch (this.currentSubState) {
            case 20:
                // Play starts silent and unpaused. The title image is dropped because no table
                // screen uses it until 16/22 loads it again.
                MusicPlayer.stopMusic();
                this.titleImage = null;
                this.board.paused = false;
                break;

            default:
                break;

            case 22:
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                // Pausing sets board.paused, and entering 16/20 clears it again.
                this.board.paused = true;
                if (this.coinSprite == null) {
                    this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.coinSprite.setLooping(true);
                }

                // The pause menu loads the title here, since 16/23 and 16/24, which are reached
                // from it, draw a title row too.
                if (this.titleImage == null) {
                    this.titleImage = GameUtil.loadImage("/menu/title");
                    this.titleWidth = this.titleImage.getWidth();
                    this.titleRowHeight = this.titleImage.getHeight() / 4;
                }
                break;

            case 23:
                if (this.coinSprite == null) {
                    this.coinSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.coinSprite.setLooping(true);
                }

                if (this.buttonsImage == null) {
                    this.buttonsImage = GameUtil.loadImage("/font/sound");
                }
                break;

            case 24:
                // The paused help text needs the scroll bar pieces, which the change above
                // cleared.
                if (this.scrollBarImages == null) {
                    this.scrollBarImages = new Image[3];
                    this.scrollBarWidths = new int[this.scrollBarImages.length];
                    this.scrollBarHeights = new int[this.scrollBarImages.length];
                }

                for (int i = 0; i < this.scrollBarImages.length; ++i) {
                    if (this.scrollBarImages[i] == null) {
                        this.scrollBarImages[i] = GameUtil.loadImage("/menu/scroll" + i);
                        this.scrollBarWidths[i] = this.scrollBarImages[i].getWidth();
                        this.scrollBarHeights[i] = this.scrollBarImages[i].getHeight();
                    }
                }
                break;

            case 33:
                if (this.buttonsImage == null) {
                    // The quit dialog from the pause menu uses the confirm-button image.
                    this.buttonsImage = GameUtil.loadImage("/font/sure");
                }
            }
        }

    }

    private void drawSplash(Graphics graphics) {
        // Fills the screen white, then centres the image with anchor 3 (HCENTER | VCENTER).
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(splashImage, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 3);
    }

    private void drawTiledArea(Graphics graphics, int x, int y, int width, int height) {
        // The caller's clip is saved so it can be restored at the end, as the other draw methods
        // here also do.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (shadowImage != null) {
            // Clips to the band's height so the tiles stop at its edges.
            graphics.setClip(0, y, width, height);
            // One extra column and one extra row cover the partial tile at the end. A width of 240
            // with 16 px tiles draws 16 columns.
            for (int col = 0; col < width / shadowImage.getWidth() + 1; col++) {
                for (int i = 0; i < height / shadowImage.getHeight() + 1; i++) {
                    // Anchor 20 is TOP | LEFT.
                    graphics.drawImage(shadowImage, 0 + col * shadowImage.getWidth(), y + i * shadowImage.getHeight(), 20);
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws the image on the left half and its mirror on the right half.
    private static void drawFullScreenImage(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(image, 0, 0, 20);
        // The clip starts at centerX and is the image's size, so the mirrored copy fills the right
        // half without drawing over the left.
        graphics.setClip(GameUtil.centerX, 0, image.getWidth(), image.getHeight());
        DirectUtils.getDirectGraphics(graphics).drawImage(image, GameUtil.centerX, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawScrollBar(Graphics graphics, int x, int y, int height, int index, int count) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // The top cap is drawn at y.
        graphics.drawImage(scrollBarImages[0], x, y, 20);
        // Middle tiles are clipped to the span between the two caps, which is height minus twice
        // the cap height.
        graphics.setClip(x, y + scrollBarHeights[0], scrollBarWidths[0], height - (scrollBarHeights[0] << 1));
        for (int i = 0; i < height / scrollBarHeights[1] + 1; i++) {
            graphics.drawImage(scrollBarImages[1], x, y + scrollBarHeights[0] + i * scrollBarHeights[1], 20);
        }
        graphics.setClip(x, y, scrollBarWidths[0], height);
        // Thumb step per line is the free span divided by the number of scroll positions. For
        // example, height 180 with 10 px caps and count 20 gives (180 - 20) / 20 = 8 px per line.
        // count must not be 0.
        int step = (height - (scrollBarHeights[0] << 1)) / count;
        graphics.setClip(x, y + height - scrollBarHeights[0], scrollBarWidths[0], scrollBarHeights[0]);
        // The bottom cap is the top cap flipped vertically.
        DirectUtils.getDirectGraphics(graphics).drawImage(scrollBarImages[0], x, y + height - scrollBarHeights[0], 20, DirectGraphics.FLIP_VERTICAL);
        int thumbY;
        // The thumb sits 3 px above the top of the free span plus index steps. Past the bottom
        // limit, or on the last line, it is pinned 2 px above that limit. For example, y 100, cap
        // 10, step 8 and index 5 give 100 - 3 + 10 + 40 = 147.
        if ((thumbY = y - 3 + scrollBarHeights[0] + index * step) > y + height - (scrollBarHeights[0] << 1) || index == count) {
            thumbY = y + height - (scrollBarHeights[0] << 1) - 2;
        }
        graphics.setClip(x, thumbY, scrollBarWidths[2], scrollBarHeights[2]);
        graphics.drawImage(scrollBarImages[2], x, thumbY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawLoadingScreen(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, loadingBackground);
        // The panel top is one font height plus 10 above bottomY, and the panel is three font
        // heights tall.
        int y = GameUtil.bottomY - GameUtil.font.getHeight() - 10;
        int width = GameUtil.screenWidth - 2 * 40;
        int height = GameUtil.font.getHeight() * 3;
        // The shadow is tiled over the whole screen above the background and below the panel.
        drawTiledArea(graphics, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawPanel(graphics, 40, y, width, height);
        graphics.setColor(6634821);
        // Anchor 17 (TOP | HCENTER) centres the text 10 px into the panel.
        graphics.drawString("\u8bfb\u53d6\u4e2d..", GameUtil.centerX, y + 10, 17);
        int spriteY = y + 25;
        if (coinSprite != null) {
            // The one coin sprite is positioned, updated and painted twice, 65 px in from each
            // side, so update runs twice per paint.
            coinSprite.setPosition(65, spriteY);
            coinSprite.setAction(0);
            coinSprite.update();
            coinSprite.paint(graphics);
            coinSprite.setPosition(GameUtil.screenWidth - 65, spriteY);
            coinSprite.setAction(0);
            coinSprite.update();
            coinSprite.paint(graphics);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawPauseMenu(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // The background is drawn and mirrored the same way as in drawFullScreenImage.
        graphics.drawImage(pauseBackground, 0, 0, 20);
        graphics.setClip(GameUtil.centerX, 0, pauseBackground.getWidth(), pauseBackground.getHeight());
        DirectUtils.getDirectGraphics(graphics).drawImage(pauseBackground, GameUtil.centerX, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // The panel is the menu image plus a 20 px margin above and below. y places the image 20
        // px below the panel top.
        int y = GameUtil.bottomY - pauseFontImage.getHeight() - 20;
        drawPanel(graphics, 40, y, GameUtil.screenWidth - 2 * 40, pauseFontImage.getHeight() + 2 * 20);
        graphics.drawImage(pauseFontImage, GameUtil.centerX, y + 20, 17);
        int startX = GameUtil.centerX - (pauseFontImage.getWidth() >> 1) - 15;
        // The coins sit 7 px below the image top on row 0.
        int startY = y + 20 + 7;
        for (int col = 0; col < 2; col++) {
            // The cursor moves by a quarter of the image height per row, so pauseRow is expected
            // to be 0 to 3. The two sprites sit 15 px outside each side of the image.
            coinSprite.setPosition(startX + col * (pauseFontImage.getWidth() + 30), startY + pauseRow * (pauseFontImage.getHeight() / 4));
            coinSprite.setAction(0);
            coinSprite.update();
            coinSprite.paint(graphics);
        }
        GameUtil.drawSoftKeys(graphics, 0, -1, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawDialog(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // The panel reaches 50 px past each side of buttonsImage. For example, a 100 px image with
        // centerX 120 gives x 20, and on a 240 px screen a width of 200.
        int x = GameUtil.centerX - (buttonsImage.getWidth() >> 1) - 50;
        // The panel top is four image heights above bottomY and the panel is five image heights
        // tall, so it reaches one image height below bottomY.
        int y = GameUtil.bottomY - (buttonsImage.getHeight() << 2);
        int width = GameUtil.screenWidth - (x << 1);
        int rows = (2 << 1) + 1;
        int height = buttonsImage.getHeight() * rows;
        drawFullScreenImage(graphics, image);
        drawPanel(graphics, x, y, width, height);
        // Only previous sub-state 9 (2 * 4 + 1) shows the delete image instead of the buttons.
        if (previousSubState == 2 * 4 + 1) {
            graphics.drawImage(deleteDateImage, GameUtil.centerX, y + 12 + 9, 17);
        } else {
            // Anchor 3 centres the button image in the panel.
            graphics.drawImage(buttonsImage, GameUtil.centerX, (height >> 1) + y, 3);
        }
        GameUtil.drawSoftKeys(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawTextPanel(Graphics graphics, Image image, String[] text, int titleRow) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Rows are font height + 6. The panel starts four rows above bottomY and is nine rows
        // tall, so a 12 px font gives a panel top 72 px above bottomY and a height of 162 px.
        int y = GameUtil.bottomY - (GameUtil.font.getHeight() + 6 << 2);
        int width = GameUtil.screenWidth - 2 * 40;
        int height = 9 * (GameUtil.font.getHeight() + 6);
        // This reduces to 40 + o + (width - 3o) / 2, where o = selectBoxWidths[2]. For width 160 and o = 8
        // it gives 116.
        int txtStartX = 40 + selectBoxWidths[2] + (width + 40 - 2 * selectBoxWidths[2] - (40 + selectBoxWidths[2]) >> 1);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, image);
        graphics.setClip(10, 1, titleWidth, titleRowHeight);
        // Only one title row shows: the clip is one row high, and the image is moved up by
        // titleRow rows.
        graphics.drawImage(titleImage, 10, 1 - titleRowHeight * titleRow, 20);
        drawPanel(graphics, 40, y, width, height);
        // Nine lines are drawn starting at scrollLine. The returned flag becomes atScrollEnd,
        // which run() reads before it scrolls down.
        atScrollEnd = GameUtil.drawTextLines(graphics, text, txtStartX, y + 10, 17, 6634821, 12620075, 9, scrollLine, true);
        // The bar appears only when the text has more than nine lines, with text.length - 9 as the
        // last scroll position.
        if (9 < text.length) {
            drawScrollBar(graphics, width + 40 - 2 * selectBoxWidths[2], y + 10, height - 20, scrollLine, text.length - 9);
        }
        GameUtil.drawSoftKeys(graphics, -1, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawOptionsMenu(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The panel is centred: x is 78 px left of centre and the width is screenWidth - 2x. A 240
        // px screen gives x 42 and width 156.
        int x = GameUtil.centerX - 8 - 70;
        int y = GameUtil.bottomY - 72;
        int width = GameUtil.screenWidth - (x << 1);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, image);
        graphics.setClip(10, 1, titleWidth, titleRowHeight);
        // Title row 1.
        graphics.drawImage(titleImage, 10, 1 - titleRowHeight, 20);
        drawPanel(graphics, x, y, width, 108);
        // Clip windows cut pieces out of buttonsImage. This one is a 96 × 18 strip centred at the
        // top of the panel.
        graphics.setClip(GameUtil.centerX - 48, y + 15, 96, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX, y + 15, 17);
        // This 16 × 18 window shows columns 0 to 15 of the image, 48 px below the panel top (15 +
        // 18 + 10 + 5).
        graphics.setClip(GameUtil.centerX - 8, y + 15 + 18 + 10 + 5, 16, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX - 8, y + 15 + 18 + 10 + 5, 20);
        // The window has the same width, 71 px down (15 + 46 + 10). Drawing the image 16 px
        // further left shows its columns 16 to 31.
        graphics.setClip(GameUtil.centerX - 8, y + 15 + 46 + 10, 16, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX - 8 - 16, y + 15 + 46 + 10, 20);
        // The coins sit 32 px left of centre and 64 px apart, 55 px below the panel top, and move
        // 23 px per row of npcSlot.
        int startX = GameUtil.centerX - 32;
        int startY = y + 15 + 28 + 12;
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        for (int col = 0; col < 2; col++) {
            coinSprite.setPosition(startX + (col << 6), startY + npcSlot * 23);
            coinSprite.setAction(0);
            coinSprite.update();
            coinSprite.paint(graphics);
        }
        GameUtil.drawSoftKeys(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Moves the arrow offset back and forth between 0 and 5.
    private void updateArrows() {
        // arrowTick counts up to 101 and then wraps to 0.
        arrowTick++;
        // With arrowDown false at 0, the offset rises by one each frame to 5 and falls back, a
        // 10-frame cycle: 1, 2, 3, 4, 5, 4, 3, 2, 1, 0.
        if (arrowOffset == 5) {
            arrowDown = true;
        } else if (arrowOffset == 0) {
            arrowDown = false;
        }
        if (arrowDown) {
            arrowOffset--;
        } else {
            arrowOffset++;
        }
        if (arrowTick > 100) {
            arrowTick = 0;
        }
    }

    /**
     * Draws a framed panel: a fill with two stripes, tiled texture, top and bottom edge tiles, and
     * border pieces from selectBoxImages[0]. Tile sizes (selectBoxWidths, selectBoxHeights) must be non-zero when their
     * image is set. selectBoxHeights[0] must be at least 2 so half of it is not zero.
     */
    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.setColor(16772558);
        // Base fill, inset 3 px at top and bottom.
        graphics.fillRect(x, y + 3, width, height - 6);
        graphics.setColor(15515765);
        // Two 5 px stripes along the inner top and bottom edges.
        graphics.fillRect(x, y + 3, width, 5);
        graphics.fillRect(x, y + 3 + height - 6 - 5, width, 5);
        // Texture and edge tiles are clipped to the inset area.
        graphics.setClip(x, y + 3, width, height - 6);
        if (selectBoxImages[1] != null) {
            // Texture tiles start at y rather than y + 3; the clip hides the first 3 px. One extra
            // column and row cover the partial tile at the end.
            for (int col = 0; col < width / selectBoxWidths[1] + 1; col++) {
                for (int i = 0; i < height / selectBoxHeights[1] + 1; i++) {
                    graphics.drawImage(selectBoxImages[1], x + col * selectBoxWidths[1], y + i * selectBoxHeights[1], 20);
                }
            }
        }
        if (selectBoxImages[2] != null) {
            for (int col = 0; col < width / selectBoxWidths[2] + 1; col++) {
                // Edge tiles run along the inner top, and along the inner bottom aligned so they
                // end on it.
                graphics.drawImage(selectBoxImages[2], x + col * selectBoxWidths[2], y + 3, 20);
                graphics.drawImage(selectBoxImages[2], x + col * selectBoxWidths[2], y + 3 + (height - 6) - selectBoxHeights[2], 20);
            }
        }
        // Side pieces and corners may use the full panel height.
        graphics.setClip(x, y, width, height);
        if (selectBoxImages[0] != null) {
            // Side pieces are half of selectBoxImages[0]'s height. If the run does not divide evenly,
            // one extra piece is placed just above the bottom corner. For example, with height 16
            // (half 8) and a panel height of 60, segments cover y + 8 to y + 48, and this piece
            // covers y + 44 to y + 52.
            if ((height - (selectBoxHeights[0] >> 1)) % (selectBoxHeights[0] >> 1) != 0) {
                graphics.setClip(x, y + height - selectBoxHeights[0], selectBoxWidths[0], selectBoxHeights[0] >> 1);
                graphics.drawImage(selectBoxImages[0], x, y + height - selectBoxHeights[0] - (selectBoxHeights[0] >> 1), 20);
                graphics.setClip(x + width - selectBoxWidths[0], y + height - selectBoxHeights[0], selectBoxWidths[0], selectBoxHeights[0] >> 1);
                DirectUtils.getDirectGraphics(graphics).drawImage(selectBoxImages[0], x + width - selectBoxWidths[0], y + height - selectBoxHeights[0] - (selectBoxHeights[0] >> 1), 20, DirectGraphics.FLIP_HORIZONTAL);
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            }
            for (int i = 1; i < (height - (selectBoxHeights[0] >> 1)) / (selectBoxHeights[0] >> 1); i++) {
                graphics.setClip(x, y + i * (selectBoxHeights[0] >> 1), selectBoxWidths[0], selectBoxHeights[0] >> 1);
                // Drawing the image half a tile above the clip shows its lower half, the side
                // strip, in each piece.
                graphics.drawImage(selectBoxImages[0], x, y + i * (selectBoxHeights[0] >> 1) - (selectBoxHeights[0] >> 1), 20);
                graphics.setClip(x + width - selectBoxWidths[0], y + i * (selectBoxHeights[0] >> 1), selectBoxWidths[0], selectBoxHeights[0] >> 1);
                DirectUtils.getDirectGraphics(graphics).drawImage(selectBoxImages[0], x + width - selectBoxWidths[0], y + i * (selectBoxHeights[0] >> 1) - (selectBoxHeights[0] >> 1), 20, DirectGraphics.FLIP_HORIZONTAL);
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            }
            // Top-left corner: the top half of the image, drawn as is.
            graphics.setClip(x, y, selectBoxWidths[0], selectBoxHeights[0] >> 1);
            graphics.drawImage(selectBoxImages[0], x, y, 20);
            graphics.setClip(x, y + height - (selectBoxHeights[0] >> 1), selectBoxWidths[0], selectBoxHeights[0] >> 1);
            // Bottom-left corner: the image is flipped vertically and placed so its flipped top
            // half fills the bottom half-tile.
            DirectUtils.getDirectGraphics(graphics).drawImage(selectBoxImages[0], x, y + height - selectBoxHeights[0], 20, DirectGraphics.FLIP_VERTICAL);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.setClip(x + width - selectBoxWidths[0], y, selectBoxWidths[0], selectBoxHeights[0] >> 1);
            // Top-right corner: the image mirrored.
            DirectUtils.getDirectGraphics(graphics).drawImage(selectBoxImages[0], x + width - selectBoxWidths[0], y, 20, DirectGraphics.FLIP_HORIZONTAL);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.setClip(x + width - selectBoxWidths[0], y + height - (selectBoxHeights[0] >> 1), selectBoxWidths[0], selectBoxHeights[0] >> 1);
            // Bottom-right corner: the image turned 180 degrees.
            DirectUtils.getDirectGraphics(graphics).drawImage(selectBoxImages[0], x + width - selectBoxWidths[0], y + height - selectBoxHeights[0], 20, DirectGraphics.ROTATE_180);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the current screen. While paused (suspended) it shows the splash with the
     * press-any-key image that hideNotify loads. In state 7 the background is mainMenuImages[0]
     * (mainmenu0), in state 16 pauseBackground (the same file).
     */
    protected final void paint(Graphics graphics) {
        // While suspended nothing else is drawn, whatever the state.
        if (suspended) {
            drawSplash(graphics);
            graphics.drawImage(anyKeyImage, GameUtil.centerX, GameUtil.screenHeight - 40, 17);
            return;
        }
        switch (currentState) {
        case 0:
        case 1:
        case 2:
            // A resume drops splashImage (keyPressed), and run() then leaves the splash.
            if (splashImage != null) {
                drawSplash(graphics);
            }
            break;

        case 6:
            // The first loading screen shares its drawing with 7/10.
            drawLoadingScreen(graphics);
            break;

        case 7:
            switch (currentSubState) {
            case 8:
                drawMainMenu(graphics);
                break;

            case 9:
                drawModeChoice(graphics);
                break;

            case 10:
                drawLoadingScreen(graphics);
                break;

            case 11:
                // 7/11 and 16/23 share drawOptionsMenu and differ only in background.
                drawOptionsMenu(graphics, mainMenuImages[0]);
                break;

            case 12:
                // Title row 2 over the story text. 16/24 draws the same text over the pause
                // background.
                drawTextPanel(graphics, mainMenuImages[0], GameConfig.storyText, 2);
                break;

            case 13:
                // About: the text panel with GameConfig.creditsInfo under title row 3.
                drawTextPanel(graphics, mainMenuImages[0], GameConfig.creditsInfo, 3);
                break;

            case 14:
                // The confirm dialog. drawDialog picks its image from previousSubState.
                drawDialog(graphics, mainMenuImages[0]);
                break;

            case 15:
                drawOpponentChoice(graphics);
                break;

            case 34:
                drawIntroStory(graphics);
                break;

            case 36:
            case 37:
                // Confirm opens the URL and exits on both; back returns to the menu on 36 and
                // exits on 37.
                graphics.drawImage(endImage, 0, 0, 20);
                GameUtil.drawSoftKeys(graphics, 0, currentSubState == 36 ? 2 : 3, 0);
                break;

            default:
                break;
            }
            break;

        case 16:
            switch (currentSubState) {
            case 20:
                // The play screen is drawn entirely by the board.
                board.drawPlayScreen(graphics);
                break;

            case 22:
                drawPauseMenu(graphics);
                break;

            case 23:
                drawOptionsMenu(graphics, pauseBackground);
                break;

            case 24:
                drawTextPanel(graphics, pauseBackground, GameConfig.storyText, 2);
                break;

            case 33:
                drawDialog(graphics, pauseBackground);
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Main menu 7/8: mainMenuImages[1] is the logo, mainMenuImages[2] the box behind the chosen item
     * and mainMenuImages[3] the six item names stacked in rows, menuIndex picking the row. Left and
     * right change the item, so it sits between two arrows, above it the menu's random NPC.
     */
    private void drawMainMenu(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The menu figure stands 60 px below bottomY, and the item box is 10 px below that point.
        int y = GameUtil.bottomY + 60;
        // Six name rows, so a 120 px image gives 20 px rows.
        int rowHeight = mainMenuHeights[3] / 6;
        // rowY centres one row in the box. A 40 px box with 20 px rows gives y + 10 + 10.
        int rowY = y + 10 + (mainMenuHeights[2] - rowHeight >> 1);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, mainMenuImages[0]);
        graphics.drawImage(mainMenuImages[1], GameUtil.centerX, 20, 17);
        // menuSprite is built on entering 7/8, so it is set whenever this screen is drawn.
        Sprite npc = board.human.menuSprite;
        npc.setPosition(GameUtil.centerX, y);
        npc.setAction(0);
        npc.update();
        npc.paint(graphics);
        graphics.drawImage(mainMenuImages[2], GameUtil.centerX, y + 10, 17);
        graphics.setClip(GameUtil.centerX - (mainMenuWidths[3] >> 1), rowY, mainMenuWidths[3], rowHeight);
        // Moving the image up by menuIndex rows brings that row into the one-row clip. menuIndex 2
        // with 20 px rows draws it 40 px higher.
        graphics.drawImage(mainMenuImages[3], GameUtil.centerX, rowY - menuIndex * rowHeight, 17);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // The arrows sit just outside the box, half its width from centre, vertically centred on
        // it.
        drawSideArrows(graphics, mainMenuWidths[2] >> 1, y + 10 + (mainMenuHeights[2] - arrowHeight >> 1));
        GameUtil.drawSoftKeys(graphics, 0, -1, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws arrowImage (pointing left) halfGap + arrowOffset left of centerX, and mirrored as far
    // right of it, so the two bounce apart as updateArrows moves arrowOffset.
    private void drawSideArrows(Graphics graphics, int halfGap, int y) {
        // The left arrow's right edge lies halfGap + arrowOffset left of centre, since its width
        // is subtracted.
        graphics.drawImage(arrowImage, GameUtil.centerX - halfGap - arrowOffset - arrowWidth, y, 20);
        DirectUtils.getDirectGraphics(graphics).drawImage(arrowImage, GameUtil.centerX + halfGap + arrowOffset, y, 20, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * Mode choice 7/9, laid out like the pause menu: /font/newGame holds the two modes in two rows,
     * the coins mark row modeChoice and the ticker shows what the mode does. The title is row 0
     * of /menu/title, as rows 1 and 2 title menu items 1 and 2 (7/11, 7/12); 7/13 takes row 3.
     */
    private void drawModeChoice(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Same panel layout as drawPauseMenu: the image plus 20 px above and below.
        int y = GameUtil.bottomY - buttonsImage.getHeight() - 20;
        // buttonsImage holds two rows.
        int rowHeight = buttonsImage.getHeight() / 2;
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, mainMenuImages[0]);
        graphics.setClip(10, 1, titleWidth, titleRowHeight);
        // Title row 0, so no offset is needed.
        graphics.drawImage(titleImage, 10, 1, 20);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawPanel(graphics, 40, y, GameUtil.screenWidth - 2 * 40, buttonsImage.getHeight() + 2 * 20);
        graphics.drawImage(buttonsImage, GameUtil.centerX, y + 20, 17);
        for (int col = 0; col < 2; col++) {
            // The coins are centred on row modeChoice: 20 px into the panel, plus modeChoice rows,
            // plus half a row.
            coinSprite.setPosition(GameUtil.centerX - (buttonsImage.getWidth() >> 1) - 15 + col * (buttonsImage.getWidth() + 30), y + 20 + modeChoice * rowHeight + (rowHeight >> 1));
            coinSprite.setAction(0);
            coinSprite.update();
            coinSprite.paint(graphics);
        }
        // The ticker shows the text for the highlighted mode.
        drawTicker(graphics, GameConfig.saveMenuTexts[modeChoice]);
        GameUtil.drawSoftKeys(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // The info text at infoX (moved by scrollTicker) on a shaded band across the screen.
    private void drawTicker(Graphics graphics, String text) {
        // The band sits 10 px plus twice a sixth of GameUtil.rowHeight above the screen bottom,
        // and is one font height plus 6 tall.
        int y = GameUtil.screenHeight - 10 - (GameUtil.rowHeight / 6 << 1);
        drawTiledArea(graphics, 0, y, GameUtil.screenWidth, GameUtil.font.getHeight() + 6);
        GameUtil.drawText(graphics, text, GameUtil.screenWidth << 1, infoX, y + 2, 20, 13559039, 0, 1, 0, true);
    }

    /**
     * Opponent choice 7/15: portrait and name of slot npcSlot, its figure between the arrows and
     * its description ticker. After the first confirm (inDialog) the opponent's line appears in
     * the talk bubble beside the portrait, revealedChars characters of it (updateDialogue).
     */
    private void drawOpponentChoice(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int y = GameUtil.bottomY + 60;
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, mainMenuImages[0]);
        // Portrait at (16, 16).
        graphics.drawImage(portraitImages[npcSlot], 16, 16, 20);
        npcSprite.setPosition(GameUtil.centerX, y);
        npcSprite.setAction(0);
        npcSprite.update();
        npcSprite.paint(graphics);
        // peopleNameImage (/menu/peopleName) holds the six names in rows peopleNameRowHeight high.
        graphics.setClip(GameUtil.centerX - (peopleNameWidth >> 1), y + 6, peopleNameWidth, peopleNameRowHeight);
        // The name image is moved up npcSlot rows so the one-row clip shows this opponent's name.
        graphics.drawImage(peopleNameImage, GameUtil.centerX, y + 6 - npcSlot * peopleNameRowHeight, 17);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if (inDialog) {
            String line = dialogueLine();
            // The bubble starts 8 px right of the portrait.
            int x = 16 + portraitImages[npcSlot].getWidth() + 8;
            graphics.drawImage(talkImage, x, 16, 20);
            // Math.min keeps substring in range after revealedChars has passed the line length.
            GameUtil.drawText(graphics, line.substring(0, Math.min(revealedChars, line.length())), talkImage.getWidth() - 10, x + (talkImage.getWidth() >> 1), 16 + 4, 17, 6634821, 0, 2, 0, false);
        } else {
            // Without a dialogue, the arrows stand 40 px either side of centre, 50 px above the
            // figure's point.
            drawSideArrows(graphics, 40, y - 50);
            drawTicker(graphics, GameConfig.characterDescriptions[npcSlot]);
        }
        GameUtil.drawSoftKeys(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // The line the opponent says on 7/15: the first of its pair when the slot is unlocked.
    private String dialogueLine() {
        // A locked slot uses entry 1 of the pair.
        return GameConfig.dialogueLines[npcSlot][canSelect ? 0 : 1];
    }

    /**
     * 7/15, every frame: the open dialogue shows one more character, and each confirm adds 3 in
     * run(). Once all of the line shows, allowSelect lets the next confirm seat the opponent.
     * Closing the dialogue starts the next one from nothing.
     */
    private void updateDialogue() {
        if (!inDialog) {
            revealedChars = 0;
            allowSelect = false;
        } else if (revealedChars < dialogueLine().length()) {
            revealedChars++;
        } else {
            // From here on a confirm in run() seats the opponent, if the slot is unlocked.
            allowSelect = true;
        }
    }

    /**
     * Intro story 7/34: the wrapped lines rise with textY over InterludeBackground and show only
     * in the band from storyMargin down to screenHeight - storyMargin (storyHeight high).
     */
    private void drawIntroStory(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(interludeBackground, 0, 0, 20);
        // The clip hides lines outside the band, so the rising text appears at the bottom margin
        // and vanishes at the top.
        graphics.setClip(0, storyMargin, GameUtil.screenWidth, storyHeight);
        graphics.setFont(GameUtil.font);
        for (int i = 0; i < lines.length; i++) {
            // Lines are font height + 5 apart, the same spacing run() uses to decide when the
            // story has scrolled out.
            int y = textY + i * (GameUtil.font.getHeight() + 5);
            // Each line is drawn first in colour 0, 1 px down and right, then in the text colour
            // on top, giving a shadow.
            graphics.setColor(0);
            graphics.drawString(lines[i], GameUtil.centerX + 1, y + 1, 17);
            graphics.setColor(13559039);
            graphics.drawString(lines[i], GameUtil.centerX, y, 17);
        }
        // Back skips the story.
        GameUtil.drawSoftKeys(graphics, -1, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Maps a key code to the matching digit key code, using the game action for other keys.
    private int toDigitKey(int keyCode) {
        // Digit, star and pound keys pass through unchanged.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
            return keyCode;
        }
        int action;
        try {
            // getGameAction may throw for a code it does not know. That is treated as no action.
            action = super.getGameAction(keyCode);
        } catch (Exception exception) {
            action = 0;
        }
        if (action != 0) {
            int digit;
            // Fire maps to 5 and the directions to 2, 8, 4 and 6, so run() maps arrow keys and
            // keypad digits through the same table.
            if (action == Canvas.FIRE) {
                digit = Canvas.KEY_NUM5;
            } else if (action == Canvas.UP) {
                digit = Canvas.KEY_NUM2;
            } else if (action == Canvas.DOWN) {
                digit = Canvas.KEY_NUM8;
            } else if (action == Canvas.LEFT) {
                digit = Canvas.KEY_NUM4;
            } else if (action == Canvas.RIGHT) {
                digit = Canvas.KEY_NUM6;
            } else {
                digit = 0;
            }
            return digit;
        }
        return 0;
    }

    // Stores the key event in the first free slot of the buffer.
    private static void queueKey(int keyCode, int action) {
        // When every slot is taken the event is lost.
        for (int i = 0; i < KEY_BUFFER_SIZE; i++) {
            if (keyEventTypes[i] == -1) {
                keyEventTypes[i] = action;
                keyEventCodes[i] = keyCode;
                return;
            }
        }
    }

    private int normalizeKeyCode(int keyCode) {
        // Collapses the listed codes into 101, 100 and 102. run() later turns a type 3 event with
        // 101 into 4096 and with 100 into 8192. Digits and the two bit values pass through
        // unchanged.
        switch (keyCode) {
            case 101:
            case 22:
            case -7:
            case -22:
                return 101;
            case -21:
            case 21:
            case 100:
                return 100;
            case -11:
            case -8:
                return 102;
            case -6:
                // -6 counts as soft key 100 unless softKeyIsDown is set.
                if (softKeyIsDown) {
                    return -6;
                }
                return 100;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 2048:
            case 16384:
                return keyCode;
        }
        return keyCode;
    }

    protected final void keyPressed(int keyCode) {
        // While suspended a press only resumes the game and is not queued.
        if (suspended) {
            suspended = false;
            splashImage = null;
            anyKeyImage = null;
            return;
        }
        // Soft keys 100 and 101 are queued as type 3, which run() turns straight into 8192 or
        // 4096. Every other key is queued as a type 0 press.
        if ((keyCode = normalizeKeyCode(keyCode)) != 100 && keyCode != 101) {
            queueKey(keyCode, 0);
            return;
        }
        queueKey(keyCode, 3);
    }

    protected final void keyReleased(int keyCode) {
        // Queued as type 1 after the same normalisation as the press, so it maps to the same bit.
        queueKey(normalizeKeyCode(keyCode), 1);
    }

    protected final void keyRepeated(int keyCode) {
        // Queued as type 2. run() acts only on types 0, 1 and 3, so a repeat is simply freed.
        queueKey(normalizeKeyCode(keyCode), 2);
    }

    public final void run() {
        try {
            // running is set here, so clearing it from an exit screen ends the loop after the
            // current frame.
            running = true;
            lastFrameTime = System.currentTimeMillis();
            while (running) {
                // While suspended is set, input and updates are skipped, but frames are still
                // repainted and paced.
                if (!suspended) {
                    GameCanvas canvas = this;
                    // Turn queued key events into a single game key bit.
                    for (int index = 0; index < 20; index++) {
                        if (keyEventTypes[index] != -1) {
                            int keyCode = keyEventCodes[index];
                            int keyAction = keyEventTypes[index];
                            int code = keyCode;
                            GameCanvas self = canvas;
                            // Presses and releases map to one game bit through toDigitKey: left 1,
                            // right 2, up 4, down 8, fire 16. Keys 0, 1, 3, 7, 9, star and pound
                            // have bits of their own.
                            if (keyAction == 0 || keyAction == 1) {
                                int digit = self.toDigitKey(code);
                                int bit = 0;
                                switch (digit) {
                                    case Canvas.KEY_POUND:
                                        bit = 2048;
                                        break;
                                    case Canvas.KEY_STAR:
                                        bit = 16384;
                                        break;
                                    case Canvas.KEY_NUM0:
                                        bit = 32;
                                        break;
                                    case Canvas.KEY_NUM1:
                                        bit = 128;
                                        break;
                                    case Canvas.KEY_NUM2:
                                        bit = 4;
                                        break;
                                    case Canvas.KEY_NUM3:
                                        bit = 256;
                                        break;
                                    case Canvas.KEY_NUM4:
                                        bit = 1;
                                        break;
                                    case Canvas.KEY_NUM5:
                                        bit = 16;
                                        break;
                                    case Canvas.KEY_NUM6:
                                        bit = 2;
                                        break;
                                    case Canvas.KEY_NUM7:
                                        bit = 512;
                                        break;
                                    case Canvas.KEY_NUM8:
                                        bit = 8;
                                        break;
                                    case Canvas.KEY_NUM9:
                                        bit = 1024;
                                        break;
                                    default:
                                        break;
                                }
                                // A press takes effect only when no key is held.
                                if (keyAction == 0) {
                                    if (pressedKey == 0) {
                                        pressedKey = bit;
                                    }
                                } else if (bit != 0 && pressedKey == bit) {
                                    pressedKey = ~bit;
                                }
                            }
                            // Soft key commands
                            if (keyAction == 3) {
                                if (code == 101) {
                                    pressedKey = 4096;
                                } else if (code == 100) {
                                    pressedKey = 8192;
                                }
                            }
                            // Freeing the slot lets queueKey reuse it.
                            keyEventTypes[index] = -1;
                        }
                    }
                    // The state 7 screens act on the pressed code and then clear pressedKey. A
                    // held key therefore acts once, and its later release finds pressedKey 0 and
                    // is ignored.
                    if (canvas.currentState == 7) {
                        switch (canvas.currentSubState) {
                            case 8:
                                switch (pressedKey) {
                                    case 1:
                                        // Left and right wrap over the six items. From 0, left
                                        // gives (6 + 0 - 1) % 6 = 5.
                                        canvas.menuIndex = (6 + canvas.menuIndex - 1) % 6;
                                        break;
                                    case 2:
                                        canvas.menuIndex = (6 + canvas.menuIndex + 1) % 6;
                                        break;
                                    case 16:
                                    case 8192:
                                        switch (canvas.menuIndex) {
                                            case 0:
                                                // With maxUnlocked 1 the mode choice is skipped and
                                                // loading starts at once. Clearing npcSprite lets
                                                // scene loading rebuild it for slot maxUnlocked - 1
                                                // = 0.
                                                if (canvas.maxUnlocked == 1) {
                                                    canvas.npcSprite = null;
                                                    canvas.resetCursor(7, 10);
                                                    canvas.setScreenState(7, 10);
                                                    break;
                                                }
                                                canvas.resetCursor(7, 9);
                                                canvas.setScreenState(7, 9);
                                                break;
                                            case 1:
                                                canvas.resetCursor(7, 11);
                                                canvas.setScreenState(7, 11);
                                                break;
                                            case 2:
                                                canvas.resetCursor(7, 12);
                                                canvas.setScreenState(7, 12);
                                                break;
                                            case 3:
                                                canvas.resetCursor(7, 13);
                                                canvas.setScreenState(7, 13);
                                                break;
                                            case 4:
                                            case 6:
                                                canvas.resetCursor(7, 36);
                                                canvas.setScreenState(7, 36);
                                                break;
                                            case 5:
                                                // Item 5 opens the 7/14 dialog. Its confirm sees
                                                // previousSubState 8 and goes on to 7/37.
                                                canvas.resetCursor(7, 14);
                                                canvas.setScreenState(7, 14);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 9:
                                switch (pressedKey) {
                                    case 4:
                                        canvas.modeChoice = (2 + canvas.modeChoice - 1) % 2;
                                        // Each change restarts the option text just past the right
                                        // edge (screenWidth + 10). scrollTicker on screen 9 moves
                                        // it using the text width plus 10.
                                        canvas.infoX = GameUtil.screenWidth + 10;
                                        break;
                                    case 8:
                                        canvas.modeChoice = (2 + canvas.modeChoice + 1) % 2;
                                        canvas.infoX = GameUtil.screenWidth + 10;
                                        break;
                                    case 16:
                                    case 8192:
                                        // Mode 0 asks for confirmation on screen 14 with active
                                        // true. Mode 1 loads at once with newMatch false.
                                        if (canvas.modeChoice == 0) {
                                            canvas.resetCursor(7, 14);
                                            canvas.setScreenState(7, 14);
                                            canvas.newMatch = true;
                                            break;
                                        }
                                        canvas.resetCursor(7, 10);
                                        canvas.setScreenState(7, 10);
                                        canvas.newMatch = false;
                                        break;
                                    case 4096:
                                        // Back resets menuIndex to 0.
                                        canvas.resetCursor(7, 8);
                                        canvas.setScreenState(7, 8);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 11:
                                switch (pressedKey) {
                                    case 4:
                                        canvas.npcSlot = (2 + canvas.npcSlot - 1) % 2;
                                        break;
                                    case 8:
                                        canvas.npcSlot = (2 + canvas.npcSlot + 1) % 2;
                                        break;
                                    case 16:
                                    case 8192:
                                        // Row 0 turns sound on and starts track 0; row 1 turns it
                                        // off and stops the music. Either choice, and back,
                                        // returns to the menu without resetting its cursor.
                                        if (canvas.npcSlot == 0) {
                                            MusicPlayer.soundEnabled = true;
                                            MusicPlayer.playTrack(0, true, "audio/midi", false);
                                        } else {
                                            MusicPlayer.soundEnabled = false;
                                            MusicPlayer.stopMusic();
                                        }
                                        canvas.setScreenState(7, 8);
                                        break;
                                    case 4096:
                                        canvas.setScreenState(7, 8);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 12:
                            case 13:
                                switch (pressedKey) {
                                    // -9 and -5 are the releases of down (8) and up (4). Releasing
                                    // resets the hold count, so the next hold scrolls at once.
                                    case -9:
                                        canvas.holdFrames = -1;
                                        pressedKey = 0;
                                        break;
                                    case -5:
                                        canvas.holdFrames = -1;
                                        pressedKey = 0;
                                        break;
                                    case 4:
                                        // While up is held, pressedKey stays 4 across frames and a
                                        // line scrolls on every fourth frame. holdFrames goes -1,
                                        // then 0 (scroll), 1, 2, 3, then 4 (scroll), so about
                                        // every 480 ms.
                                        if (++canvas.holdFrames % 4 == 0) {
                                            canvas.scrollLine--;
                                            if (canvas.scrollLine < 0) {
                                                canvas.scrollLine = 0;
                                            }
                                        }
                                        break;
                                    case 8:
                                        // Moving down does not count while atScrollEnd is set.
                                        if (++canvas.holdFrames % 4 == 0 && !canvas.atScrollEnd) {
                                            canvas.scrollLine++;
                                        }
                                        break;
                                    case 4096:
                                        canvas.holdFrames = -1;
                                        canvas.setScreenState(7, 8);
                                        break;
                                    default:
                                        // Any other key is cleared, so it can't block the arrows.
                                        pressedKey = 0;
                                        break;
                                }
                                // pressedKey is left set after the two held directions, so the
                                // scroll repeats until the key is released.
                                break;
                            case 14:
                                switch (pressedKey) {
                                    case 16:
                                    case 8192:
                                        // previousSubState tells which screen opened this dialog.
                                        // From 7/8 it leads to 7/37; from 7/9 it resets
                                        // maxUnlocked to 1 and loads a new game.
                                        if (canvas.previousSubState == 8) {
                                            canvas.resetCursor(7, 37);
                                            canvas.setScreenState(7, 37);
                                            break;
                                        }
                                        if (canvas.previousSubState == 9) {
                                            canvas.maxUnlocked = 1;
                                            canvas.npcSprite = null;
                                            canvas.resetCursor(7, 10);
                                            canvas.setScreenState(7, 10);
                                        }
                                        break;
                                    case 4096:
                                        // Back re-enters the screen this dialog came from, without
                                        // resetting its cursor.
                                        canvas.setScreenState(canvas.previousState, canvas.previousSubState);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 15:
                                switch (pressedKey) {
                                    case 1:
                                        if (!canvas.inDialog) {
                                            // The slot wraps over npcCount. From 0, left gives (6
                                            // + 0 - 1) % 6 = 5.
                                            canvas.npcSlot = (canvas.npcCount + canvas.npcSlot - 1) % canvas.npcCount;
                                            canvas.npcSprite = null;
                                            if (canvas.npcSprite == null) {
                                                canvas.npcSprite = new Sprite(new StringBuffer().append("/npc/npc").append(canvas.npcSlot)
                                                        .append(".sprite").toString(),
                                                        new StringBuffer().append("/npc/npc").append(canvas.npcSlot)
                                                        .append(".png").toString());
                                                canvas.npcSprite.setLooping(true);
                                            }
                                            // Resetting holdFrames and infoX restarts the intro
                                            // text for the newly shown opponent.
                                            canvas.holdFrames = -1;
                                            canvas.infoX = GameUtil.screenWidth + 10;
                                        }
                                        break;
                                    case 2:
                                        if (!canvas.inDialog) {
                                            canvas.npcSlot = (canvas.npcCount + canvas.npcSlot + 1) % canvas.npcCount;
                                            canvas.npcSprite = null;
                                            if (canvas.npcSprite == null) {
                                                canvas.npcSprite = new Sprite(new StringBuffer().append("/npc/npc").append(canvas.npcSlot)
                                                        .append(".sprite").toString(),
                                                        new StringBuffer().append("/npc/npc").append(canvas.npcSlot)
                                                        .append(".png").toString());
                                                canvas.npcSprite.setLooping(true);
                                            }
                                            canvas.holdFrames = -1;
                                            canvas.infoX = GameUtil.screenWidth + 10;
                                        }
                                        break;
                                    case 16:
                                    case 8192:
                                        if (!canvas.inDialog) {
                                            // The first confirm opens the dialogue and fixes
                                            // canSelect for this slot. A locked slot shows entry 1
                                            // of its pair.
                                            canvas.inDialog = true;
                                            canvas.canSelect = false;
                                            if (canvas.npcSlot < canvas.maxUnlocked) {
                                                canvas.canSelect = true;
                                            }
                                            break;
                                        }
                                        // The second confirm seats the opponent only once
                                        // allowSelect is set; until then each press adds 3 to
                                        // revealedChars. A locked slot does nothing here.
                                        if (canvas.allowSelect) {
                                            if (canvas.canSelect) {
                                                // A saved match that ended (an opponent at 0) is not
                                                // continued: the new one starts with fresh coins.
                                                canvas.board.setLevel(canvas.npcSlot, canvas.newMatch || canvas.board.cpu1Coins == 0 || canvas.board.cpu2Coins == 0);
                                                canvas.resetCursor(7, 10);
                                                canvas.setScreenState(7, 10);
                                            }
                                            break;
                                        }
                                        canvas.revealedChars += 3;
                                        break;
                                    case 4096:
                                        // Back closes an open dialogue first, and leaves for the
                                        // main menu only when none is open.
                                        if (canvas.inDialog) {
                                            canvas.inDialog = false;
                                            break;
                                        }
                                        canvas.setScreenState(7, 8);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 34:
                                switch (pressedKey) {
                                    case 4096:
                                        canvas.resetCursor(7, 15);
                                        canvas.setScreenState(7, 15);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 36:
                                switch (pressedKey) {
                                    case 4096:
                                        canvas.holdFrames = -1;
                                        canvas.setScreenState(7, 8);
                                        break;
                                    // Only the 8192 soft key, not fire, ends the loop here and
                                    // asks for the URL to be opened after it.
                                    case 8192:
                                        canvas.running = false;
                                        MusicPlayer.soundEnabled = false;
                                        MusicPlayer.stopMusic();
                                        canvas.openUrlOnExit = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 37:
                                switch (pressedKey) {
                                    case 16:
                                    case 8192:
                                        MusicPlayer.soundEnabled = false;
                                        MusicPlayer.stopMusic();
                                        canvas.running = false;
                                        canvas.openUrlOnExit = true;
                                        break;
                                    case 4096:
                                        // Back exits directly without opening the URL.
                                        MusicPlayer.soundEnabled = false;
                                        MusicPlayer.stopMusic();
                                        canvas.running = false;
                                        GoldenLotusMidlet.instance.exitApp();
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (canvas.currentState == 16) {
                        switch (canvas.currentSubState) {
                            case 20:
                                switch (pressedKey) {
                                    case 4096:
                                        // Back on the table opens the pause menu, except in phases
                                        // 10 to 13 or while a pass awaits confirmation, where back
                                        // is left to the board. This runs before the board update
                                        // below, and after a pause the sub-state is 22, so the
                                        // board never sees this press.
                                        if (canvas.board.phase != 10 && canvas.board.phase != 11
                                                && canvas.board.phase != 12 && canvas.board.phase != 13
                                                && !canvas.board.confirmPass) {
                                            canvas.resetCursor(16, 22);
                                            canvas.setScreenState(16, 22);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 22:
                                switch (pressedKey) {
                                    case 4:
                                        // The row wraps over 0..3.
                                        canvas.pauseRow = (4 + canvas.pauseRow - 1) % 4;
                                        break;
                                    case 8:
                                        canvas.pauseRow = (4 + canvas.pauseRow + 1) % 4;
                                        break;
                                    case 16:
                                    case 8192:
                                        // The rows lead to play (16/20), the sound screen (16/23),
                                        // the story text (16/24) and the confirm dialog (16/33).
                                        switch (canvas.pauseRow) {
                                            case 0:
                                                canvas.resetCursor(16, 20);
                                                canvas.setScreenState(16, 20);
                                                break;
                                            case 1:
                                                canvas.resetCursor(16, 23);
                                                canvas.setScreenState(16, 23);
                                                break;
                                            case 2:
                                                canvas.resetCursor(16, 24);
                                                canvas.setScreenState(16, 24);
                                                break;
                                            case 3:
                                                canvas.resetCursor(16, 33);
                                                canvas.setScreenState(16, 33);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 23:
                                switch (pressedKey) {
                                    case 4:
                                        canvas.npcSlot = (2 + canvas.npcSlot - 1) % 2;
                                        break;
                                    case 8:
                                        canvas.npcSlot = (2 + canvas.npcSlot + 1) % 2;
                                        break;
                                    case 16:
                                    case 8192:
                                        if (canvas.npcSlot == 0) {
                                            MusicPlayer.soundEnabled = true;
                                            MusicPlayer.playTrack(0, true, "audio/midi", false);
                                        } else {
                                            MusicPlayer.soundEnabled = false;
                                            MusicPlayer.stopMusic();
                                        }
                                        // Both choices, and back, return to the pause menu with
                                        // pauseRow unchanged.
                                        canvas.setScreenState(16, 22);
                                        break;
                                    case 4096:
                                        canvas.setScreenState(16, 22);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            case 24:
                                switch (pressedKey) {
                                    // Releasing a direction resets the hold count, as on 7/12.
                                    case -9:
                                        canvas.holdFrames = -1;
                                        pressedKey = 0;
                                        break;
                                    case -5:
                                        canvas.holdFrames = -1;
                                        pressedKey = 0;
                                        break;
                                    case 4:
                                        // Here a line scrolls every seventh held frame, about 840
                                        // ms, instead of every fourth.
                                        if (++canvas.holdFrames % 7 == 0) {
                                            canvas.scrollLine--;
                                            if (canvas.scrollLine < 0) {
                                                canvas.scrollLine = 0;
                                            }
                                        }
                                        break;
                                    case 8:
                                        if (++canvas.holdFrames % 7 == 0 && !canvas.atScrollEnd) {
                                            canvas.scrollLine++;
                                        }
                                        break;
                                    case 4096:
                                        canvas.holdFrames = -1;
                                        canvas.setScreenState(16, 22);
                                        break;
                                    default:
                                        pressedKey = 0;
                                        break;
                                }
                                break;
                            case 33:
                                switch (pressedKey) {
                                    case 16:
                                    case 8192:
                                        // Confirm leaves the table. 7/10 sees previousSubState 33,
                                        // resets the board over ten frames and opens the main
                                        // menu.
                                        canvas.resetCursor(7, 10);
                                        canvas.setScreenState(7, 10);
                                        break;
                                    case 4096:
                                        // Back returns to the pause menu, the screen this dialog
                                        // came from.
                                        canvas.setScreenState(canvas.previousState, canvas.previousSubState);
                                        break;
                                    default:
                                        break;
                                }
                                pressedKey = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (canvas.currentState == 4) {
                        // Sound prompt: confirm starts the music with sound on, and back only
                        // turns sound off. Both open the main menu.
                        switch (pressedKey) {
                            case 16:
                            case 8192:
                                MusicPlayer.soundEnabled = true;
                                MusicPlayer.playTrack(0, true, "audio/midi", false);
                                canvas.resetCursor(7, 8);
                                canvas.setScreenState(7, 8);
                                break;
                            case 4096:
                                MusicPlayer.soundEnabled = false;
                                canvas.resetCursor(7, 8);
                                canvas.setScreenState(7, 8);
                                break;
                            default:
                                break;
                        }
                        pressedKey = 0;
                    } else if (canvas.currentState == 5) {
                        switch (pressedKey) {
                            case 4096:
                                // Back drops this screen's images and counters and opens the main
                                // menu.
                                canvas.fontImages = null;
                                canvas.buttonImage2 = null;
                                canvas.bannerImage = null;
                                canvas.labelImage = null;
                                canvas.indexBuffer = null;
                                canvas.arrowImage2 = null;
                                canvas.dialogImage = null;
                                canvas.animFrame = 0;
                                canvas.altFrame = 0;
                                canvas.scrollY = -1;
                                canvas.frameNumber = -1;
                                canvas.effectImages = null;
                                canvas.resetCursor(7, 8);
                                canvas.setScreenState(7, 8);
                                break;
                            default:
                                break;
                        }
                        pressedKey = 0;
                    }
                    GameCanvas self = this;
                    if (currentState == 6) {
                        // One menu load step per frame. After ten frames the music follows
                        // Settings.musicEnabled and the main menu opens.
                        if (self.loadStep < 10) {
                            self.loadMenuImages(self.loadStep);
                            self.loadStep++;
                        } else {
                            self.loadStep = 0;
                            if (Settings.musicEnabled) {
                                MusicPlayer.soundEnabled = true;
                                MusicPlayer.playTrack(0, true, "audio/midi", false);
                            } else {
                                MusicPlayer.soundEnabled = false;
                            }
                            self.resetCursor(7, 8);
                            self.setScreenState(7, 8);
                        }
                    } else if (self.currentState == 7) {
                        switch (self.currentSubState) {
                            case 8:
                                self.updateArrows();
                                break;
                            case 9:
                                // The ticker width is the text length times GameUtil.charWidth
                                // plus 10 px.
                                self.scrollTicker(1, 3, GameConfig.saveMenuTexts[self.modeChoice].length() * GameUtil.charWidth + 10);
                                break;
                            case 10:
                                // What the loader does depends on the screen that opened it. 7/9,
                                // 7/14 and 7/8 share the new-game path at the end.
                                if (self.previousSubState != 9 && self.previousSubState != 14 && self.previousSubState != 8) {
                                    if (self.previousSubState == 33) {
                                        // Leaving the table from the pause menu: board.reset runs
                                        // and menu images load on each step, then the main menu
                                        // opens.
                                        if (self.loadStep < 10) {
                                            self.board.reset();
                                            self.loadMenuImages(self.loadStep);
                                            self.loadStep++;
                                            break;
                                        }
                                        self.loadStep = 0;
                                        self.resetCursor(7, 8);
                                        self.setScreenState(7, 8);
                                        break;
                                    }
                                    if (self.previousSubState == 20) {
                                        if (self.loadStep < 10) {
                                            if (self.board.continueMode) {
                                                // Replaying: at step 1 the board is reset and the
                                                // pause, scene and menu images are freed. Each step
                                                // then loads pause images and one stage step with
                                                // the shared panel pieces.
                                                if (self.loadStep == 1) {
                                                    self.board.reset();
                                                    self.releasePauseImages();
                                                    self.releaseSceneImages();
                                                    self.releaseMenuImages();
                                                }
                                                self.loadPauseImages(self.loadStep);
                                                self.board.loadStage(self.loadStep, self.selectBoxImages);
                                            } else {
                                                // Leaving the table after a match: every step resets
                                                // the board and frees the pause images while scene
                                                // and menu images load.
                                                self.board.reset();
                                                self.releasePauseImages();
                                                self.loadSceneImages(self.loadStep);
                                                self.loadMenuImages(self.loadStep);
                                            }
                                            self.loadStep++;
                                            break;
                                        }
                                        self.loadStep = 0;
                                        // A match won (an opponent at 0 coins) goes to opponent
                                        // choice, a replay returns to the table, and anything else
                                        // opens the main menu.
                                        if (self.board.matchOver) {
                                            self.setScreenState(7, 15);
                                            break;
                                        }
                                        if (self.board.continueMode) {
                                            self.resetCursor(16, 20);
                                            self.setScreenState(16, 20);
                                            break;
                                        }
                                        self.resetCursor(7, 8);
                                        self.setScreenState(7, 8);
                                        break;
                                    }
                                    if (self.previousSubState == 15) {
                                        if (self.loadStep < 10) {
                                            // Seating an opponent: scene and menu images are freed
                                            // at step 1 and the stage loads step by step, then
                                            // play starts unpaused.
                                            if (self.loadStep == 1) {
                                                self.releaseSceneImages();
                                                self.releaseMenuImages();
                                            }
                                            self.loadPauseImages(self.loadStep);
                                            self.board.loadStage(self.loadStep, self.selectBoxImages);
                                            self.loadStep++;
                                            break;
                                        }
                                        self.loadStep = 0;
                                        self.board.paused = false;
                                        self.resetCursor(16, 20);
                                        self.setScreenState(16, 20);
                                    }
                                    break;
                                }
                                // New-game path: the two scene steps load, spread over ten frames.
                                if (self.loadStep < 10) {
                                    self.loadSceneImages(self.loadStep);
                                    self.loadStep++;
                                    break;
                                }
                                self.loadStep = 0;
                                // From 7/9 (mode 1) the list opens at the newest unlocked
                                // opponent. From 7/8 or 7/14 the intro story plays first.
                                if (self.previousSubState != 14 && self.previousSubState != 8) {
                                    self.npcSlot = self.maxUnlocked - 1;
                                    self.setScreenState(7, 15);
                                    break;
                                }
                                self.resetCursor(7, 34);
                                self.setScreenState(7, 34);
                                break;
                            case 15:
                                // The ticker and arrows pause while the dialogue is open, but the
                                // dialogue itself advances every frame.
                                if (!self.inDialog) {
                                    self.scrollTicker(1, 3, GameConfig.characterDescriptions[self.npcSlot].length() * GameUtil.charWidth + 10);
                                    self.updateArrows();
                                }
                                self.updateDialogue();
                                break;
                            case 34:
                                self.textY--;
                                // The text rises 1 px a frame until the bottom of its last line
                                // passes storyMargin. For example, 10 lines with a 12 px font span
                                // 10 × 17 = 170 px below textY.
                                if (self.textY + self.lines.length * (GameUtil.font.getHeight() + 5) < self.storyMargin) {
                                    self.resetCursor(7, 15);
                                    self.setScreenState(7, 15);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (self.currentState == 16) {
                        switch (self.currentSubState) {
                            case 20: {
                                DoudizhuScreen board = self.board;
                                // The board reads this frame's key through the static
                                // DoudizhuScreen.inputKey, and each phase clears it once it has
                                // acted.
                                int keyState = pressedKey;
                                DoudizhuScreen boardRef = board;
                                DoudizhuScreen.inputKey = keyState;
                                // While paused, the phases and animation counters are skipped and
                                // the input is dropped.
                                if (!boardRef.paused) {
                                    // Each phase sets nextPhase and sets pendingPhase to 6. The
                                    // end of the frame moves phase to pendingPhase, and phase 6
                                    // waits until the animations stop before passing nextPhase on.
                                    // A phase that sets neither runs again next frame.
                                    phaseSwitch: switch (boardRef.phase) {
                                        case 0: {
                                            // New round: reset the table state.
                                            DoudizhuScreen.lastBid = -1;
                                            boardRef.playedType = -1;
                                            boardRef.effectFrame = -1;
                                            boardRef.effectTick = -1;
                                            boardRef.minBid = 0;
                                            boardRef.bidChoice = 0;
                                            boardRef.bidCount = 0;
                                            boardRef.roundScore = 0;
                                            boardRef.itemIndex = 0;
                                            boardRef.winningBid = -1;
                                            boardRef.cardCursor = 0;
                                            boardRef.landlordSeat = -1;
                                            boardRef.handType = -1;
                                            boardRef.turnSeat = -1;
                                            boardRef.itemTarget = 0;
                                            boardRef.lastPlaySeat = -1;
                                            boardRef.animTick = -1;
                                            boardRef.animFrame = -1;
                                            boardRef.animStep = -1;
                                            boardRef.biddingSeat = -1;
                                            boardRef.selectionStart = -1;
                                            boardRef.selectionEnd = -1;
                                            boardRef.nowSeconds = 0L;
                                            boardRef.lastTauntSeconds = 0L;
                                            // talkingSeat starts at 2, so seat 1 taunts first,
                                            // since the taunt timer alternates between seats 1 and
                                            // 2.
                                            boardRef.talkingSeat = 2;
                                            boardRef.winnerSeat = -1;
                                            boardRef.scrollOffset = GameUtil.screenWidth;
                                            boardRef.leadSeat = -1;
                                            boardRef.popupTick = -1;
                                            boardRef.popupFrame = -1;
                                            boardRef.pulseStep = 0;
                                            boardRef.highlightIndex = -1;
                                            boardRef.arrowOffset = 0;
                                            boardRef.arrowTick = 0;
                                            boardRef.pulseDown = false;
                                            boardRef.showPass = false;
                                            boardRef.aiThinking = false;
                                            boardRef.matchOver = false;
                                            boardRef.effectPlaying = false;
                                            boardRef.choosingTarget = false;
                                            boardRef.mustLead = false;
                                            boardRef.showItemNotice = false;
                                            boardRef.doubleUsed = false;
                                            boardRef.extraCardFlag = false;
                                            boardRef.shieldUsed = false;
                                            boardRef.itemUsed = false;
                                            boardRef.continueMode = false;
                                            boardRef.bidAnimating = false;
                                            boardRef.landlordChosen = false;
                                            boardRef.dealing = false;
                                            boardRef.taunting = false;
                                            boardRef.confirmPass = false;
                                            boardRef.arrowDown = false;
                                            boardRef.effectX = -50;
                                            boardRef.effectY = 50;
                                            boardRef.selfDelta = 0;
                                            boardRef.rightDelta = 0;
                                            boardRef.leftDelta = 0;
                                            boardRef.flyX = GameUtil.centerX;
                                            boardRef.flyY = GameUtil.halfHeight;
                                            // Hand limit of 20 cards. The extra-card item adds a
                                            // card only while the count is below this length.
                                            boardRef.handCards = new int[20];
                                            boardRef.shownPlays = new int[3][];
                                            for (int i = 0; i < boardRef.selectedCards.length; i++) {
                                                boardRef.selectedCards[i] = -1;
                                            }
                                            // Multiplier by level: 0→1, 1→2, 2→4, 3→6, 4→8, 5→10.
                                            // Any other seat keeps the previous round's value.
                                            switch (boardRef.level) {
                                                case 0:
                                                    boardRef.multiplier = 1;
                                                    break;
                                                case 1:
                                                    boardRef.multiplier = 2;
                                                    break;
                                                case 2:
                                                    boardRef.multiplier = 4;
                                                    break;
                                                case 3:
                                                    boardRef.multiplier = 6;
                                                    break;
                                                case 4:
                                                    boardRef.multiplier = 8;
                                                    break;
                                                case 5:
                                                    boardRef.multiplier = 10;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // 3 is the no-bid value. Valid bids are 0 to 2 and
                                            // score 1 to 3 times the multiplier in phase 11.
                                            boardRef.human.bid = 3;
                                            boardRef.cpu1.bid = 3;
                                            boardRef.cpu2.bid = 3;
                                            // Phase 6 runs next, then phase 1 deals.
                                            boardRef.pendingPhase = 6;
                                            boardRef.nextPhase = 1;
                                            break;
                                        }
                                        case 1: {
                                            // Shuffle and deal 17 cards each, keep 3 bottom cards.
                                            boardRef.firstBidder = GameUtil.random(3);
                                            if (boardRef.firstBidder == 0) {
                                                boardRef.aiThinking = false;
                                                boardRef.landlordSeat = 0;
                                            } else if (boardRef.firstBidder == 1) {
                                                boardRef.aiThinking = true;
                                                boardRef.landlordSeat = 1;
                                            } else if (boardRef.firstBidder == 2) {
                                                boardRef.aiThinking = true;
                                                boardRef.landlordSeat = 2;
                                            }
                                            boardRef.turnSeat = boardRef.landlordSeat;
                                            for (int i = 0; i < DoudizhuScreen.bottomCards.length; i++) {
                                                // 54 is one past the last card id and marks an empty
                                                // bottom slot.
                                                DoudizhuScreen.bottomCards[i] = 54;
                                            }
                                            CardPile human = boardRef.human;
                                            // The human pile gets fresh arrays; the computer piles
                                            // keep theirs and are cleared below.
                                            human.groups = new int[15][2];
                                            human.cards = new int[54];
                                            for (int i = 0; i < human.cards.length; i++) {
                                                human.cards[i] = -1;
                                            }
                                            // cards[id] is 1 when the seat holds card id and -1
                                            // otherwise.
                                            for (int i = 0; i < 54; i++) {
                                                boardRef.human.cards[i] = -1;
                                                boardRef.cpu1.cards[i] = -1;
                                                boardRef.cpu2.cards[i] = -1;
                                            }
                                            for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                boardRef.playBuffer[i] = -1;
                                            }
                                            for (int i = 0; i < boardRef.tableCards.length; i++) {
                                                boardRef.tableCards[i] = -1;
                                            }
                                            int next = 0;
                                            // deck[order[i]] = i fills deck with the inverse of
                                            // the shuffled order, one card id per position.
                                            int[] order = GameUtil.shuffle((DoudizhuScreen.deck = new int[54]).length, DoudizhuScreen.deck.length);
                                            for (int i = 0; i < DoudizhuScreen.deck.length; i++) {
                                                DoudizhuScreen.deck[order[i]] = next;
                                                next++;
                                            }
                                            // Positions 0 to 16 go to the human, 17 to 33 to seat
                                            // 1 and 34 to 50 to seat 2. Positions from 51 on
                                            // become the bottom cards.
                                            for (int i = 0; i < DoudizhuScreen.deck.length; i++) {
                                                if (i < 17) {
                                                    boardRef.human.cards[DoudizhuScreen.deck[i]] = 1;
                                                } else if (i >= 17 && i < 34) {
                                                    boardRef.cpu1.cards[DoudizhuScreen.deck[i]] = 1;
                                                } else if (i >= 34 && i < 51) {
                                                    boardRef.cpu2.cards[DoudizhuScreen.deck[i]] = 1;
                                                }
                                            }
                                            System.arraycopy(DoudizhuScreen.deck, 51, DoudizhuScreen.bottomCards, 0, DoudizhuScreen.bottomCards.length);
                                            DoudizhuScreen.deck = null;
                                            CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                            CardRules.sortCards(boardRef.cpu1.groups, boardRef.cpu1.cards);
                                            CardRules.sortCards(boardRef.cpu2.groups, boardRef.cpu2.cards);
                                            boardRef.bidCount = 0;
                                            // Hand strength from the sorted groups decides the
                                            // computer bids in phase 2.
                                            boardRef.cpu1.strength = CardRules.evaluateHand(boardRef.cpu1.groups);
                                            boardRef.cpu2.strength = CardRules.evaluateHand(boardRef.cpu2.groups);
                                            // dealing holds phase 6 until its animation, about
                                            // eight frames, ends.
                                            boardRef.dealing = true;
                                            boardRef.nextPhase = 2;
                                            boardRef.pendingPhase = 6;
                                            break;
                                        }
                                        case 2:
                                            // Bidding; the computer players decide by hand strength.
                                            try {
                                                // The loop lets one computer bid per frame. After a
                                                // bid it turns to the next bidder, whose case sees
                                                // bidAnimating and stops. Seat 0's case always
                                                // stops, handing input over to phase 3.
                                                int done;
                                                do {
                                                    if (boardRef.bidCount >= 3) {
                                                        break;
                                                    }
                                                    switch (boardRef.landlordSeat) {
                                                        case 0:
                                                            if (!boardRef.bidAnimating && !boardRef.aiThinking) {
                                                                boardRef.biddingSeat = 0;
                                                                boardRef.nextPhase = 3;
                                                                boardRef.pendingPhase = 6;
                                                                done = 1;
                                                                continue;
                                                            }
                                                            done = 1;
                                                            continue;
                                                        case 1:
                                                            if (!boardRef.bidAnimating && !boardRef.aiThinking) {
                                                                boardRef.biddingSeat = 1;
                                                                boardRef.bidCount++;
                                                                // Strength 7 or more bids 2, the top bid, and ends
                                                                // bidding at once with seat 1 as landlord.
                                                                if (boardRef.cpu1.strength >= 7) {
                                                                    DoudizhuScreen.lastBid = 2;
                                                                    boardRef.cpu1.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.landlordSeat = 1;
                                                                    boardRef.winningBid = boardRef.cpu1.bid;
                                                                    boardRef.bidCount = 3;
                                                                    boardRef.bidAnimating = true;
                                                                    boardRef.aiThinking = true;
                                                                    done = 1;
                                                                    continue;
                                                                }
                                                                // Strength 5 or 6 bids 1 when the standing bid is
                                                                // below 1: the human bid 0 and cpu2 0 or 3, or the
                                                                // human holds 3 and cpu2 bid 0, or both still hold 3.
                                                                // minBid then forces the human to bid at least 2.
                                                                if (boardRef.cpu1.strength >= 5 && (boardRef.human.bid < 1 && (boardRef.cpu2.bid < 1 || boardRef.cpu2.bid == 3)
                                                                        || boardRef.human.bid == 3 && boardRef.cpu2.bid < 1
                                                                        || boardRef.human.bid == 3 && boardRef.cpu2.bid == 3)) {
                                                                    DoudizhuScreen.lastBid = 1;
                                                                    boardRef.cpu1.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.winningBid = DoudizhuScreen.lastBid;
                                                                    boardRef.minBid = 2;
                                                                    boardRef.bidChoice = boardRef.minBid;
                                                                } else if (boardRef.cpu1.strength >= 3 && (boardRef.human.bid < 0
                                                                        || boardRef.human.bid == 3 && boardRef.cpu2.bid < 0
                                                                        || boardRef.human.bid == 3 && boardRef.cpu2.bid == 3)) {
                                                                    DoudizhuScreen.lastBid = 0;
                                                                    boardRef.cpu1.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.winningBid = DoudizhuScreen.lastBid;
                                                                    boardRef.minBid = 1;
                                                                    boardRef.bidChoice = boardRef.minBid;
                                                                } else {
                                                                    // Otherwise seat 1 passes with 3.
                                                                    DoudizhuScreen.lastBid = 3;
                                                                    boardRef.cpu1.bid = DoudizhuScreen.lastBid;
                                                                }
                                                                boardRef.bidAnimating = true;
                                                                // With bids left the turn passes to the human. After
                                                                // the third bid, seat 1 wins with any valid bid of
                                                                // its own; otherwise the higher of the other two
                                                                // valid bids wins, or the only valid one.
                                                                if (boardRef.bidCount < 3) {
                                                                    boardRef.landlordSeat = 0;
                                                                    boardRef.winningBid = boardRef.cpu1.bid;
                                                                } else if (boardRef.cpu1.bid >= 0 && boardRef.cpu1.bid < 3) {
                                                                    boardRef.landlordSeat = 1;
                                                                    boardRef.winningBid = boardRef.cpu1.bid;
                                                                } else if (boardRef.human.bid >= 0 && boardRef.human.bid < 3
                                                                        && boardRef.cpu2.bid >= 0 && boardRef.cpu2.bid < 3) {
                                                                    if (boardRef.human.bid > boardRef.cpu2.bid) {
                                                                        boardRef.landlordSeat = 0;
                                                                        boardRef.winningBid = boardRef.human.bid;
                                                                    } else {
                                                                        boardRef.landlordSeat = 2;
                                                                        boardRef.winningBid = boardRef.cpu2.bid;
                                                                    }
                                                                } else if (boardRef.human.bid >= 0 && boardRef.human.bid < 3
                                                                        && boardRef.cpu2.bid == 3) {
                                                                    boardRef.landlordSeat = 0;
                                                                    boardRef.winningBid = boardRef.human.bid;
                                                                } else if (boardRef.cpu2.bid >= 0 && boardRef.cpu2.bid < 3
                                                                        && boardRef.human.bid == 3) {
                                                                    boardRef.landlordSeat = 2;
                                                                    boardRef.winningBid = boardRef.cpu2.bid;
                                                                }
                                                                boardRef.turnSeat = boardRef.landlordSeat;
                                                                break;
                                                            }
                                                            done = 1;
                                                            continue;
                                                        case 2:
                                                            if (!boardRef.bidAnimating && !boardRef.aiThinking) {
                                                                boardRef.biddingSeat = 2;
                                                                boardRef.bidCount++;
                                                                if (boardRef.cpu2.strength >= 7) {
                                                                    DoudizhuScreen.lastBid = 2;
                                                                    boardRef.cpu2.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.landlordSeat = 2;
                                                                    boardRef.winningBid = boardRef.cpu2.bid;
                                                                    boardRef.bidCount = 3;
                                                                    boardRef.bidAnimating = true;
                                                                    boardRef.aiThinking = true;
                                                                    done = 1;
                                                                    continue;
                                                                }
                                                                if (boardRef.cpu2.strength >= 5 && (boardRef.cpu1.bid < 1 && (boardRef.human.bid < 1 || boardRef.human.bid == 3)
                                                                        || boardRef.cpu1.bid == 3 && boardRef.human.bid < 1
                                                                        || boardRef.cpu1.bid == 3 && boardRef.human.bid == 3)) {
                                                                    DoudizhuScreen.lastBid = 1;
                                                                    boardRef.cpu2.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.winningBid = DoudizhuScreen.lastBid;
                                                                    boardRef.minBid = 2;
                                                                    boardRef.bidChoice = boardRef.minBid;
                                                                } else if (boardRef.cpu2.strength >= 3 && (boardRef.cpu1.bid < 0
                                                                        || boardRef.cpu1.bid == 3 && boardRef.human.bid < 0
                                                                        || boardRef.cpu1.bid == 3 && boardRef.human.bid == 3)) {
                                                                    DoudizhuScreen.lastBid = 0;
                                                                    boardRef.cpu2.bid = DoudizhuScreen.lastBid;
                                                                    boardRef.winningBid = DoudizhuScreen.lastBid;
                                                                    boardRef.minBid = 1;
                                                                    boardRef.bidChoice = boardRef.minBid;
                                                                } else {
                                                                    DoudizhuScreen.lastBid = 3;
                                                                    boardRef.cpu2.bid = DoudizhuScreen.lastBid;
                                                                }
                                                                boardRef.bidAnimating = true;
                                                                // Seat 2 hands the turn to seat 1, so the bidding
                                                                // order is 0, 2, 1.
                                                                if (boardRef.bidCount < 3) {
                                                                    boardRef.landlordSeat = 1;
                                                                    boardRef.winningBid = boardRef.cpu2.bid;
                                                                    boardRef.aiThinking = true;
                                                                } else if (boardRef.cpu2.bid >= 0 && boardRef.cpu2.bid < 3) {
                                                                    boardRef.landlordSeat = 2;
                                                                    boardRef.winningBid = boardRef.cpu2.bid;
                                                                } else if (boardRef.human.bid >= 0 && boardRef.human.bid < 3
                                                                        && boardRef.cpu1.bid >= 0 && boardRef.cpu1.bid < 3) {
                                                                    if (boardRef.human.bid > boardRef.cpu1.bid) {
                                                                        boardRef.landlordSeat = 0;
                                                                        boardRef.winningBid = boardRef.human.bid;
                                                                    } else {
                                                                        boardRef.landlordSeat = 1;
                                                                        boardRef.winningBid = boardRef.cpu1.bid;
                                                                    }
                                                                } else if (boardRef.human.bid >= 0 && boardRef.human.bid < 3
                                                                        && boardRef.cpu1.bid == 3) {
                                                                    boardRef.landlordSeat = 0;
                                                                    boardRef.winningBid = boardRef.human.bid;
                                                                } else if (boardRef.cpu1.bid >= 0 && boardRef.cpu1.bid < 3
                                                                        && boardRef.human.bid == 3) {
                                                                    boardRef.landlordSeat = 1;
                                                                    boardRef.winningBid = boardRef.cpu1.bid;
                                                                }
                                                                boardRef.turnSeat = boardRef.landlordSeat;
                                                                break;
                                                            }
                                                            done = 1;
                                                            continue;
                                                        default:
                                                            break;
                                                    }
                                                    done = 0;
                                                } while (done == 0);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // After three bids, a valid winning bid gives the
                                            // landlord the bottom cards and the first turn. If
                                            // everyone passed, phase 1 deals again.
                                            if (boardRef.bidCount == 3) {
                                                if (boardRef.winningBid >= 0 && boardRef.winningBid < 3) {
                                                    // The landlord takes the bottom cards.
                                                    if (boardRef.landlordSeat == 1) {
                                                        for (int i = 0; i < DoudizhuScreen.bottomCards.length; i++) {
                                                            boardRef.cpu1.cards[DoudizhuScreen.bottomCards[i]] = 1;
                                                        }
                                                        CardRules.sortCards(boardRef.cpu1.groups, boardRef.cpu1.cards);
                                                        boardRef.landlordSeat = 1;
                                                        boardRef.mustLead = false;
                                                        boardRef.aiThinking = true;
                                                        boardRef.nextPhase = 4;
                                                    } else if (boardRef.landlordSeat == 2) {
                                                        for (int i = 0; i < DoudizhuScreen.bottomCards.length; i++) {
                                                            boardRef.cpu2.cards[DoudizhuScreen.bottomCards[i]] = 1;
                                                        }
                                                        CardRules.sortCards(boardRef.cpu2.groups, boardRef.cpu2.cards);
                                                        boardRef.landlordSeat = 2;
                                                        boardRef.mustLead = false;
                                                        boardRef.aiThinking = true;
                                                        boardRef.nextPhase = 4;
                                                    } else {
                                                        for (int i = 0; i < DoudizhuScreen.bottomCards.length; i++) {
                                                            boardRef.human.cards[DoudizhuScreen.bottomCards[i]] = 1;
                                                        }
                                                        CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                                        // mustLead lets the human's first play skip the
                                                        // table comparison.
                                                        boardRef.mustLead = true;
                                                        boardRef.aiThinking = false;
                                                        boardRef.landlordSeat = 0;
                                                        boardRef.nextPhase = 5;
                                                    }
                                                    boardRef.landlordChosen = true;
                                                    boardRef.turnSeat = boardRef.landlordSeat;
                                                    boardRef.leadSeat = boardRef.turnSeat;
                                                    // handType 20 marks an empty table, so the leader's
                                                    // first play has nothing to beat.
                                                    boardRef.handType = 20;
                                                } else {
                                                    boardRef.nextPhase = 1;
                                                }
                                                boardRef.pendingPhase = 6;
                                            }
                                            break;
                                        case 3:
                                            // The player's bid.
                                            switch (DoudizhuScreen.inputKey) {
                                                case -17:
                                                case 8192: {
                                                    DoudizhuScreen.lastBid = boardRef.bidChoice;
                                                    boardRef.human.bid = DoudizhuScreen.lastBid;
                                                    boardRef.bidCount++;
                                                    // A bid of 2 ends bidding at once, with the human as
                                                    // landlord taking the bottom cards.
                                                    if (boardRef.human.bid == 2) {
                                                        boardRef.landlordSeat = 0;
                                                        boardRef.winningBid = boardRef.human.bid;
                                                        boardRef.turnSeat = 0;
                                                        boardRef.mustLead = true;
                                                        for (int i = 0; i < DoudizhuScreen.bottomCards.length; i++) {
                                                            boardRef.human.cards[DoudizhuScreen.bottomCards[i]] = 1;
                                                        }
                                                        CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                                        boardRef.bidCount = 3;
                                                        boardRef.landlordChosen = true;
                                                        boardRef.nextPhase = 5;
                                                    } else {
                                                        // Otherwise seat 2 bids next, after its thinking
                                                        // delay.
                                                        if (boardRef.bidCount < 3) {
                                                            boardRef.aiThinking = true;
                                                            boardRef.landlordSeat = 2;
                                                            boardRef.winningBid = boardRef.human.bid;
                                                            boardRef.nextPhase = 2;
                                                        } else {
                                                            // After the third bid a valid human bid wins.
                                                            // Otherwise the computer bids decide, as in phase 2.
                                                            if (boardRef.human.bid >= 0 && boardRef.human.bid < 3) {
                                                                boardRef.landlordSeat = 0;
                                                                boardRef.winningBid = boardRef.human.bid;
                                                                boardRef.nextPhase = 5;
                                                            } else {
                                                                if (boardRef.cpu1.bid >= 0 && boardRef.cpu1.bid < 3
                                                                        && boardRef.cpu2.bid >= 0 && boardRef.cpu2.bid < 3) {
                                                                    if (boardRef.cpu1.bid > boardRef.cpu2.bid) {
                                                                        boardRef.landlordSeat = 1;
                                                                        boardRef.winningBid = boardRef.cpu1.bid;
                                                                    } else {
                                                                        boardRef.landlordSeat = 2;
                                                                        boardRef.winningBid = boardRef.cpu2.bid;
                                                                    }
                                                                    boardRef.nextPhase = 4;
                                                                } else if (boardRef.cpu1.bid >= 0 && boardRef.cpu1.bid < 3
                                                                        && boardRef.cpu2.bid == 3) {
                                                                    boardRef.landlordSeat = 1;
                                                                    boardRef.winningBid = boardRef.cpu1.bid;
                                                                    boardRef.nextPhase = 4;
                                                                } else {
                                                                    // When neither computer holds a valid bid, phase 2
                                                                    // runs again and, finding three bids, settles the
                                                                    // landlord or deals again.
                                                                    if (boardRef.cpu2.bid < 0 || boardRef.cpu2.bid >= 3
                                                                            || boardRef.cpu1.bid != 3) {
                                                                        boardRef.nextPhase = 2;
                                                                        boardRef.pendingPhase = 6;
                                                                        break phaseSwitch;
                                                                    }
                                                                    boardRef.landlordSeat = 2;
                                                                    boardRef.winningBid = boardRef.cpu2.bid;
                                                                    boardRef.nextPhase = 4;
                                                                }
                                                                boardRef.aiThinking = true;
                                                            }
                                                            // Phase 2 gives the landlord the bottom cards.
                                                            boardRef.nextPhase = 2;
                                                        }
                                                        boardRef.turnSeat = boardRef.landlordSeat;
                                                        boardRef.leadSeat = boardRef.turnSeat;
                                                        boardRef.handType = 20;
                                                    }
                                                    boardRef.pendingPhase = 6;
                                                    break;
                                                }
                                                case -3:
                                                    boardRef.bidChoice++;
                                                    // The cap is bottomCards.length. The checks above
                                                    // accept only 0 to 2, so a confirmed 3 counts as no
                                                    // bid.
                                                    if (boardRef.bidChoice > DoudizhuScreen.bottomCards.length) {
                                                        boardRef.bidChoice = DoudizhuScreen.bottomCards.length;
                                                    }
                                                    break;
                                                case -2:
                                                    boardRef.bidChoice--;
                                                    // minBid, raised by a computer bid, keeps the player
                                                    // from bidding below it.
                                                    if (boardRef.bidChoice < boardRef.minBid) {
                                                        boardRef.bidChoice = boardRef.minBid;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Clearing the input makes one release move the choice
                                            // once.
                                            DoudizhuScreen.inputKey = 0;
                                            break;
                                        case 4:
                                            // A computer player's turn.
                                            if (boardRef.turnSeat == 1) {
                                                // A follower must beat the table, so its type is
                                                // taken from the table cards. The leader keeps
                                                // handType as it is.
                                                if (boardRef.turnSeat != boardRef.leadSeat) {
                                                    boardRef.handType = CardRules.classify(boardRef.tableCards);
                                                }
                                                boardRef.decideMove(boardRef.cpu1);
                                                // handType 20 after decideMove means seat 1 passed.
                                                if (boardRef.handType == 20) {
                                                    boardRef.turnSeat = 0;
                                                    boardRef.nextPhase = 5;
                                                } else if (boardRef.cpu1.countCards() == 0) {
                                                    boardRef.winnerSeat = 1;
                                                    boardRef.nextPhase = 11;
                                                } else {
                                                    boardRef.turnSeat = 0;
                                                    boardRef.nextPhase = 5;
                                                }
                                            } else if (boardRef.turnSeat == 2) {
                                                if (boardRef.turnSeat != boardRef.leadSeat) {
                                                    boardRef.handType = CardRules.classify(boardRef.tableCards);
                                                }
                                                boardRef.decideMove(boardRef.cpu2);
                                                // Seat 2 wins only with a real play that empties its
                                                // hand.
                                                if (boardRef.handType != 20 && boardRef.cpu2.countCards() == 0) {
                                                    boardRef.winnerSeat = 2;
                                                    boardRef.nextPhase = 11;
                                                } else {
                                                    boardRef.aiThinking = true;
                                                    // After seat 2 comes seat 1, again as a computer
                                                    // turn.
                                                    boardRef.turnSeat = 1;
                                                    boardRef.nextPhase = 4;
                                                }
                                            }
                                            if (boardRef.handType == 20) {
                                                // A pass keeps the table and copies it into
                                                // playBuffer. showPass holds phase 6 until the pass
                                                // sprite ends.
                                                boardRef.showPass = true;
                                                for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                    boardRef.playBuffer[i] = -1;
                                                }
                                                System.arraycopy(boardRef.tableCards, 0, boardRef.playBuffer, 0, boardRef.playBuffer.length);
                                            } else {
                                                // A play makes the seat that just played the leader.
                                                // turnSeat already names the next seat, and in the
                                                // order 0, 2, 1 the seat before s is s + 1, or 1 for
                                                // seat 0. For example, seat 2 plays, turnSeat
                                                // becomes 1, and leadSeat becomes 2.
                                                if (boardRef.turnSeat == 0) {
                                                    boardRef.leadSeat = 1;
                                                } else {
                                                    boardRef.leadSeat = boardRef.turnSeat + 1;
                                                }
                                                // lastPlaySeat names the seat after the player; the
                                                // display code below uses it to store the play.
                                                boardRef.lastPlaySeat = boardRef.turnSeat;
                                                MusicPlayer.playTrack(3, false, "audio/x-wav", true);
                                                // The computer's chosen cards move from playBuffer
                                                // to the table.
                                                System.arraycopy(boardRef.playBuffer, 0, boardRef.tableCards, 0, boardRef.tableCards.length);
                                            }
                                            // playedType picks the effect that phase 6 may start.
                                            boardRef.playedType = boardRef.handType;
                                            boardRef.pendingPhase = 6;
                                            break;
                                        case 5:
                                            // The player's turn.
                                            {
                                                switch (DoudizhuScreen.inputKey) {
                                                    // -33 is the release of key 0 (bit 32). It clears
                                                    // the selection and opens the item menu, phase 10.
                                                    case -33: {
                                                        for (int i = 0; i < boardRef.selectedCards.length; i++) {
                                                            boardRef.selectedCards[i] = -1;
                                                        }
                                                        boardRef.cardCursor = 0;
                                                        boardRef.itemIndex = 0;
                                                        boardRef.nextPhase = 10;
                                                        boardRef.pendingPhase = 6;
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    }
                                                    case -17:
                                                    case 8192: {
                                                        if (!boardRef.confirmPass) {
                                                            int count = 0;
                                                            // Selected cards are packed to the front of
                                                            // playBuffer and the selection is cleared.
                                                            for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                                boardRef.playBuffer[i] = -1;
                                                            }
                                                            for (int i = 0; i < boardRef.selectedCards.length; i++) {
                                                                if (boardRef.selectedCards[i] != -1) {
                                                                    boardRef.playBuffer[count] = boardRef.selectedCards[i];
                                                                    count++;
                                                                }
                                                                boardRef.selectedCards[i] = -1;
                                                            }
                                                            int chosen = 0;
                                                            for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                                if (boardRef.playBuffer[i] != -1) {
                                                                    chosen++;
                                                                }
                                                            }
                                                            // An empty choice: a follower is asked to confirm a
                                                            // pass, and a leader goes to phase 9, which waits
                                                            // for a confirm and returns to phase 5.
                                                            if (chosen == 0 && !boardRef.mustLead) {
                                                                if (boardRef.turnSeat != boardRef.leadSeat) {
                                                                    boardRef.confirmPass = true;
                                                                    break;
                                                                }
                                                                boardRef.cardCursor = 0;
                                                                boardRef.nextPhase = 9;
                                                                boardRef.pendingPhase = 6;
                                                            } else {
                                                                boardRef.handType = CardRules.classify(boardRef.playBuffer);
                                                            }
                                                            // Types -1 and 19 are rejected through phase 9. Type
                                                            // 20 is ignored and the turn stays open.
                                                            if (boardRef.handType != -1 && boardRef.handType != 19) {
                                                                if (boardRef.handType == 20) {
                                                                    DoudizhuScreen.inputKey = 0;
                                                                    break;
                                                                }
                                                                // mustLead accepts any valid type.
                                                                if (boardRef.mustLead) {
                                                                    for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                                        if (boardRef.playBuffer[i] != -1) {
                                                                            boardRef.human.cards[boardRef.playBuffer[i]] = -1;
                                                                        }
                                                                    }
                                                                    MusicPlayer.playTrack(3, false, "audio/x-wav", true);
                                                                    System.arraycopy(boardRef.playBuffer, 0, boardRef.tableCards, 0,
                                                                            boardRef.tableCards.length);
                                                                    boardRef.playedType = boardRef.handType;
                                                                    boardRef.cardCursor = 0;
                                                                    boardRef.mustLead = false;
                                                                    boardRef.turnSeat = 2;
                                                                    boardRef.leadSeat = 0;
                                                                    boardRef.lastPlaySeat = boardRef.turnSeat;
                                                                    if (boardRef.human.countCards() == 0) {
                                                                        boardRef.winnerSeat = 0;
                                                                        boardRef.nextPhase = 11;
                                                                    } else {
                                                                        boardRef.aiThinking = true;
                                                                        boardRef.nextPhase = 4;
                                                                    }
                                                                    boardRef.pendingPhase = 6;
                                                                    DoudizhuScreen.inputKey = 0;
                                                                    break;
                                                                }
                                                                // Check whether the chosen cards beat the cards on the table.
                                                                int type = boardRef.handType;
                                                                int lead = boardRef.leadSeat;
                                                                int turn = boardRef.turnSeat;
                                                                int[] table = boardRef.tableCards;
                                                                int[] play = boardRef.playBuffer;
                                                                int beats = 0;
                                                                // Only a follower compares. A play of the table's
                                                                // type, or of type 3 or 4, can beat it: type 4
                                                                // always does, and type 3 beats any table except
                                                                // type 4 or a higher type 3. Most types compare only
                                                                // the rank of play[0] against table[0]; a run must
                                                                // also hold as many cards as the table.
                                                                if (lead != turn) {
                                                                    int tableType;
                                                                    if ((tableType = CardRules.classify(table)) == type || type == 20 || type == 4
                                                                            || type == 3) {
                                                                        switch (type) {
                                                                            case 0:
                                                                            case 1:
                                                                            case 2:
                                                                            case 5:
                                                                            case 6:
                                                                            case 7:
                                                                                // The count test passes only when the table holds
                                                                                // exactly chosen cards: table[chosen - 1] is set and
                                                                                // table[chosen] is empty or past the end. For
                                                                                // example, a pair of 7s on the table against a pair
                                                                                // of 9s gives chosen 2, table[1] set, table[2] -1,
                                                                                // and 7 below 9, so the play beats it.
                                                                                if (CardRules.cardRank(table[0]) < CardRules.cardRank(play[0])
                                                                                        && table[chosen - 1] != -1 && (chosen == table.length || table[chosen] == -1)) {
                                                                                    beats = 1;
                                                                                }
                                                                                break;
                                                                            case 3:
                                                                                if (tableType == 3 ? CardRules.cardRank(table[0]) < CardRules.cardRank(play[0]) : tableType != 4) {
                                                                                    beats = 1;
                                                                                }
                                                                                break;
                                                                            case 4:
                                                                                beats = 1;
                                                                                break;
                                                                            case 8: {
                                                                                int compareCard;
                                                                                // The compared card is play[0] when the first two
                                                                                // cards share a rank, otherwise play[1]. Ranks 3, 9,
                                                                                // 9 compare play[1].
                                                                                if (CardRules.cardRank(play[0]) == CardRules.cardRank(play[1])) {
                                                                                    compareCard = play[0];
                                                                                } else {
                                                                                    compareCard = play[1];
                                                                                }
                                                                                if (CardRules.cardRank(table[0]) < CardRules.cardRank(compareCard)) {
                                                                                    beats = 1;
                                                                                }
                                                                                break;
                                                                            }
                                                                            case 13: {
                                                                                int compareCard = -1;
                                                                                // The compared card starts a run of three equal
                                                                                // ranks at the front of the play, or ends one at
                                                                                // play[4]. Ranks 4, 4, 4, 9, 9 use play[0]; ranks 2,
                                                                                // 2, 8, 8, 8 use play[4].
                                                                                if (CardRules.cardRank(play[0]) == CardRules.cardRank(play[1])
                                                                                        && CardRules.cardRank(play[1]) == CardRules.cardRank(play[2])) {
                                                                                    compareCard = play[0];
                                                                                } else if (CardRules.cardRank(play[4]) == CardRules.cardRank(play[3])
                                                                                        && CardRules.cardRank(play[3]) == CardRules.cardRank(play[2])) {
                                                                                    compareCard = play[4];
                                                                                }
                                                                                if (CardRules.cardRank(table[0]) < CardRules.cardRank(compareCard)) {
                                                                                    beats = 1;
                                                                                }
                                                                                break;
                                                                            }
                                                                            case 17:
                                                                            case 18: {
                                                                                int compareCard = -1;
                                                                                // The first four cards of one rank give the compared
                                                                                // card.
                                                                                for (int n = 0; n < play.length - 3; n++) {
                                                                                    if (CardRules.cardRank(play[n]) == CardRules.cardRank(play[n + 1])
                                                                                            && CardRules.cardRank(play[n + 1])
                                                                                            == CardRules.cardRank(play[n + 2]) && CardRules.cardRank(play[n + 2])
                                                                                            == CardRules.cardRank(play[n + 3])) {
                                                                                        compareCard = play[n];
                                                                                        break;
                                                                                    }
                                                                                }
                                                                                if (CardRules.cardRank(table[0]) < CardRules.cardRank(compareCard)) {
                                                                                    beats = 1;
                                                                                }
                                                                                break;
                                                                            }
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                } else {
                                                                    // The leader may play anything.
                                                                    beats = 1;
                                                                }
                                                                // A play that does not beat the table goes to phase
                                                                // 9, and the cards stay in hand.
                                                                if (beats == 0) {
                                                                    boardRef.nextPhase = 9;
                                                                } else {
                                                                    for (int i = 0; i < boardRef.playBuffer.length; i++) {
                                                                        if (boardRef.playBuffer[i] != -1) {
                                                                            boardRef.human.cards[boardRef.playBuffer[i]] = -1;
                                                                        }
                                                                    }
                                                                    MusicPlayer.playTrack(3, false, "audio/x-wav", true);
                                                                    System.arraycopy(boardRef.playBuffer, 0, boardRef.tableCards, 0,
                                                                            boardRef.tableCards.length);
                                                                    boardRef.playedType = boardRef.handType;
                                                                    boardRef.cardCursor = 0;
                                                                    // After the human, seat 2 plays and the human
                                                                    // becomes the leader.
                                                                    boardRef.turnSeat = 2;
                                                                    boardRef.leadSeat = 0;
                                                                    boardRef.lastPlaySeat = boardRef.turnSeat;
                                                                    if (boardRef.human.countCards() == 0) {
                                                                        boardRef.winnerSeat = 0;
                                                                        boardRef.nextPhase = 11;
                                                                    } else {
                                                                        boardRef.aiThinking = true;
                                                                        boardRef.nextPhase = 4;
                                                                    }
                                                                }
                                                            } else {
                                                                boardRef.cardCursor = 0;
                                                                boardRef.nextPhase = 9;
                                                            }
                                                            boardRef.pendingPhase = 6;
                                                            DoudizhuScreen.inputKey = 0;
                                                            break;
                                                        }
                                                        // The player confirmed passing.
                                                        boardRef.handType = 20;
                                                        boardRef.turnSeat = 2;
                                                        System.arraycopy(boardRef.tableCards, 0, boardRef.playBuffer, 0, boardRef.playBuffer.length);
                                                        boardRef.aiThinking = true;
                                                        boardRef.confirmPass = false;
                                                        boardRef.nextPhase = 4;
                                                        boardRef.pendingPhase = 6;
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    }
                                                    case -9:
                                                        // -9, the release of down, unselects the card under
                                                        // the cursor. Like every key here it is ignored
                                                        // while a pass awaits confirmation.
                                                        if (!boardRef.confirmPass) {
                                                            boardRef.selectedCards[boardRef.cardCursor] = -1;
                                                        }
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    case -5:
                                                        if (!boardRef.confirmPass) {
                                                            // -5, the release of up, selects the card under the
                                                            // cursor.
                                                            boardRef.selectedCards[boardRef.cardCursor] = boardRef.handCards[boardRef.cardCursor];
                                                        }
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    case -3:
                                                        if (!boardRef.confirmPass) {
                                                            // Right release moves the cursor right, wrapping
                                                            // over handCards.length.
                                                            boardRef.cardCursor = (boardRef.handCards.length + boardRef.cardCursor + 1) % boardRef.handCards.length;
                                                        }
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    case -2:
                                                        if (!boardRef.confirmPass) {
                                                            boardRef.cardCursor = (boardRef.handCards.length + boardRef.cardCursor - 1) % boardRef.handCards.length;
                                                        }
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    case 4096:
                                                        // Back cancels the pass question.
                                                        if (boardRef.confirmPass) {
                                                            boardRef.confirmPass = false;
                                                        }
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                    default:
                                                        DoudizhuScreen.inputKey = 0;
                                                        break;
                                                }
                                                // An opponent talks after 8 seconds.
                                                boardRef.nowSeconds = System.currentTimeMillis() / 1000L;
                                                if (!boardRef.taunting && boardRef.nowSeconds - boardRef.lastTauntSeconds > 8L) {
                                                    boardRef.taunting = true;
                                                    // Talkers alternate. The line is one of two random
                                                    // entries for that opponent's characterId.
                                                    if (boardRef.talkingSeat == 1) {
                                                        boardRef.talkingSeat = 2;
                                                        boardRef.tauntText = GameConfig.chatLines[boardRef.cpu2.characterId][GameUtil.random(2)];
                                                        break;
                                                    }
                                                    boardRef.talkingSeat = 1;
                                                    boardRef.tauntText = GameConfig.chatLines[boardRef.cpu1.characterId][GameUtil.random(2)];
                                                }
                                            }
                                            break;
                                        case 6:
                                            // Wait for animations before entering the next phase.
                                            if (boardRef.playedType == 6 || boardRef.playedType == 3 || boardRef.playedType == 4) {
                                                boardRef.effectPlaying = true;
                                            }
                                            if (!boardRef.effectPlaying) {
                                                // Without an effect, the effect positions return to
                                                // their start.
                                                boardRef.effectX = -50;
                                                boardRef.effectY = 50;
                                                boardRef.flyX = GameUtil.centerX;
                                                boardRef.flyY = GameUtil.halfHeight;
                                            }
                                            // All five flags must be clear before nextPhase is
                                            // handed over.
                                            if (boardRef.nextPhase != -1 && !boardRef.showPass && !boardRef.aiThinking
                                                    && !boardRef.effectPlaying && !boardRef.bidAnimating && !boardRef.dealing) {
                                                // Entering the player's turn restarts the 8-second
                                                // taunt timer, unless a taunt is playing.
                                                if (boardRef.nextPhase == 5 && !boardRef.taunting) {
                                                    boardRef.nowSeconds = System.currentTimeMillis() / 1000L;
                                                    boardRef.lastTauntSeconds = boardRef.nowSeconds;
                                                }
                                                boardRef.pendingPhase = boardRef.nextPhase;
                                            }
                                            break;
                                        case 9:
                                            // Only a confirm leaves this phase; it returns to the
                                            // player's turn.
                                            switch (DoudizhuScreen.inputKey) {
                                                case -17:
                                                case 8192:
                                                    boardRef.nextPhase = 5;
                                                    boardRef.pendingPhase = 6;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            DoudizhuScreen.inputKey = 0;
                                            break;
                                        case 10:
                                            // Item menu.
                                            switch (DoudizhuScreen.inputKey) {
                                                case -17:
                                                case 8192: {
                                                    // Without a target being chosen, confirm tries the
                                                    // item at itemIndex. Items 0 to 5 cost 90, 100, 200,
                                                    // 800, 300 and 300 coins. Items 0, 1 and 3 then ask
                                                    // for a target, and too few coins toggles the notice
                                                    // instead.
                                                    if (!boardRef.choosingTarget) {
                                                        switch (boardRef.itemIndex) {
                                                            case 0:
                                                                if (boardRef.human.coins >= 90) {
                                                                    boardRef.choosingTarget = true;
                                                                    break;
                                                                }
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            case 1:
                                                                if (boardRef.human.coins >= 100) {
                                                                    boardRef.choosingTarget = true;
                                                                    break;
                                                                }
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            case 2:
                                                                // Item 2 doubles the multiplier once per round;
                                                                // phase 0 clears doubleUsed.
                                                                if (boardRef.doubleUsed) {
                                                                    if (boardRef.showItemNotice) {
                                                                        boardRef.showItemNotice = false;
                                                                        break;
                                                                    }
                                                                    boardRef.showItemNotice = true;
                                                                    break;
                                                                }
                                                                if (boardRef.human.coins >= 200) {
                                                                    boardRef.doubleUsed = true;
                                                                    boardRef.choosingTarget = false;
                                                                    boardRef.showItemNotice = false;
                                                                    boardRef.human.coins -= 200;
                                                                    boardRef.multiplier <<= 1;
                                                                    boardRef.itemUsed = true;
                                                                    boardRef.nextPhase = 5;
                                                                    boardRef.pendingPhase = 6;
                                                                    break;
                                                                }
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            case 3:
                                                                if (boardRef.human.coins >= 800) {
                                                                    boardRef.choosingTarget = true;
                                                                    break;
                                                                }
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            case 4:
                                                                // Item 4 sets shieldUsed, which in phase 11 keeps
                                                                // the human's coins from falling when the human
                                                                // loses the round.
                                                                if (boardRef.shieldUsed) {
                                                                    if (boardRef.showItemNotice) {
                                                                        boardRef.showItemNotice = false;
                                                                        break;
                                                                    }
                                                                    boardRef.showItemNotice = true;
                                                                    break;
                                                                }
                                                                if (boardRef.human.coins >= 300) {
                                                                    boardRef.shieldUsed = true;
                                                                    boardRef.choosingTarget = false;
                                                                    boardRef.showItemNotice = false;
                                                                    boardRef.human.coins -= 300;
                                                                    boardRef.itemUsed = true;
                                                                    boardRef.nextPhase = 5;
                                                                    boardRef.pendingPhase = 6;
                                                                    break;
                                                                }
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            case 5:
                                                                // Item 5 adds a card id that no pile marks as held.
                                                                // freeCard ends as the highest such id, since the
                                                                // scan keeps the last match.
                                                                if (boardRef.human.coins >= 300) {
                                                                    // Find a card that no player holds.
                                                                    int[] taken = new int[54];
                                                                    int[] humanCards = boardRef.human.getCards();
                                                                    for (int i = 0; i < taken.length; i++) {
                                                                        if (humanCards[i] == 1) {
                                                                            taken[i] = 1;
                                                                        }
                                                                    }
                                                                    int[] cpu1Cards = boardRef.cpu1.getCards();
                                                                    for (int i = 0; i < taken.length; i++) {
                                                                        if (cpu1Cards[i] == 1) {
                                                                            taken[i] = 1;
                                                                        }
                                                                    }
                                                                    int[] cpu2Cards = boardRef.cpu2.getCards();
                                                                    for (int i = 0; i < taken.length; i++) {
                                                                        if (cpu2Cards[i] == 1) {
                                                                            taken[i] = 1;
                                                                        }
                                                                    }
                                                                    int freeCard = -1;
                                                                    for (int i = 0; i < taken.length; i++) {
                                                                        if (taken[i] == 0) {
                                                                            freeCard = i;
                                                                        }
                                                                    }
                                                                    // If every card is held, or the hand is full, nothing
                                                                    // is added and the notice toggles instead.
                                                                    if (freeCard != -1 && boardRef.human.countCards() < boardRef.handCards.length) {
                                                                        boardRef.extraCardFlag = true;
                                                                        boardRef.human.addCard(freeCard);
                                                                        boardRef.choosingTarget = false;
                                                                        boardRef.showItemNotice = false;
                                                                        boardRef.human.coins -= 300;
                                                                        boardRef.itemUsed = true;
                                                                        boardRef.nextPhase = 5;
                                                                        boardRef.pendingPhase = 6;
                                                                        break;
                                                                    }
                                                                    boardRef.extraCardFlag = false;
                                                                    if (boardRef.showItemNotice) {
                                                                        boardRef.showItemNotice = false;
                                                                        break;
                                                                    }
                                                                    boardRef.showItemNotice = true;
                                                                    break;
                                                                }
                                                                boardRef.extraCardFlag = true;
                                                                if (boardRef.showItemNotice) {
                                                                    boardRef.showItemNotice = false;
                                                                    break;
                                                                }
                                                                boardRef.showItemNotice = true;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    // With a target chosen (itemTarget 0 for seat 1, 1
                                                    // for seat 2), confirm applies item 0, 1 or 3 and
                                                    // returns to the player's turn.
                                                    switch (boardRef.itemIndex) {
                                                        case 0: {
                                                            // Item 0 trades the human's worstCard for a random
                                                            // card of the target.
                                                            int given = boardRef.human.worstCard();
                                                            int received = -1;
                                                            if (boardRef.itemTarget == 0) {
                                                                received = boardRef.cpu1.randomCard();
                                                                boardRef.cpu1.addCard(given);
                                                                boardRef.cpu1.removeCard(received);
                                                                CardRules.sortCards(boardRef.cpu1.groups, boardRef.cpu1.cards);
                                                            } else if (boardRef.itemTarget == 1) {
                                                                received = boardRef.cpu2.randomCard();
                                                                boardRef.cpu2.addCard(given);
                                                                boardRef.cpu2.removeCard(received);
                                                                CardRules.sortCards(boardRef.cpu2.groups, boardRef.cpu2.cards);
                                                            }
                                                            boardRef.human.addCard(received);
                                                            boardRef.human.removeCard(given);
                                                            CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                                            boardRef.human.coins -= 90;
                                                            break;
                                                        }
                                                        case 1: {
                                                            // Item 1 trades the human's worstCard for the
                                                            // target's bestCard.
                                                            int given = boardRef.human.worstCard();
                                                            int received = -1;
                                                            if (boardRef.itemTarget == 0) {
                                                                received = boardRef.cpu1.bestCard();
                                                                boardRef.cpu1.addCard(given);
                                                                boardRef.cpu1.removeCard(received);
                                                                CardRules.sortCards(boardRef.cpu1.groups, boardRef.cpu1.cards);
                                                            } else if (boardRef.itemTarget == 1) {
                                                                received = boardRef.cpu2.bestCard();
                                                                boardRef.cpu2.addCard(given);
                                                                boardRef.cpu2.removeCard(received);
                                                                CardRules.sortCards(boardRef.cpu2.groups, boardRef.cpu2.cards);
                                                            }
                                                            boardRef.human.addCard(received);
                                                            boardRef.human.removeCard(given);
                                                            CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                                            boardRef.human.coins -= 100;
                                                            break;
                                                        }
                                                        case 3: {
                                                            // Swap the whole hand with the chosen opponent.
                                                            int[] mine = boardRef.human.getCards();
                                                            int[] theirs = new int[54];
                                                            if (boardRef.itemTarget == 0) {
                                                                theirs = boardRef.cpu1.getCards();
                                                                boardRef.cpu1.setCards(mine);
                                                                CardRules.sortCards(boardRef.cpu1.groups, boardRef.cpu1.cards);
                                                            } else if (boardRef.itemTarget == 1) {
                                                                theirs = boardRef.cpu2.getCards();
                                                                boardRef.cpu2.setCards(mine);
                                                                CardRules.sortCards(boardRef.cpu2.groups, boardRef.cpu2.cards);
                                                            }
                                                            boardRef.human.setCards(theirs);
                                                            CardRules.sortCards(boardRef.human.groups, boardRef.human.cards);
                                                            boardRef.human.coins -= 800;
                                                            break;
                                                        }
                                                        default:
                                                            break;
                                                    }
                                                    boardRef.choosingTarget = false;
                                                    boardRef.showItemNotice = false;
                                                    boardRef.itemUsed = true;
                                                    boardRef.nextPhase = 5;
                                                    boardRef.pendingPhase = 6;
                                                    break;
                                                }
                                                case -3:
                                                    // While a target is being chosen, left and right
                                                    // switch between the two computer seats. Otherwise
                                                    // they move over the six items, unless the notice is
                                                    // shown.
                                                    if (boardRef.choosingTarget) {
                                                        switch (boardRef.itemIndex) {
                                                            case 0:
                                                            case 1:
                                                            case 3:
                                                                if (boardRef.itemTarget == 1) {
                                                                    boardRef.itemTarget = 0;
                                                                    break;
                                                                }
                                                                boardRef.itemTarget = 1;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    if (!boardRef.showItemNotice) {
                                                        boardRef.itemIndex = (6 + boardRef.itemIndex + 1) % 6;
                                                        boardRef.scrollOffset = GameUtil.screenWidth;
                                                    }
                                                    break;
                                                case -2:
                                                    if (boardRef.choosingTarget) {
                                                        switch (boardRef.itemIndex) {
                                                            case 0:
                                                            case 1:
                                                            case 3:
                                                                if (boardRef.itemTarget == 1) {
                                                                    boardRef.itemTarget = 0;
                                                                    break;
                                                                }
                                                                boardRef.itemTarget = 1;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    }
                                                    if (!boardRef.showItemNotice) {
                                                        boardRef.itemIndex = (6 + boardRef.itemIndex - 1) % 6;
                                                        boardRef.scrollOffset = GameUtil.screenWidth;
                                                    }
                                                    break;
                                                case 4096: {
                                                    // Back steps out one level at a time: target choice
                                                    // first, then the notice, then the menu itself.
                                                    if (boardRef.choosingTarget) {
                                                        boardRef.choosingTarget = false;
                                                        break;
                                                    }
                                                    if (boardRef.showItemNotice) {
                                                        boardRef.showItemNotice = false;
                                                        break;
                                                    }
                                                    boardRef.nextPhase = 5;
                                                    boardRef.pendingPhase = 6;
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            DoudizhuScreen.inputKey = 0;
                                            break;
                                        case 11: {
                                            // Settle the round; the landlord wins or loses double.
                                            boardRef.roundScore = (boardRef.winningBid + 1) * boardRef.multiplier;
                                            if (boardRef.landlordSeat == 0) {
                                                boardRef.selfDelta = boardRef.roundScore << 1;
                                                boardRef.rightDelta = boardRef.roundScore;
                                                boardRef.leftDelta = boardRef.roundScore;
                                                // When the landlord wins, partnerSeat repeats the
                                                // winner. When the landlord loses, winnerSeat and
                                                // partnerSeat name the other two seats, with the
                                                // human as winnerSeat whenever the human is one of
                                                // them.
                                                if (boardRef.winnerSeat == 0) {
                                                    boardRef.partnerSeat = boardRef.winnerSeat;
                                                    boardRef.human.coins += boardRef.selfDelta;
                                                    boardRef.cpu1.coins -= boardRef.rightDelta;
                                                    boardRef.cpu2.coins -= boardRef.leftDelta;
                                                } else {
                                                    if (!boardRef.shieldUsed) {
                                                        boardRef.human.coins -= boardRef.selfDelta;
                                                    }
                                                    boardRef.winnerSeat = 2;
                                                    boardRef.partnerSeat = 1;
                                                    boardRef.cpu1.coins += boardRef.rightDelta;
                                                    boardRef.cpu2.coins += boardRef.leftDelta;
                                                }
                                            } else if (boardRef.landlordSeat == 1) {
                                                boardRef.rightDelta = boardRef.roundScore << 1;
                                                boardRef.selfDelta = boardRef.roundScore;
                                                boardRef.leftDelta = boardRef.roundScore;
                                                if (boardRef.winnerSeat == 1) {
                                                    boardRef.partnerSeat = boardRef.winnerSeat;
                                                    boardRef.cpu1.coins += boardRef.rightDelta;
                                                    if (!boardRef.shieldUsed) {
                                                        boardRef.human.coins -= boardRef.selfDelta;
                                                    }
                                                    boardRef.cpu2.coins -= boardRef.leftDelta;
                                                } else {
                                                    boardRef.cpu1.coins -= boardRef.rightDelta;
                                                    boardRef.winnerSeat = 0;
                                                    boardRef.partnerSeat = 2;
                                                    boardRef.human.coins += boardRef.selfDelta;
                                                    boardRef.cpu2.coins += boardRef.leftDelta;
                                                }
                                            } else if (boardRef.landlordSeat == 2) {
                                                boardRef.leftDelta = boardRef.roundScore << 1;
                                                boardRef.selfDelta = boardRef.roundScore;
                                                boardRef.rightDelta = boardRef.roundScore;
                                                if (boardRef.winnerSeat == 2) {
                                                    boardRef.partnerSeat = boardRef.winnerSeat;
                                                    boardRef.cpu2.coins += boardRef.leftDelta;
                                                    if (!boardRef.shieldUsed) {
                                                        boardRef.human.coins -= boardRef.selfDelta;
                                                    }
                                                    boardRef.cpu1.coins -= boardRef.rightDelta;
                                                } else {
                                                    boardRef.cpu2.coins -= boardRef.leftDelta;
                                                    boardRef.winnerSeat = 0;
                                                    boardRef.partnerSeat = 1;
                                                    boardRef.human.coins += boardRef.selfDelta;
                                                    boardRef.cpu1.coins += boardRef.rightDelta;
                                                }
                                            }
                                            // Each seat's coins are held between 0 and 9999.
                                            if (boardRef.human.coins > 9999) {
                                                boardRef.human.coins = 9999;
                                            } else if (boardRef.human.coins < 0) {
                                                boardRef.human.coins = 0;
                                            }
                                            if (boardRef.cpu1.coins > 9999) {
                                                boardRef.cpu1.coins = 9999;
                                            } else if (boardRef.cpu1.coins < 0) {
                                                boardRef.cpu1.coins = 0;
                                            }
                                            if (boardRef.cpu2.coins > 9999) {
                                                boardRef.cpu2.coins = 9999;
                                            } else if (boardRef.cpu2.coins < 0) {
                                                boardRef.cpu2.coins = 0;
                                            }
                                            // The computers' coins are saved in cpu1Coins and
                                            // cpu2Coins, which 7/15 checks when seating an
                                            // opponent.
                                            boardRef.cpu1Coins = boardRef.cpu1.coins;
                                            boardRef.cpu2Coins = boardRef.cpu2.coins;
                                            // matchOver turns true when either computer reaches 0.
                                            // A human at 0 with both computers above 0 keeps it
                                            // false, and phase 13 then offers the continueMode
                                            // path.
                                            if (boardRef.cpu1.coins != 0 && boardRef.cpu2.coins != 0) {
                                                if (boardRef.human.coins == 0) {
                                                    boardRef.matchOver = false;
                                                }
                                            } else {
                                                boardRef.matchOver = true;
                                            }
                                            if (boardRef.matchOver) {
                                                // Beating the current opponent unlocks the next one.
                                                if (boardRef.level == boardRef.cpu1.characterId) {
                                                    int unlocked;
                                                    // For example, a match won at level 0 against
                                                    // character 0 raises maxUnlocked to 2 and puts
                                                    // npcSlot on slot 1.
                                                    if ((unlocked = boardRef.level + 2) > instance.maxUnlocked) {
                                                        instance.maxUnlocked = unlocked;
                                                    }
                                                    instance.npcSlot = instance.maxUnlocked - 1;
                                                }
                                                // Capped at 6, the number of opponent slots.
                                                if (instance.maxUnlocked > 6) {
                                                    instance.maxUnlocked = 6;
                                                }
                                            }
                                            // After the rewrite above, winnerSeat is 0 for any
                                            // round the human's side wins, so track 4 plays then
                                            // and track 5 otherwise.
                                            if (boardRef.winnerSeat == 0) {
                                                MusicPlayer.playTrack(4, false, "audio/midi", false);
                                            } else {
                                                MusicPlayer.playTrack(5, false, "audio/midi", false);
                                            }
                                            boardRef.nextPhase = 12;
                                            boardRef.pendingPhase = 6;
                                            break;
                                        }
                                        case 12:
                                            // Any key release (a negative code) continues: the
                                            // next round if all three seats have coins, otherwise
                                            // phase 13.
                                            if (DoudizhuScreen.inputKey < 0) {
                                                if (boardRef.cpu1.coins > 0 && boardRef.cpu2.coins > 0 && boardRef.human.coins > 0) {
                                                    boardRef.pendingPhase = 6;
                                                    boardRef.nextPhase = 0;
                                                } else {
                                                    boardRef.pendingPhase = 6;
                                                    boardRef.nextPhase = 13;
                                                }
                                            }
                                            DoudizhuScreen.inputKey = 0;
                                            break;
                                        case 13:
                                            // A match win leaves through 7/10 to opponent choice.
                                            // Otherwise the first confirm sets continueMode, and
                                            // the second restarts the level with 100 coins and
                                            // reloads through 7/10 with continueMode set. Back,
                                            // before continuing, leaves through 7/10 to the main
                                            // menu.
                                            switch (DoudizhuScreen.inputKey) {
                                                case -17:
                                                case 8192:
                                                    if (boardRef.matchOver) {
                                                        instance.setScreenState(7, 10);
                                                        break;
                                                    }
                                                    if (!boardRef.continueMode) {
                                                        boardRef.continueMode = true;
                                                        break;
                                                    }
                                                    boardRef.paused = false;
                                                    boardRef.setLevel(boardRef.level, false);
                                                    boardRef.human.coins = 100;
                                                    instance.setScreenState(7, 10);
                                                    break;
                                                case 4096:
                                                    if (!boardRef.matchOver && !boardRef.continueMode) {
                                                        instance.resetCursor(7, 10);
                                                        instance.setScreenState(7, 10);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            DoudizhuScreen.inputKey = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (boardRef.phase > 0) {
                                        // Animation counters.
                                        if (boardRef.dealing) {
                                            boardRef.animTick++;
                                            boardRef.animFrame++;
                                            if (boardRef.animFrame > 6) {
                                                boardRef.dealing = false;
                                                boardRef.animFrame = -1;
                                                boardRef.animTick = -1;
                                            }
                                        }
                                        // Bid animation: animStep rises to 2 during frames 0 to 9,
                                        // falls back to 0 after that, and the animation ends after
                                        // frame 12, 14 frames in all.
                                        if (boardRef.bidAnimating && boardRef.phase > 1) {
                                            boardRef.animTick++;
                                            boardRef.animFrame++;
                                            if (boardRef.animFrame <= 9) {
                                                boardRef.animStep++;
                                                if (boardRef.animStep > 2) {
                                                    boardRef.animStep = 2;
                                                }
                                            } else {
                                                boardRef.animStep--;
                                                if (boardRef.animStep < 0) {
                                                    boardRef.animStep = 0;
                                                }
                                            }
                                            if (boardRef.animFrame > 12) {
                                                boardRef.animStep = -1;
                                                boardRef.animTick = -1;
                                                boardRef.animFrame = -1;
                                                boardRef.bidAnimating = false;
                                            }
                                        }
                                        // Taunt animation: animStep rises to 2 up to frame 12 and
                                        // falls after it, ending at frame 16, 17 frames or about 2
                                        // s. The 8-second timer then restarts.
                                        if (boardRef.taunting) {
                                            boardRef.animTick++;
                                            boardRef.animFrame++;
                                            if (boardRef.animFrame <= 12) {
                                                boardRef.animStep++;
                                                if (boardRef.animStep > 2) {
                                                    boardRef.animStep = 2;
                                                }
                                            } else {
                                                boardRef.animStep--;
                                                if (boardRef.animStep < 0) {
                                                    boardRef.animStep = 0;
                                                }
                                            }
                                            if (boardRef.animFrame > 15) {
                                                boardRef.animStep = -1;
                                                boardRef.animTick = -1;
                                                boardRef.animFrame = -1;
                                                boardRef.nowSeconds = System.currentTimeMillis() / 1000L;
                                                boardRef.lastTauntSeconds = boardRef.nowSeconds;
                                                boardRef.taunting = false;
                                            }
                                        }
                                        // The pass notice ends with its sprite.
                                        if (boardRef.passSprite != null && boardRef.showPass && boardRef.passSprite.isFinished()) {
                                            boardRef.showPass = false;
                                        }
                                        // When the turn has just passed on after a play (turnSeat
                                        // == lastPlaySeat), the table cards are stored as that
                                        // player's shown play: turnSeat 0 means seat 1 played, 1
                                        // means seat 2, and 2 means seat 0. When the turn is back
                                        // at the leader, all three are cleared for a new trick.
                                        if (boardRef.tableCards != null && boardRef.tableCards.length != 0) {
                                            int count = 0;
                                            for (int i = 0; i < boardRef.tableCards.length; i++) {
                                                if (boardRef.tableCards[i] != -1) {
                                                    count++;
                                                }
                                            }
                                            if (count > 0) {
                                                if (boardRef.turnSeat == boardRef.leadSeat) {
                                                    boardRef.shownPlays[0] = null;
                                                    boardRef.shownPlays[1] = null;
                                                    boardRef.shownPlays[2] = null;
                                                } else if (boardRef.turnSeat == boardRef.lastPlaySeat) {
                                                    if (boardRef.turnSeat == 0) {
                                                        boardRef.shownPlays[1] = new int[count];
                                                        System.arraycopy(boardRef.tableCards, 0, boardRef.shownPlays[1], 0, count);
                                                    } else if (boardRef.turnSeat == 1) {
                                                        boardRef.shownPlays[2] = new int[count];
                                                        System.arraycopy(boardRef.tableCards, 0, boardRef.shownPlays[2], 0, count);
                                                    } else if (boardRef.turnSeat == 2) {
                                                        boardRef.shownPlays[0] = new int[count];
                                                        System.arraycopy(boardRef.tableCards, 0, boardRef.shownPlays[0], 0, count);
                                                    }
                                                }
                                            }
                                        }
                                        // Thinking popup: popupTick counts from -1 and the popup
                                        // ends after tick 11, 12 frames or about 1.4 s. popupFrame
                                        // advances on every third tick.
                                        if (boardRef.aiThinking && !boardRef.showPass && !boardRef.bidAnimating) {
                                            if (++boardRef.popupTick > 10 && !boardRef.bidAnimating) {
                                                boardRef.aiThinking = false;
                                                boardRef.popupTick = -1;
                                            } else if (boardRef.popupTick % 3 == 0) {
                                                boardRef.popupFrame++;
                                            }
                                        }
                                        // While the player bids or plays, pulseStep bounces
                                        // between 0 and 3.
                                        if (boardRef.phase == 3 || boardRef.phase == 5) {
                                            boardRef.animTick++;
                                            if (boardRef.pulseStep == 3) {
                                                boardRef.pulseDown = true;
                                            } else if (boardRef.pulseStep == 0) {
                                                boardRef.pulseDown = false;
                                            }
                                            if (boardRef.pulseDown) {
                                                boardRef.pulseStep--;
                                            } else {
                                                boardRef.pulseStep++;
                                            }
                                            if (boardRef.animTick > 100) {
                                                boardRef.animTick = -1;
                                            }
                                        }
                                        if (boardRef.effectPlaying) {
                                            int effect = boardRef.playedType;
                                            switch (effect) {
                                                // Type 3: every third tick the effect rises 10 px.
                                                // It ends when sprite 2 finishes or flyY drops below
                                                // 0, and then doubles the multiplier. From flyY 160
                                                // that is 17 steps, 49 frames at most.
                                                case 3:
                                                    if (++boardRef.effectTick % 3 == 0) {
                                                        boardRef.effectFrame++;
                                                        boardRef.flyY -= 10;
                                                        if (boardRef.effectSprites[2].isFinished() || boardRef.flyY < 0) {
                                                            boardRef.effectPlaying = false;
                                                            boardRef.playedType = -1;
                                                            boardRef.multiplier <<= 1;
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                        if (boardRef.effectTick >= 5000) {
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                    }
                                                    break;
                                                // Type 4 moves effectX by effectSteps on each third
                                                // tick. It ends when sprite 0 finishes or after
                                                // frame 19, and it also doubles the multiplier.
                                                case 4:
                                                    if (++boardRef.effectTick % 3 == 0) {
                                                        boardRef.effectFrame++;
                                                        if (boardRef.effectFrame < boardRef.effectSteps.length) {
                                                            boardRef.effectX += boardRef.effectSteps[boardRef.effectFrame];
                                                        }
                                                        if (boardRef.effectSprites[0].isFinished() || boardRef.effectFrame > 19) {
                                                            boardRef.effectPlaying = false;
                                                            boardRef.playedType = -1;
                                                            boardRef.multiplier <<= 1;
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                        if (boardRef.effectTick >= 5000) {
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                    }
                                                    break;
                                                // Type 6 rises 10 px every second tick until flyY is
                                                // below -80, without changing the multiplier.
                                                case 6:
                                                    if (++boardRef.effectTick % 2 == 0) {
                                                        boardRef.effectFrame++;
                                                        boardRef.flyY -= 10;
                                                        if (boardRef.flyY < -80) {
                                                            boardRef.effectPlaying = false;
                                                            boardRef.playedType = -1;
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                        if (boardRef.effectTick >= 5000) {
                                                            boardRef.effectTick = -1;
                                                            boardRef.effectFrame = -1;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // In the item menu, arrowOffset bounces between 0 and 5.
                                        if (boardRef.phase == 10) {
                                            boardRef.arrowTick++;
                                            if (boardRef.arrowOffset == 5) {
                                                boardRef.arrowDown = true;
                                            } else if (boardRef.arrowOffset == 0) {
                                                boardRef.arrowDown = false;
                                            }
                                            if (boardRef.arrowDown) {
                                                boardRef.arrowOffset--;
                                            } else {
                                                boardRef.arrowOffset++;
                                            }
                                            if (boardRef.arrowTick > 100) {
                                                boardRef.arrowTick = 0;
                                            }
                                        }
                                    }
                                } else {
                                    // Input given while paused is dropped.
                                    DoudizhuScreen.inputKey = 0;
                                }
                                // The queued phase takes effect at the end of the frame, so the
                                // repaint below already shows it.
                                int queuedPhase = self.board.pendingPhase;
                                if (queuedPhase != -1) {
                                    DoudizhuScreen current = self.board;
                                    current.phase = current.pendingPhase;
                                    current.pendingPhase = -1;
                                }
                                // Held positive codes stay for the next frame. Releases and soft
                                // keys are cleared after one frame, so the board sees each of them
                                // once.
                                if (pressedKey >= 0 && pressedKey != 8192 && pressedKey != 4096) {
                                    break;
                                }
                                pressedKey = 0;
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (self.currentState == 5 && ++self.scrollY % 3 == 0) {
                        self.frameNumber++;
                        if (self.animFrame == 0) {
                            self.animFrame = 1;
                        } else {
                            self.animFrame = 0;
                        }
                        if (self.frameNumber % 2 == 0) {
                            if (self.altFrame == 0) {
                                self.altFrame = 1;
                            } else {
                                self.altFrame = 0;
                            }
                        }
                        if (!self.swayingBack) {
                            self.swayOffset += 4;
                            if (self.swayOffset >= ((Image) null).getWidth() >> 1) {
                                self.swayingBack = true;
                            }
                        } else {
                            self.swayOffset -= 4;
                            if (self.swayOffset <= 0) {
                                self.swayingBack = false;
                            }
                        }
                        if ((self.frameNumber > 20 && self.frameNumber < 40 && ((int[]) null)[1] > GameUtil.centerX
                                || self.frameNumber == 135) && !self.sliding) {
                            self.sliding = true;
                        }
                        if (self.sliding) {
                            int step = 5 + self.frameNumber % 3;
                            ((int[]) null)[0] += step;
                            if (((int[]) null)[0] > GameUtil.screenWidth + ((Image) null).getWidth() + 5) {
                                ((int[]) null)[0] = 0;
                                self.sliding = false;
                            }
                        }
                        ((int[]) null)[1] -= 3;
                        if (((int[]) null)[0] > GameUtil.centerX + 18
                                && ((int[]) null)[1] < 0 - ((Image) null).getWidth() - 5) {
                            ((int[]) null)[1] = GameUtil.screenWidth;
                        }
                        if (self.animating) {
                            self.cursorX2 += 7;
                            if (self.cursorX2 > GameUtil.screenWidth) {
                                self.cursorX2 = GameUtil.screenWidth;
                                self.cursorY2 = ((Image) null).getHeight();
                                self.animating = false;
                            }
                        } else {
                            self.cursorX2 -= 10;
                            if (self.cursorX2 < 0 - ((Image) null).getWidth()) {
                                self.cursorX2 = 0 - ((Image) null).getWidth();
                                self.cursorY2 = ((Image) null).getHeight()
                                        - ((Image) null).getHeight();
                                self.animating = true;
                            }
                        }
                        if (self.frameNumber >= 200) {
                            self.frameNumber = -1;
                        }
                    }
                    // The splash (state 2) gives way to the loading screen after 17 frames, about
                    // 2 s, or at once when a resume from a pause has dropped splashImage.
                    if (self.currentState == 2 && (++self.splashFrames > 15 || self.splashImage == null)) {
                        self.setScreenState(6, -1);
                    }
                }
                // serviceRepaints finishes the paint before the timing below is taken.
                repaint();
                serviceRepaints();
                frameStart = System.currentTimeMillis();
                // frameDuration is the time since the previous frameStart, so it covers the last
                // sleep as well as this frame's work.
                frameDuration = frameStart - lastFrameTime;
                // Aim for about 120 ms per frame.
                try {
                    // A short span sleeps for the rest of 120 ms; a long one still sleeps 10 ms.
                    if (frameDuration < 120L) {
                        Thread.sleep(120L - frameDuration);
                    } else {
                        Thread.sleep(10L);
                    }
                } catch (Exception ignored) {
                }
                lastFrameTime = frameStart;
            }
        } catch (Exception ignored) {
        }
        // Set only by the exit screens, so the URL opens just before the game exits.
        if (openUrlOnExit) {
            try {
                GoldenLotusMidlet.instance.platformRequest(exitUrl);
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }
        }
        // Reached whenever the loop stops, whether running was cleared or an exception ended it.
        GoldenLotusMidlet.instance.exitApp();
    }

    /**
     * Hiding the canvas stops the music and, through suspended, stops key handling and
     * updates.
     */
    protected final void hideNotify() {
        // paint shows these two while paused, and keyPressed drops them on resume.
        splashImage = GameUtil.loadImage("/splash");
        anyKeyImage = GameUtil.loadImage("/font/anyKey");
        suspended = true;
        // The resuming key press does not restart the music.
        MusicPlayer.stopMusic();
    }
}
