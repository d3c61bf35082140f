/*
 * Saves known values through the menu and scrambles the fields in memory. It then calls the
 * private loadScore on the running canvas and checks that the stored values come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: what the game saves to JNineBallData is what the next start reads back. */
public class SavedDataTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void settingsRecordsAndPlayTimeAreReadBack() throws Exception {
        int[] plays = (int[]) Phone.get("trialPlays");
        int[] wins = (int[]) Phone.get("trialWins");
        Phone.set("maxCount", Integer.valueOf(42));
        plays[2] = 7;
        wins[2] = 5;
        // 3723000 ms is 1 h 2 min 3 s of play time.
        Phone.set("elapsedBase", Long.valueOf(System.currentTimeMillis() - 3723000L));
        // Switching sound and vibration off in the menu saves everything.
        Phone.press(Phone.SOFT1);
        Phone.waitForMode(35);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // From the title's menu, two DOWN presses reach the sound row and FIRE switches it off.
        // One more DOWN and FIRE switch vibration off.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);

        // Every field is set away from its saved value, so each assertion below can pass only
        // through loadScore.
        Phone.set("soundOn", Boolean.TRUE);
        Phone.set("vibrationOn", Boolean.TRUE);
        Phone.set("maxCount", Integer.valueOf(1));
        plays[2] = 0;
        wins[2] = 0;
        Phone.set("elapsedBase", Long.valueOf(System.currentTimeMillis()));
        // The next start reads the store in mainProgram.
        Method loadScore = JNineBallMain.class.getDeclaredMethod("loadScore");
        loadScore.setAccessible(true);
        loadScore.invoke(Phone.current());

        assertFalse(((Boolean) Phone.get("soundOn")).booleanValue());
        assertFalse(((Boolean) Phone.get("vibrationOn")).booleanValue());
        assertEquals(42, Phone.intOf("maxCount"));
        assertEquals(7, plays[2]);
        assertEquals(5, wins[2]);
        long playTime = System.currentTimeMillis() - ((Long) Phone.get("elapsedBase")).longValue();
        // The window allows up to 3 s between the save and the reload.
        assertTrue("play time " + playTime, playTime >= 3723000L && playTime < 3723000L + 3000L);
    }
}
