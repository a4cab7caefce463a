import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title screen: shows the title image, asks whether music should play and then opens the
 * game screen.
 */
public final class Settings extends Canvas {
    /**
     * The choice made here; GameCanvas reads it when the main menu loads.
     */
    public static boolean musicEnabled;
    private GoldenLotusMidlet midlet;
    private int width;
    private int height;
    private Image image;

    /**
     * music is the default choice. If the image cannot load, only the background is drawn.
     */
    public Settings(GoldenLotusMidlet midlet, int width, int height, boolean music, String imagePath) {
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        musicEnabled = music;
        setFullScreenMode(true);
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            System.out.println("Settings " + imagePath + ": " + e);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        // "Turn the music on?" above the soft-key labels on / off.
        String[] prompt = {"\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f"};
        GameUtil.drawTextLines(g, prompt, width >> 1, height - 2 * (GameUtil.font.getHeight() + 5),
                Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0, 1, 0, true);
        GameUtil.drawSoftKeys(g, 4, 5, 0);
    }

    // Left soft key, FIRE or 5 turns music on; right soft key turns it off. Either opens the game.
    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
            musicEnabled = true;
        } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
            musicEnabled = false;
        } else if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) {
            musicEnabled = true;
        } else {
            return;
        }
        midlet.showGameScreen();
    }
}
