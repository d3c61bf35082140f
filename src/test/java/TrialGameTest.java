/*
 * Chooses the trial from mode select with UP and confirms with '5', then picks trial level 3. It
 * checks the skill that level sets and that only level 3's play count rose. It also checks that a
 * clean 9-ball after one point counts a win for that level.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: the trial level sets the computer's skill; a start counts a play, a won race a win. */
public class TrialGameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startAndWonRaceCountForTheLevel() throws Exception {
        Phone.press('2');
        Phone.waitForMode(2);
        Phone.press(Phone.UP);
        Phone.press('5');
        Phone.waitForMode(15);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press('5');
        Phone.waitForMode(20);
        assertEquals(3, Phone.intOf("trialIdx"));
        assertEquals(99, Phone.intOf("difficulty"));
        int[] plays = (int[]) Phone.get("trialPlays");
        assertEquals(0, plays[0] + plays[1] + plays[2]);
        assertEquals(1, plays[3]);

        ((int[]) Phone.get("pointCount"))[0] = 1;
        Phone.pocketNineCleanly();
        Phone.waitForMode(30);
        assertEquals(1, ((int[]) Phone.get("trialWins"))[3]);
    }
}
