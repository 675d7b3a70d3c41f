/*
 * Follows New game from the menu into play on level 0. It checks that LVL and every SCO score in
 * the Wiz store are reset to 0. The intro text in state 60 must scroll, level start in state 120
 * must widen its reveal, and play must begin in state 20. In play it checks walking, a hop and a
 * charged shot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameResetsProgressScrollsTheIntroAndOpensLevelZeroForPlay() throws Exception {
        GameCanvas game = Phone.startToMenu();
        MainMIDlet.settings.put("LVL", "4");
        MainMIDlet.settings.put("SCO3", "9");

        Phone.press(Phone.FIRE);
        assertEquals("intro text", 60, game.state);
        RecordStorage saved = RecordStorage.open("Wiz");
        assertEquals("0", saved.get("LVL"));
        for (int level = 0; level < 9; level++) {
            assertEquals("0", saved.get("SCO" + level));
        }
        // textScrollY is private, so reflection reads it. Two frames must lift it by 4 px.
        Field scroll = GameCanvas.class.getDeclaredField("textScrollY");
        scroll.setAccessible(true);
        int top = scroll.getInt(game);
        Phone.frames(2);
        assertEquals("the intro scrolls up", top - 4, scroll.getInt(game));

        Phone.press(Phone.FIRE);
        assertEquals("level start", 120, game.state);
        assertEquals(0, game.levelIndex);
        // The clip width of GameCanvas.graphics tracks the level-start reveal and must grow after
        // a single frame.
        int reveal = GameCanvas.graphics.getClipWidth();
        Phone.frames(1);
        assertTrue("the reveal grows", GameCanvas.graphics.getClipWidth() > reveal);
        Phone.frames(10);
        assertEquals("play", 20, game.state);

        Actor hero = game.hero;
        int x = hero.posX;
        Phone.hold(Phone.RIGHT, 3);
        // Right held for three frames at 6 px a frame moves the hero 18 px.
        assertEquals("walks 6 px a frame", x + 18, hero.posX);

        int ground = hero.posY;
        int top2 = ground;
        game.keyPressed(Phone.UP);
        for (int i = 0; i < 5; i++) {
            Phone.frames(1);
            top2 = Math.min(top2, hero.posY);
        }
        game.keyReleased(Phone.UP);
        // The lowest posY seen over the five frames of holding up is the top of the hop, 44 px
        // above the ground.
        assertEquals("a hop rises 44 px", ground - 44, top2);
        Phone.frames(12);
        assertEquals("and lands again", ground, hero.posY);

        // Fire held for 12 frames keeps the hero charging in state 16. On release it fires in
        // state 32 with an attackTime above 10, and six frames later it is back in state 0.
        Phone.hold(Phone.FIRE, 12);
        assertEquals("charging", 16, hero.state);
        Phone.frames(1);
        assertEquals("fires on release", 32, hero.state);
        assertTrue("a long charge", hero.attackTime > 10);
        Phone.frames(6);
        assertEquals(0, hero.state);
    }
}
