import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation cut from one PNG. A frame is a rectangle of the PNG with a reference point, and an
 * action (chosen with setAction) is a sequence of frame indices; repeating an index holds a frame
 * for more steps.
 *
 * The .sprite file is decimal integers separated by blanks or line breaks:
 *   frameCount, then per frame: x y w h refX refY (refX, refY inside the frame)
 *   actionCount, then per action: length, then that many frame indices
 */
public final class Sprite {
    private Image image;
    // per frame {x, y, w, h, refX, refY}
    private int[][] frames;
    private int[][] actions;
    private int x;
    private int y;
    private int action;
    private int step;
    private boolean looping;
    private boolean finished;

    public Sprite(String spriteFile, String pngFile) {
        try {
            InputStream in = getClass().getResourceAsStream(spriteFile);
            frames = new int[readInt(in)][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = readInt(in);
                }
            }
            actions = new int[readInt(in)][];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new int[readInt(in)];
                for (int j = 0; j < actions[i].length; j++) {
                    actions[i][j] = readInt(in);
                }
            }
            in.close();
            image = Image.createImage(pngFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reads the next non-negative decimal number, skipping any other characters before it.
    private static int readInt(InputStream in) throws IOException {
        int c = in.read();
        while (c != -1 && (c < '0' || c > '9')) {
            c = in.read();
        }
        int n = 0;
        while (c >= '0' && c <= '9') {
            n = n * 10 + c - '0';
            c = in.read();
        }
        return n;
    }

    // Places the reference point of the current frame at (x, y).
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Selects an action. Selecting the current one again changes nothing, so an animation drawn
    // with setAction(k) every tick keeps running.
    public void setAction(int k) {
        if (k != action) {
            action = k;
            step = 0;
            finished = false;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    // Advances one step. Stepping past the last frame marks the action finished, then wraps to
    // the first frame if looping and otherwise stays on the last.
    public void update() {
        if (step < actions[action].length - 1) {
            step++;
        } else {
            finished = true;
            if (looping) {
                step = 0;
            }
        }
    }

    // True once after the action has played to its end. Reading it rewinds the action, so the
    // next pass or bomb plays it in full again; a looping idle animation is never asked.
    public boolean isFinished() {
        if (!finished) {
            return false;
        }
        finished = false;
        step = 0;
        return true;
    }

    public void paint(Graphics g) {
        int[] f = frames[actions[action][step]];
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }
}
