import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen metrics, image loading, text and number drawing, random numbers and the saved progress.
 */
public final class GameUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int halfHeight;
    /**
     * Vertical reference line the menu panels are placed around; it lies below the middle.
     */
    public static int bottomY;
    /**
     * Six soft-key label rows; rowHeight / 6 is one row.
     */
    public static int rowHeight;
    public static int charWidth;
    /**
     * The text font.
     */
    public static Font font;

    // Soft-key labels by index: confirm, continue, back, quit, on, off.
    private static final String[] labels = {"确定", "继续", "返回", "退出", "开", "关"};
    private static final String storeName = "doudizhu";
    private static final Random generator = new Random();

    // The size fields must hold before the MIDlet constructor and DoudizhuScreen's field
    // initialisers read them. Font.getFont needs no display; the font metrics are read in setup.
    // The small font is the one nearest the 12 px the layout expects (13 px high in microemu).
    static {
        screenWidth = 240;
        screenHeight = 320;
        centerX = screenWidth / 2;
        halfHeight = screenHeight / 2;
        bottomY = screenHeight / 2 + 16;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Called once from the GameCanvas constructor: sets the metrics that come from the font.
     */
    public static void setup() {
        charWidth = font.charWidth('汉');
        rowHeight = 6 * (font.getHeight() + 4);
    }

    /**
     * Loads name + ".png". A failure is printed and gives null.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name + ".png");
        } catch (Exception e) {
            System.out.println("loadImage " + name + ".png: " + e);
            return null;
        }
    }

    /**
     * Wraps text to wrapWidth pixels and draws it like drawTextLines.
     */
    public static void drawText(Graphics g, String text, int wrapWidth, int x, int y, int anchor,
            int color, int shadowColor, int maxLines, int firstLine, boolean shadow) {
        drawTextLines(g, wrapText(text, wrapWidth), x, y, anchor, color, shadowColor, maxLines, firstLine, shadow);
    }

    /**
     * Draws lines[firstLine] onwards, at most maxLines of them, one every font height + 5 pixels,
     * each with the anchor given. With shadow set, shadowColor is drawn 1 px down and right under
     * the text. The clip is set to the whole screen first, since some callers leave a smaller one.
     * Returns true when the last line is among those shown.
     */
    public static boolean drawTextLines(Graphics g, String[] lines, int x, int y, int anchor,
            int color, int shadowColor, int maxLines, int firstLine, boolean shadow) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        for (int i = firstLine; i < lines.length && i < firstLine + maxLines; i++) {
            if (shadow) {
                g.setColor(shadowColor);
                g.drawString(lines[i], x + 1, y + 1, anchor);
            }
            g.setColor(color);
            g.drawString(lines[i], x, y, anchor);
            y += font.getHeight() + 5;
        }
        return firstLine + maxLines >= lines.length;
    }

    /**
     * Draws value right-aligned at x from a strip of base digit glyphs, each digitWidth by
     * digitHeight. Returns the number of digits drawn. The caller's clip is kept.
     */
    public static int drawNumber(Graphics g, Image digits, int value, int x, int y,
            int digitWidth, int digitHeight, int base) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int count = 0;
        do {
            x -= digitWidth;
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digits, x - value % base * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            value /= base;
            count++;
        } while (value > 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return count;
    }

    /**
     * Draws the soft-key labels in the bottom corners: 0 confirm, 1 continue, 2 back, 3 quit,
     * 4 on, 5 off, -1 none. Callers always pass 0 as extra; it is not used.
     */
    public static void drawSoftKeys(Graphics g, int left, int right, int extra) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        if (left >= 0) {
            drawLabel(g, labels[left], 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right >= 0) {
            drawLabel(g, labels[right], screenWidth - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // White label with a black shadow, 3 px above the bottom edge.
    private static void drawLabel(Graphics g, String label, int x, int anchor) {
        g.setColor(0);
        g.drawString(label, x + 1, screenHeight - 2, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(label, x, screenHeight - 3, anchor);
    }

    /**
     * Splits text into lines no wider than pixelWidth in the text font. Lines break at a newline,
     * else at the last space on the line, else before the character that does not fit (Chinese
     * text has no spaces). Never null; empty text gives one empty line.
     */
    public static String[] wrapText(String text, int pixelWidth) {
        String[] lines = new String[wrap(text, pixelWidth, null)];
        wrap(text, pixelWidth, lines);
        return lines;
    }

    // Counts the lines of text and, when lines is not null, stores them there.
    private static int wrap(String text, int pixelWidth, String[] lines) {
        int count = 0;
        int start = 0;
        int space = -1;
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = -1;
            int next = 0;
            if (c == '\n') {
                end = i;
                next = i + 1;
            } else if (i > start && width + font.charWidth(c) > pixelWidth) {
                if (c == ' ') {
                    end = i;
                    next = i + 1;
                } else if (space > start) {
                    end = space;
                    next = space + 1;
                } else {
                    end = i;
                    next = i;
                }
            }
            if (end >= 0) {
                if (lines != null) {
                    lines[count] = text.substring(start, end);
                }
                count++;
                start = next;
                i = next;
                space = -1;
                width = 0;
            } else {
                if (c == ' ') {
                    space = i;
                }
                width += font.charWidth(c);
                i++;
            }
        }
        if (lines != null) {
            lines[count] = text.substring(start);
        }
        return count + 1;
    }

    /**
     * Uniform in 0 to n - 1.
     */
    public static int random(int n) {
        return generator.nextInt(n);
    }

    /**
     * Returns count different numbers from 0 to range - 1 in random order; with count equal to
     * range this is a permutation of 0 to count - 1.
     */
    public static int[] shuffle(int count, int range) {
        int[] pool = new int[range];
        for (int i = 0; i < range; i++) {
            pool[i] = i;
        }
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            int j = i + generator.nextInt(range - i);
            int swap = pool[i];
            pool[i] = pool[j];
            pool[j] = swap;
            result[i] = pool[i];
        }
        return result;
    }

    /**
     * Restores the saved progress, if any: the unlocked opponent count, the human's coins and the
     * opponents' coins (cpu1Coins, cpu2Coins), which mode 1 builds the opponents from. Called from
     * the GameCanvas constructor, once instance and board exist.
     */
    public static void initialize() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                GameCanvas canvas = GameCanvas.getInstance();
                canvas.maxUnlocked = in.readInt();
                canvas.board.human.coins = in.readInt();
                canvas.board.cpu1Coins = in.readInt();
                canvas.board.cpu2Coins = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves what initialize restores, into record 1. Before the game screen exists there is
     * nothing to save, and the stored save is left as it is.
     */
    public static void shutdown() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(canvas.maxUnlocked);
            out.writeInt(canvas.board.human.coins);
            out.writeInt(canvas.board.cpu1Coins);
            out.writeInt(canvas.board.cpu2Coins);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
