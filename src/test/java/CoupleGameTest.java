import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: two players take turns on one phone. */
public class CoupleGameTest {

    @Test
    public void turnPassesBetweenThePlayers() throws Exception {
        Phone.startCoupleGame();
        for (int player = 0; player < 2; player++) {
            Phone.shootUntilTheTurnPasses();
            assertEquals(1 - player, JNineBallMain.currentPlayer);
        }
    }
}
