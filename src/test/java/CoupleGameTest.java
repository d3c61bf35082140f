import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: two players take turns on one phone. */
public class CoupleGameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void turnPassesBetweenThePlayers() throws Exception {
        Phone.press('2');
        Phone.waitForMode(2);
        Phone.press('8');
        Phone.press('5');
        Phone.waitForMode(14);
        Phone.press('5');
        Phone.waitForMode(20);
        Phone.press('5');
        Phone.waitForMode(24);
        for (int player = 0; player < 2; player++) {
            for (int shot = 0; shot < 10 && JNineBallMain.currentPlayer == player; shot++) {
                Phone.press('5');
                Phone.waitForMode(26);
                Phone.waitFor("the balls to stop", new Phone.Condition() {
                    public boolean holds() throws Exception {
                        int mode = Phone.intOf("gameMode");
                        return (mode == 21 || mode == 24) && Phone.intOf("nextMode") == mode;
                    }
                });
            }
            assertEquals(1 - player, JNineBallMain.currentPlayer);
        }
    }
}
