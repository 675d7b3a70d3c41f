/*
 * Checks the rules that play rests on, with level 0 loaded again before each test. It covers box
 * overlap, the hero's firing box, the reach of a shot by charge, landing on enemies and platforms,
 * fall damage, the blink after a hit, unlocking levels and totalling scores. Positions use 24-px
 * columns and 32-px rows, and a hero standing in a row has posY row * 32 + 28.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on, on level 0. */
public class RulesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.startToMenu();
    }

    @Before
    public void playLevelZero() {
        Phone.playLevel(0);
    }

    @Test
    public void boxesOverlapOnlyWhenTheyCrossAndTheHeroFiresFromItsCastingBox() {
        Actor hero = game.hero;
        // overlaps takes two boxes, each as x0, x1, y0, y1. Boxes that only share an edge do not
        // overlap, but one pixel of crossing does.
        assertFalse("touching edges", hero.overlaps(0, 10, 0, 10, 10, 20, 0, 10));
        assertTrue(hero.overlaps(0, 10, 0, 10, 9, 19, 0, 10));
        assertFalse(hero.overlaps(0, 10, 0, 10, 0, 10, 10, 20));
        // getBoxSize takes the hero's box from frame 8, or from frame 7 while it is firing in
        // state 32. A pick-up's box is one 32-px cell.
        assertEquals(Actor.frames[8][2], hero.getBoxSize(2));
        hero.state = 32;
        assertEquals(Actor.frames[7][2], hero.getBoxSize(2));
        assertEquals("a pick-up is a cell", 32, Phone.actor(3, 0).getBoxSize(3));
    }

    @Test
    public void onlyALongChargeReachesAnEnemyFiftyPixelsAway() {
        Actor walker = Phone.actor(1, 1);
        // Both a 2-frame and a 12-frame charge are fired from 50 px away, facing each way. Only
        // the 12-frame charge, longer than 10, takes the walker's health from 1 to 0.
        for (int charge = 2; charge <= 12; charge += 10) {
            for (int facing = 1; facing >= -1; facing -= 2) {
                Phone.still(walker);
                walker.health = 1;
                game.hero.posX = walker.posX - 50 * facing;
                game.hero.posY = walker.posY;
                game.hero.facing = facing;
                game.keyPressed(Phone.FIRE);
                Phone.frames(charge);
                // Freezing the walker again before the release keeps it 50 px away when the shot
                // fires.
                Phone.still(walker);
                game.keyReleased(Phone.FIRE);
                Phone.frames(5);
                assertEquals("charged " + charge + " frames facing " + facing, charge > 10 ? 0 : 1, walker.health);
            }
        }
    }

    @Test
    public void fallingOntoAnEnemyFromAboveCostsNoHit() {
        Actor walker = Phone.still(Phone.actor(1, 1));
        game.hero.posX = walker.posX;
        // Falling from 20 px above the walker, the hero stays above it and keeps all 3 health.
        game.hero.posY = walker.posY - 20;
        game.hero.beginFall();
        Phone.frames(1);
        assertTrue(game.hero.posY < walker.posY);
        assertEquals(3, game.hero.health);
    }

    @Test
    public void aDropOfFourRowsCostsAHitAndOneRowDoesNot() {
        // From row 4 at column 22 the hero falls one row to 188 px and keeps 3 health. From row 0
        // at column 39 it walks right off the ledge, falls four rows to 156 px and loses one.
        Phone.standAt(22, 4);
        Phone.frames(10);
        assertEquals(6 * 32 - 4, game.hero.posY);
        assertEquals(3, game.hero.health);

        Phone.standAt(39, 0);
        Phone.hold(Phone.RIGHT, 3);
        Phone.frames(32);
        assertEquals(5 * 32 - 4, game.hero.posY);
        assertEquals(2, game.hero.health);
    }

    @Test
    public void theBlinkAfterAHitWearsOffAfterFiftyTicks() {
        // Six frames after a hurt the hero blinks, and a second hurt while blinking costs nothing.
        // After 51 more frames the blink has worn off, and the next hurt takes health to 1.
        game.hero.hurt();
        Phone.frames(6);
        assertEquals(1, game.hero.subState);
        game.hero.hurt();
        assertEquals(2, game.hero.health);
        Phone.frames(51);
        assertEquals(0, game.hero.subState);
        game.hero.hurt();
        assertEquals(1, game.hero.health);
    }

    @Test
    public void theHeroLandsOnAPlatformOnlyWithinTwelvePixelsOfItsMiddle() {
        Actor giving = Phone.actor(2, 4);
        // At 13 px from the platform's middle the hero falls past it to 188 px. At 12 px it lands
        // on it.
        game.hero.posX = giving.posX + 13;
        game.hero.posY = giving.posY - 12;
        Phone.frames(12);
        assertNull(game.hero.target);
        assertEquals("falls past it", 6 * 32 - 4, game.hero.posY);

        game.hero.posX = giving.posX + 12;
        game.hero.posY = giving.posY - 12;
        Phone.frames(3);
        assertSame(giving, game.hero.target);
    }

    @Test
    public void finishingUnlocksTheNextLevelOnlyOnceAndNothingPastTheLast() {
        Phone.finishLevel();
        assertEquals("1", MainMIDlet.settings.get("LVL"));
        Phone.frames(30);
        // Left moves the map cursor from level 1 back to level 0, and replaying level 0 must leave
        // LVL at 1.
        Phone.press(Phone.LEFT);
        Phone.frames(8);
        Phone.press(Phone.FIRE);
        Phone.frames(11);
        assertEquals(0, game.levelIndex);
        Phone.finishLevel();
        assertEquals("a replay keeps what is unlocked", "1", MainMIDlet.settings.get("LVL"));

        // With all levels unlocked, finishing the chosen level keeps LVL at 8 and still opens the
        // map.
        Phone.continueWith(8, new int[0]);
        Phone.press(Phone.FIRE);
        Phone.frames(11);
        Phone.finishLevel();
        assertEquals("8", MainMIDlet.settings.get("LVL"));
        assertEquals(110, game.state);
    }

    @Test
    public void theMapTotalsTheSavedScoresAndAReplayReplacesALevelsScore() {
        // Saved scores 7 and 4 total 11. Choosing level 0 again takes its 7 off, leaving 4. Coins
        // at columns 7 and 14 then add 2, making 6, and SCO0 is replaced by 2.
        Phone.continueWith(1, new int[] {7, 4});
        assertEquals(11, game.totalScore);
        Phone.press(Phone.LEFT);
        Phone.frames(8);
        Phone.press(Phone.FIRE);
        assertEquals("the replayed level's old score is taken off", 4, game.totalScore);
        Phone.frames(11);
        Phone.standAt(7, 4);
        Phone.frames(1);
        Phone.standAt(14, 4);
        Phone.frames(1);
        Phone.finishLevel();
        assertEquals("2", MainMIDlet.settings.get("SCO0"));
        assertEquals(6, game.totalScore);
    }
}
