/*
 * Loads the nine levels one at a time and checks each map and its actors. Each map must be at
 * least 7 columns by 6 rows, with ground under the spawn and exactly one finish tile. Each level
 * must hold as many coins as levelPar gives, and each pick-up must have a text string. The coins
 * must total 100, and level 0 must hold ten distinct actor types.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

/** The nine levels in ma.bin, as GameCanvas.loadLevel reads them. */
public class LevelsTest {

    @Test
    public void everyLevelLoadsWithItsParOfCoinsAFinishAndRoomForTheCamera() throws Exception {
        GameCanvas game = Phone.startToMenu();
        int pars = 0;
        for (int level = 0; level < 9; level++) {
            game.setLevel(level);
            game.loadLevel();
            assertNotNull("level " + level + " has actors", game.actors);
            assertTrue(GameCanvas.map.length >= 7 && GameCanvas.map[0].length >= 6);
            // A standing actor's feet sit 4 px below posY, so adding 4 picks the row beneath it.
            // For example, a spawn at 36, 156 checks cell [1][5].
            assertNotEquals("spawn on ground", 0, GameCanvas.map[game.spawnX / 24][(game.spawnY + 4) / 32]);
            int finishes = 0;
            // The last column is left out of the finish count.
            for (int x = 0; x < GameCanvas.map.length - 1; x++) {
                for (int y = 0; y < GameCanvas.map[0].length; y++) {
                    finishes += GameCanvas.map[x][y] == 0x0d ? 1 : 0;
                }
            }
            assertEquals("level " + level + " finish", 1, finishes);
            HashSet<String> kinds = new HashSet<String>();
            int coins = 0;
            for (int i = 0; i < game.actors.length; i++) {
                Actor actor = game.actors[i];
                // Pick-ups, kind 3, fold into one key whatever their behavior, so they count as a
                // single type.
                kinds.add(actor.kind + "/" + (actor.kind == 3 ? 0 : actor.behavior));
                coins += actor.kind == 2 && actor.behavior == 3 ? 1 : 0;
                if (actor.kind == 3) {
                    // A pick-up's text is the string at 42 plus its frameBase.
                    assertNotEquals("", MainMIDlet.getString(42 + actor.frameBase));
                }
            }
            assertEquals("level " + level + " coins", GameCanvas.levelPar[level], coins);
            pars += coins;
            if (level == 0) {
                assertEquals("one of each actor", 10, kinds.size());
            }
        }
        assertEquals(100, pars);
    }
}
