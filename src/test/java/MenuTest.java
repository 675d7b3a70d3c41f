/*
 * Drives the main menu in one started MIDlet. It covers cursor wrapping, the Continue entry that
 * appears only once LVL is above 0, choosing with Fire or the left soft key, the five help pages
 * and the about screen. Before each test LVL is set to 0 and the menu is entered again, so the
 * tests do not depend on their order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.startToMenu();
    }

    @Before
    public void backToMenu() {
        // Moving to the about state and back to state 10 enters the menu again, which sets its
        // starting cursor from LVL. With LVL 0 the cursor starts on entry 1; with LVL 1 it starts
        // on Continue, entry 0.
        MainMIDlet.settings.put("LVL", "0");
        game.setState(50);
        game.setState(10);
    }

    @Test
    public void upAndDownWrapAndSkipContinueWhileNoLevelIsUnlocked() {
        assertEquals(1, game.selection);
        Phone.press(Phone.UP);
        // With nothing unlocked, down from 5 skips entry 0 and lands on 1.
        assertEquals(5, game.selection);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.selection);
        Phone.press(Phone.DOWN);
        assertEquals(2, game.selection);

        MainMIDlet.settings.put("LVL", "1");
        game.setState(50);
        game.setState(10);
        assertEquals("continue is offered once a level is unlocked", 0, game.selection);
        Phone.press(Phone.UP);
        assertEquals(5, game.selection);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selection);
    }

    @Test
    public void fireOrLeftSoftKeyChooses() {
        // One down from New game reaches entry 2, options, in state 30. Back on the menu, two
        // downs from 1 reach entry 3, help, in state 40.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("options", 30, game.state);
        game.setState(10);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("help", 40, game.state);
    }

    @Test
    public void helpTurnsItsFivePagesAndFireReturns() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(40, game.state);
        assertEquals(0, game.selection);
        // Help pages run from 0 to 4 and wrap both ways.
        for (int page = 1; page <= 4; page++) {
            Phone.press(Phone.DOWN);
            assertEquals(page, game.selection);
        }
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selection);
        Phone.press(Phone.UP);
        assertEquals(4, game.selection);
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }

    @Test
    public void aboutShowsItsLinesAndFireReturns() {
        // Up from 1 wraps to 5, then up again reaches 4, the about entry.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(50, game.state);
        // The about screen stays open across frames until Fire is pressed.
        Phone.frames(3);
        assertEquals(50, game.state);
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }
}
