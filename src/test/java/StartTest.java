import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    // Music chosen on the title screen: splash (2), loading (6), then the main menu with music on.
    @Test
    public void titleChoiceLeadsThroughSplashAndLoadingToTheMenu() {
        Game.launch();
        ((Settings) Display.getDisplay(GoldenLotusMidlet.instance).getCurrent()).keyPressed(Game.CONFIRM);
        Game.waitFor(2, -1);
        Game.waitFor(6, -1);
        Game.waitFor(7, 8);
        assertTrue(Settings.musicEnabled);
        assertTrue(MusicPlayer.soundEnabled);
    }
}
