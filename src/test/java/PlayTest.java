/*
 * Plays level 0 in one started MIDlet, loading it again before each test. It checks the camera,
 * enemy movement, touch and beam hits, boxes and coins, the four kinds of platform, pick-up texts,
 * and the loss of lives. Tests place the hero through posX and posY or Phone.standAt and then run
 * frames, so each result comes from the game's own update. Phone.still freezes an enemy where a
 * test needs it to stay in place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level 0, which holds one of each actor. */
public class PlayTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.startToMenu();
    }

    @Before
    public void playLevelZero() {
        Phone.playLevel(0);
    }

    /**
     * Puts the hero 24 px left of the enemy, facing right toward it. It then charges for the given
     * number of frames, releases, and gives the shot five frames to land.
     */
    private static void fireAt(Actor enemy, int chargeFrames) {
        game.hero.posX = enemy.posX - 24;
        game.hero.posY = enemy.posY;
        game.hero.facing = 1;
        Phone.hold(Phone.FIRE, chargeFrames);
        Phone.frames(5);
    }

    @Test
    public void theCameraFollowsTheHeroWithinTheMap() {
        Phone.frames(1);
        assertEquals(0, game.cameraX);
        Phone.standAt(16, 4);
        Phone.frames(1);
        // Column 16 puts the hero at 396 px, so the camera sits 64 px to its left, at 332.
        assertEquals(game.hero.posX - 64, game.cameraX);
        Phone.standAt(46, 4);
        Phone.frames(1);
        // Near the right end the camera stops moving. For a 50-column map it would stop at 44 * 24
        // - 12 = 1044.
        assertEquals((GameCanvas.map.length - 6) * 24 - 12, game.cameraX);
    }

    @Test
    public void walkersAndFiringEnemiesMoveByThemselves() {
        Actor walker = Phone.actor(1, 1);
        Actor firing = Phone.actor(1, 2);
        Actor armoured = Phone.actor(1, 3);
        int walkerX = walker.posX;
        int firingX = firing.posX;
        int armouredX = armoured.posX;
        boolean walked = false;
        boolean fired = false;
        for (int i = 0; i < 300; i++) {
            Phone.frames(1);
            walked |= walker.posX != walkerX;
            fired |= firing.posX != firingX;
            // The firing enemy must stay within columns 23 to 26 for all 300 frames.
            assertTrue("within its columns", firing.posX / 24 >= 23 && firing.posX / 24 <= 26);
        }
        assertTrue(walked);
        assertTrue(fired);
        // Over the same 300 frames the armoured enemy does not move on its own.
        assertEquals(armouredX, armoured.posX);
    }

    @Test
    public void touchingAnEnemyCostsAHitAndTheHeroBlinks() {
        Actor walker = Phone.still(Phone.actor(1, 1));
        game.hero.posX = walker.posX;
        game.hero.posY = walker.posY;
        Phone.frames(1);
        assertEquals(2, game.hero.health);
        assertEquals("hurt", 6, game.hero.state);
        // Five frames after the hit the hero is blinking, subState 1. While it blinks, touching
        // the frozen walker again costs no health.
        Phone.frames(5);
        assertEquals("blinks", 1, game.hero.subState);
        Phone.still(walker);
        Phone.frames(5);
        assertEquals("no hit while blinking", 2, game.hero.health);
    }

    @Test
    public void theBeamHurtsThenDefeatsEnemiesExceptTheArmouredOne() {
        Actor walker = Phone.still(Phone.actor(1, 1));
        // A two-frame charge takes the walker's health to 0, and a second shot takes it to -1.
        // Sixteen frames later the walker is defeated, subState 2.
        fireAt(walker, 2);
        assertEquals("hurt", 0, walker.health);
        Phone.frames(5);
        fireAt(Phone.still(walker), 2);
        assertEquals(-1, walker.health);
        Phone.frames(16);
        assertEquals("defeated", 2, walker.subState);

        Actor armoured = Phone.actor(1, 3);
        // The same shot leaves the armoured enemy at health 1 and in state 0.
        fireAt(armoured, 2);
        assertEquals(1, armoured.health);
        assertEquals(0, armoured.state);
    }

    @Test
    public void aBoxGivesHealthOrALifeAndACoinRaisesTheLevelScore() {
        Actor box = Phone.actor(2, 2);
        // A box with frameOffset 1 raises health from 2 to 3 and moves to subState 3. After
        // setMode(0) with frameOffset 2, it gives a life instead.
        box.frameOffset = 1;
        game.hero.health = 2;
        Phone.standAt(5, 4);
        Phone.frames(1);
        assertEquals(3, game.hero.health);
        assertEquals(3, box.subState);

        box.setMode(0);
        box.frameOffset = 2;
        Phone.frames(1);
        assertEquals("a life", 2, game.lives);

        Phone.standAt(7, 4);
        Phone.frames(1);
        // The coin at column 7 adds 1 to levelScore. Standing on it for another frame adds nothing
        // more.
        assertEquals(1, game.levelScore);
        Phone.frames(1);
        assertEquals("a coin counts once", 1, game.levelScore);
    }

    /** Drops the hero onto the platform from just above it. */
    private static void landOn(Actor platform) {
        // Starting 12 px above the platform with no target, the hero falls until landing sets the
        // platform as its target.
        game.hero.posX = platform.posX;
        game.hero.posY = platform.posY - 12;
        game.hero.target = null;
        Phone.frames(3);
        assertSame(platform, game.hero.target);
    }

    @Test
    public void theMovingPlatformCarriesAndTheWaitingOneStartsWhenStoodOn() {
        Actor moving = Phone.actor(2, 1);
        landOn(moving);
        // While the platform moves away from its first waypoint, the hero's offset from it must
        // stay the same. A waypoint's pixel x is column * 24 + 12.
        int offset = game.hero.posX - moving.posX;
        Phone.frames(20);
        assertNotEquals(moving.waypoints[0][0] * 24 + 12, moving.posX);
        assertEquals("carried along", offset, game.hero.posX - moving.posX);

        Actor waiting = Phone.actor(2, 6);
        Phone.frames(5);
        // The waiting platform holds at row 5, 160 px, until the hero lands on it. Twenty frames
        // later it has risen with the hero still on it.
        assertEquals("waits", 5 * 32, waiting.posY);
        landOn(waiting);
        Phone.frames(20);
        assertTrue("rises with the hero", waiting.posY < 5 * 32);
        assertSame(waiting, game.hero.target);
    }

    @Test
    public void theGivingWayPlatformDropsTheHeroAndComesBack() {
        Actor giving = Phone.actor(2, 4);
        landOn(giving);
        // Landing puts the giving-way platform in subState 4. Thirty frames later the hero has
        // dropped to the trench floor at 188 px, and after 100 more the platform is back in
        // subState 0.
        assertEquals(4, giving.subState);
        Phone.frames(30);
        assertNull(game.hero.target);
        assertEquals("on the trench floor", 6 * 32 - 4, game.hero.posY);
        Phone.frames(100);
        assertEquals("back", 0, giving.subState);
    }

    @Test
    public void theBlinkingPlatformHoldsTheHeroOnlyWhileShown() {
        Actor blinking = Phone.actor(2, 5);
        // Waiting until tick is a multiple of 32 makes the landing fall in ticks 0 to 15 of the
        // 32-tick cycle. The platform holds the hero through those ticks and lets go after them.
        while ((game.tick & 31) != 0) {
            Phone.frames(1);
        }
        landOn(blinking);
        while ((game.tick & 31) <= 15) {
            Phone.frames(1);
            assertSame(blinking, game.hero.target);
        }
        Phone.frames(12);
        assertNull(game.hero.target);
        assertEquals("on the trench floor", 6 * 32 - 4, game.hero.posY);
    }

    @Test
    public void standingOnACharacterPickUpOpensItsTextAndFireReturns() {
        // Column 3 holds a pick-up. Touching it pauses play in state 100 and wraps string 42 into
        // textLines. Only the first five characters are compared, since the first line may break
        // early.
        Phone.standAt(3, 4);
        Phone.frames(1);
        assertEquals(100, game.state);
        assertTrue(game.paused);
        assertEquals(MainMIDlet.getString(42).substring(0, 5), GameCanvas.textLines[0].substring(0, 5));
        Phone.press(Phone.FIRE);
        assertEquals(20, game.state);
        assertFalse(game.paused);
        Phone.frames(2);
        assertEquals("once", 20, game.state);

        String wide = "WWWWWWWWWWWWWWWWWWWWWWWW";
        // The width is 108, the 128-px screen less 10 px on each side. A word wider than that gets
        // a line of its own.
        GameCanvas.wrapText("A " + wide + " B", 128 - 10 - 10);
        assertArrayEquals("a word wider than the box stands alone", new String[] {"A", wide, "B"}, GameCanvas.textLines);
    }

    @Test
    public void fallingOrDyingCostsALifeAndWithNoneLeftGameOverReturnsToTheMenu() {
        assertEquals(1, game.lives);
        // Placed low in row 6 at column 10, the hero loses a life within ten frames and is put
        // back at the spawn point.
        game.hero.posX = 10 * 24 + 12;
        game.hero.posY = 6 * 32 + 4;
        Phone.frames(10);
        assertEquals(0, game.lives);
        assertEquals(game.spawnX, game.hero.posX);
        assertEquals(game.spawnY, game.hero.posY);

        // With health already 0, one more hurt kills the hero. With no lives left, game over opens
        // 17 frames later in state 90 with string 15, and Fire returns to the menu.
        game.hero.health = 0;
        game.hero.hurt();
        Phone.frames(17);
        assertEquals("game over", 90, game.state);
        assertEquals(MainMIDlet.getString(15).substring(0, 5), GameCanvas.textLines[0].substring(0, 5));
        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
    }
}
