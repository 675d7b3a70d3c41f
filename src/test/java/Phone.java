import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, as the start command does with one, then stops
 * its game loop so that a test runs the frames itself: input, update and paint, as GameCanvas.run does.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameCanvas game;
    private static Image screen;

    public static GameCanvas start() throws InterruptedException {
        // This runs with a 128 x 128 device, matching the screen image the frames are painted
        // into.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "128", "MainMIDlet"});
        // Wait until the loop is running. Clearing running then stops it, so only the test thread
        // drives frames.
        while (GameCanvas.instance == null || !GameCanvas.instance.running) {
            Thread.sleep(5);
        }
        game = GameCanvas.instance;
        game.running = false;
        // the frame under way and its repaint finish
        Thread.sleep(300);
        screen = Image.createImage(128, 128);
        return game;
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Input comes first, so a key pressed before frames() is seen in the first frame.
            game.handleInput();
            game.updateState();
            game.paint(screen.getGraphics());
        }
    }

    /** Holds the key for the given number of frames, then lets it go. */
    public static void hold(int keyCode, int count) {
        // The key stays down for all count frames; press() is a one-frame hold.
        game.keyPressed(keyCode);
        frames(count);
        game.keyReleased(keyCode);
    }

    public static void press(int keyCode) {
        hold(keyCode, 1);
    }

    /** Skips the splash and the logo with a key each, as a user may, and lands in the main menu. */
    public static GameCanvas startToMenu() throws InterruptedException {
        start();
        press(FIRE);
        press(FIRE);
        frames(1);
        return game;
    }

    /** From anywhere: the main menu, New game, then the given level instead of level 0, until play begins. */
    public static GameCanvas playLevel(int level) {
        // Selection 1 is New game. Its FIRE opens the intro, setLevel swaps the level before the
        // second FIRE starts it, and eleven frames cover the reveal up to play.
        game.setState(10);
        game.selection = 1;
        press(FIRE);
        game.setLevel(level);
        press(FIRE);
        frames(11);
        return game;
    }

    /** The level's first actor of that kind and behavior. */
    public static Actor actor(int kind, int behavior) {
        for (int i = 0; i < game.actors.length; i++) {
            if (game.actors[i].kind == kind && game.actors[i].behavior == behavior) {
                return game.actors[i];
            }
        }
        // This returns null when the level has no such actor.
        return null;
    }

    /** Lets the enemy stand still for its next ten ticks. */
    public static Actor still(Actor enemy) {
        // Zeroing velX as well stops motion already under way.
        enemy.setAction(0, true);
        enemy.velX = 0;
        return enemy;
    }

    /** Puts the hero on the ground in the given map cell. */
    public static void standAt(int column, int row) {
        // Cells are 24 px wide and 32 px tall. The hero's x is the cell middle and its y is 4 px
        // above the cell bottom, so cell (16, 4) gives (396, 156).
        game.hero.posX = column * 24 + 12;
        game.hero.posY = row * 32 + 28;
    }

    /** Stands the hero on the finish and lets a frame run. */
    public static void finishLevel() {
        // If there were several finish tiles the last one scanned would win; LevelsTest checks
        // there is one.
        for (int x = 0; x < GameCanvas.map.length; x++) {
            for (int y = 0; y < GameCanvas.map[0].length; y++) {
                if (GameCanvas.map[x][y] == 0x0d) {
                    standAt(x, y);
                }
            }
        }
        frames(1);
    }

    /** Saves the given scores for the first levels and unlocks the next, then picks Continue. */
    public static void continueWith(int unlocked, int[] scores) {
        // New game resets the stored progress, so the given scores and LVL are written after it.
        playLevel(0);
        for (int level = 0; level < scores.length; level++) {
            MainMIDlet.settings.put("SCO" + level, "" + scores[level]);
        }
        MainMIDlet.settings.put("LVL", "" + unlocked);
        game.setState(10);
        // With LVL above 0 the menu cursor starts on Continue, so this FIRE picks it.
        press(FIRE);
    }
}
