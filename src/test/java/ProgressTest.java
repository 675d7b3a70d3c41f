import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = Phone.startToMenu();
    }

    @Test
    public void newGameAfterTheLevelMapStartsProgressAfresh() {
        Phone.playLevel(0);
        Phone.finishLevel();
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        Phone.frames(11);
        assertEquals(1, game.levelIndex);
        Phone.finishLevel();
        assertEquals(110, game.state);
        assertEquals(2, game.unlockedLevel);

        Phone.playLevel(0);
        game.levelScore = 10;
        Phone.finishLevel();
        assertEquals("finishing level 0 unlocks level 1", "1", MainMIDlet.settings.get("LVL"));
        assertEquals(1, game.unlockedLevel);
        assertEquals(10, game.totalScore);
    }
}
