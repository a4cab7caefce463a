import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tests share one game and return to the main menu, except the last (by name), which leaves a
// match paused.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() {
        Game.start(false);
    }

    // 4 and 6 move the main menu cursor with wrap-around; confirm opens the item's screen, and
    // back on the quit question and on About returns to the screen it came from.
    @Test
    public void menuKeysMoveTheCursorAndOpenAndLeaveScreens() {
        Game.choose(3);
        Game.waitFor(7, 13);
        Game.press(Game.BACK);
        Game.waitFor(7, 8);
        Game.choose(5);
        Game.waitFor(7, 14);
        Game.press(Game.BACK);
        Game.waitFor(7, 8);
        Game.press('6');
        assertEquals(0, Game.get("menuIndex"));
        Game.press('4');
        Game.press('4');
        assertEquals(4, Game.get("menuIndex"));
        Game.press(Game.CONFIRM);
        Game.waitFor(7, 36);
        Game.press(Game.BACK);
        Game.waitFor(7, 8);
    }

    // Releasing the soft key that opened the help, or a key the help doesn't use (5), must not
    // latch a key that blocks scrolling.
    @Test
    public void helpScrollsAfterTheSoftKeyThatOpenedItIsReleased() {
        Game.choose(2);
        Game.waitFor(7, 12);
        Game.press('8');
        assertEquals(1, Game.get("scrollLine"));
        Game.press('5');
        Game.press('8');
        assertEquals(2, Game.get("scrollLine"));
        Game.press(Game.BACK);
        Game.waitFor(7, 8);
    }

    // The sound screen opened from the pause menu starts on its first row (on) every time, not
    // where its cursor was left.
    @Test
    public void soundScreenFromThePauseMenuStartsOnItsFirstRow() {
        Game.startMatch();
        Game.pressUntil(Game.BACK, 16, 22);
        Game.press('8');
        Game.press(Game.CONFIRM);
        Game.waitFor(16, 23);
        Game.press('8');
        assertEquals(1, Game.get("npcSlot"));
        Game.press(Game.BACK);
        Game.waitFor(16, 22);
        Game.press(Game.CONFIRM);
        Game.waitFor(16, 23);
        assertEquals(0, Game.get("npcSlot"));
    }
}
