/*
 * Checks the start-up order. The splash shows in state 1 with images[9] set, and the shared sheet
 * images[0] loads during its first frame. Fire moves to the logo in state 5, whose first frame
 * loads the tile and frame tables. A second Fire reaches the menu in state 10 with the logo in
 * images[9].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenLogoWhileTablesLoadThenMainMenu() throws Exception {
        GameCanvas game = Phone.start();
        assertEquals(1, game.state);
        assertNotNull("company splash", GameCanvas.images[9]);
        Phone.frames(1);
        assertNotNull("shared sheet loaded during the splash", GameCanvas.images[0]);
        assertEquals(1, game.state);

        Phone.press(Phone.FIRE);
        assertEquals(5, game.state);
        Phone.frames(1);
        assertEquals(72, GameCanvas.bgTiles.length);
        assertEquals(28, GameCanvas.hudTiles.length);
        assertEquals(10, Actor.frames.length);
        assertEquals(28, Actor.altFrames.length);

        Phone.press(Phone.FIRE);
        assertEquals(10, game.state);
        assertNotNull("logo behind the menu", GameCanvas.images[9]);
    }
}
