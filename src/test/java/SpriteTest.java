import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    private static Graphics g;

    // Images need the emulator's device.
    @BeforeClass
    public static void device() {
        Game.launch();
        g = Image.createImage(240, 320).getGraphics();
    }

    // Steps and paints a sprite n times, checking that it does not report its end on the way.
    private static void play(Sprite sprite, int n) {
        for (int i = 0; i < n; i++) {
            assertFalse("step " + i, sprite.isFinished());
            sprite.update();
            sprite.paint(g);
        }
    }

    // The pass sprite's action is 8 steps: the end is reported after the 8th, once, and a
    // sprite stepped on past its end still paints.
    @Test
    public void nonLoopingSpriteFinishesAtTheEndOfItsSteps() {
        Sprite sprite = new Sprite("/game/pass.sprite", "/game/pass.png");
        play(sprite, 8);
        assertTrue(sprite.isFinished());
        assertFalse(sprite.isFinished());
        play(sprite, 8);
        for (int i = 0; i < 20; i++) {
            sprite.update();
            sprite.paint(g);
        }
        assertTrue(sprite.isFinished());
    }

    // A looping sprite left running (the idle figures) keeps painting, and one that is asked
    // (the pass sprite) reports the end of every play-through.
    @Test
    public void loopingSpriteKeepsPlaying() {
        Sprite sprite = new Sprite("/game/pass.sprite", "/game/pass.png");
        sprite.setLooping(true);
        for (int i = 0; i < 30; i++) {
            sprite.update();
            sprite.paint(g);
        }
        assertTrue(sprite.isFinished());
        play(sprite, 8);
        assertTrue(sprite.isFinished());
        play(sprite, 8);
        assertTrue(sprite.isFinished());
    }
}
