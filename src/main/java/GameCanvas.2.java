import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the game's menu and panel screens and records key events in a fixed buffer.
 * The key buffer fields are static, so every instance shares them.
 */
public final class GameCanvas
        extends Canvas implements Runnable {
    public DoudizhuScreen board;

    private Image splashImage;
    private Image anyKeyImage;
    private Image gemImages[];
    private int offsets[];
    private int baseY[];

    private boolean fireKeyPressed;
    private boolean lockedScroll;

    private static final int KEY_BUFFER_SIZE = 20;

    /**
     * Parallel to keyStates: a slot's key code is only meaningful while its state is not -1.
     */
    private static int[] pendingKeyCodes = new int[KEY_BUFFER_SIZE];
    private static int keyCount;
    private static int[] keyStates = new int[KEY_BUFFER_SIZE];

    private void drawSplash(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(splashImage, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 3);
    }

    private Image shadowImage;
    private Image buttonImage;

    /**
     * Tiles shadowImage over a width by height band starting at row y, always from column 0. Each
     * loop runs one extra tile so a partial tile still covers the edge. Like every draw method
     * here, it saves the caller's clip and restores it last, so callers keep their own clipping.
     */
    private void drawTiledArea(Graphics graphics, int x, int y, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (shadowImage != null) {
            graphics.setClip(0, y, width, height);
            for (int col = 0; col < width / shadowImage.getWidth() + 1; col++) {
                for (int i = 0; i < height / shadowImage.getHeight() + 1; i++) {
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
        graphics.setClip(GameUtil.centerX, 0, image.getWidth(), image.getHeight());
        DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(image, GameUtil.centerX, 0, 20, 8192);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private Image scrollBarImages[];
    private int scrollBarWidths[];
    private int scrollBarHeights[];

    private void drawScrollBar(Graphics graphics, int x, int y, int height, int index, int count) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(scrollBarImages[0], x, y, 20);
        // The track spans the bar minus one cap at each end. The loop overdraws by a tile and the
        // clip cuts it off.
        graphics.setClip(x, y + scrollBarHeights[0], scrollBarWidths[0], height - (scrollBarHeights[0] << 1));
        for (int i = 0; i < height / scrollBarHeights[1] + 1; i++) {
            graphics.drawImage(scrollBarImages[1], x, y + scrollBarHeights[0] + i * scrollBarHeights[1], 20);
        }
        graphics.setClip(x, y, scrollBarWidths[0], height);
        // count must not be zero, or this divides by zero. For example, height 100, cap 10 and
        // count 8 give a step of (100 - 20) / 8 = 10.
        int step = (height - (scrollBarHeights[0] << 1)) / count;
        graphics.setClip(x, y + height - scrollBarHeights[0], scrollBarWidths[0], scrollBarHeights[0]);
        DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(scrollBarImages[0], x, y + height - scrollBarHeights[0], 20, 16384);
        int thumbY;
        // With the numbers above, index 3 puts the thumb at y - 3 + 10 + 30 = y + 37. Past the
        // track end, or at the last index, the thumb is pinned at y + 78.
        if ((thumbY = y - 3 + scrollBarHeights[0] + index * step) > y + height - (scrollBarHeights[0] << 1) || index == count) {
            thumbY = y + height - (scrollBarHeights[0] << 1) - 2;
        }
        graphics.setClip(x, thumbY, scrollBarWidths[2], scrollBarHeights[2]);
        graphics.drawImage(scrollBarImages[2], x, thumbY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private Image backgroundImage2;
    private Sprite cardSprite;

    private void drawLoadingScreen(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, backgroundImage2);
        int y = GameUtil.bottomY - GameUtil.panelImage.getHeight() - 10;
        int width = GameUtil.screenWidth - 2 * 40;
        int height = GameUtil.panelImage.getHeight() * 3;
        // Order matters: background first, then the shade tiles over it, then the panel and text
        // on top.
        drawTiledArea(graphics, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawPanel(graphics, 40, y, width, height);
        graphics.setColor(6634821);
        graphics.drawString("\u8bfb\u53d6\u4e2d..", GameUtil.centerX, y + 10, 17);
        int spriteY = y + 25;
        if (cardSprite != null) {
            cardSprite.setPosition(65, spriteY);
            cardSprite.setFrame(0);
            cardSprite.update();
            cardSprite.paint(graphics);
            cardSprite.setPosition(GameUtil.screenWidth - 65, spriteY);
            cardSprite.setFrame(0);
            cardSprite.update();
            cardSprite.paint(graphics);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int rowIndex = 0;

    private void drawStartMenu(Graphics graphics) {
        int clipX = graphics.getClipX();
        int sy = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.drawImage(buttonImage, 0, 0, 20);
        graphics.setClip(GameUtil.centerX, 0, buttonImage.getWidth(), buttonImage.getHeight());
        DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(buttonImage, GameUtil.centerX, 0, 20, 8192);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        int y = GameUtil.bottomY - pauseFontImage.getHeight() - 20;
        drawPanel(graphics, 40, y, GameUtil.screenWidth - 2 * 40, pauseFontImage.getHeight() + 2 * 20);
        graphics.drawImage(pauseFontImage, GameUtil.centerX, y + 20, 17);
        int startX = GameUtil.centerX - (pauseFontImage.getWidth() >> 1) - 15;
        int startY = y + 20 + 7;
        for (int col = 0; col < 2; col++) {
            // The cursor moves by a quarter of the image height per row, so rowIndex is expected
            // to be 0 to 3. The two sprites sit 15 px outside each side of the image.
            cardSprite.setPosition(startX + col * (pauseFontImage.getWidth() + 30), startY + rowIndex * (pauseFontImage.getHeight() / 4));
            cardSprite.setFrame(0);
            cardSprite.update();
            cardSprite.paint(graphics);
        }
        GameUtil.drawArrows(graphics, 0, -1, 0);
        graphics.setClip(clipX, sy, clipWidth, clipHeight);
    }

    private Image buttonsImage;
    private int cursorX = -1;
    private int cursorY = -1;
    private Image deleteDateImage;

    private void drawDialog(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        int x = GameUtil.centerX - (buttonsImage.getWidth() >> 1) - 50;
        int y = GameUtil.bottomY - (buttonsImage.getHeight() << 2);
        int width = GameUtil.screenWidth - (x << 1);
        // The panel is 5 button heights tall.
        int height = (2 << 1) + 1;
        int i = buttonsImage.getHeight() * height;
        drawFullScreenImage(graphics, image);
        drawPanel(graphics, x, y, width, i);
        // Only cursor state 9 (2 * 4 + 1) shows the delete image instead of the buttons.
        if (cursorY == 2 * 4 + 1) {
            graphics.drawImage(deleteDateImage, GameUtil.centerX, y + 12 + 9, 17);
        } else {
            graphics.drawImage(buttonsImage, GameUtil.centerX, (i >> 1) + y, 3);
        }
        GameUtil.drawArrows(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int dragX;
    private int dragY;
    private Image shopImage;
    private int npcSlot = 0;
    private Image pauseFontImage;

    private void drawTextPanel(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The shift binds after the addition, so this is (h + 6) * 4 above bottomY.
        int y = GameUtil.bottomY - (GameUtil.panelImage.getHeight() + 6 << 2);
        int width = GameUtil.screenWidth - 2 * 40;
        int height = 9 * (GameUtil.panelImage.getHeight() + 6);
        // This reduces to 40 + o + (width - 3o) / 2, where o = offsets[2]. For width 160 and o = 8
        // it gives 116.
        int txtStartX = 40 + offsets[2] + (width + 40 - 2 * offsets[2] - (40 + offsets[2]) >> 1);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, image);
        graphics.setClip(10, 1, dragX, dragY);
        graphics.drawImage(shopImage, 10, 1 - (dragY << 1), 20);
        drawPanel(graphics, 40, y, width, height);
        lockedScroll = GameUtil.drawTextLines(graphics, GameConfig.storyText, txtStartX, y + 10, 17, 6634821, 12620075, 9, resetCounter, true);
        // Nine lines are visible. The bar appears only when the text is longer, and its last index
        // (length - 9) is the last full page.
        if (9 < GameConfig.storyText.length) {
            drawScrollBar(graphics, width + 40 - 2 * offsets[2], y + 10, height - 20, resetCounter, GameConfig.storyText.length - 9);
        }
        GameUtil.drawArrows(graphics, -1, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawOptionsMenu(Graphics graphics, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int x = GameUtil.centerX - 8 - 70;
        int y = GameUtil.bottomY - 72;
        int width = GameUtil.screenWidth - (x << 1);
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        drawFullScreenImage(graphics, image);
        graphics.setClip(10, 1, dragX, dragY);
        graphics.drawImage(shopImage, 10, 1 - dragY, 20);
        drawPanel(graphics, x, y, width, 108);
        // Each clip window shows one slice of buttonsImage. The third draw is shifted 16 px left,
        // so its window shows the part 16 px into the image.
        graphics.setClip(GameUtil.centerX - 48, y + 15, 96, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX, y + 15, 17);
        graphics.setClip(GameUtil.centerX - 8, y + 15 + 18 + 10 + 5, 16, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX - 8, y + 15 + 18 + 10 + 5, 20);
        graphics.setClip(GameUtil.centerX - 8, y + 15 + 46 + 10, 16, 18);
        graphics.drawImage(buttonsImage, GameUtil.centerX - 8 - 16, y + 15 + 46 + 10, 20);
        int startX = GameUtil.centerX - 32;
        int startY = y + 15 + 28 + 12;
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        for (int col = 0; col < 2; col++) {
            // Two cursor sprites 64 px apart. Each npcSlot step moves them down one 23 px row.
            cardSprite.setPosition(startX + (col << 6), startY + npcSlot * 23);
            cardSprite.setFrame(0);
            cardSprite.update();
            cardSprite.paint(graphics);
        }
        GameUtil.drawArrows(graphics, 0, 2, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int resetCounter;
    private int arrowOffset;
    private int blinkTimer;
    private boolean blinkDirection;

    // Moves the arrow offset back and forth between 0 and 5.
    private void updateBlink() {
        // blinkTimer counts up to 101 and then wraps to 0.
        blinkTimer++;
        if (0 == 0) {
            if (arrowOffset == 5) {
                blinkDirection = true;
            } else if (arrowOffset == 0) {
                blinkDirection = false;
            }
            if (blinkDirection) {
                arrowOffset--;
            } else {
                arrowOffset++;
            }
            if (blinkTimer > 100) {
                blinkTimer = 0;
            }
        }
    }

    /**
     * Draws a framed panel: a fill with two stripes, tiled texture, top and bottom edge tiles, and
     * border pieces from gemImages[0]. Tile sizes (offsets, baseY) must be non-zero when their
     * image is set. baseY[0] must be at least 2 so half of it is not zero.
     */
    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        graphics.setColor(16772558);
        graphics.fillRect(x, y + 3, width, height - 6);
        graphics.setColor(15515765);
        graphics.fillRect(x, y + 3, width, 5);
        graphics.fillRect(x, y + 3 + height - 6 - 5, width, 5);
        graphics.setClip(x, y + 3, width, height - 6);
        DirectGraphics directGraphics;
        if (gemImages[1] != null) {
            for (int col = 0; col < width / offsets[1] + 1; col++) {
                for (int i = 0; i < height / baseY[1] + 1; i++) {
                    graphics.drawImage(gemImages[1], x + col * offsets[1], y + i * baseY[1], 20);
                }
            }
        }
        if (gemImages[2] != null) {
            for (int col = 0; col < width / offsets[2] + 1; col++) {
                graphics.drawImage(gemImages[2], x + col * offsets[2], y + 3, 20);
                graphics.drawImage(gemImages[2], x + col * offsets[2], y + 3 + (height - 6) - baseY[2], 20);
            }
        }
        graphics.setClip(x, y, width, height);
        if (gemImages[0] != null) {
            int math;
            // Side pieces are half of gemImages[0]'s height. If the run does not divide evenly,
            // one extra piece is placed just above the bottom corner. For example, with height 16
            // (half 8) and a panel height of 60, segments cover y + 8 to y + 48, and this piece
            // covers y + 44 to y + 52.
            if ((math = (height - (baseY[0] >> 1)) % (baseY[0] >> 1)) != 0) {
                graphics.setClip(x, y + height - baseY[0], offsets[0], baseY[0] >> 1);
                graphics.drawImage(gemImages[0], x, y + height - baseY[0] - (baseY[0] >> 1), 20);
                graphics.setClip(x + width - offsets[0], y + height - baseY[0], offsets[0], baseY[0] >> 1);
                (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(gemImages[0], x + width - offsets[0], y + height - baseY[0] - (baseY[0] >> 1), 20, 8192);
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            }
            for (int i = 1; i < (height - (baseY[0] >> 1)) / (baseY[0] >> 1); i++) {
                graphics.setClip(x, y + i * (baseY[0] >> 1), offsets[0], baseY[0] >> 1);
                // Drawing half an image higher inside a half-height clip shows the lower half of
                // the image.
                graphics.drawImage(gemImages[0], x, y + i * (baseY[0] >> 1) - (baseY[0] >> 1), 20);
                graphics.setClip(x + width - offsets[0], y + i * (baseY[0] >> 1), offsets[0], baseY[0] >> 1);
                (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(gemImages[0], x + width - offsets[0], y + i * (baseY[0] >> 1) - (baseY[0] >> 1), 20, 8192);
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            }
            // Corners: top-left as is, bottom-left flipped vertically, top-right flipped
            // horizontally, bottom-right rotated 180.
            graphics.setClip(x, y, offsets[0], baseY[0] >> 1);
            graphics.drawImage(gemImages[0], x, y, 20);
            graphics.setClip(x, y + height - (baseY[0] >> 1), offsets[0], baseY[0] >> 1);
            (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(gemImages[0], x, y + height - baseY[0], 20, 16384);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.setClip(x + width - offsets[0], y, offsets[0], baseY[0] >> 1);
            (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(gemImages[0], x + width - offsets[0], y, 20, 8192);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            graphics.setClip(x + width - offsets[0], y + height - (baseY[0] >> 1), offsets[0], baseY[0] >> 1);
            (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(gemImages[0], x + width - offsets[0], y + height - baseY[0], 20, 180);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public boolean exitRequested;

    // Maps a key code to the matching digit key code, using the game action for other keys.
    private int toDigitKey(int i) {
        // Digits '0' to '9', '*' and '#' pass through unchanged.
        if (i >= 48 && i <= 57 || i == 42 || i == 35) {
            return i;
        }
        int action;
        try {
            // getGameAction may throw for unmapped codes; this treats those as no action.
            action = super.getGameAction(i);
        } catch (Exception exception) {
            action = 0;
        }
        if (action != 0) {
            int keyCode;
            // Game actions map onto keypad digits: FIRE to 5, UP to 2, DOWN to 8, LEFT to 4, RIGHT
            // to 6. Any other action gives 0.
            if (action == 8) {
                keyCode = 53;
            } else if (action == 1) {
                keyCode = 50;
            } else if (action == 6) {
                keyCode = 56;
            } else if (action == 2) {
                keyCode = 52;
            } else if (action == 5) {
                keyCode = 54;
            } else {
                keyCode = 0;
            }
            return keyCode;
        }
        return 0;
    }

    // Stores the key event in the first free slot of the buffer.
    private static void queueKey(int keyCode, int action) {
        // A slot is free only when its state is -1. When all 20 are taken, the event is dropped
        // silently.
        for (int i = 0; i < KEY_BUFFER_SIZE; i++) {
            if (keyStates[i] == -1) {
                keyStates[i] = action;
                pendingKeyCodes[i] = keyCode;
                return;
            }
        }
    }

    private int normalizeKeyCode(int i) {
        switch (i) {
            case 101:
            case 22:
            case -7:
            case -22:
                // Soft key codes fold into 101, 100 or 102, so later handling sees one code per
                // soft key.
                return 101;
            case -21:
            case 21:
            case 100:
                return 100;
            case -11:
            case -8:
                return 102;
            case -6:
                // -6 counts as soft key 100 unless fireKeyPressed is set.
                if (fireKeyPressed) {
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
                return i;
        }
        return i;
    }

    protected final void keyPressed(int keyCode) {
        // While an exit is pending, the first key press only frees the splash images and is not
        // queued.
        if (exitRequested) {
            exitRequested = false;
            splashImage = null;
            anyKeyImage = null;
            return;
        }
        // States: 0 = pressed, 1 = released, 2 = repeated, 3 = pressed for soft keys 100 and 101.
        if ((keyCode = normalizeKeyCode(keyCode)) != 100 && keyCode != 101) {
            queueKey(keyCode, 0);
            return;
        }
        queueKey(keyCode, 3);
    }

    protected final void keyReleased(int keyCode) {
        queueKey(normalizeKeyCode(keyCode), 1);
    }

    protected final void keyRepeated(int keyCode) {
        queueKey(normalizeKeyCode(keyCode), 2);
    }
}
