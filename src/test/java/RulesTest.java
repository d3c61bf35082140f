/*
 * Checks the rack layout and two shot outcomes: a foul from hitting a higher ball first, and a
 * clean pocketed 9-ball. The tests share one couple game, and layOut clears the table before each
 * shot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a shot rests on (job 6), in a couple game: each test lays out a table through the
 * game's own state, and the game's own code plays the shot.
 */
public class RulesTest {

    @BeforeClass
    public static void startCoupleGame() throws Exception {
        Phone.startCoupleGame();
    }

    @Test
    public void rackHasNoOverlapAndTheOneBallNearestTheCueBall() throws Exception {
        ((JNineBallMain) Phone.current()).resetBalls();
        int[] x = Phone.balls("ballX");
        int[] y = Phone.balls("ballY");
        long nearest = Long.MAX_VALUE;
        int nearestBall = -1;
        for (int i = 0; i < 10; i++) {
            for (int j = i + 1; j < 10; j++) {
                long dx = x[i] - x[j];
                long dy = y[i] - y[j];
                // 327680 is 5 << 16, so in the 16.16 scale that Phone.place uses, no two centres
                // may lie closer than 5.
                assertTrue("balls " + i + " and " + j + " overlap", dx * dx + dy * dy >= 327680L * 327680L);
                // Only pairs with the cue ball, index 0, count toward the nearest ball.
                if (i == 0 && dx * dx + dy * dy < nearest) {
                    nearest = dx * dx + dy * dy;
                    nearestBall = j;
                }
            }
        }
        assertEquals(1, nearestBall);
    }

    @Test
    public void higherBallFirstIsAFoulAndThePocketedNineIsSpotted() throws Exception {
        int shooter = Phone.layOut(1, new int[] {1, 9});
        Phone.place(1, 45, 100);
        // The 9-ball sits between the cue ball at (20, 20) and the 1-ball far off at (45, 100), so
        // aiming at the 9 hits it first.
        Phone.place(9, 8, 8);
        Phone.place(0, 20, 20);
        Phone.shootAt(9, 30);
        assertEquals("the 9-ball was pocketed", 1, JNineBallMain.pocketedCount);
        assertTrue("foul", JNineBallMain.foul);
        // A 9-ball pocketed on a foul comes back: its alive value is set again.
        assertEquals("spotted again", 65535, Phone.balls("ballAlive")[9]);
        assertEquals(1 - shooter, JNineBallMain.currentPlayer);
        assertEquals("ball in hand", 24, Phone.intOf("gameMode"));
    }

    @Test
    public void nineBallPocketedWithoutFoulWinsTheRack() throws Exception {
        int shooter = Phone.pocketNineCleanly();
        assertFalse("no foul", JNineBallMain.foul);
        assertEquals(shooter, JNineBallMain.currentPlayer);
        assertEquals(1, ((int[]) Phone.get("pointCount"))[shooter]);
        assertEquals(31, Phone.intOf("gameMode"));
    }
}
