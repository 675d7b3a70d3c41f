/*
 * Follows progress across levels in one started MIDlet. Finishing a level saves SCO and LVL to the
 * Wiz store and opens the level map in state 110. The map counts the score up, moves its cursor
 * and hero, and plays the chosen level. The tests also cover Continue, New game after progress,
 * the ending once every coin is taken, and the pause menu. Tests that need stored progress set it
 * first with Phone.playLevel or Phone.continueWith.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.startToMenu();
    }

    @Test
    public void newGameAfterTheLevelMapStartsProgressAfresh() {
        Phone.playLevel(0);
        // Thirty frames let the map finish counting and moving before Fire plays level 1.
        // Finishing level 1 then unlocks level 2.
        Phone.finishLevel();
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        Phone.frames(11);
        assertEquals(1, game.levelIndex);
        Phone.finishLevel();
        assertEquals(110, game.state);
        assertEquals(2, game.unlockedLevel);

        // New game resets progress, so finishing level 0 with 10 coins sets LVL back to 1 and the
        // total to 10, without adding to the earlier run.
        Phone.playLevel(0);
        game.levelScore = 10;
        Phone.finishLevel();
        assertEquals("finishing level 0 unlocks level 1", "1", MainMIDlet.settings.get("LVL"));
        assertEquals(1, game.unlockedLevel);
        assertEquals(10, game.totalScore);
    }

    @Test
    public void finishingSavesTheScoreUnlocksTheNextLevelAndTheMapCountsUp() {
        Phone.playLevel(0);
        // Column 7 holds a coin, so level 0 ends with a score of 1.
        Phone.standAt(7, 4);
        Phone.frames(1);
        Phone.finishLevel();
        RecordStorage saved = RecordStorage.open("Wiz");
        assertEquals("1", saved.get("SCO0"));
        assertEquals("1", saved.get("LVL"));
        assertEquals(110, game.state);
        assertTrue(game.countingScore);
        assertEquals(1, game.totalScore);
        // The score counts up for 16 frames. The cursor then aims at the next level, and 8 more
        // frames walk the hero to levelX[1].
        Phone.frames(16);
        assertFalse(game.countingScore);
        assertEquals("the cursor heads for the next level", 1, game.selection);
        Phone.frames(8);
        assertEquals(1, game.levelIndex);
        assertEquals(GameCanvas.levelX[1], game.hero.posX);
    }

    @Test
    public void theLevelMapMovesAmongUnlockedLevelsAndPlaysTheChosenOne() {
        // With LVL 2 and saved scores 7 and 4, Continue opens the map on level 2 with a total of
        // 11.
        Phone.continueWith(2, new int[] {7, 4});
        assertEquals("continue opens the level map", 110, game.state);
        assertEquals(2, game.levelIndex);
        assertEquals("the total beside 100", 11, game.totalScore);
        // Right from 2 stays put because level 3 is locked. Left moves to 1, and 8 frames carry
        // the hero there before Fire starts that level.
        Phone.press(Phone.RIGHT);
        assertEquals("level 3 is locked", 2, game.selection);
        Phone.press(Phone.LEFT);
        assertEquals(1, game.selection);
        Phone.frames(8);
        assertEquals(1, game.levelIndex);
        Phone.press(Phone.FIRE);
        assertEquals(120, game.state);
        assertEquals(1, game.levelIndex);

        Phone.continueWith(2, new int[] {7, 4});
        // The right soft key leaves the map for the menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(10, game.state);
    }

    @Test
    public void theCoinsOfAllLevelsShowTheEnding() {
        // The first eight pars are saved as scores, leaving only level 8's coins to collect.
        // Taking all 12 and finishing brings the total to 100 and shows the ending in state 90
        // with string 14.
        int[] pars = new int[8];
        System.arraycopy(GameCanvas.levelPar, 0, pars, 0, 8);
        Phone.continueWith(8, pars);
        Phone.press(Phone.FIRE);
        Phone.frames(11);
        assertEquals(8, game.levelIndex);
        for (int i = 0; i < game.actors.length; i++) {
            Actor coin = game.actors[i];
            if (coin.kind == 2 && coin.behavior == 3) {
                game.hero.target = null;
                game.hero.posX = coin.posX;
                game.hero.posY = coin.posY;
                Phone.frames(1);
            }
        }
        assertEquals(12, game.levelScore);
        Phone.finishLevel();
        assertEquals(100, game.totalScore);
        assertEquals("the ending", 90, game.state);
        assertEquals(MainMIDlet.getString(14).substring(0, 5), GameCanvas.textLines[0].substring(0, 5));
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }

    @Test
    public void thePauseMenuResumesTogglesOptionsAndLeavesThroughTheLogo() {
        Phone.playLevel(0);
        // The left soft key pauses play in state 70. Hiding and then showing the app must leave it
        // paused.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(70, game.state);
        assertTrue(game.paused);
        game.hideNotify();
        game.showNotify();
        assertTrue("still paused after the app is shown again", game.paused);
        Phone.press(Phone.FIRE);
        assertEquals("resume", 20, game.state);
        assertFalse(game.paused);

        Phone.press(Phone.SOFT_LEFT);
        // Entry 1 of the pause menu opens options in place. The first two entries toggle sound and
        // vibration and save SND and VIB at once, and the third returns to play.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("options", game.showOptions);
        boolean sound = MainMIDlet.soundEnabled;
        boolean vibration = MainMIDlet.vibrationEnabled;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        RecordStorage saved = RecordStorage.open("Wiz");
        assertEquals("" + !sound, saved.get("SND"));
        assertEquals("" + !vibration, saved.get("VIB"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("back to play", 20, game.state);

        Phone.press(Phone.SOFT_LEFT);
        // Up from the first pause entry selects the one that leaves through the logo, state 5. A
        // further Fire there reaches the menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("the logo", 5, game.state);
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }
}
