/*
 * Wins races in a single game by setting player 0's point count to 1 and pocketing the 9-ball. It
 * then checks the stage counters, and that a win at stage 99 leads to game clear and back to the
 * title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 and 8: a won race in a single game, the next-game prompt and game clear. */
public class RaceTest {

    @BeforeClass
    public static void startSingleGame() throws Exception {
        Phone.startSingleGame();
    }

    @Test
    public void wonRaceRaisesTheStageAndWinningStage99ClearsTheGame() throws Exception {
        ((int[]) Phone.get("pointCount"))[0] = 1;
        Phone.pocketNineCleanly();
        Phone.waitForMode(30);
        assertEquals(2, Phone.intOf("singleCount"));
        assertEquals(2, Phone.intOf("maxCount"));

        Phone.press('5');
        Phone.waitForMode(20);
        assertEquals("the next race is at stage 2", 2, Phone.intOf("difficulty"));

        // Forces stage 99, so the next won race pushes maxCount to 100.
        Phone.set("singleCount", Integer.valueOf(99));
        ((int[]) Phone.get("pointCount"))[0] = 1;
        Phone.pocketNineCleanly();
        Phone.waitForMode(33);
        assertEquals(100, Phone.intOf("maxCount"));
        Phone.press('5');
        Phone.waitForMode(1);
    }
}
