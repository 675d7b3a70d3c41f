/*
 * Starts the game to the main menu, chooses the entry at index 5 and checks that the MIDlet is no
 * longer the current one. It then checks that a setting flushed afterwards never reaches the Wiz
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitQuitsTheMidletAndClosesTheRecordStore() throws Exception {
        GameCanvas game = Phone.startToMenu();
        MainMIDlet midlet = MainMIDlet.instance;
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // With nothing yet unlocked, up from entry 1 wraps round to the last entry, 5.
        Phone.press(Phone.UP);
        assertEquals(5, game.selection);
        Phone.press(Phone.FIRE);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        // a closed store takes no more writes
        MainMIDlet.settings.put("LVL", "5");
        MainMIDlet.settings.flush();
        assertNull(RecordStorage.open("Wiz").get("LVL"));
    }
}
