import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 (start) and job 2 (mode select). */
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startLoadsImagesAndHelpThenShowsTitle() throws Exception {
        for (int i = 0; i < 18; i++) {
            assertNotNull("image " + i, JNineBallRes.images[i]);
        }
        assertTrue(JNineBallRes.helpText.startsWith("<!0>"));
        assertTrue(JNineBallRes.helpText.contains("<!7>"));
    }

    @Test
    public void selectCyclesThroughTheThreeModesAndConfirms() throws Exception {
        Phone.press('2');
        Phone.waitForMode(2);
        assertEquals(0, Phone.intOf("gameType"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.intOf("gameType"));
        Phone.press('8');
        assertEquals(2, Phone.intOf("gameType"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.intOf("gameType"));
        Phone.press(Phone.UP);
        assertEquals(2, Phone.intOf("gameType"));
        Phone.press(Phone.FIRE);
        Phone.waitForMode(15);
    }
}
