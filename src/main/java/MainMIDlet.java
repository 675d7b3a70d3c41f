/*
 * Starts the game: construction creates the canvas and sprite, reads the sound and vibration
 * settings from a record store, then loads strings and tones from one packed archive. Every
 * resource passes through loadResource into one shared byte buffer, which loadStrings, loadImage
 * and loadSounds then parse, so each load overwrites the bytes of the one before and must be used
 * before the next call. Static helpers wrap the Nokia sound, vibration and lights calls, ignoring
 * most errors, and give outlined text drawing plus small random and sign helpers. quit stops the
 * canvas loop and closes the settings before notifying destruction.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet implements Runnable {

    public static MainMIDlet instance;
    public static Display display;
    public static Random random = new Random(System.currentTimeMillis());
    public static RecordStorage settings;
    private static String[] strings;
    /**
     * Holds 10000 bytes, so any resource loaded through loadResource must fit in it.
     */
    public static byte[] resourceBuffer = new byte[10000];
    public static boolean soundEnabled = false;
    public static boolean vibrationEnabled = true;
    public static boolean musicFlag = true;
    public static Sound music;
    public static Sound[] sounds = new Sound[5];
    private static boolean musicPlaying;

    public static void loadData() {
        loadStrings("text.bin");
        loadSounds();
    }

    public MainMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        GameCanvas.instance = new GameCanvas();
        GameCanvas.sprite = new Actor();
        // A null result leads to a new empty store, so the get calls below can run without a null
        // check.
        settings = RecordStorage.open("Wiz");
        if (settings == null) {
            settings = new RecordStorage();
        }
        String s = settings.get("SND");
        // Sound is off when the key is missing, and on for any stored value other than "false".
        soundEnabled = s != null && !s.equals("false");
        s = settings.get("VIB");
        // Vibration is on when the key is missing, and otherwise on only for the exact value
        // "true".
        vibrationEnabled = s == null || s.equals("true");
        // Must run after instance is set, because loadResource opens the archive through
        // instance.getClass().
        loadData();
    }

    protected void startApp() throws MIDletStateChangeException {
        GameCanvas.instance.startGame();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        // The flag ends the canvas loop, and the settings are closed before notifyDestroyed.
        GameCanvas.instance.running = false;
        settings.close();
        destroyApp(false);
        notifyDestroyed();
    }

    public void run() {
    }

    public static int loadStrings(String filename) {
        loadResource("/res1.bin", filename);
        try {
            strings = null;
            InputStream is = new ByteArrayInputStream(resourceBuffer);
            DataInputStream stream = new DataInputStream(is);
            // Layout is an int count followed by that many UTF strings. If the read throws here,
            // strings stays null and getString returns "".
            strings = new String[stream.readInt()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = stream.readUTF();
            }
            stream.close();
            return strings.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getString(int index) {
        try {
            // An index out of range or a null array lands in the catch, which returns an empty
            // string.
            return strings[index];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // The archive starts with a table of (size, name) entries ended by a zero size,
    // followed by the entries' data in table order.
    public static int loadResource(String fileName, String resourceId) {
        int size = 0;
        boolean found = false;
        int offset = 0;
        try {
            System.out.print("load " + resourceId + "->");
            InputStream is = instance.getClass().getResourceAsStream(fileName);
            DataInputStream stream = new DataInputStream(is);
            while (true) {
                // Sizes of entries before the match add up in offset. For entries A(100), B(50),
                // C(20) and target C, offset is 150 and size is 20; after the table, 150 bytes are
                // skipped and 20 are read.
                int entrySize = stream.readInt();
                if (entrySize == 0) {
                    break;
                }
                String n = stream.readUTF();
                // Once a match is found, the loop keeps reading only to reach the zero terminator,
                // so the stream ends up at the start of the data.
                if (!found) {
                    if (n.equals(resourceId)) {
                        System.out.print("found->");
                        size = entrySize;
                        found = true;
                    } else {
                        offset += entrySize;
                    }
                }
            }
            if (found) {
                stream.skipBytes(offset);
                int nTotalRead = 0;
                for (int nRead;
                        nTotalRead < size;
                        nTotalRead += nRead) {
                    // read may return fewer bytes than asked, so the loop runs until size bytes
                    // are in or the stream ends. The return value is the count actually read.
                    nRead = is.read(resourceBuffer, nTotalRead, size - nTotalRead);
                    if (nRead == -1) {
                        break;
                    }
                }
                is.close();
                System.out.println("finish->" + size);
                return nTotalRead;
            } else {
                System.out.println("not found");
            }
            stream.close();
            // A missing entry or a failed read returns 0.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Image loadImage(String imgName) {
        try {
            int size = loadResource("/res1.bin", imgName);
            // Decodes only the first size bytes of the shared buffer.
            return Image.createImage(resourceBuffer, 0, size);
        } catch (Exception e) {
            System.err.println("Cannot load:" + imgName);
            e.printStackTrace();
            return null;
        }
    }

    public static void drawOutlinedString(Graphics g, String s, int x, int y, int outlineColor, int fillColor, int anchor) {
        // Eight copies offset by one pixel in every direction form the outline, and the fill
        // colour is drawn last on top.
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }

    public static void loadSounds() {
        try {
            int idx = 0;
            loadResource("/res1.bin", "mu.bin");
            // Each tune is stored as a one-byte length followed by its data
            for (int i = 0; i < 6; i++) {
                // Java bytes are signed, so lengths above 127 read as negative. For example, a
                // stored 200 reads as -56; -56 & 127 is 72, and 72 + 128 gives back 200.
                int size = resourceBuffer[idx++];
                if ((size & 128) > 0) {
                    size = 128 + (size & 127);
                }
                byte[] data = new byte[size];
                System.arraycopy(resourceBuffer, idx, data, 0, size);
                // The first five tunes become effects 0 to 4, and the sixth becomes the music.
                if (i < 5) {
                    sounds[i] = new Sound(data, Sound.FORMAT_TONE);
                } else {
                    music = new Sound(data, Sound.FORMAT_TONE);
                }
                idx += size;
            }
            musicPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrate(int frequency, long duration) {
        try {
            if (vibrationEnabled) {
                // Errors from the device call are ignored.
                DeviceControl.startVibra(frequency, duration);
            }
        } catch (Exception e) {
        }
    }

    public static void playSound(int sn) {
        try {
            if (soundEnabled) {
                // Any negative number plays the music instead of an effect.
                if (sn < 0) {
                    musicPlaying = true;
                    music.play(1);
                } else {
                    sounds[sn].play(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopSound() {
        try {
            musicPlaying = false;
            music.stop();
        } catch (Exception e) {
        }
    }

    public static void resumeSound() {
        try {
            if (soundEnabled) {
                musicPlaying = true;
                music.resume();
            }
        } catch (Exception e) {
        }
    }

    public static void setLights(int lightLevel) {
        try {
            // Sets light 0 to the given level, and ignores any error.
            DeviceControl.setLights(0, lightLevel);
        } catch (Exception e) {
        }
    }

    public static int randomUpTo(int value) {
        int res = 0;
        do {
            // Zero is redrawn, so res lies in 1..value and the result in 0..value-1. For value 3,
            // res is 1, 2 or 3 and the return is 0, 1 or 2.
            res = Math.abs(random.nextInt()) % (value + 1);
        } while (res == 0);
        return res - 1;
    }

    public static int sign(int num) {
        if (num == 0) {
            return 0;
        } else {
            // Gives -1 for negative and 1 for positive input.
            return num / Math.abs(num);
        }
    }
}
