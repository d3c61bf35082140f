/*
 * Plays the break of a single game until the turn passes to player 1, the computer. It then waits
 * until the computer's shot leaves mode 26, the mode shootAt waits through while the balls roll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3, 6 and 7: a single game against the computer. */
public class SingleGameTest {

    @Test
    public void breakShotThenTheComputerAnswers() throws Exception {
        Phone.startSingleGame();
        Phone.press('5');
        Phone.waitForMode(24);
        assertTrue("break shot", ((Boolean) Phone.get("breakShot")).booleanValue());
        Phone.shootUntilTheTurnPasses();
        assertEquals(1, JNineBallMain.currentPlayer);
        Phone.waitForMode(26);
        Phone.waitFor("the computer's shot to end", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.intOf("gameMode") != 26;
            }
        });
    }
}
