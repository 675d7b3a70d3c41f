import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        // start() without the menu is used, since these tests need only the loaded MIDlet.
        game = Phone.start();
    }

    @Test
    public void aMissingEntryLoadsAsNothingAndSaysSo() {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        // Standard out is captured to check what the loaders print for a missing entry.
        System.setOut(new PrintStream(said, true));
        try {
            // loadResource returns the entry's length, 0 when the entry is absent, and
            // loadTileTable returns null.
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
        // Indices out of range on either side give an empty string.
        assertEquals("", MainMIDlet.getString(-1));
        assertEquals("", MainMIDlet.getString(1000));
    }

    @Test
    public void anEntryBeyondTheFirstEightKilobytesLoadsWhole() throws Exception {
        // The file is written beside the test classes so the resource path /big.bin finds it.
        File file = new File(new File(ResourcesTest.class.getResource("ResourcesTest.class").toURI()).getParentFile(), "big.bin");
        DataOutputStream archive = new DataOutputStream(new FileOutputStream(file));
        // Each index entry is an int length and then a UTF name, and a length of 0 ends the index.
        // The data follows in order, so "second" starts at byte 9000, past 8192.
        archive.writeInt(9000);
        archive.writeUTF("first");
        archive.writeInt(3);
        archive.writeUTF("second");
        archive.writeInt(0);
        archive.write(new byte[9000]);
        archive.write(new byte[] {7, 8, 9});
        archive.close();
        assertEquals(3, MainMIDlet.loadResource("/big.bin", "second"));
        byte[] loaded = new byte[3];
        System.arraycopy(MainMIDlet.resourceBuffer, 0, loaded, 0, 3);
        assertArrayEquals(new byte[] {7, 8, 9}, loaded);
    }

    @Test
    public void aStoreWhoseRecordCannotBeReadStillStartsTheGameWithoutSaving() throws Exception {
        // Two empty records with the first deleted leave a store that opens but whose record 1
        // cannot be read.
        RecordStore store = RecordStore.openRecordStore("Wiz", true);
        store.addRecord(new byte[0], 0, 0);
        store.addRecord(new byte[0], 0, 0);
        store.deleteRecord(1);
        new MainMIDlet();
        assertFalse(MainMIDlet.soundEnabled);
        MainMIDlet.settings.put("LVL", "1");
        MainMIDlet.settings.flush();
        assertEquals("1", MainMIDlet.settings.get("LVL"));
        assertEquals("the unreadable record is left as it was", 1, store.getNumRecords());
    }
}
