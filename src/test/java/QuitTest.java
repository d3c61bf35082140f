/*
 * Leaves a couple game for the title through the pause menu, then opens the same menu from the
 * title and quits. It checks that MIDletBridge no longer reports this MIDlet as current.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 9's way out: back to the title, and job 14: quit ends the MIDlet. */
public class QuitTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startCoupleGame();
    }

    @Test
    public void backToTitleThenQuitEndsTheMIDlet() throws Exception {
        Phone.press(Phone.SOFT1);
        Phone.waitForMode(35);
        // Two UP presses from the top row reach the row that returns to the title.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForMode(1);
        Phone.press(Phone.SOFT1);
        Phone.waitForMode(35);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
            }
        });
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
