import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 6 and 7: a single game against the computer. */
public class SingleGameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void breakShotThenTheComputerAnswers() throws Exception {
        Phone.press('2');
        Phone.waitForMode(2);
        Phone.press('5');
        Phone.waitForMode(13);
        Phone.press('5');
        Phone.waitForMode(20);
        Phone.press('5');
        Phone.waitForMode(24);
        assertTrue("break shot", ((Boolean) Phone.get("breakShot")).booleanValue());
        for (int shot = 0; shot < 10 && Phone.intOf("gameMode") != 25; shot++) {
            Phone.press(Phone.FIRE);
            Phone.waitForMode(26);
            Phone.waitFor("the balls to stop", new Phone.Condition() {
                public boolean holds() throws Exception {
                    int mode = Phone.intOf("gameMode");
                    return mode == 21 || mode == 24 || mode == 25;
                }
            });
        }
        assertEquals(1, JNineBallMain.currentPlayer);
        Phone.waitForMode(26);
        Phone.waitFor("the computer's shot to end", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.intOf("gameMode") != 26;
            }
        });
    }
}
