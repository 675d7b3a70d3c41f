/*
 * Checks the options screen. With nothing stored, sound starts off and vibration on, and Fire
 * toggles the entry under the cursor. The third entry returns to the menu, and a new MainMIDlet
 * reads the toggled values back from storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void soundAndVibrationToggleAreSavedAndReadBackOnTheNextStart() throws Exception {
        GameCanvas game = Phone.startToMenu();
        assertFalse("sound is off with nothing stored", MainMIDlet.soundEnabled);
        assertTrue("vibration is on with nothing stored", MainMIDlet.vibrationEnabled);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(30, game.state);
        Phone.press(Phone.FIRE);
        assertTrue(MainMIDlet.soundEnabled);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(MainMIDlet.vibrationEnabled);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("back to the menu", 10, game.state);

        // The flags are set back to their start values first, so the asserts show that the
        // constructor restores them from storage.
        MainMIDlet.soundEnabled = false;
        MainMIDlet.vibrationEnabled = true;
        new MainMIDlet();
        assertTrue(MainMIDlet.soundEnabled);
        assertFalse(MainMIDlet.vibrationEnabled);
    }
}
