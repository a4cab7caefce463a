import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance = null;
	private int currentState = -1;
	private int currentSubState = -1;
    /**
     * Holds the state that was current before the last setScreenState call, and -1 until the first
     * call; cursorY holds the matching sub-state.
     */
    private int cursorX = -1;
    private int cursorY = -1;
	private int pendingAction;
	public DoudizhuScreen board;
    private int npcCount;
    public int maxUnlocked;
	private boolean dirty;
    private boolean canSelect;
    private int actionTimer = 0;
    private int npcSlot = 0;
    private int selectTimer = 0;
    private int rowIndex = 0;
    private boolean active = true;
    private boolean inDialog;
    private Image[] cardImages;
    private Sprite npcSprite;
    private Image arrowImage;
    private int arrowWidth;
    private int arrowHeight;
    private Image[] itemImages;
    private int[] opponentMessageWidths;
    private int[] handTiles;
    private Image backgroundImage;
    private int offsetX;
    private int offsetY;
    private Image highlightImage;
    private Image interludeBackground;
    private Image discardPile;
    private Image[] backgrounds;
    private int[] mainMenuWidths;
    private int[] holeSlots;
    private Image[] gemImages;
    private int[] offsets;
    private int[] baseY;
    private Image shadowImage;
    private Image buttonImage;
    private Image pauseFontImage;
    private Image[] fontImages;
    private Image[] effectImages;
    private Image buttonImage2;
    private Image captionImage;
    private Image dialogImage;
    private int cursorX2;
    private int cursorY2;
    private boolean animating;
    private Image arrowImage2;
    private Image bannerImage;
    private int[] indexBuffer;
    private boolean confirmed;
    private boolean lockedScroll;
    private Image shopImage;
    private int dragX;
    private int dragY;
    private Image[] scrollBarImages;
    private int[] scrollBarWidths;
    private int[] scrollBarHeights;
    private Image buttonsImage;
    private Image deleteDateImage;
    private Image splashImage;
    private Sprite cardSprite;
    private Image anyKeyImage;
    private int animPhase;
    private int animFrame;
    private int menuIndex;
    private int menuScroll;
    private boolean transitionDone;
    private int scrollY;
    private int frameNumber;
    private int cursorOffset;
    private int delayTicks;
    private int infoX;
    private int textY;
    private int blinkCounter;
    private int listBottom;
    private int maxWidth;
    private int resetCounter;
    private int arrowOffset;
    private int blinkTimer;
    private boolean allowSelect;
    private boolean blinkDirection;
    private boolean fireKeyPressed;
    private boolean keyHandled;
    private long frameStart;
    private long frameDuration;
    private long lastFrameTime;
    private String exitUrl;
    public boolean exitRequested;
    private String[] lines;
    private static int keyCount;
    private Image backgroundImage2;
    private Image catImage;
    /**
     * These static tables are shared by every GameCanvas and hold 20 entries each.
     */
    private static int[] cursorXs = new int[20];
    private static int[] cursorYs = new int[20];

    public GameCanvas() {
        new Form("Canvas");
        this.animating = false;
        this.splashImage = null;
        this.animPhase = -1;
        this.animFrame = 0;
        this.menuIndex = 0;
        this.menuScroll = 0;
        this.transitionDone = false;
        this.cursorOffset = 0;
        this.allowSelect = false;
        this.listBottom = 60;
        // This is the screen height minus listBottom on both ends, for example 320 - 120 = 200.
        this.maxWidth = GameUtil.screenHeight - (this.listBottom << 1);
        this.frameStart = 0L;
        this.frameDuration = 0L;
        this.lastFrameTime = 0L;
        this.exitUrl = "http://portal.example/gamecms/go/jpgd";
        this.exitRequested = false;
        this.setFullScreenMode(true);
        // instance is set before the render thread starts, so getInstance is non-null by the time
        // run executes.
        instance = this;
        try {
            // getGameAction throws for a key code it does not recognise, so the catch leaves
            // fireKeyPressed false on such devices.
            int gameAction = getGameAction(-6);

            if (gameAction == Canvas.DOWN) fireKeyPressed = true;
        } catch (Exception e) {
            // ignore
        }

        if (this.shadowImage == null) {
            this.shadowImage = GameUtil.loadImage("/menu/shadow");
        }

        if (this.board == null) {
            this.board = new DoudizhuScreen();
        }

        GameUtil.setup();
        this.npcCount = 6;
        this.maxUnlocked = 1;
        GameUtil.initialize();
        this.pendingAction = 0;
        handleKeyEvent(2, -1);
        setScreenState(2, -1);
        // The thread is started last, after board, images and state are set up, because run relies
        // on them.
        Thread thread = new Thread(this);

        thread.start();
    }

    /**
     * Returns null until a GameCanvas has been constructed.
     */
    public static GameCanvas getInstance() {
        return instance;
    }

    // Scrolls the info text to the left and wraps it back in from the right edge.
    private void tickCounters(int delta, int depth, int itemWidth) {
        // blinkCounter counts up to 101 and then drops to -1, so the next tick returns it to 0.
        // That gives a 102-tick cycle.
        this.blinkCounter++;

        this.infoX -= 3;
        // Wraps only once the whole item is off the left edge, with its right end below 0.
        if (this.infoX + itemWidth < 0) {
            this.infoX = GameUtil.screenWidth + 10;
        }

        if (this.blinkCounter > 100) {
            this.blinkCounter = -1;
        }
    }

    /**
     * interludeBackground, arrowImage and the width tables are not cleared here, so they survive a
     * scene release.
     */
    private void releaseSceneImages() {
        this.backgroundImage = null;
        this.cardImages = null;
        this.npcSprite = null;
        this.backgroundImage = null;
        this.itemImages = null;
        this.highlightImage = null;
        this.discardPile = null;
    }

    /**
     * Each field is loaded only while null, so repeat calls cost nothing. After a release the next
     * call reloads.
     */
    private void loadSceneImages(int sceneType) {
        if (sceneType != 0) {
            if (sceneType == 1) {
                if (this.interludeBackground == null) {
                    this.interludeBackground = GameUtil.loadImage("/menu/InterludeBackground");
                }

                if (this.cardImages == null) {
                    this.cardImages = new Image[6];
                }

                int i;

                for (i = 0; i < this.cardImages.length; ++i) {
                    if (this.cardImages[i] == null) {
                        this.cardImages[i] = GameUtil.loadImage("/npc/small" + i);
                    }
                }

                if (this.npcSprite == null) {
                    // npcSlot is set only when the sprite is built, choosing the sprite of the
                    // highest unlocked NPC. Sprite files are numbered from 0, while maxUnlocked
                    // counts from 1.
                    this.npcSlot = this.maxUnlocked - 1;
                    this.npcSprite = new Sprite("/npc/npc" + this.npcSlot + ".sprite", "/npc/npc" + this.npcSlot + ".png");
                    this.npcSprite.setLooping(true);
                }
            } else if (sceneType == 3) {
                if (this.itemImages == null) {
                    this.itemImages = new Image[2];
                    this.opponentMessageWidths = new int[2];
                    this.handTiles = new int[2];
                }

                int i;

                for (i = 0; i < this.itemImages.length; ++i) {
                    if (this.itemImages[i] == null) {
                        this.itemImages[i] = GameUtil.loadImage("/font/opponentMessage" + i);
                        this.opponentMessageWidths[i] = this.itemImages[i].getWidth();
                        // Each message image holds four stacked rows, so one row is a quarter of
                        // its height.
                        this.handTiles[i] = this.itemImages[i].getHeight() / 4;
                    }
                }

                if (this.backgroundImage == null) {
                    this.backgroundImage = GameUtil.loadImage("/menu/peopleName");
                    this.offsetX = this.backgroundImage.getWidth();
                    // The name image holds six rows, so one row is a sixth of its height.
                    this.offsetY = this.backgroundImage.getHeight() / 6;
                }

                if (this.arrowImage == null) {
                    this.arrowImage = GameUtil.loadImage("/menu/arrow");
                    this.arrowWidth = this.arrowImage.getWidth();
                    this.arrowHeight = this.arrowImage.getHeight();
                }

                if (this.highlightImage == null) {
                    this.highlightImage = GameUtil.loadImage("/font/number");
                }

                if (this.discardPile == null) {
                    this.discardPile = GameUtil.loadImage("/menu/talk");
                }
            }
        }
    }

    /**
     * arrowImage is shared with the sceneType 3 screen, so releasing it here also forces that
     * screen to reload it.
     */
    private void releaseMenuImages() {
        this.backgrounds = null;
        this.arrowImage = null;
    }

    /**
     * Any exception is printed and swallowed. Entries that failed to load stay null and are
     * retried on the next call.
     */
    private void loadMenuImages(int menuType) {
        try {
            if (menuType == 0) {
                return;
            }

            int i;

            if (menuType != 1) {
                if (menuType == 2) {
                    if (this.gemImages == null) {
                        this.gemImages = new Image[3];
                        this.offsets = new int[this.gemImages.length];
                        this.baseY = new int[this.gemImages.length];
                    }

                    // Widths and heights are cached in offsets and baseY at the same index as each
                    // frame.
                    for (i = 0; i < this.gemImages.length; ++i) {
                        if (this.gemImages[i] == null) {
                            this.gemImages[i] = GameUtil.loadImage("/menu/selectBox" + i);
                            this.offsets[i] = this.gemImages[i].getWidth();
                            this.baseY[i] = this.gemImages[i].getHeight();
                        }
                    }

                    if (this.shopImage == null) {
                        this.shopImage = GameUtil.loadImage("/menu/title");
                        this.dragX = this.shopImage.getWidth();
                        this.dragY = this.shopImage.getHeight() / 4;
                    }
                }

                return;
            }

            if (this.backgrounds == null) {
                this.backgrounds = new Image[4];
                this.mainMenuWidths = new int[this.backgrounds.length];
                this.holeSlots = new int[this.backgrounds.length];
            }

            for (i = 0; i < this.backgrounds.length; ++i) {
                if (this.backgrounds[i] == null) {
                    this.backgrounds[i] = GameUtil.loadImage("/menu/mainmenu" + i);
                    this.mainMenuWidths[i] = this.backgrounds[i].getWidth();
                    this.holeSlots[i] = this.backgrounds[i].getHeight();
                }
            }

            if (this.arrowImage != null) {
                return;
            }

            this.arrowImage = GameUtil.loadImage("/menu/arrow");
            this.arrowWidth = this.arrowImage.getWidth();
            this.arrowHeight = this.arrowImage.getHeight();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void releasePauseImages() {
        this.buttonImage = null;
        this.pauseFontImage = null;
    }

    /**
     * Only pauseType 1 loads anything, and the button image comes from the same resource as the
     * first main menu frame.
     */
    private void loadPauseImages(int pauseType) {
        if (pauseType != 0 && pauseType == 1) {
            if (this.buttonImage == null) {
                this.buttonImage = GameUtil.loadImage("/menu/mainmenu0");
            }

            if (this.pauseFontImage == null) {
                this.pauseFontImage = GameUtil.loadImage("/font/pause");
            }
        }

    }

    /**
     * Only event types 7 and 16 have an effect, and each resets the timer or counter tied to the
     * given key code. All other event types and codes are ignored.
     */
    public final void handleKeyEvent(int eventType, int keyCode) {
        if (eventType == 7) {
            switch (keyCode) {
            case 8:
                this.actionTimer = 0;
                return;

            case 9:
                this.selectTimer = 0;
                return;

            case 10:
            case 15:
                this.npcSlot = 0;
                return;

            case 11:
                this.npcSlot = 0;
                return;

            case 12:
            case 13:
                this.resetCounter = 0;
                return;

            default:
                return;
            }
        } else {
            if (eventType == 16) {
                switch (keyCode) {
                case 20:
                    return;

                case 22:
                    this.rowIndex = 0;
                    return;

                case 24:
                    this.resetCounter = 0;
                    return;

                default:
                    return;
                }
            }

        }
    }

    public final void setScreenState(int newState, int newSubState) {
        // The outgoing state and sub-state are kept in cursorX and cursorY before being replaced,
        // so the new state can tell where it came from (the sub-state 14 case below checks this).
        this.cursorX = this.currentState;
        this.cursorY = this.currentSubState;
        this.currentState = newState;
        this.currentSubState = newSubState;
        // Every per-state image and sprite is cleared here before the switch, so each state
        // reloads only what it draws. This dereferences board, so the constructor must create
        // board before its first call to this method.
        this.board.playerSelf.extraSprite = null;
        this.buttonsImage = null;
        this.deleteDateImage = null;
        this.cardSprite = null;
        this.backgroundImage2 = null;
        this.scrollBarImages = null;
        this.splashImage = null;
        // gemImages and shopImage are not cleared above, so once loaded they carry over into later
        // states.
        switch (this.currentState) {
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
            if (this.buttonsImage == null) {
                this.buttonsImage = GameUtil.loadImage("/font/sound");
            }
            break;

        case 6:
            if (this.cardSprite == null) {
                this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                this.cardSprite.setLooping(true);
            }

            if (this.backgroundImage2 == null) {
                this.backgroundImage2 = GameUtil.loadImage("/menu/mainmenu0");
            }

            if (this.gemImages == null) {
                this.gemImages = new Image[3];
                this.offsets = new int[this.gemImages.length];
                this.baseY = new int[this.gemImages.length];
            }

            for (int i = 0; i < this.gemImages.length; ++i) {
                if (this.gemImages[i] == null) {
                    this.gemImages[i] = GameUtil.loadImage("/menu/selectBox" + i);
                    this.offsets[i] = this.gemImages[i].getWidth();
                    this.baseY[i] = this.gemImages[i].getHeight();
                }
            }
            break;

        case 7:
            switch (this.currentSubState) {
            case 8:
                this.releaseSceneImages();
                this.releasePauseImages();
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                int[] allNpcIds = {0, 1, 2, 5};
                int randomIndex = GameUtil.randomInt(4);

                this.arrowOffset = 0;
                this.blinkTimer = 0;
                this.blinkDirection = false;
                CardPile pile = this.board.playerSelf;
                int selectedNpcId = allNpcIds[randomIndex];

                // An existing npcSprite on the pile is reused. Only when it is absent is a sprite
                // loaded for one of the four listed ids, picked at random.
                if (pile.extraSprite == null) {
                    if (pile.npcSprite != null) {
                        pile.extraSprite = pile.npcSprite;
                        pile.extraSprite.setLooping(true);
                    } else {
                        pile.extraSprite = new Sprite("/npc/npc" + selectedNpcId + ".sprite", "/npc/npc" + selectedNpcId + ".png");
                        pile.extraSprite.setLooping(true);
                    }
                }
                break;

            case 9:
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                this.blinkCounter = -1;
                // Starting 10 pixels past the right edge matches the wrap point in tickCounters,
                // so the info text scrolls in from off-screen. A blinkCounter of -1 becomes 0 on
                // the first tick.
                this.infoX = GameUtil.screenWidth + 10;
                if (this.buttonsImage == null) {
                    this.buttonsImage = GameUtil.loadImage("/font/newGame");
                }

                if (this.cardSprite == null) {
                    this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.cardSprite.setLooping(true);
                }
                break;

            case 10:
                MusicPlayer.stopMusic();
                if (this.cardSprite == null) {
                    this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.cardSprite.setLooping(true);
                }

                if (this.backgroundImage2 == null) {
                    // backgrounds[0] and buttonImage are loaded from the same resource as the
                    // fallback, so either one is reused before a third copy is loaded.
                    if (this.backgrounds != null) {
                        if (this.backgrounds[0] != null) {
                            this.backgroundImage2 = this.backgrounds[0];
                        } else if (this.buttonImage != null) {
                            this.backgroundImage2 = this.buttonImage;
                        } else {
                            this.backgroundImage2 = GameUtil.loadImage("/menu/mainmenu0");
                        }
                    } else if (this.buttonImage != null) {
                        this.backgroundImage2 = this.buttonImage;
                    } else {
                        this.backgroundImage2 = GameUtil.loadImage("/menu/mainmenu0");
                    }
                }
                break;

            case 11:
                if (this.buttonsImage == null) {
                    this.buttonsImage = GameUtil.loadImage("/font/sound");
                }

                if (this.cardSprite == null) {
                    this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.cardSprite.setLooping(true);
                }
                break;

            case 12:
                this.blinkCounter = -1;
                this.lockedScroll = false;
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
                this.blinkCounter = -1;
                this.lockedScroll = false;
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
                    this.buttonsImage = GameUtil.loadImage("/font/sure");
                }

                // The delete-date caption is only loaded when the previous sub-state was 9; any
                // other entry into sub-state 14 shows just the confirm buttons.
                if (this.cursorY == 9 && this.deleteDateImage == null) {
                    this.deleteDateImage = GameUtil.loadImage("/font/deleteDate");
                }
                break;

            case 15:
                MusicPlayer.playTrack(1, true, "audio/midi", false);
                this.arrowOffset = 0;
                this.blinkTimer = 0;
                this.blinkDirection = false;
                this.inDialog = false;
                this.canSelect = false;
                this.blinkCounter = -1;
                this.infoX = GameUtil.screenWidth + 10;
                this.allowSelect = false;
                this.interludeBackground = null;
                break;

            case 34:
                MusicPlayer.playTrack(1, true, "audio/midi", false);
                // The story text starts below the list area. With listBottom 60 and a screen 320
                // pixels high, textY is 286.
                this.textY = GameUtil.screenHeight - this.listBottom + 26;
                // Lines are wrapped 26 pixels narrower than the screen.
                this.lines = GameUtil.wrapText("他是传说中的牌王，之前却历经坎坷。相传他的大哥是盗圣，二哥是大侠，可谓家世显赫。两位大哥的威名，始终把他笼罩在阴影之下。争强好胜的他，选择了离家出走的路，在父亲的指引下，让他进入了江湖的第一站。从此他便开始了艰苦卓绝的牌艺生涯。真正的江湖，跟他想象中的一样么？岁月的流逝，他能为自己扬名吗？只能让事实来说话...", GameUtil.screenWidth - 26);
                break;

            default:
                break;

            // These labels come after default, but Java matches switch labels regardless of their
            // order, so sub-states 36 and 37 still reach this load.
            case 36:
            case 37:
                try {
                    // A failed load is swallowed and catImage keeps whatever value it had before.
                    this.catImage = Image.createImage("/end.png");
                } catch (Exception exception) {
                }
            }
            break;

        case 16:
            switch (this.currentSubState) {
            // Leaving for sub-state 20 drops the title image and unpauses the board. Sub-state 22
            // pauses it again and reloads the title image.
            case 20:
                MusicPlayer.stopMusic();
                this.shopImage = null;
                this.board.paused = false;
                break;

            default:
                break;

            case 22:
                MusicPlayer.playTrack(0, true, "audio/midi", false);
                this.board.paused = true;
                if (this.cardSprite == null) {
                    this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.cardSprite.setLooping(true);
                }

                if (this.shopImage == null) {
                    this.shopImage = GameUtil.loadImage("/menu/title");
                    this.dragX = this.shopImage.getWidth();
                    // The title image holds four rows, so each row is a quarter of its height, for
                    // example 160 pixels giving rows of 40.
                    this.dragY = this.shopImage.getHeight() / 4;
                }
                break;

            case 23:
                if (this.cardSprite == null) {
                    this.cardSprite = new Sprite("/menu/coin.sprite", "/menu/coin.png");
                    this.cardSprite.setLooping(true);
                }

                if (this.buttonsImage == null) {
                    this.buttonsImage = GameUtil.loadImage("/font/sound");
                }
                break;

            case 24:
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
                    this.buttonsImage = GameUtil.loadImage("/font/sure");
                }
            }
        }

    }

}
