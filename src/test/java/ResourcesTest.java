import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.start();
    }

    @Test
    public void aMissingEntryLoadsAsNothingAndSaysSo() {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            assertEquals(0, MainMIDlet.loadResource("/res1.bin", "none.bin"));
            assertNull(game.loadTileTable("none.bin"));
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString().contains("load none.bin->not found"));
        assertTrue(said.toString().contains("Cannot read none.bin"));
    }

    @Test
    public void anUnknownStringIndexGivesAnEmptyString() {
        assertEquals("Back", MainMIDlet.getString(1));
        assertEquals("", MainMIDlet.getString(-1));
        assertEquals("", MainMIDlet.getString(1000));
    }
}
